/*
 * Builds an SM2 public-key encryption command from a key handle and an HSM password; the
 * one-argument constructor keeps the default password. getCommand writes the command code, the raw
 * password bytes, then the handle converted from its hex string. checkParam accepts any values.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * SM2公钥加密接口，

 协议：
 格式：
 <protected>
                          	<C8>        密码机口令，默认为"11111111"
                    		<16> keyHandle  密钥句柄
 </protected>
 */
public class Concrete_D816 extends HSMCommandIC {

    /**
     * 密钥句柄
     */
    private String keyHandle;

    /**
     * 密码机口令 不能为空
     */
    private byte[] hsmPassWord = "11111111".getBytes();

    public Concrete_D816(String keyHandle) {
        this.keyHandle = keyHandle;
    }

    public Concrete_D816(String keyHandle, byte[] hsmPassWord) {
        this.keyHandle = keyHandle;
        this.hsmPassWord = hsmPassWord;
    }

    public Concrete_D816() {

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

        ByteBuffer buffer = ByteBuffer.allocate(0x800);
        buffer.put(ByteArrayUtil.hexString2Bytes("D816"));
        buffer.put(hsmPassWord);
        // keyHandle must be a hex string. Its decoded bytes follow the password with no length
        // prefix, so the receiver relies on fixed field sizes.
        buffer.put(ByteArrayUtil.hexString2Bytes(keyHandle));
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
    }
}
