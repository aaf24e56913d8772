/*
 * Gives each symmetric padding scheme an int code from 0 to 5, read with getValue. The names,
 * codes and order match SysPaddingIdEnum, but this enum declares no isContains.
 */
package com.brineza.pboc.hsm.constants;

/**
 * 功能描述：对称密钥算法的填充算法ID枚举
 */
public enum SymPaddingTypeEnum {
    /**
     * NORMAL80_PADDING
     */
    NORMAL80_PADDING(0),

    /**
     * NOT_PADDING
     */
    NOT_PADDING(1),

    /**
     * PKCS5_PADDING
     */
    PKCS5_PADDING(2),

    /**
     * UNION80_PADDING
     */
    UNION80_PADDING(3),

    /**
     * NIST00_PADDING
     */
    NIST00_PADDING(4),

    /**
     * PKCS7_PADDING
     */
    PKCS7_PADDING(5),

    ;

    /**
     * Set only by the constructor.
     */
    private int value;

    SymPaddingTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
