/*
 * Builds the UQ digest command. The key index selects between two layouts: any index other than 99
 * is followed by an 8-character password, while index 99 is followed by a length-prefixed public
 * key taken from keyData. Hash type 2 adds a length-prefixed user id, and the constructor demands
 * exactly 32 bytes of data when the hash type is 1.
 */
package com.brineza.pboc.hsm.command;

import java.nio.ByteBuffer;

/**
 * 生成摘要
 * 
 */
public class Concrete_UQ extends HSMCommandIC {
	private int keyIndex;
	private String password;
	private byte[] keyData;
	private int hashType;
	private byte[] userId;
	private byte[] data;

	public Concrete_UQ(int keyIndex,String password,byte[] keyData,int hashType,byte[]userId, byte[] data) throws Exception {
		this.keyIndex = keyIndex;
		if (keyIndex != 99 && password.length() != 8) {
			throw new Exception("密钥口令长度错误，密钥口令长度：" + password.length());
		}
		this.password = password;
		this.keyData = keyData;
		
		this.hashType = hashType;
		this.userId = userId;
		
		// Only hash type 1 checks the data length; for any other type the data is stored as given,
		// even when it is empty.
		if (hashType == 1 && data.length != 32) {
			throw new Exception("HASH算法的值是01时, 数据长度必须是32字节,当前数据长度为: " + data.length);
		} else {
			this.data = data;
		}
	}

	public Concrete_UQ() {
	}

	public boolean isExistKeyWord() {
		return true;
	}

	public byte[] getCommand() {
		// The user data has no length limit here, so the buffer grows with it.
		ByteBuffer bb = ByteBuffer.allocate(2048 + data.length);
		bb.put("UQ".getBytes());
		bb.put(paddingToByteArray(keyIndex, 2)); // 口令索引
		if (keyIndex != 99) {
			bb.put(password.getBytes()); // 密钥口令
		} else {
			// 公钥长度
			bb.put(paddingToByteArray(keyData.length, 4));
			// 公钥
			bb.put(keyData);
		}
		
		bb.put(paddingToByteArray(hashType, 2)); // HASH算法
		
		// 用户标识和用户标识长度
		if (hashType == 2) {
			bb.put(paddingToByteArray(userId.length, 4));
			bb.put(userId);
		}
		
		bb.put(paddingToByteArray(data.length, 4)); // 用户数据长度
		bb.put(data); // 用户数据
		bb.flip();
		byte[] result = new byte[bb.limit()];
		bb.get(result);
		bb.clear();
		return result;
	}
}
