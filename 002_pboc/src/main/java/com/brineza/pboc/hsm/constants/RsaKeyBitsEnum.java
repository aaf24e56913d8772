/*
 * Lists the accepted RSA key sizes in bits as constants whose value is the size itself. isContains
 * validates an int against them.
 */
package com.brineza.pboc.hsm.constants;

/**
 * 功能描述：RSA密钥长度枚举
 */
public enum RsaKeyBitsEnum {

    /**
     * RSA 512
     */
    BITS_512(512),

    /**
     * RSA 1024
     */
    BITS_1024(1024),

    /**
     * RSA 1152
     */
    BITS_1152(1152),

    /**
     * RSA 1408
     */
    BITS_1408(1408),

    /**
     * RSA 1984
     */
    BITS_1984(1984),

    /**
     * RSA 2048
     */
    BITS_2048(2048),

    /**
     * RSA 3072
     */
    BITS_3072(3072),

    /**
     * RSA 4096
     */
    BITS_4096(4096)
    ;

    private int value;

    RsaKeyBitsEnum(int value) {
        this.value = value;
    }

    /**
     * Only the eight listed sizes pass. 2048 returns true, while 1536 or 2047 returns false even
     * though they lie between listed sizes.
     */
    public static boolean isContains(int value) {
        for (RsaKeyBitsEnum rsaKeyBitsEnum : values()) {
            if (rsaKeyBitsEnum.value == value) {
                return true;
            }
        }
        return false;
    }

    public int getValue() {
        return value;
    }

}
