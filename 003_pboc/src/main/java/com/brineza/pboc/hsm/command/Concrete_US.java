/*
 * Builds the US command for checking a signature. The constructor stores its arguments without
 * checking them. getCommand writes the key index, then either the password (index not 99) or the
 * raw public key (index 99), then the signature and hash type. It then adds a length-prefixed user
 * id for hash type 2, followed by the length-prefixed data.
 */
package com.brineza.pboc.hsm.command;

import java.nio.ByteBuffer;

/**
 * 验证RSA签名
 * 
 */
public class Concrete_US extends HSMCommandIC {

	private int keyIndex;
	private String password;
	private byte[] pk;
	private byte[] sign;
	private int hashType;
	private byte[] userId;
	private byte[] data;

	public Concrete_US(int keyIndex, String password, byte[] pk, byte[] sign, int hashType, byte[] userId, byte[] data) throws Exception {

		this.keyIndex = keyIndex;
		this.password = password;
		this.pk = pk;

		this.sign =sign;

		this.hashType = hashType;
		this.userId = userId;
		this.data = data;
	}

	public Concrete_US() {
	}

	public boolean isExistKeyWord() {
		return true;
	}

	public byte[] getCommand() {
		ByteBuffer bb = ByteBuffer.allocate(2048);
		bb.put("US".getBytes());
		// 公钥索引
		bb.put(paddingToByteArray(keyIndex, 2));
		
		// 密钥口令
		if (keyIndex != 99) {
			bb.put(password.getBytes());
		}

		// 公钥
		if (keyIndex == 99) {
			bb.put(pk);
		}
		
		// 签名值
		bb.put(sign);
		
		// 哈希算法
		bb.put(paddingToByteArray(hashType, 2));
		
		// 用户标识和用户标识长度
		if (hashType == 2) {
			bb.put(paddingToByteArray(userId.length, 4));
			bb.put(userId);
		}

		// 数据长度
		bb.put(paddingToByteArray(data.length, 4));
		//数据
		bb.put(data);
		bb.flip();
		byte[] result = new byte[bb.limit()];
		bb.get(result);
		bb.clear();
		return result;

	}
}
