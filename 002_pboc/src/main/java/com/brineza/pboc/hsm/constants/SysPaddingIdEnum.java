/*
 * Gives each padding rule an int code from 0 to 5, read with getValue. isContains tests an int
 * against them.
 */
package com.brineza.pboc.hsm.constants;

/**
 * 功能描述：密码机单数据加密、解密、签名、验签、hash对应填充规则枚举
 */
public enum SysPaddingIdEnum {

    /**
     * ALG_PAD_NORMAL80
     */
    ALG_PAD_NORMAL80(0),

    /**
     * ALG_PAD_NOPADDING
     */
    ALG_PAD_NOPADDING(1),

    /**
     * ALG_PAD_PKCS5
     */
    ALG_PAD_PKCS5(2),

    /**
     * ALG_PAD_UNION80
     */
    ALG_PAD_UNION80(3),

    /**
     * ALG_PAD_NIST00
     */
    ALG_PAD_NIST00(4),

    /**
     * ALG_PAD_PKCS7
     */
    ALG_PAD_PKCS7(5),

    ;

    private int value;

    SysPaddingIdEnum(int value) {
        this.value = value;
    }

    /**
     * The codes run from 0 to 5 without gaps, so any int in that range returns true and everything
     * else, such as -1 or 6, returns false.
     */
    public static boolean isContains(int value) {
        for (SysPaddingIdEnum sysPaddingIdEnum : values()) {
            if (sysPaddingIdEnum.value == value) {
                return true;
            }
        }
        return false;
    }

    public int getValue() {
        return value;
    }

}
