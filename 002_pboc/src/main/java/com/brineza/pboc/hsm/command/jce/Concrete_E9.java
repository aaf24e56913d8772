/*
 * Builds the E9 SM3 digest request for one data packet under a handle. checkParam rejects empty
 * data and data over 60 KB. getCommand writes the code byte, the two-byte handle, the two-byte
 * length and the data.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * SM3数字摘要算法交易
 */
public class Concrete_E9 extends HSMCommandIC{
    private int handle;
    private byte[] data;

    public Concrete_E9 (int handle, byte[] data) {
        this.handle = handle;
        this.data = data;
    }


    @Override
    public boolean checkParam () throws Exception {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("待摘要数据不能为空");
        }

        if (data.length > 60 << 10) {
            throw new IllegalArgumentException("单包大小最大为60K");
        }

        return true;
    }


    @Override
    public boolean isExistKeyWord () {

        return false;
    }


    @Override
    public byte[] getCommand () {

        // 数据最大60K，另加5字节的指令头
        ByteBuffer bf = ByteBuffer.allocate ((60 << 10) + 5);
        bf.put (ByteArrayUtil.hexString2Bytes ("E9"));
        bf.put (ByteArrayUtil.BigEndian.toByteArray (handle, 2));
        // At the 61440-byte maximum the length still fits in two bytes, and the buffer is filled
        // exactly at 61445 bytes.
        bf.put (ByteArrayUtil.BigEndian.toByteArray (data.length, 2));
        bf.put (data);
        bf.flip();

        byte[] result = new byte[bf.limit()];
        bf.get (result);
        bf.clear();

        return result;
    }

}
