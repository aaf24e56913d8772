/*
 * Gives the public key types the codes -1, 1 and 2, read with getValue. isContains checks an int
 * against them.
 */
package com.brineza.pboc.hsm.constants;

/**
 * 导入分散密钥时public_key_type的枚举
 */
public enum PublicKeyTypeEnum {

    /**
     * 没有外来公钥，使用内存保存的公钥分量
     */
    NO_EXTERNAL_PUBLICKEY(-1),

    /**
     * RSA 外来公钥
     */
    RSA_PUBLICKEY(1),

    /**
     * SM2 外来公钥
     */
    SM2_PUBLICKEY(2),

    ;

    private int value;

    PublicKeyTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    /**
     * Because the codes skip 0, isContains(0) returns false, while isContains(-1) matches
     * NO_EXTERNAL_PUBLICKEY.
     */
    public static boolean isContains(int value) {
        for (PublicKeyTypeEnum publicKeyTypeEnum : values()) {
            if (publicKeyTypeEnum.value == value) {
                return true;
            }
        }
        return false;
    }

}
