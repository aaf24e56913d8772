/*
 * Builds the E8 request that initializes P11. It takes no input, and its payload is the code byte
 * followed by the constant 1 as a two-byte field.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 初始化P11
 */
public class Concrete_E8 extends HSMCommandIC {
    public Concrete_E8() {}


    @Override
    public boolean checkParam () throws Exception {


        return true;
    }


    @Override
    public boolean isExistKeyWord () {

        return false;
    }


    @Override
    public byte[] getCommand () {

        // Only 3 bytes are written, and flip trims the result to those 3.
        ByteBuffer bf = ByteBuffer.allocate (4 << 10);
        bf.put (ByteArrayUtil.hexString2Bytes ("E8"));
        bf.put (ByteArrayUtil.BigEndian.toByteArray (1, 2));
        bf.flip();

        byte[] result = new byte[bf.limit()];
        bf.get (result);
        bf.clear();

        return result;
    }

}
