/*
 * Builds the D801 request that generates an SM2 key pair. The request is the command code followed
 * by the key length, encoded with a width of 2.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 产生SM2密钥对
 *
 */
public class Concrete_D801 extends HSMCommandIC {
	private int keyLength;

	public Concrete_D801(int length) {
		this.keyLength = length;
	}

	public Concrete_D801() {

	}

	@Override
	public boolean checkParam() throws Exception {
		// 检查密钥长度
		if (keyLength != 256) {
			// Only 256 is accepted, so an object made with the no-argument constructor always
			// fails here, because its length stays 0.
			throw new Exception("密钥长度值非法!");
		}
		return true;
	}

	@Override
	public byte[] getCommand() {
		ByteBuffer b = ByteBuffer.allocate(2048);

		b.put(ByteArrayUtil.hexString2Bytes("D801"));

		b.put(ByteArrayUtil.BigEndian.toByteArray(keyLength, 2));

		b.flip();
		byte[] temp = new byte[b.limit()];
		b.get(temp);
		b.clear();
		return temp;
	}

	@Override
	public boolean isExistKeyWord() {
		return false;
	}

}
