/*
 * Builds the Ui command: the two command letters followed by the requested random length, written
 * through paddingToByteArray with width 4; no validation is done.
 */
package com.brineza.pboc.hsm.command;

import java.nio.ByteBuffer;

/**
 * 产生随机数
 * 
 */
public class Concrete_UI extends HSMCommandIC {

	private int randomLen;

	public Concrete_UI(int randomLen) {
		this.randomLen = randomLen;
	}

	public byte[] getCommand() {
		ByteBuffer bb = ByteBuffer.allocate(2048);
		bb.put("Ui".getBytes());
		bb.put(paddingToByteArray(randomLen, 4));
		bb.flip();
		byte[] result = new byte[bb.limit()];
		bb.get(result);
		bb.clear();
		return result;
	}

	public boolean isExistKeyWord() {
		return true;
	}
}
