/*
 * Builds the GM command: "GM", a two-character type that the constructor limits to 01, 02, 04 or
 * 05, a length field from paddingToByteArray(data.length, 5), and then the data bytes as they are,
 * not as hex. Unlike B4, the byte count written therefore matches the length field.
 */
package com.brineza.pboc.hsm.command;

import java.nio.ByteBuffer;

/**
 * GM 指令
 */
public class Concrete_GM extends HSMCommandIC {
	private String type;
	private byte[] data;
	
	public Concrete_GM(String type, byte[] data) throws Exception {
		if (type.equals("01") || type.equals("02") || type.equals("04") || type.equals("05")) {
			this.type = type;
		} else {
			throw new Exception("Mech 类型不正确：" + type);
		}
		this.null2byte0(data);
		this.data = data;
	}

	@Override
	public boolean isExistKeyWord() {
		return true;
	}

	@Override
	public byte[] getCommand() {
		ByteBuffer allocate = ByteBuffer.allocate(2048);

		allocate.put("GM".getBytes());
		allocate.put(type.getBytes());
		allocate.put(paddingToByteArray(data.length, 5));
		allocate.put(data);
		
		allocate.flip();
		byte[] param = new byte[allocate.limit()];
		allocate.get(param);
		allocate.clear();

		return param;
	}
	
	public Concrete_GM() {}

}
