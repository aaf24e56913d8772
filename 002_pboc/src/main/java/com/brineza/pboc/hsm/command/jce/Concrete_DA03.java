/*
 * Builds the DA03 request that destroys an ECC key by index: the code bytes, raw user-password
 * bytes, then a two-byte key index. checkParam does no checks and always returns true.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 通过密钥索引，销毁ECC密钥
 */
public class Concrete_DA03 extends HSMCommandIC {
	private String userPassword;
	private int keyIndex;

	public Concrete_DA03(String userPassword,int keyIndex) {
		this.userPassword=userPassword;
		this.keyIndex=keyIndex;
	}

	public Concrete_DA03() {
		super();
	}

	@Override
	public boolean checkParam() throws Exception {

		return true;
	}

	@Override
	public boolean isExistKeyWord() {
		return false;
	}

	@Override
	public byte[] getCommand() {
		// 获得字节数组
		ByteBuffer bf = ByteBuffer.allocate(2 << 10);
		bf.put(ByteArrayUtil.hexString2Bytes("DA03"));
		bf.put(userPassword.getBytes());
		// For an 8-byte password the request is 2 + 8 + 2 = 12 bytes.
		bf.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));

		bf.flip();
		byte[] result = new byte[bf.limit()];
		bf.get(result);
		bf.clear();

		return result;
	}

}
