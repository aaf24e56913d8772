/*
 * Builds the D80C request that runs one cipher operation set up by D80B, passing along the context
 * from that step. The flag, data length and context length come first, then the data and the
 * context.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 3DES/SMS4加解密运算（单个加解密运算，算法和加解密类型在D80B中设置）
 *
 */
public class Concrete_D80C extends HSMCommandIC {
	private int flag;
	private byte[] data;
	private byte[] contextData;

	public Concrete_D80C(int flag, byte[] data, byte[] contextData) {
		this.flag = flag;
		this.data = data;
		this.contextData = contextData;
	}

	public Concrete_D80C() {
	}

	@Override
	public boolean checkParam() throws Exception {
		int dataLen = data.length;

		// 63 * 1024 is 64512 bytes. The data length is written with a width of 2, and anything
		// longer than this is rejected before encoding.
		if (dataLen > 63 * 1024) {
			throw new Exception("数据过长!");
		}
		return true;
	}

	@Override
	public byte[] getCommand() {
		int dataLen = data.length;
		int contextDataLen = contextData.length;
		int capacity = 2 * 2 + 2 * 2 + dataLen + contextDataLen;
		ByteBuffer b = ByteBuffer.allocate(capacity);

		b.put(ByteArrayUtil.hexString2Bytes("D80C"));
		b.put(ByteArrayUtil.BigEndian.toByteArray(flag, 2));
		b.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));
		b.put(ByteArrayUtil.BigEndian.toByteArray(contextDataLen, 2));

		b.put(data);
		b.put(contextData);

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
