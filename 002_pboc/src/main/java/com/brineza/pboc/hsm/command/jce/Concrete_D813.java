/*
 * Builds a command that asks the HSM to run an SM2 decryption with the key at keyIndex. The
 * request is only the command code and a two-byte index, and checkParam performs no checks.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 加密机内部执行SM2解密运算，结果保存到对称密钥属性的变量中，再次运算需为明文key
 * 协议：
 * 格式：
 * <protected>
 *                <int2>    sm2Index    密钥索引
 * </protected>
 */
public class Concrete_D813 extends HSMCommandIC {

    /**
     * 密钥索引
     */
    private int keyIndex;

    public Concrete_D813(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public Concrete_D813() {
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
        // The 2048-byte buffer far exceeds the few bytes written, and flip trims the returned
        // array to them.
        ByteBuffer buffer = ByteBuffer.allocate(0X800);
        buffer.put(ByteArrayUtil.hexString2Bytes("D813"));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
    }
}
