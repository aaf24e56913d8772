/*
 * Holds an SM2 public point as 32-byte x and y buffers plus a bits value. SetValue copies at most
 * 32 bytes of each coordinate from its start and sets length to 68. getBytes writes a matching
 * 68-byte image: bits, then x at 4 and y at 36.
 */
package com.brineza.pboc.hsm.entity;

import com.brineza.pboc.util.DataConverUtil;

public class SM2RefPublicKey {

    private final int SM2REF_MAX_LEN = 32;

    public int length;

    public int bits;

    private byte[] x = new byte[SM2REF_MAX_LEN];

    private byte[] y = new byte[SM2REF_MAX_LEN];

    public int getLength() {
        return length;
    }

    public int getBits() {
        return bits;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    public byte[] getBytes() {
        byte[] _temp = new byte[68];
        byte[] bbit = DataConverUtil.int2bytes(bits);

        System.arraycopy(bbit, 0, _temp, 0, 4);
        System.arraycopy(x, 0, _temp, 4, SM2REF_MAX_LEN);
        System.arraycopy(y, 0, _temp, 36, SM2REF_MAX_LEN);

        return _temp;
    }

    /**
     * Shorter coordinates are not left-padded; they fill from index 0 and leave the remaining
     * bytes unchanged.
     */
    public int SetValue(int ModuleLen, byte[] px, byte[] py) {
        length = 64 + 4;
        bits = ModuleLen;
        if (px.length >= SM2REF_MAX_LEN) {
            System.arraycopy(px, 0, x, 0, SM2REF_MAX_LEN);
        } else {
            System.arraycopy(px, 0, x, 0, px.length);
        }
        if (py.length >= SM2REF_MAX_LEN) {
            System.arraycopy(py, 0, y, 0, SM2REF_MAX_LEN);
        } else {
            System.arraycopy(py, 0, y, 0, py.length);
        }
        return 0;
    }

}
