/*
 * Builds the request bytes for the UE command, which carries a decryption key and an encryption
 * key, each with its own key type, mode and optional IV, followed by a data block. The constructor
 * checks the algorithm flag, both key types, both modes and both IVs, and throws an Exception on
 * the first bad value. The no-argument constructor skips all checks and leaves every field null or
 * zero. getCommand writes the fields in a fixed order into a 2048-byte buffer and returns only the
 * bytes written.
 */
package com.brineza.pboc.hsm.command;

import java.nio.ByteBuffer;

public class Concrete_UE extends HSMCommandIC {
	private String algoType; // 算法标识
	private String decryptKeyType; // 解密密钥类型
	private byte[] decryptCalcKey; // 解密密钥密文
	private int decryptAlgoMode; // 解密算法模式
	private byte[] decryptIv; // 解密IV
	private String encryptKeyType; // 加密密钥类型
	private byte[] encryptCalcKey; // 加密密钥密文
	private int encryptAlgoMode; // 加密算法模式
	private byte[] encryptIv; // 加密IV
	private byte[] data; // 要加密的数据
	
	public Concrete_UE(String algoType, String decryptKeyType, byte[] decryptCalcKey, int decryptAlgoMode, byte[] decryptIv, 
			String encryptKeyType, byte[] encryptCalcKey, int encryptAlgoMode, byte[] encryptIv, byte[] data) throws Exception {
		
		// 判断算法标识是否是标准算法 RSA 或者 SM4 算法
		if (algoType.equals("1") | algoType.equals("7")) {
			this.algoType = algoType;
		} else {
			throw new Exception("不是标准的算法标识(1-RSA, 7-SM4)：" + algoType);
		}
		
		// 判断是标准解密密钥类型
		if (decryptKeyType.length() == 3) {
			this.decryptKeyType = decryptKeyType;
		} else {
			throw new Exception("不是标准的密钥类型：" + decryptKeyType);
		}
		

		this.decryptCalcKey = decryptCalcKey;
		
		// 判断解密算法模式
		if (decryptAlgoMode == 0 || decryptAlgoMode == 1) {
			this.decryptAlgoMode = decryptAlgoMode;
		} else {
			throw new Exception("解密算法模式(0：ECB,1：CBC)：当前算法模式为：" + decryptAlgoMode);
		}
		
		// 只有ALG_MODE = 1, 才需要传IV
		if (decryptAlgoMode == 1) {
			// SM4: IV长度为16， RSA: IV长度为 8
			if (algoType.equals("1") ) {
				if (decryptIv.length == 16) {
					this.decryptIv = decryptIv;
				} else {
					throw new Exception("加密IV的长度为8：当前IV长度为：" + decryptIv.length);
				}
			} else {
				if (decryptIv.length == 32) {
					this.decryptIv = decryptIv;
				} else {
					throw new Exception("加密IV的长度为16：当前IV长度为：" + decryptIv.length);
				}
			}
		}


		// 判断是标准加密密钥类型
		this.encryptKeyType = encryptKeyType;
		if (encryptKeyType.length() == 3) {
			this.encryptKeyType = encryptKeyType;
		} else {
			throw new Exception("不是标准的密钥类型：" + encryptKeyType);
		}
		this.encryptCalcKey = encryptCalcKey;

		
		// 判断加密算法模式
		if (encryptAlgoMode == 0 || encryptAlgoMode == 1) {
			this.encryptAlgoMode = encryptAlgoMode;
		} else {
			throw new Exception("加密算法模式(0：ECB,1：CBC)：当前算法模式为：" + encryptAlgoMode);
		}
		
		// 只有ALG_MODE = 1, 才需要传IV
		if (encryptAlgoMode == 1) {
			// SM4: IV长度为16， RSA: IV长度为 8
			if (algoType.equals("1") ) {
				if (encryptIv.length == 16) {
					this.encryptIv = encryptIv;
				} else {
					throw new Exception("加密IV的长度为8：当前IV长度为：" + encryptIv.length);
				}
			} else {
				if (encryptIv.length == 32) {
					this.encryptIv = encryptIv;
				} else {
					throw new Exception("加密IV的长度为16：当前IV长度为：" + encryptIv.length);
				}
			}
		}
		this.data = data;
		
	}
	/**
	 * 加密命令
	 */
	public Concrete_UE(){}
	public boolean isExistKeyWord(){
		return true;
	}

	@Override
	public byte[] getCommand() {
		// If the command grows past 2048 bytes in total, put throws BufferOverflowException, so
		// this size bounds how large the data and keys may be.
		ByteBuffer bb = ByteBuffer.allocate(2048);
		bb.put("UE".getBytes());
		bb.put(algoType.getBytes()); // 算法标识
		bb.put(decryptKeyType.getBytes()); // 解密密钥类型 
		
		// 解密密钥密文LMK的长度
		if (decryptCalcKey.length == 32) {
			bb.put("X".getBytes());
		} else if (decryptCalcKey.length == 48) {
			bb.put("Y".getBytes());
		}
		
		bb.put(decryptCalcKey); // 解密密钥密文
		// 解密算法模式
		bb.put(paddingToByteArray(decryptAlgoMode, 1)); 
		
		if (decryptAlgoMode == 1) {
			bb.put(decryptIv); // 解密IV
		}
		
		bb.put(encryptKeyType.getBytes()); // 加密密钥类型
		// 加密密钥密文LMK的长度
		if (encryptCalcKey.length == 32) {
			bb.put("X".getBytes());
		} else if (encryptCalcKey.length == 48) {
			bb.put("Y".getBytes());
		}
		bb.put(encryptCalcKey); // 加密密钥密文
				
		bb.put(paddingToByteArray(encryptAlgoMode, 1)); // 加密算法模式
		
		if (encryptAlgoMode == 1) {
			bb.put(encryptIv); // 加密IV
		}
		
		// 待解密数据长度
		int dataLen = data.length / 2;
		bb.put(paddingToByteArray(dataLen, 4));
		bb.put(data);
		
		// flip sets the limit to the number of bytes written, so result holds exactly the command
		// and not the whole 2048-byte buffer.
		bb.flip();
        byte[] result = new byte[bb.limit()];
        bb.get(result);
        
        bb.clear();
        
		return result;
	}
}
