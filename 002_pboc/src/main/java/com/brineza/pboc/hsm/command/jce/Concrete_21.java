/*
 * Builds the three-byte release command for one key index: opcode 21 and the index in two bytes,
 * with no parameter checks.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/*
 * 功能描述:密钥类数据释放<br>
 *
 */
public class Concrete_21 extends HSMCommandIC{

	private int keyIndex;

	public Concrete_21(int keyIndex) {
		this.keyIndex = keyIndex;
	}
	
	public Concrete_21() {
	}


	@Override
	public boolean isExistKeyWord() {
		return false;
	}


	@Override
	public boolean checkParam() throws Exception {
		return true;
	}


	@Override
	public byte[] getCommand() {
		
		/**
		 * command:
		 * (1B)21 (2B)nKeyIndex
		 */
		ByteBuffer buffer  = ByteBuffer.allocate(2048);
		buffer.put(ByteArrayUtil.hexString2Bytes("21"));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
		// flip limits the copy to the 3 bytes written, so the rest of the 2048-byte allocation is
		// left out of the command.
		buffer.flip();
		byte [] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;
	}

}
