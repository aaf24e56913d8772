/*
 * Lists ECC curves as constants, each holding an int code read with getValue. isContains checks
 * whether an int matches any of those codes. The codes are not contiguous, so a range check cannot
 * stand in for isContains.
 */
package com.brineza.pboc.hsm.constants;

/**
 * 功能描述：ECC算法曲线ID枚举
 */
public enum ECCCurveIdEnum {


    /**
     * NIST_P_256曲线
     */
    NIST_P_256(415),
    /**
     * NID_SECP112R1曲线
     */
    NID_SECP112R1(704),
    /**
     * NID_SECP112R2曲线
     */
    NID_SECP112R2(705),
    /**
     * NID_SECP118R1曲线
     */
    NID_SECP118R1(706),
    /**
     * NID_SECP118R2曲线
     */
    NID_SECP118R2(707),

    /**
     * NID_SECP160K1曲线
     */
    NID_SECP160K1(708),
    /**
     * NID_SECP160R1曲线
     */
    NID_SECP160R1(709),
    /**
     * NID_SECP160R2曲线
     */
    NID_SECP160R2(710),
    /**
     * NID_SECP160K2曲线
     */
    NID_SECP160K2(711),
    /**
     * NID_SECP224K1曲线
     */
    NID_SECP224K1(712),
    /**
     * NID_SECP224R1曲线
     */
    NID_SECP224R1(713),
    /**
     * NID_SECP256K1曲线
     */
    NID_SECP256K1(714),
    /**
     * NID_SECP384R1曲线
     */
    NID_SECP384R1(715),

    /**
     * NID_SECP521R1曲线
     */
    NID_SECP521R1(716),
    /**
     * NID_BRAINPOOLP256R1曲线
     */
    NID_BRAINPOOLP256R1(927),
    /**
     * NID_FRP256V1曲线
     */
    NID_FRP256V1(958),


    ;

    /**
     * Set once by the constructor and never changed.
     */
    private int value;

    ECCCurveIdEnum(int value) {
        this.value = value;
    }

    /**
     * Scans values() in declaration order, returning true at the first equal code and false after
     * the last. For example, 714 is found at NID_SECP256K1, while 717 or 0 returns false.
     */
    public static boolean isContains(int value) {
        for (ECCCurveIdEnum eccCurveIdEnum : values()) {
            if (eccCurveIdEnum.value == value) {
                return true;
            }
        }
        return false;
    }

    public int getValue() {
        return value;
    }

}
