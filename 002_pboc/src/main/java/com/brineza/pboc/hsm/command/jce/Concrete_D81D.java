/*
 * Builds an HSM command that deletes the key pair or certificate named by alias, encoded as a
 * two-byte length and the alias bytes. The layout and the 1-to-128-character check match the
 * public-key lookup command except for the command code.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 删除密钥对/证书
 *协议：
 *<pre>
 *<C_int2>< C_alias >别名
 *</pre>
 *
 */
public class Concrete_D81D extends HSMCommandIC {

    /**
     * 别名
     */
    private String alias;

    public Concrete_D81D(String alias) {
        this.alias = alias;
    }

    public Concrete_D81D() {
    }

    @Override
    public boolean checkParam() throws Exception {
        if(alias == null){
            throw new IllegalArgumentException("别名为空");
        }
        // The length is counted in characters, while getCommand sends the getBytes() length, which
        // for non-ASCII text exceeds the character count.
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
        ByteBuffer buffer = ByteBuffer.allocate(0X400);
        buffer.put(ByteArrayUtil.hexString2Bytes("D81D"));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(alias.getBytes().length, 2));
        buffer.put(alias.getBytes());
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
    }
}
