/*
 * Produces the fixed two-byte command 0F00; it takes no parameters and checkParam never fails.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 功能描述:获取密码机内数字证书或者随机数<br>
 *
 */
public class Concrete_0F00 extends HSMCommandIC{
	
	public Concrete_0F00() {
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
		// A capacity of 2 fits the opcode exactly, so the returned array is just those two bytes.
		ByteBuffer buffer  = ByteBuffer.allocate(2);
		buffer.put(ByteArrayUtil.hexString2Bytes("0F00"));
		buffer.flip();
		byte [] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;
	}

}
