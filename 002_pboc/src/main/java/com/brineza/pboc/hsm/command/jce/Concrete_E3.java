/*
 * Builds the E3 RSA key-generation request: one code byte followed by keyBits as a two-byte field,
 * so 2048 bits give 0x0800 and a 3-byte request.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * RSA密钥生成
 */
public class Concrete_E3 extends HSMCommandIC{
    private int keyBits;

    public Concrete_E3 () {}

    public Concrete_E3 (int keyBits) {
        this.keyBits = keyBits;
    }

    public boolean isExistKeyWord() {
        return false;
    }

    public byte[] getCommand () {

        ByteBuffer bf = ByteBuffer.allocate (2 << 10);
        bf.put (ByteArrayUtil.hexString2Bytes ("E3"));
        bf.put (ByteArrayUtil.BigEndian.toByteArray (keyBits, 2));
        bf.flip();

        byte[] result = new byte[bf.limit()];
        bf.get (result);
        bf.clear();

        return result;
    }

}
