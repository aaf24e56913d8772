/*
 * Mirrors a fixed-size RSA private key structure as byte buffers and converts it to and from a
 * flat byte image. The setters fill components one at a time, or a SetValue overload fills them
 * all at once. getBytes writes them back as a 4-byte bits header followed by each buffer in
 * declaration order.
 */
package com.brineza.pboc.hsm.entity;

import com.brineza.pboc.util.DataConverUtil;

/**
 * typedef struct {
 * int bits; // 密钥长度
 * unsigned char m[RSA_MAX_MOD_LEN]; // 模数(n)
 * unsigned char e[RSA_MAX_MOD_LEN]; // 公钥指数(e)
 * unsigned char d[RSA_MAX_MOD_LEN]; // 私钥指数(d)
 * unsigned char prime[2][RSA_MAX_PLEN]; //素数(p、q)
 * unsigned char pexp[2][RSA_MAX_PLEN]; //系数
 * unsigned char coef[RSA_MAX_PLEN]; // 系数
 * }RSArefPrivateKey;
 */

public class RSARefPrivateKey {

    //RSAREF中RSA密钥对的第一个数（即p，q）的最大字节长度
    private final int RSAREF_MAX_PLEN = 128;

    private final int RSAREF_MAX_LEN = 256;

    /**
     * Only setLength changes this value, and neither SetValue nor getBytes reads or writes it.
     */
    public int length;

    //密钥长度
    public int bits;

    //模数(n)
    private byte[] m = new byte[RSAREF_MAX_LEN];

    //公钥指数(e)
    private byte[] e = new byte[RSAREF_MAX_LEN];

    //私钥指数(d)
    private byte[] d = new byte[RSAREF_MAX_LEN];

    //素数(p、q)
    private byte[][] prime = new byte[2][RSAREF_MAX_PLEN];

    //系数 prime exponents pexp[0]for p,pexp[1]for q
    private byte[][] pexp = new byte[2][RSAREF_MAX_PLEN];

    //系数 coefficient
    private byte[] coef = new byte[RSAREF_MAX_PLEN];

    ///////////////////设置属性//////////////	

    public void setLength(int length) {
        this.length = length;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    /**
     * Copies into the start of the fixed 256-byte buffer, leaving any remaining bytes as they
     * were; a longer input throws ArrayIndexOutOfBoundsException. The other setters follow the
     * same rule with their own buffer sizes.
     */
    public void setM(byte[] m) {
        System.arraycopy(m, 0, this.m, 0, m.length);
    }

    public void setE(byte[] e) {
        System.arraycopy(e, 0, this.e, 0, e.length);
    }

    public void setD(byte[] d) {
        System.arraycopy(d, 0, this.d, 0, d.length);
    }

    /**
     * Fills the first prime slot; setPrime2 fills the second, and setPexp and setPexp2 split the
     * same way.
     */
    public void setPrime(byte[] prime) {
        System.arraycopy(prime, 0, this.prime[0], 0, prime.length);
    }

    public void setPrime2(byte[] prime) {
        System.arraycopy(prime, 0, this.prime[1], 0, prime.length);
    }

    public void setPexp(byte[] pexp) {
        System.arraycopy(pexp, 0, this.pexp[0], 0, pexp.length);
    }

    public void setPexp2(byte[] pexp) {
        System.arraycopy(pexp, 0, this.pexp[1], 0, pexp.length);
    }

    public void setCoef(byte[] coef) {
        System.arraycopy(coef, 0, this.coef, 0, coef.length);
    }

    /**
     * Returns the internal 256-byte buffer itself, padding included, so writes by the caller
     * change this key.
     */
    public byte[] getM() {
        return this.m;
    }

    public byte[] getE() {
        return this.e;
    }

    /**
     * Offsets are running sums: bits at 0, m at 4, e at 260, d at 516, primes at 772 and 900, pexp
     * at 1028 and 1156, coef at 1284, ending at 1284+128=1412.
     */
    public byte[] getBytes() {
        byte[] _temp = new byte[1412];
        byte[] bbit = DataConverUtil.int2bytes(bits);

        System.arraycopy(bbit, 0, _temp, 0, 4);
        System.arraycopy(m, 0, _temp, 4, RSAREF_MAX_LEN);
        System.arraycopy(e, 0, _temp, 260, RSAREF_MAX_LEN);
        System.arraycopy(d, 0, _temp, 516, RSAREF_MAX_LEN);
        System.arraycopy(prime[0], 0, _temp, 772, RSAREF_MAX_PLEN);
        System.arraycopy(prime[1], 0, _temp, 900, RSAREF_MAX_PLEN);
        System.arraycopy(pexp[0], 0, _temp, 1028, RSAREF_MAX_PLEN);
        System.arraycopy(pexp[1], 0, _temp, 1156, RSAREF_MAX_PLEN);
        System.arraycopy(coef, 0, _temp, 1284, RSAREF_MAX_PLEN);
        return _temp;
    }

    /**
     * Reads a 1408-byte image with no bits header and takes the bit length from ModuLen, so each
     * offset is the getBytes offset minus 4. Returns -1 and changes nothing if the array is too
     * short; bytes past 1408 are ignored.
     */
    public int SetValue(int ModuLen, byte[] privakey) {
        if (privakey.length < 1408) return -1;

        this.bits = ModuLen;
        System.arraycopy(privakey, 0, m, 0, RSAREF_MAX_LEN);
        System.arraycopy(privakey, 256, e, 0, RSAREF_MAX_LEN);
        System.arraycopy(privakey, 512, d, 0, RSAREF_MAX_LEN);
        System.arraycopy(privakey, 768, prime[0], 0, RSAREF_MAX_PLEN);
        System.arraycopy(privakey, 896, prime[1], 0, RSAREF_MAX_PLEN);
        System.arraycopy(privakey, 1024, pexp[0], 0, RSAREF_MAX_PLEN);
        System.arraycopy(privakey, 1152, pexp[1], 0, RSAREF_MAX_PLEN);
        System.arraycopy(privakey, 1280, coef, 0, RSAREF_MAX_PLEN);
        return 0;
    }

    public int SetValue(byte[] privakey) {
        if (privakey.length < 1412) return -1;

        // Builds bits from the first four bytes with byte 0 lowest; byte 2 is shifted to the top
        // and then moved down 8 to drop sign-extended bits. For example, {0x00,0x08,0x00,0x00}
        // gives 0x0800 = 2048.
        this.bits = (privakey[0] & 0x000000FF)
                | ((privakey[1] << 8) & 0x0000FF00)
                | ((privakey[2] << 24) >>> 8)
                | (privakey[3] << 24);
        System.arraycopy(privakey, 4, m, 0, RSAREF_MAX_LEN);
        System.arraycopy(privakey, 260, e, 0, RSAREF_MAX_LEN);
        System.arraycopy(privakey, 516, d, 0, RSAREF_MAX_LEN);
        System.arraycopy(privakey, 772, prime[0], 0, RSAREF_MAX_PLEN);
        System.arraycopy(privakey, 900, prime[1], 0, RSAREF_MAX_PLEN);
        System.arraycopy(privakey, 1028, pexp[0], 0, RSAREF_MAX_PLEN);
        System.arraycopy(privakey, 1156, pexp[1], 0, RSAREF_MAX_PLEN);
        System.arraycopy(privakey, 1284, coef, 0, RSAREF_MAX_PLEN);
        return 0;
    }
}
