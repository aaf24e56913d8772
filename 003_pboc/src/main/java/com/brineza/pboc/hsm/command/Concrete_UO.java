/*
 * Builds the UO command bytes from a user data length, a MAC usage value, a key index and, unless
 * the index is 99, an 8-character password. The constructor checks the password length only for
 * indexes other than 99. getCommand leaves out the password for index 99 in the same way.
 */
package com.brineza.pboc.hsm.command;

import java.nio.ByteBuffer;

/**
 * 生成MAC
 */
public class Concrete_UO extends HSMCommandIC {

	private int len;
	private int useType;
	private int keyIndex;
	private String password;

	public Concrete_UO(int len, int useType, int keyIndex, String password) throws Exception {
		this.len = len;
		this.useType = useType;
		this.keyIndex = keyIndex;
		if (keyIndex != 99 && password.length() != 8) {
			throw new Exception("密钥口令长度错误，密钥口令长度：" + password.length());
		}
		this.password = password;
	}

	public Concrete_UO() {

	}

	public boolean isExistKeyWord() {
		return true;
	}

	public byte[] getCommand() {
		ByteBuffer bb = ByteBuffer.allocate(2048);
		bb.put("UO".getBytes());
		// 用户数据长度
		bb.put(paddingToByteArray(len, 4));
		// MAC用法
		bb.put(paddingToByteArray(useType, 1));
		// 口令索引
		bb.put(paddingToByteArray(keyIndex, 2));
		// 口令
		if (keyIndex != 99) {
			bb.put(password.getBytes());
		}
		bb.flip();
		byte[] result = new byte[bb.limit()];
		bb.get(result);
		bb.clear();
		return result;
	}
}
