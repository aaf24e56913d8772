/*
 * Holds an RSA public key as a bits value plus 256-byte modulus and exponent buffers. SetValue
 * reads these from a byte image, and getBytes writes them back as a 516-byte image: bits at 0,
 * modulus at 4, exponent at 260.
 */
package com.brineza.pboc.hsm.entity;

import com.brineza.pboc.util.DataConverUtil;

/**
 * SWPUBLICKEY可视化密钥接口->公钥使用方式
 */
public class RSARefPublicKey {

    //RSAREF中模数及指数的最大字节长度
    private final int RSAREF_MAX_LEN = 256;

    public int length;

    //密钥长度
    public int bits;

    //模数(n)
    private byte[] m = new byte[RSAREF_MAX_LEN];

    //公钥指数(e)
    private byte[] e = new byte[RSAREF_MAX_LEN];

    public byte[] getBytes() {
        byte[] _temp = new byte[516];
        byte[] bbit = DataConverUtil.int2bytes(bits);
        System.arraycopy(bbit, 0, _temp, 0, 4);
        System.arraycopy(m, 0, _temp, 4, RSAREF_MAX_LEN);
        System.arraycopy(e, 0, _temp, 260, RSAREF_MAX_LEN);
        return _temp;
    }

    public byte[] getM() {
        return this.m;
    }

    public byte[] getE() {
        return this.e;
    }

    public int SetValue(byte[] pubkey) {
        if (pubkey.length < 516) return -1;

        // Decodes bits the same way as the private key, with byte 0 as the lowest byte.
        this.bits = (pubkey[0] & 0x000000FF)
                | ((pubkey[1] << 8) & 0x0000FF00)
                | ((pubkey[2] << 24) >>> 8)
                | (pubkey[3] << 24);
        System.arraycopy(pubkey, 4, m, 0, RSAREF_MAX_LEN);
        System.arraycopy(pubkey, 260, e, 0, RSAREF_MAX_LEN);
        return 0;

    }

    /**
     * Takes a 512-byte image with no header and gets the bit length from ModuLen. Returns -1
     * without changing anything if the array is shorter.
     */
    public int SetValue(int ModuLen, byte[] pubkey) {
        if (pubkey.length < 512) return -1;

        this.bits = ModuLen;
        System.arraycopy(pubkey, 0, m, 0, RSAREF_MAX_LEN);
        System.arraycopy(pubkey, 256, e, 0, RSAREF_MAX_LEN);
        return 0;

    }
}
