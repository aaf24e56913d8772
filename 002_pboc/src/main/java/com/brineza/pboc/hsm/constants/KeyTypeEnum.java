/*
 * Maps each key type to an int code from 0 to 6, exposed through getValue, with isContains
 * reporting whether an int is one of those codes.
 */
package com.brineza.pboc.hsm.constants;

/**
 * 功能描述：密钥类型枚举
 */
public enum KeyTypeEnum {

    /**
     * SM9
     */
    HSM_KEY_TYPE_SM9(0),
    /**
     * RSA
     */
    HSM_KEY_TYPE_RSA(1),

    /**
     * ECC
     */
    HSM_KEY_TYPE_ECC(2),
    /**
     * KEK
     */
    HSM_KEY_TYPE_KEK(3),
    /**
     * ECC_ST
     */
    HSM_KEY_TYPE_ECC_ST(4),
    /**
     * SM9_KGC
     */
    HSM_KEY_TYPE_SM9_KGC(5),
    /**
     * SM9_USER
     */
    HSM_KEY_TYPE_SM9_USER(6),
    ;

    private int value;

    KeyTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Linear scan over values(). Since the codes run from 0 to 6 without gaps, 6 returns true,
     * while 7 or -1 returns false.
     */
    public static boolean isContains(int value) {
        for (KeyTypeEnum keyTypeEnum : values()) {
            if (keyTypeEnum.value == value) {
                return true;
            }
        }
        return false;
    }

    public int getValue() {
        return value;
    }

}
