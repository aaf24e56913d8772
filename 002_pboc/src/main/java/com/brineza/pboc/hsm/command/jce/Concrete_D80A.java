/*
 * Builds the D80A request that finishes an SM3 hash from the context bytes carried between calls.
 * The request is the code, the context length encoded with a width of 2, and then the context
 * itself.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * SM3完成杂凑运算
 *
 */
public class Concrete_D80A extends HSMCommandIC {
	private byte[] contextData;

	public Concrete_D80A(byte[] contextData) {
		this.contextData = contextData;
	}

	public Concrete_D80A() {

	}

	@Override
	public boolean checkParam() throws Exception {
		return true;
	}

	@Override
	public byte[] getCommand() {
		// A null context throws here, since checkParam does not inspect it.
		int contextDataLen = contextData.length;
		int capacity = 5 * 2 + contextDataLen;
		ByteBuffer b = ByteBuffer.allocate(capacity);

		b.put(ByteArrayUtil.hexString2Bytes("D80A"));
		b.put(ByteArrayUtil.BigEndian.toByteArray(contextDataLen, 2));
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
