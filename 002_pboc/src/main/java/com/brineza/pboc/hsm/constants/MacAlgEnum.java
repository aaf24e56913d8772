/*
 * Gives each MAC algorithm an int code written in hex, read with getValue. isContains tests
 * whether an int is one of them.
 */
package com.brineza.pboc.hsm.constants;

/**
 * 功能描述：MAC算法ID枚举
 */
public enum MacAlgEnum {

    /**
     * link mac
     */
    LINK_MAC(0x100),

    /**
     * sm1 mac
     */
    SM1_MAC(0x110),

    /**
     * des mac
     */
    DES_MAC(0x310),

    /**
     * aes mac
     */
    AES_MAC(0x210),

    /**
     * sm4 mac
     */
    SM4_MAC(0x410),

    ;


    private int value;

    MacAlgEnum(int value) {
        this.value = value;
    }

    /**
     * Only an exact match counts: 0x310 is found at DES_MAC, but 0x300 or 0x311 returns false.
     */
    public static boolean isContains(int value) {
        for (MacAlgEnum algEnum : values()) {
            if (algEnum.value == value) {
                return true;
            }
        }
        return false;
    }

    public int getValue() {
        return value;
    }

}
