/*
 * Builds the UY command, which sends a 32-byte key together with a key type, a key-encryption key
 * ciphertext and a mode, plus an IV in mode 1. The constructor validates the algorithm flag, key
 * size, key type, mode and IV length before storing them, and getCommand writes them in that
 * order. There is no no-argument constructor, so every instance has passed these checks.
 */
package com.brineza.pboc.hsm.command;

import java.nio.ByteBuffer;

/**
 * 输入私钥,得到密文私钥
 *
 */
public class Concrete_UY extends HSMCommandIC {
	private String algoType; // 算法标识
	private byte[] sk; // 待加密密钥
	private String keyType; // 密钥类型
	private byte[] kek; // 密钥LMK
	private int encryptType; // 算法模式
	private byte[] encryptIv; // IV信息
	
	
	public Concrete_UY(String algoType, byte[] sk, String keyType, byte[] kek, int encryptType, byte[] encryptIv) throws Exception {
		// 判断是否是标准的算法标识
		if (algoType.equals("1") | algoType.equals("7")) {
			this.algoType = algoType;
		} else {
			throw new Exception("不是标准的算法标识(1-RSA, 7-SM4)：" + algoType);
		}
		
		// 判断密钥长度
		null2byte0(sk);
		if (sk.length == 32) {
			this.sk = sk;
		} else {
			throw new Exception("私钥长度必须为32字节，当前所传私钥长度为：" + sk.length);
		}
		
		// 判断密钥类型
		if (keyType.length() == 3) {
			this.keyType = keyType;
		} else {
			throw new Exception("不是标准的密钥类型：" + keyType);
		}
		
		
		null2byte0(sk);
		this.kek = kek;
		
		//判断加密算法模式
		if (encryptType == 0 || encryptType == 1) {
			this.encryptType = encryptType;
		} else {
			throw new Exception("加密算法模式的值为0/1，当前值为：" + encryptType);
		}
		
		// 只有加密算法模式为 1 时，才需要传IV
		if (encryptType == 1) {
			null2byte0(encryptIv);
			if (algoType.equals("1") ) {
				if (encryptIv.length == 8) {
					this.encryptIv = encryptIv;
				} else {
					throw new Exception("加密IV必须为8字节，当前IV长度为：" + encryptIv.length);
				}
			} else if (algoType.equals("7")) {
				if (encryptIv.length == 16) {
					this.encryptIv = encryptIv;
				} else {
					throw new Exception("加密IV必须为16字节，当前IV长度为：" + encryptIv.length);
				}
			}
		}
	}
	
	public byte[] getCommand() {
		ByteBuffer bb = ByteBuffer.allocate(2048);
		bb.put("UY".getBytes());
		bb.put(algoType.getBytes()); // 算法标识
		bb.put(sk); // 待加密的密钥
		bb.put(keyType.getBytes()); // 密钥类型
		
		// 密钥LMK的长度
		if (kek.length == 32) {
			bb.put("X".getBytes());
		} else if (kek.length == 48) {
			bb.put("Y".getBytes());
		}
		bb.put(kek); // 密钥密文
		bb.put(paddingToByteArray(encryptType, 1)); // 算法模式
		
		
		// 算法模式为 1 时附加IV
		if (encryptType == 1) {
			bb.put(encryptIv);
		}
		
		bb.flip();
        byte[] result = new byte[bb.limit()];
        bb.get(result);
        
        bb.clear();
        
		return result;
	}

	@Override
	public boolean isExistKeyWord() {
		return true;
	}
}
