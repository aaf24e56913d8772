/*
 * Gives the three encMode choices the codes 0, 1 and 2, read with getValue, with isContains to
 * validate an int.
 */
package com.brineza.pboc.hsm.constants;

/**
 * 功能描述：创建密钥时参数encMode的取值枚举
 */
public enum SymKeyEncModeEnum {

    /**
     * 明文
     */
    ENC_MODE_PLAIN(0),

    /**
     * KEK加密
     */
    ENC_MODE_KEK(1),

    /**
     * ECC公钥加密
     */
    ENC_MODE_ECC(2),

    ;

    private int value;

    SymKeyEncModeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns true only for 0, 1 or 2, scanning values() in order.
     */
    public static boolean isContains(int value) {
        for (SymKeyEncModeEnum symKeyEncModeEnum : values()) {
            if (symKeyEncModeEnum.value == value) {
                return true;
            }
        }
        return false;
    }

}
