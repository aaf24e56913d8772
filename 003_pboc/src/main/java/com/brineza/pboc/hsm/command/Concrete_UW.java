/*
 * Builds the UW decryption command. For a key index other than 99, the constructor requires an
 * 8-character password and getCommand sends it. For index 99, getCommand instead sends keydata
 * prefixed by its length. The encrypted data follows with a four-wide length prefix, all inside a
 * 2048-byte buffer.
 */
package com.brineza.pboc.hsm.command;

import java.nio.ByteBuffer;

/**
 * RSA解密
 * 
 */
public class Concrete_UW extends HSMCommandIC {

	private int keyIndex;//密钥索引
	private String password;//口令
	private byte[] keydata;//密钥数据
	private byte[] data; //加密数据

	public Concrete_UW(int keyIndex,String password,byte[] keydata,byte[] data) throws Exception {
		this.keyIndex = keyIndex;
		if (keyIndex != 99 && password.length() != 8) {
			throw new Exception("密钥口令长度错误，密钥口令长度：" + password.length());
		}
		this.password = password;
		this.keydata = keydata;
			this.data = data;
	}

	public Concrete_UW() {
	}

	public boolean isExistKeyWord() {
		return true;
	}

	public byte[] getCommand() {
		ByteBuffer bb = ByteBuffer.allocate(2048);
		bb.put("UW".getBytes());
		// 密钥索引
		bb.put(paddingToByteArray(keyIndex, 2));
		// 密钥口令
		if(keyIndex != 99){
			bb.put(password.getBytes());
		} else {
			bb.put(paddingToByteArray(keydata.length, 4));
			bb.put(keydata);
		}


		// 数据长度
		int inDatalen = data.length;
		bb.put(paddingToByteArray(inDatalen, 4));
		// 要解密的数据
		bb.put(data);
		bb.flip();
		byte[] result = new byte[bb.limit()];
		bb.get(result);
		bb.clear();
		return result;
	}
}
