/*
 * Builds an HSM key-pair generation request from an alias and a key password, each sent as a
 * two-byte length followed by the string's bytes. checkParam enforces the length bounds and throws
 * IllegalArgumentException on the first bad field. getCommand does not call checkParam, so a null
 * field fails only when it is encoded.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 生成密钥对
 *协议：
 *        <protected>
 *                        <C_int2><C_alias>别名(1–128)</C_alias>
 *                        <C_int2><C_keyPassword>密钥口令(7–255)</C_keyPassword>
 *        </protected>
 */
public class Concrete_D80E extends HSMCommandIC {

    /**
     * 密钥对别名
     */
    private String alias;

    /**
     * 密钥口令 有效长度为[7,255]
     */
    private String keyPassword;

    public Concrete_D80E(String alias,String keyPassword) {
        this.alias = alias;
        this.keyPassword = keyPassword;
    }

    public Concrete_D80E() {
    }

    @Override
    public boolean checkParam() throws Exception {
        if(alias == null){
            throw new IllegalArgumentException("别名为空");
        }
        // These bounds count String characters, while getCommand writes getBytes() in the platform
        // charset, so non-ASCII text can encode to more bytes than were checked.
        if(alias.length() <= 0 || alias.length() > 128){
            throw new IllegalArgumentException("别名有效长度为[1,128]");
        }
        if(keyPassword == null){
            throw new IllegalArgumentException("密钥口令为空");
        }
        if (keyPassword.length() < 7 || keyPassword.length() > 255) {
            throw new IllegalArgumentException("密钥口令有效长度为[7,255]");
        }
        // TODO: 参数类型未判定
        return true;
    }

    @Override
    public boolean isExistKeyWord() {
        return false;
    }

    @Override
    public byte[] getCommand() {
        // The buffer has a fixed large size, and flip below trims the result to the bytes actually
        // written.
        ByteBuffer buffer = ByteBuffer.allocate(0x14080);
        buffer.put(ByteArrayUtil.hexString2Bytes("D80E"));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(alias.getBytes().length, 2));
        buffer.put(alias.getBytes());
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyPassword.getBytes().length, 2));
        buffer.put(keyPassword.getBytes());
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
    }
}
