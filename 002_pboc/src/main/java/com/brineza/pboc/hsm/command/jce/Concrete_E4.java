/*
 * Builds the E4 RSA public-key operation request. checkParam must run before getCommand. When a
 * PublicKey is given, checkParam converts it with DataConverUtil.RSAPublicKey2Ref and records the
 * converted byte length; otherwise the length is 0. getCommand writes the code byte, the key
 * index, the key length and the data length, then the converted key only when its length is
 * positive, then the data.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.hsm.entity.RSARefPublicKey;
import com.brineza.pboc.util.DataConverUtil;

import java.nio.ByteBuffer;
import java.security.PublicKey;

/**
 * RSA1024/2048密钥公钥运算
 */
public class Concrete_E4 extends HSMCommandIC{
    private int keyIndex;
    private PublicKey pubkey;
    private int pubKeyLen;
    private byte[] data;

    private RSARefPublicKey refPublic;

    public Concrete_E4 () {}

    public Concrete_E4 (int keyIndex, PublicKey pubkey, byte[] data) {
        this.keyIndex = keyIndex;
        this.pubkey = pubkey;
        this.data = data;
    }

    @Override
    public boolean checkParam () throws Exception {
        // A null pubkey yields a zero key-length field and no key bytes in the request.
        if (pubkey != null) {
            refPublic = DataConverUtil.RSAPublicKey2Ref (pubkey);
            pubKeyLen = refPublic.getBytes().length;
        } else {
            pubKeyLen = 0;
        }
        return true;
    }

    public boolean isExistKeyWord() {
        return false;
    }

    public byte[] getCommand () {

        int dataLen = data.length;

        ByteBuffer bf = ByteBuffer.allocate (2 << 10);
        bf.put(ByteArrayUtil.hexString2Bytes("E4"));
        bf.put (ByteArrayUtil.BigEndian.toByteArray (keyIndex, 2));
        bf.put (ByteArrayUtil.BigEndian.toByteArray (pubKeyLen, 2));
        bf.put (ByteArrayUtil.BigEndian.toByteArray (dataLen, 2));
        if (pubKeyLen > 0) {
            bf.put (refPublic.getBytes());
        }
        bf.put (data);
        bf.flip();

        byte[] result = new byte[bf.limit()];
        bf.get(result);
        bf.clear();

        return result;
    }

}
