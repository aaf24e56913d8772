/*
 * Builds the D800 request that asks the device for a given number of random bytes. The request is
 * the command code followed by the requested length, encoded with a width of 2, once checkParam
 * has rejected oversize lengths.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 根据长度产生随机数
 *
 */
public class Concrete_D800 extends HSMCommandIC {
	private int dataLength;

	public Concrete_D800(int length) {
		this.dataLength = length;
	}

	public Concrete_D800() {

	}

	@Override
	public boolean checkParam() throws Exception {
		// Lengths above 16384 bytes (16 * 1024) are rejected; zero and negative values are not
		// checked here.
		if (dataLength > 16 * 1024) {
			throw new Exception("数据长度过大!");
		}
		return true;
	}

	@Override
	public byte[] getCommand() {
		ByteBuffer b = ByteBuffer.allocate(2048);

		b.put(ByteArrayUtil.hexString2Bytes("D800"));

		b.put(ByteArrayUtil.BigEndian.toByteArray(dataLength, 2));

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
