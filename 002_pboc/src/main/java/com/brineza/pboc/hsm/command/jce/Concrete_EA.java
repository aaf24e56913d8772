/*
 * Builds the EA request that deletes an SM3 digest handle. It has no input check, and the class
 * has no no-argument constructor, so a handle must always be given.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * SM3数字摘要删除句柄
 */
public class Concrete_EA extends HSMCommandIC {
    private int handle;

    public Concrete_EA (int handle) {
        this.handle = handle;
    }

    @Override
    public boolean checkParam () throws Exception {

        return true;
    }

    @Override
    public boolean isExistKeyWord () {

        return false;
    }


    /**
     * The request is only the code byte and the two-byte handle, three bytes in all.
     */
    @Override
    public byte[] getCommand () {

        // Of the 4096 allocated bytes only 3 are used, and the copy after flip returns just those
        // 3.
        ByteBuffer bf = ByteBuffer.allocate (4 << 10);
        bf.put (ByteArrayUtil.hexString2Bytes ("EA"));
        bf.put (ByteArrayUtil.BigEndian.toByteArray (handle, 2));
        bf.flip();

        byte[] result = new byte[bf.limit()];
        bf.get (result);
        bf.clear();

        return result;
    }

}
