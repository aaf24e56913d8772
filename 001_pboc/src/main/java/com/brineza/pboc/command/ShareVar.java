/*
 * Holds constants only: integer field widths and buffer sizes at the top level, then nested groups
 * of string and byte codes for trade types, PIN block formats, key lengths, key statuses, key type
 * codes and names, and assorted flags. No methods are declared. Nearly every value is a
 * compile-time constant, which Java copies into each class that refers to it, so a changed value
 * reaches those classes only after they are recompiled.
 */
package com.brineza.pboc.command;

/**
 * Shared constants. Members without an access modifier, including most nested classes, are visible
 * only inside com.brineza.pboc.command; only the public nested classes can be reached from other
 * packages.
 */
public class ShareVar {

    static final int NODEIDSIZE = 20;
    static final int APPIDSIZE = 20;

    static final int KEYTYPESIZE = 10;
    /**
     * Every KeyTypeCode string below is exactly three characters, for example "000", "00A" or
     * "402", which matches this width.
     */
    static final int KEYTYPECODESIZE = 3;
    static final int KEYCLASSIDSIZE = 3;
    static final int KEYLENSIZE = 3;
    static final int KEYCHECKSIZE = 32;
    static final int TVVSIZE = 4;
    static final int DATABLOCKSIZE = 1024;
    static final int BUFFER_2048 = 2048;
    static final int BUFFER_9704 = 9704;

    static final int ASMY_KEY_FLAG_SIZE = 4;
    static final int UPDATETIME = 4;
    static final String KEYSTATUS = "1";
    static final int AUTHSIZE = 70;

    /**
     * accNo is nineteen '0' characters and PIN is seven 'F' characters. MAX_PIN_LEN_STR holds the
     * text "12", not the int 12.
     */
    static final String accNo = "0000000000000000000";
    static final String PIN = "FFFFFFF";
    static final String MAX_PIN_LEN_STR = "12";

    /**
     * The class is public but its codes are package-private, so code outside the package can name
     * the type yet read none of its values. All 26 codes are distinct, so they can share one
     * switch. TRADE_GEN_PIK (17) and TRADE_GEN_MAK (18) sit at the end, out of numeric order.
     */
    public static class TradeType {
        static final int TRADE_GEN_ZMK = 1;
        static final int TRADE_STORE_SYMKEY = 2;
        static final int TRADE_IMPORT_KEY = 3;
        static final int TRADE_EXPORT_KEY = 4;
        static final int TRADE_ENCRYPT_DATA = 5;
        static final int TRADE_DECRYPT_DATA = 6;
        static final int TRADE_GEN_PIN = 33;
        static final int TRADE_ENCRYPT_PIN = 34;
        static final int TRADE_CONVERT_PIN = 35;
        static final int TRADE_DECRYPT_PIN = 37;
        static final int TRADE_PIN_HASH = 38;
        static final int TRADE_LONGPIN_HASH = 39;
        static final int TRADE_GEN_MAC = 49;
        static final int TRADE_VERIFY_MAC = 50;
        static final int TRADE_GEN_DVS_KEY = 67;
        static final int TRADE_ENCRYPT_ICARD_DATA = 68;
        static final int TRADE_DECRYPT_ICARD_DATA = 69;
        static final int TRADE_GEN_ICARD_MAC = 81;
        static final int TRADE_GEN_ARPC = 82;
        static final int TRADE_VERIFY_ARQC = 83;
        static final int TRADE_CONVERT_ENCRYPT = 97;
        static final int TRADE_GEN_CVV = 114;
        static final int TRADE_VERIFY_CVV = 115;
        static final int TRADE_GEN_SESSION_KEY = 116;
        static final int TRADE_GEN_PIK = 17;
        static final int TRADE_GEN_MAK = 18;


    }

    /**
     * 加密PIN 格式
     */
    public static class PinFormat {
        public static final String ANSI98PAN = "01";//ANSI98含PAN格式      pinBlock = pin_format(pin) xor pan_format(panoaccNo)
        public static final String DocutelATM = "02";//Docutel_ATM compatibleformat pin（1-5）前面加0
        public static final String IBMATM = "03";//用pin(0-4)+7，后面加accNo
        public static final String PlusNetwork = "04";// 用pin(0-4)+FFFFFFFFFFFF
        public static final String ISO9564 = "05";//双重分层加密，卡号的24～36位和PIN进行异或
        public static final String ANSI98NoPAN = "06";// 不含PAN亦不含PIN的格式
        public static final String PBOC3 = "07";
        public static final String LONGPIN = "E0";// long pin format
        public static final String ZXLONGPIN = "E1";// ZX long pin format
        public static final String E2 = "E2";
    }

    /**
     * 加密PIN 格式
     */
    public static class PinFmt {
        /**
         * These are the same names as in PinFormat, with shorter codes. ISO9564 is "05" there and
         * "5" here. PBOC3 is "07" there but "0" here. LONGPIN, ZXLONGPIN and E2 are identical in
         * both.
         */
        public static final String ANSI98PAN = "1";//ANSI98含PAN格式      pinBlock = pin_format(pin) xor pan_format(paccNo)
        public static final String DocutelATM = "2";//Docutel_ATM compatible格式 pin（1-5）前面加0
        public static final String IBMATM = "3";//用pin(0-4)+7，后面加accNo
        public static final String PlusNetwork = "4";// 用pin(0-4)+FFFFFFFFFFFF
        public static final String ISO9564 = "5";//双重分层加密，卡号的24～36位和PIN进行异或
        public static final String ANSI98NoPAN = "6";// 不含PAN亦不含PIN的格式
        public static final String PBOC3 = "0";
        public static final String LONGPIN = "E0";// long pin format
        public static final String ZXLONGPIN = "E1";// ZX long pin format
        public static final String E2 = "E2";
    }

    /**
     * These bytes come from character literals, so ANSI99 and CRYPT_CBC are both '1' (byte 49) and
     * cannot be told apart by value alone.
     */
    static class artflag {
        static final byte ANSI99 = '1';
        static final byte ANSI919 = '2';
        static final byte CRYPT_ECB = '0';
        static final byte CRYPT_CBC = '1';
    }

    static class KeyFlag {
        /**
         * These markers count from "0", while KeyLen's one-digit codes count from "1": DOUBLE_LEN
         * is "1", but KEYLEN128 is "2".
         */
        static final String SINGLE_LEN = "0";
        static final String DOUBLE_LEN = "1";
        static final String TRIPLE_LEN = "2";
    }

    static class KeyLen {
        static final String KEYLEN64 = "1";
        static final String KEYLEN128 = "2";
        static final String KEYLEN192 = "3";

        /**
         * These are four-digit, zero-padded bit counts, an alternative to the one-digit codes
         * above; 64 becomes "0064".
         */
        static final String KEYLEN_64 = "0064";
        static final String KEYLEN_128 = "0128";
        static final String KEYLEN_192 = "0192";
    }

    static class KeyStatus {
        /**
         * KEYNORMAL is the byte '1', the same character as the top-level KEYSTATUS string "1".
         */
        static final byte KEYNORMAL = '1';
        static final byte KEYWINDOW = '2';
        static final byte KEYUPDATE = '3';
    }

    static class KeyTypeCode {
        static final String ZMK = "000";

        static final String ZPK = "001";

        /**
         * Several names share one code. PVK, TPK and TMK are all "002", and ZEK, KMC, MDKAC and
         * MKENC are all "00A", so a code cannot be mapped back to a single name.
         */
        static final String PVK = "002";
        static final String TPK = "002";
        static final String TMK = "002";

        static final String TAK = "003";

        static final String WWK = "006";
        static final String VIPK = "006";

        static final String ZAK = "008";
        static final String DPMAK = "008";
        static final String MKMAC = "008";

        static final String ZEK = "00A";
        static final String KMC = "00A";
        static final String MDKAC = "00A";
        static final String MKENC = "00A";

        static final String CVK = "402";

        static final String RSA_SK = "00C";

        static final String FFF = "FFF";
    }

    static class KeyTypeStr {
        static final String ZMKTYPESTR = "ZMK";
        /**
         * The text does not always match the constant's name: ZPKTYPESTR is "PIK" and ZAKTYPESTR
         * is "MAK".
         */
        static final String ZPKTYPESTR = "PIK";
        static final String ZAKTYPESTR = "MAK";
        static final String CVKTYPESTR = "CVK";
        static final String PVKTYPESTR = "PVK";
        static final String VIPKTYPESTR = "VIPK";
        static final String DPMAKTYPESTR = "DPMAK";
        static final String WWKTYPESTR = "WWK";
        static final String ZEKTYPESTR = "ZEK";
        static final String MDKAC_TYPE_STR = "MDKAC";
        static final String MKENC_TYPE_STR = "MKENC";
        static final String MKMAC_TYPE_STR = "MKMAC";
        static final String KMC_TYPE_STR = "KMC";
        static final String NULLTYPESTR = "NULL";
    }

    public static class KeyType {
        public static final String ZMK = "2";
        public static final String ZAK = "3";
        public static final String ZPK = "4";
        public static final String CVK = "5";
        public static final String PVK = "6";
        public static final String VIPK = "7";
        public static final String DPMAK = "8";
        public static final String WWK = "9";
        public static final String ZEK = "A";
        public static final String MDKAC = "B";
        public static final String MKENC = "C";
        public static final String MKMAC = "D";
        public static final String KMC = "E";
        public static final String NULL = "";
    }

    static class KeySaveFlag {
        /**
         * These are raw byte values 0x01 and 0x02, not ASCII digit characters.
         */
        static final byte HSMSAVE = 0x01;
        static final byte CSMPSAVE = 0x02;
    }

    static class KeyOptFlag {
        /**
         * Unlike the other literals, these two bytes are computed when the class loads, using
         * String.getBytes() with the platform default charset. Because of that they are not
         * compile-time constants. DES_KEY_WRITE_2 is the plain number 3, not the character '3'.
         */
        static final byte KEYREAD = "1".getBytes()[0];
        static final byte KEYWRITE = "2".getBytes()[0];
        static final byte DES_KEY_WRITE_2 = 3;
    }

    static class WinTimeStatus {
        /**
         * These are the numbers 0 and 1, unlike KeyStatus, whose values are the characters '1' to
         * '3'.
         */
        static final byte DISABLE = 0;
        static final byte ENABLE = 1;
    }

    static class AUTH {
        /**
         * These widths sum to 66 (16 + 4 + 16 + 30), while the top-level AUTHSIZE is 70.
         */
        static final int SYSTEMIP = 16;
        static final int SYSLABEL = 4;
        static final int AUTHCODE = 16;
        static final int FUNCNAME = 30;
    }

    public static class AlgFlag {
        public static final String DES = "1";
        public static final String SM4 = "2";
    }

}
