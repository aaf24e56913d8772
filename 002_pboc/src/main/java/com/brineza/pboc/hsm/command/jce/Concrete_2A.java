/*
 * Builds command 2A, which releases a key by its handle: opcode 2A followed by the raw handle
 * bytes with no length prefix. checkParam accepts any handle.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

public class Concrete_2A extends HSMCommandIC {
    private byte[] keyHandle;

    /**
     * 密钥类数据释放接口。
     * @param keyHandle 密钥句柄，唯一标识一个用户密钥
     */
    public Concrete_2A(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public Concrete_2A() {}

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
         * (1B)2A (VB)keyHandle
         */
    	ByteBuffer buffer  = ByteBuffer.allocate(2048);
		buffer.put(ByteArrayUtil.hexString2Bytes("2A"));
		// The handle's own length decides the command length (1 plus handle bytes). A null handle
		// makes put throw NullPointerException, and more than 2047 bytes overflow the buffer.
		buffer.put(keyHandle);
		buffer.flip();
		byte [] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;
    }
}
