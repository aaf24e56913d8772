/*
 * Holds two RSA key format codes, 1 for REF and 2 for PKCS_8, read with getValue.
 */
package com.brineza.pboc.hsm.constants;

/**
 * 功能描述：导出密钥时参数RsaKeyFormatEnum的枚举
 */
public enum RsaKeyFormatEnum {

    /**
     * - 硬件系统横向产品使用的格式
     */
    REF(1),

    /**
     * PKCS_8
     */
    PKCS_8(2),

    ;

    private int value;

    RsaKeyFormatEnum(int value) {
        this.value = value;
    }

    /**
     * Returns true only for 1 or 2; 0 and every other int return false.
     */
    public static boolean isContains(int value) {
        for (RsaKeyFormatEnum rsaKeyFormatEnum : values()) {
            if (rsaKeyFormatEnum.value == value) {
                return true;
            }
        }
        return false;
    }

    public int getValue() {
        return value;
    }

}
