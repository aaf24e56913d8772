/*
 * Gives each RSA padding scheme an int code from 1 to 5, read with getValue. isContains checks an
 * int against them.
 */
package com.brineza.pboc.hsm.constants;

/**
 * 功能描述：RSA密钥填充算法ID枚举
 */
public enum RsaPaddingTypeEnum {

    /**
     * RSA_PKCS1_PADDING
     */
    RSA_PKCS1_PADDING(1),

    /**
     * RSA_SSLV23_PADDING
     */
    RSA_SSLV23_PADDING(2),

    /**
     * RSA_NO_PADDING
     */
    RSA_NO_PADDING(3),

    /**
     * RSA_PKCS1_OAEP_PADDING
     */
    RSA_PKCS1_OAEP_PADDING(4),

    /**
     * RSA_X931_PADDING
     */
    RSA_X931_PADDING(5),

    ;


    private int value;

    RsaPaddingTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Linear scan over values(). The codes start at 1, so 0 returns false, as does 6, while 4
     * matches RSA_PKCS1_OAEP_PADDING.
     */
    public static boolean isContains(int value) {
        for (RsaPaddingTypeEnum rsaPaddingTypeEnum : values()) {
            if (rsaPaddingTypeEnum.value == value) {
                return true;
            }
        }
        return false;
    }

    public int getValue() {
        return value;
    }

}
