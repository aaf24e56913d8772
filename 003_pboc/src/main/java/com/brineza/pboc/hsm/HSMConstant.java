/*
 * Holds only static constants shared by the HSM code. These are numeric identifiers for symmetric,
 * asymmetric, hash and signature algorithms and their modes, encrypt/decrypt and RSA padding
 * flags, local certificate and key selectors, negative error codes, and size limits for buffers
 * and RSA/SM2 keys. There are no methods, so nothing here needs a call order. The two byte arrays
 * can still be changed in place by any caller, because final fixes only a reference, and
 * CONST_FLAG_DATA is not final at all.
 */
package com.brineza.pboc.hsm;

public class HSMConstant {
	/**
	 * Base for the error codes below: each is the negative of 255 plus an offset, so all of them
	 * are -256 or lower.
	 */
	private static final int API_ERROR_CODE = 255; // API调用错误
	private static final byte REPLY_SUCCESS = 0x54; // 执行成功返回
	private static final byte REPLY_ERROR = 0x46; // 执行失败返回
	/**
	 * Worked: -(255 + 18) = -273 for HSM_PARAM_ERR; HSM_BUF_LEN on the next line is -274.
	 */
	public static final int HSM_PARAM_ERR = -(API_ERROR_CODE + 18);
	public static final int HSM_BUF_LEN = -(API_ERROR_CODE + 19);

	/**
	 * Encrypt/decrypt selectors as plain ints 1 and 0, separate from the "1"/"0" strings that
	 * Concrete_B4 checks for its cryptMode.
	 */
	public final static int HSM_EncMod = 1;
	public final static int HSM_DecMod = 0;
	public static final int HSM_RSA_PAD = 1;
	public final int HSM_RSA_NOPAD = 0;

	public final static int SGD_RANDOM_GROUPLEN = 16; // 随机数分组长度

	/*************** 标准算法标识 **************/
	public final static int SGD_SM1_ECB = 0x00000101;
	/**
	 * Within each family the low byte follows the mode: ECB ends in 01, CBC in 02, CFB in 04, OFB
	 * in 08 and MAC in 10.
	 */
	public final static int SGD_SM1_CBC = 0x00000102;
	public final static int SGD_SM1_MAC = 0x00000110;
	/**
	 * AES and 3DES identifiers carry the 0x80000000 bit that SM1 and SM4 lack, so 3DES_ECB
	 * (0x80000101) differs from SM1_ECB (0x00000101) only in that bit.
	 */
	public final static int SGD_AES_ECB = 0x80000201;
	public final static int SGD_AES_CBC = 0x80000202;
	public final static int SGD_3DES_ECB = 0x80000101;
	public final static int SGD_3DES_CBC = 0x80000102;
	public final static int SGD_SM4_ECB = 0x00000401;
	public final static int SGD_SM4_CBC = 0x00000402;
	public final static int SGD_SM4_CFB = 0x00000404;
	public final static int SGD_SM4_OFB = 0x00000408;
	public final static int SGD_SM4_MAC = 0x00000410;

	/************** HSM 算法标识 **************/
	public final static int HSM_ALGO_DES_ECB = 0x00000022;
	/**
	 * These HSM identifiers use a numbering separate from the SGD values above, with DES and 3DES
	 * interleaved: 22/23 for ECB, 24/25 for CBC.
	 */
	public final static int HSM_ALGO_DES_CBC = 0x00000024;
	public final static int HSM_3DES_ECB = 0x00000023;
	public final static int HSM_3DES_CBC = 0x00000025;

	/**************** 加密密钥类型 ************************************/
	public static final int uiAlgID3 = 0x00000101;
	/**
	 * Each SM2 identifier sets a different single bit above the 0x00020000 base: 0x100, 0x200,
	 * 0x400 and 0x800.
	 */
	public final static int SGD_SM2_1 = 0x00020100; // ECC数字签名算法
	public final static int SGD_SM2_2 = 0x00020200; // ECC公钥密码加密算法
	public final static int SGD_SM2_3 = 0x00020400; // ECC密钥交换协议
	public final static int SGD_SM2_4 = 0x00020800; // ECC密钥协商密钥保护算法

	/********************************************************
	 * HSM 加密机链路符号
	 ******************************************************/
	/**
	 * HSM ECB-des加密
	 */
	public final static int SYM_LINK_ECB = 0x00000001;

	/**
	 * HSM CBC-des加密
	 */
	public final static int SYM_LINK_CBC = 0x00000002;

	/**
	 * 普通的DES加密
	 */
	public final static int HSM_LINK_DES = 0x00000003;

	/**
	 * Continues the link numbering after the two SYM_LINK values, giving 1 to 5 in sequence.
	 */
	public final static int HSM_LINK_DES3 = 0x00000004;

	public final static int HSM_LINK_08 = 0x00000005;

	/**
	 * 明码 ECB
	 */
	public final static int HSM_PLAIN_ECB = 0x00000010;

	/**
	 * 明码 CBC
	 */
	public final static int HSM_PLAIN_CBC = 0x00000011;

	/**
	 * IDEA ECB
	 */
	public final static int HSM_IDEA_ECB = 0x00000012;

	/**
	 * IDEA CBC
	 */
	public final static int HSM_IDEA_CBC = 0x00000013;

	/**
	 * RC2 ECB,有效位为0
	 */
	public final static int HSM_RC2_ECB_BIT0 = 0x00000014;

	/**
	 * RC2 CBC,有效位为0
	 */
	public final static int HSM_RC2_CBC_BIT0 = 0x00000015;

	/**
	 * RC4
	 */
	public final static int HSM_RC4 = 0x00000016;

	/**
	 * RC5 ECB,ROUND=8
	 */
	public final static int HSM_RC5_ECB_ROUND8 = 0x00000018;

	/**
	 * RC5 CBC,ROUND=8
	 */
	public final static int HSM_RC5_CBC_ROUND8 = 0x00000019;

	/**
	 * RC2 ECB,有效位为1024
	 */
	public final static int HSM_RC2_ECB_BIT1024 = 0x0000001A;

	/**
	 * RC2 CBC,有效位为1024
	 */
	public final static int HSM_RC2_CBC_BIT1024 = 0x0000001B;

	/**
	 * RC5 ECB,ROUND=12
	 */
	public final static int HSM_RC5_ECB_ROUND12 = 0x0000001C;

	/**
	 * RC5 ECB,ROUND=16
	 */
	public final static int HSM_RC5_ECB_ROUND16 = 0x0000001D;

	/**
	 * RC5 CBC,ROUND=12
	 */
	public final static int HSM_RC5_CBC_ROUND12 = 0x0000001E;

	/***************************************************************/
	public static final int HSM_ALGO_AES_ECB = 0x00000020;
	/**
	 * AES ECB and CBC take 0x20 and 0x21, right before the 0x22 to 0x25 DES identifiers.
	 */
	public static final int HSM_ALGO_AES_CBC = 0x00000021;
	/**************************************************************/

	/**************************************************************/
	public final static int SGD_SHA1 = 0x00000002; // SHA1
	/**
	 * Hash identifiers are single bits: 2, 4 and 8.
	 */
	public final static int SGD_SHA256 = 0x00000004; // SHA256
	public final static int SGD_SM3 = 0x00000008; // SM3
	public final static int HSM_SM2ENC_HASHLEN = 32;
	/**
	 * Two bytes shared by every user of the class; only the reference is final, so a write to an
	 * element is seen everywhere.
	 */
	public static final byte[] BYTEDEVICEID = new byte[2];

	/**
	 * Hash failures by stage: init -256, update -257, final -258.
	 */
	public static final int HSM_ERR_HASH_INIT = -(API_ERROR_CODE + 1);
	public static final int HSM_ERR_HASH_UPDATE = -(API_ERROR_CODE + 2);
	public static final int HSM_ERR_HASH_FINAL = -(API_ERROR_CODE + 3);

	/**
	 * Signature mechanism numbers; the STD variants that sign without an OID take 7 and 8 for MD5
	 * and SHA1.
	 */
	public static final int HSM_MD5_RSA_PKCS = 5;
	public static final int HSM_SHA1_RSA_PKCS = 6;
	public static final int HSM_MD5_RSA_NORMAL = 10;
	public static final int HSM_SHA1_RSA_NORMAL = 11;

	public static final int HSM_MD5_RSA_PKCS_STD = 7; // 签名数据不带OID
														// MD5+RSA,SHA+RSA
	public static final int HSM_SHA1_RSA_PKCS_STD = 8;

	/*******************************************************************/
	public static final int HSM_SHA256_RSA_PKCS = 12;
	/**
	 * For SHA-256 the order differs: PKCS is 12, NORMAL 13 and STD 14.
	 */
	public static final int HSM_SHA256_RSA_PKCS_STD = 14;
	public static final int HSM_SHA256_RSA_NORMAL = 13;

	public static final int LOCAL_COMM_CERT = 0;
	public static final int LOCAL_SIGN_CERT = 1;
	public static final int LOCAL_COMM_KEY = 0x61;
	public static final int LOCAL_SIGN_KEY = 0x62;
	public static final String WST_ALG_TYPE = "wst";
	public static final int WST_ALG_ID = 6;

    /**
     * 64 * 1024 = 65536 bytes.
     */
    public static final int MAX_DATA_SIZE = 64 * 1024; //最大缓冲区
	
    //succSign 公共头
    public static byte[] CONST_FLAG_DATA = {81, -58, 41, -65, -17, 21, -98, 42, 89, 22, -23, 78, 14, -63, -60, 39};

  //加密密钥加密方式
	public static final int ASYM_KEK_MK = 0;
	public static final int ASYM_KEK_SPEC = 1;
	public static final int ASYM_KEK_NULL = 2;
	
	/// RSA 公钥的最大位数
	public static final int RSAREF_MAX_BITS = 2048;
	/// RSA 公钥的最大字节长度
	public static final int RSAREF_MAX_LEN	= ((RSAREF_MAX_BITS + 7) / 8);
	/// RSA 密钥的最大 素数 位数
	public static final int RSAREF_MAX_PBITS = 1024;
	/// RSA 密钥的最大 素数 字节长度
	public static final int RSAREF_MAX_PLEN = ((RSAREF_MAX_PBITS + 7) /8);
	/// sm2 公钥的最大位数
	public static final int SM2REF_MAX_BITS = 256;
	/// sm2 公钥的最大字节长度
	public static final int SM2REF_MAX_LEN	= ((SM2REF_MAX_BITS + 7) / 8);
	/// RSA 密钥的最大索引号
	public static final int RSA_INDEX_MAX = 19;
	/// SM2 密钥的最大索引号
	public static final int SM2_INDEX_MAX = 19;

}
