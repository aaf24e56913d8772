package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * SM3杂凑的更新
 *
 */
public class Concrete_D809 extends HSMCommandIC {
	private byte[] contentData;
	private byte[] data;

	public Concrete_D809(byte[] contentData, byte[] data) {
		this.contentData = contentData;
		this.data = data;
	}

	public Concrete_D809() {

	}

	@Override
	public boolean checkParam() throws Exception {
		return true;
	}

	@Override
	public byte[] getCommand() {
		int dataLen = data.length;
		int contentDataLen = contentData.length;
		int names = 5 * 2 + dataLen + contentDataLen;
		ByteBuffer b = ByteBuffer.allocate(names);

		b.put(ByteArrayUtil.hexString2Bytes("D809"));
		// The data length comes before the context length, and the two bodies follow in that same
		// order. Only these lengths mark where one body ends and the next begins.
		b.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));
		b.put(ByteArrayUtil.BigEndian.toByteArray(contentDataLen, 2));
		b.put(data);
		b.put(contentData);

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
