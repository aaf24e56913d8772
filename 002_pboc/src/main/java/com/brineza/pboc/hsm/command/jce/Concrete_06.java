/*
 * Builds a five-byte command pairing a KEK index with an SM2 key index: opcode 06, then each index
 * in two bytes. checkParam bounds both indexes before the command is built.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMConstant;
import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

public class Concrete_06 extends HSMCommandIC {
	
	private int keyIndex;
	private int sm2KeyIndex;

	/**
	 * 
	 * @param keyIndex KEK密钥索引
	 * @param sm2KeyIndex SM2加密密钥索引
	 */
	public Concrete_06(int keyIndex, int sm2KeyIndex) {
		this.keyIndex = keyIndex;
		this.sm2KeyIndex = sm2KeyIndex;
	}

	public Concrete_06() {
		
	}

	@Override
	public boolean checkParam() throws Exception {
		// The KEK index must be 0 to 1023 and the SM2 index 0 to HSMConstant.SM2_INDEX_MAX, both
		// inclusive; the default constructor's zeros pass both checks.
		if(!(keyIndex >= 0 && keyIndex <= 1023)){
			throw new Exception("输入KEK密钥索引错误,请输入正确索引值");
		}
		if(!(sm2KeyIndex >= 0 && sm2KeyIndex <= HSMConstant.SM2_INDEX_MAX)){
			throw new Exception("输入SM2加密密钥索引错误,请输入正确索引值");
		}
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
		 * (1B)06 	
		 * (2B)keyIndex 
		 * (2B)sm2KeyIndex 
		 */
		ByteBuffer buffer  = ByteBuffer.allocate(2048);
		buffer.put(ByteArrayUtil.hexString2Bytes("06"));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(sm2KeyIndex, 2));
		// flip trims the result to the 5 bytes written rather than the 2048 allocated.
		buffer.flip();
		byte [] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;

	}

}
