/*
 * Builds the three-byte export command for one key index: opcode 04 and the index in two bytes.
 * checkParam accepts any index, and the no-argument constructor leaves the index at 0.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/*
 * 密钥转加密后导出：
 * 
 */
public class Concrete_04 extends HSMCommandIC {
	
	private int keyIndex;

	/**
	 * 
	 * @param keyIndex 应用密钥索引
	 * @throws Exception 
	 */
	public Concrete_04(int keyIndex) throws Exception {
		this.keyIndex = keyIndex;
	}

	public Concrete_04() {
		
	}

	@Override
	public boolean checkParam() throws Exception {
		return true;
	}

	@Override
	public boolean isExistKeyWord() {
		return false;
	}

	@Override
	public byte[] getCommand() {

		/**
		 * command:
		 * (1B)04 (2B)keyIndex
		 */
		ByteBuffer buffer  = ByteBuffer.allocate(2048);
		buffer.put(ByteArrayUtil.hexString2Bytes("04"));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
		// After flip the limit is the 3 bytes written, which sizes the returned array.
		buffer.flip();
		byte [] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;

	}

}
