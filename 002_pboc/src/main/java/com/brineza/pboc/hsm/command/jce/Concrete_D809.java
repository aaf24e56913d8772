/*
 * Builds the D809 request that feeds more data into an SM3 hash whose state travels in
 * contextData. The data length comes before the context length, and the data bytes come before the
 * context bytes. Both orders must stay matched.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * SM3杂凑的更新
 *
 */
public class Concrete_D809 extends HSMCommandIC {
	private byte[] contextData;
	private byte[] data;

	public Concrete_D809(byte[] contextData, byte[] data) {
		this.contextData = contextData;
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
		int contextDataLen = contextData.length;
		// Flip and copy return only the written bytes, whatever capacity is left over.
		int capacity = 5 * 2 + dataLen + contextDataLen;
		ByteBuffer b = ByteBuffer.allocate(capacity);

		b.put(ByteArrayUtil.hexString2Bytes("D809"));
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
