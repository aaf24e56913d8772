/*
 * Builds the PA command by appending the caller's string to the letters PA, with no check and no
 * length field. getCommand returns exactly those bytes.
 */
package com.brineza.pboc.hsm.command;

import java.nio.ByteBuffer;

public class Concrete_PA extends HSMCommandIC {

	private String data;

	/**
	 * PA 指令
	 * 
	 * @param data
	 *            指令数据
	 */
	public Concrete_PA(String data) throws Exception {
		this.data = data;
	}

	@Override
	public boolean isExistKeyWord() {
		return true;
	}

	@Override
	public byte[] getCommand() {
		ByteBuffer allocate = ByteBuffer.allocate(2048);

		allocate.put("PA".getBytes());
		allocate.put(data.getBytes());

		allocate.flip();
		byte[] param = new byte[allocate.limit()];
		allocate.get(param);
		allocate.clear();

		return param;
	}

	public Concrete_PA() {
	}

}
