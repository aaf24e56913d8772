/*
 * Holds an SM2 private scalar D, with optional public point coordinates x and y, in 32-byte
 * buffers. SetValue copies the inputs in and sets length to 36. getBytes emits only the 4-byte
 * bits header and D, so x and y are never part of the image.
 */
package com.brineza.pboc.hsm.entity;

import com.brineza.pboc.util.DataConverUtil;

/**
 * SM2 scale length fixed 32 bytes
 */
public class SM2RefPrivateKey {

    private final int SM2REF_MAX_LEN = 32;

    public int length;

    public int bits;

    private byte[] D = new byte[SM2REF_MAX_LEN];

    private byte[] x = new byte[SM2REF_MAX_LEN];

    private byte[] y = new byte[SM2REF_MAX_LEN];

    public int getLength() {
        return length;
    }

    public int getBits() {
        return bits;
    }

    /**
     * Returns the internal buffer, so writes by the caller change the key.
     */
    public byte[] getD() {
        return D;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    public byte[] getBytes() {
        byte[] _temp = new byte[36];
        byte[] bbit = DataConverUtil.int2bytes(bits);

        System.arraycopy(bbit, 0, _temp, 0, 4);
        System.arraycopy(D, 0, _temp, 4, SM2REF_MAX_LEN);
        return _temp;
    }

    /**
     * Copies at most 32 bytes from the start of pd: a 33-byte input drops its last byte, and a
     * 20-byte input fills D[0..19] and leaves the rest as it was. Always returns 0.
     */
    public int SetValue(int ModuleLen, byte[] pd) {
        length = 32 + 4;
        bits = ModuleLen;
        if (pd.length >= SM2REF_MAX_LEN) {
            System.arraycopy(pd, 0, D, 0, SM2REF_MAX_LEN);
        } else {
            System.arraycopy(pd, 0, D, 0, pd.length);
        }
        return 0;
    }

    public int SetValue(int ModuleLen, byte[] pd, byte[] px, byte[] py) {
        length = 32 + 4;
        bits = ModuleLen;

        if (pd.length >= SM2REF_MAX_LEN) {
            System.arraycopy(pd, 0, D, 0, SM2REF_MAX_LEN);
        } else {
            System.arraycopy(pd, 0, D, 0, pd.length);
        }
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
