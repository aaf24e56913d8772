/*
 * Builds an HSM request for the public key of the key pair named by alias, sent as a two-byte
 * length plus the alias bytes. checkParam requires an alias of 1 to 128 characters, and getCommand
 * does not call it.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 获取密钥对公钥
 *密钥对别名(1–128)
 *协议：
 *<pre>
 *<C_int2><C_alias>密钥对别名
 *</pre>
 */
public class Concrete_D810 extends HSMCommandIC {

    /**
     * 密钥对别名
     */
    private String alias;

    public Concrete_D810(String alias) {
        this.alias = alias;
    }

    public Concrete_D810() {
    }

    @Override
    public boolean checkParam() throws Exception {
        if(alias == null){
            throw new IllegalArgumentException("别名为空");
        }
        if(alias.length() <= 0 || alias.length() > 128){
            throw new IllegalArgumentException("别名有效长度为[1,128]");
        }
        return true;
    }

    @Override
    public boolean isExistKeyWord() {
        return false;
    }

    @Override
    public byte[] getCommand() {
        // 1024 bytes easily hold the code, the length and a 128-character ASCII alias, and flip
        // trims the returned array to what was written.
        ByteBuffer buffer = ByteBuffer.allocate(0X400);
        buffer.put(ByteArrayUtil.hexString2Bytes("D810"));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(alias.getBytes().length, 2));
        buffer.put(alias.getBytes());
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
    }
}
