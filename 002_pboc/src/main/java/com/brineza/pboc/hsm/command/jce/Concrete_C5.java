/*
 * Builds the test command that resets the encryption device: a request holding only the C5 command
 * code, with no parameters to check.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 复位PBOC加密机(测试指令)
 *
 */
public class Concrete_C5 extends HSMCommandIC {

	@Override
	public boolean checkParam() throws Exception {
		return true;
	}

	@Override
	public byte[] getCommand() {
		ByteBuffer b = ByteBuffer.allocate(2048);

		b.put(ByteArrayUtil.hexString2Bytes("C5"));

		// Flipping limits the read to the bytes actually written, so the returned array holds just
		// the code and not the 2048-byte capacity.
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
