/*
 * Holds three protected blob formats with codes 0, 1 and 2, read with getValue. Unlike most
 * sibling enums here, it declares no isContains.
 */
package com.brineza.pboc.hsm.constants;

/**
 * 功能描述：导出密钥时参数ProtectedBlobFormat枚举
 */
public enum ProtectedBlobFormatEnum {


    /**
     * GMT0018 签名256，加密512
     */
    GMT0018_SM2_512(0),

    /**
     * GMT0018 签名加密都为256
     */
    GMT0018_SM2_256(1),

    /**
     * GMT0016 签名加密都是512
     */
    GMT0016_SM2_512(2),;

    private int value;

    ProtectedBlobFormatEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
