/*
 * Builds the E5 RSA private-key operation request in the same form as the public-key one.
 * checkParam converts a supplied PrivateKey with DataConverUtil.RSAPrivateKey2Ref and records its
 * byte length, or sets the length to 0. getCommand relies on that step and writes the code byte,
 * rsaKeyIndex, the key length and the data length, then the converted key if present, then
 * encData.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.util.DataConverUtil;

import java.nio.ByteBuffer;
import java.security.PrivateKey;

/**
 * RSA1024/2048密钥私钥运算
 */
public class Concrete_E5 extends HSMCommandIC{
    private int rsaKeyIndex;
    private PrivateKey prikey;
    private int priKeyLen = 0;
    private byte[] encData;

    private RSARefPrivateKey refPrivate;

    public Concrete_E5 () {}

    public Concrete_E5 (int rsaKeyIndex, PrivateKey prikey, byte[] encData) {
        this.rsaKeyIndex = rsaKeyIndex;
        this.prikey = prikey;
        this.encData = encData;
    }

    public boolean isExistKeyWord() {
        return false;
    }

    @Override
    public boolean checkParam () throws Exception {
        if (prikey != null) {
            refPrivate = DataConverUtil.RSAPrivateKey2Ref (prikey);
            priKeyLen = refPrivate.getBytes().length;
        } else {
            priKeyLen = 0;
        }
        return true;
    }

    @Override
    public byte[] getCommand () {

        int dataLen = encData.length;

        ByteBuffer bf = ByteBuffer.allocate (2 << 10);
        bf.put (ByteArrayUtil.hexString2Bytes ("E5"));
        bf.put (ByteArrayUtil.BigEndian.toByteArray (rsaKeyIndex, 2));
        bf.put (ByteArrayUtil.BigEndian.toByteArray (priKeyLen, 2));
        // The data length is sent before the key bytes, so a 1 + 2 + 2 + 2 = 7-byte header comes
        // ahead of the optional key and the data; for 256 bytes of encData with no key the request
        // is 263 bytes.
        bf.put (ByteArrayUtil.BigEndian.toByteArray (dataLen, 2));
        if (priKeyLen > 0) {
            bf.put (refPrivate.getBytes());
        }
        bf.put (encData);
        bf.flip();

        byte[] result = new byte[bf.limit()];
        bf.get (result);
        bf.clear();

        return result;
    }

}
