package com.brineza.pboc.hsm.constants;

/**
 * 功能描述：对称算法ID枚举
 */
public enum SymAlgIDEnum {

    /**
     * sm1 ecb
     */
    SGD_SM1_ECB(0x101),

    /**
     * sm1 cbc
     */
    SGD_SM1_CBC(0x102),

    /**
     * aes ecb
     */
    SGD_AES_ECB(0x201),

    /**
     * aes cbc
     */
    SGD_AES_CBC(0x202),

    /**
     * des ecb
     */
    SGD_3DES_ECB(0x301),

    /**
     * des cbc
     */
    SGD_3DES_CBC(0x302),

    /**
     * sm4 ecb
     */
    SGD_SM4_ECB(0x401),

    /**
     * sm4 cbc
     */
    SGD_SM4_CBC(0x402),

    /**
     * Hash _ SHA1
     */
    SGD_HASH_SHA1(0x00),

    /**
     * Hash _ SHA256
     */
    SGD_HASH_SHA256(0x01),

    /**
     * Hash _ SM2SM3
     */
    SGD_HASH_SM2SM3(0X02),

    /**
     * Hash _ SM3
     */
    SGD_HASH_SM3(0x03),

    /**
     * Hash _ SHA512
     */
    SGD_HASH_SHA512(0x04),

    /**
     * Hash _ EIA3
     */
    SGD_HASH_EIA3(0x05),

    /**
     * Hash _ HMAC_SM3
     */
    SGD_HASH_HMAC_SM3(0x06),

    /**
     * Hash _ HMAC_SHA256
     */
    SGD_HASH_HMAC_SHA256(0x07),

    ;


    private int value;

    SymAlgIDEnum(int value) {
        this.value = value;
    }

    /**
     * Cipher ids and hash ids share one value space, so this accepts either kind and cannot tell
     * them apart; isContains(0) is true because SHA1 is 0.
     */
    public static boolean isContains(int value) {
        for (SymAlgIDEnum symAlgIDEnum : values()) {
            if (symAlgIDEnum.value == value) {
                return true;
            }
        }
        return false;
    }

    public int getValue() {
        return value;
    }

}
