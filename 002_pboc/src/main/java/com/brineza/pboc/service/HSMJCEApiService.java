package com.brineza.pboc.service;

import com.brineza.pboc.hsm.entity.KeyPairs;
import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.mina.client.Client;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.List;

/**
 * @description 密码卡服务接口
 **/
public interface HSMJCEApiService {

	/**
	 * @description HSMRandom 随机数命令
	 * @param length
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmGenerateRandom(int length, Client client)throws Exception;

	/**
	 * @description 生成ROOT CA
	 * @return boolean
	 */
	boolean hsmGenerateRootCA(int algoFlag, int keyBits, String alias, String keyPassword, int validDays,String dn, Client client) throws Exception;

	/**
	 * @description 密钥生成命令 sm2
	 * @param uiKeyBits
	 * @param client
	 * @return com.brineza.pboc.hsm.entity.KeyPairs
	 */
	KeyPairs hsmSM2GenerateKeyPair(int uiKeyBits, Client client) throws Exception;

	/**
	 * @description Sm2GetPublicKey sm2 获取公钥
	 * @param keyIndex
	 * @param client
	 * @return java.security.PublicKey
	 */
	PublicKey hsmSM2GetPublicKey(int keyIndex, Client client) throws Exception;

	/**
	 * @description sm2 生成加密数据，使用外部公钥加密
	 * @param publicKey
	 * @param msg
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmSM2ExternalPublicKeyEnc(PublicKey publicKey ,byte[] msg, Client client) throws Exception;

	/**
	 * @description sm2 使用外部私钥解密数据
	 * @param cipherFormat
	 * @param privateKey
	 * @param encData
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmSM2ExternalPrivateKeyDec(int cipherFormat, PrivateKey privateKey , byte[] encData, Client client) throws Exception;

	/**
	 * @description 使用外部私钥进行签名数据
	 * @param privateKey
	 * @param msg
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmSM2ExternalSign(PrivateKey privateKey, byte[] msg, Client client) throws Exception;

	/**
	 * @description  外部公钥验签命令
	 * @param publicKey
	 * @param signData
	 * @param data
	 * @param client
	 * @return boolean
	 */
	boolean hsmSM2ExternalVerify(PublicKey publicKey, byte[] signData, byte[] data, Client client)throws Exception;

	/**
	 * @description 模块内部私钥进行解密操作
	 * @param cipherFormat
	 * @param uiKeyIndex
	 * @param passwd
	 * @param encData
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmSM2InternalPrivateKeyDec(int cipherFormat, int uiKeyIndex , String passwd,byte[] encData, Client client) throws Exception;

	/**
	 * @description 签名命令
	 * @param cIndex
	 * @param inputData
	 * @param password
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmSM2InternalSign(int cIndex, byte[] inputData ,String password, Client client) throws Exception;

	/**
	 * @description hsm hash 命令
	 * @param nArithmetic
	 * @param msg
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmHash(int nArithmetic , byte[] msg, Client client) throws Exception;

	/**
	 * @description 单packet计算HASH命令
	 * @param nArithmetic
	 * @param nKeyIndex
	 * @param keyData
	 * @param msg
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmHash(int nArithmetic , int nKeyIndex,byte[] keyData, byte[] msg, Client client) throws Exception;

	/**
	 * @description 计算 HASH 初始化命令
	 * @param client
	 * @return int
	 */
	int hsmHashInit(Client client) throws Exception;

	/**
	 * @description 计算 HASH update 命令
	 * @param client
	 * @param handle
	 * @param msg
	 */
	void hsmHashUpdate(Client client, int handle, byte[] msg) throws Exception;

	/**
	 * @description hsm HashFinal 命令
	 * @param client
	 * @param handle
	 * @return byte[]
	 */
	byte[] hsmHashFinal(Client client, int handle) throws Exception;

	/************************************************扩展类命令**************************************************/

    /**
     * @description  hsm ExportKEKWithSM2 命令
     * @param uiKeyIndex
     * @param sm2Index
     * @param client
     * @return byte[]
     */
    byte[] hsmExportKEKWithSM2(int uiKeyIndex,int sm2Index, Client client) throws Exception;

    /**
     * @description 导出根证书
     * @param rootName
     * @param client
     * @return byte[]
     */
    byte[] hsmExportRootCA(String rootName,Client client)throws  Exception;
    /**
     * @description 根据给定根证书名称/根证书主题，查找对应的RootCA
     * @param rootName
     * @param keyPassword
     * @param client
     * @return byte[]
     */
    byte[] hsmSearchRootCA(String rootName,String keyPassword,Client client)throws Exception;
    /**
     * @description 删除指定的RootCA
     * @param rootName
     * @param client
     */
    void hsmDeleteRootCA(String rootName,Client client)throws Exception;

    /**
     * @description 导出根证书密钥对
     * @param rootName
     * @param client
     * @return KeyPairs
     */
    KeyPairs hsmExportRootCAKeyPair(int rootName,Client client)throws Exception;

    /**
	 * @description HSMImportKey 导入PBOC密钥和ECI密钥命令
	 * @param key
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmImportKey(byte[] key,Client client)throws Exception;

	/**
	 * @description sm2 del key
	 * @param userPassword
	 * @param cIndex
	 * @param client
	 * @return boolean
	 */
	boolean hsmSM2DeleteKey(String userPassword, int cIndex, Client client) throws Exception;

	/**
	 * @description sm2 import key
	 * @param userPassword
	 * @param sm2Index
	 * @param passwd
	 * @param kekIndex
	 * @param encFlag
	 * @param sm2PriKey
	 * @param sm2PubKey
	 * @param client
	 * @return boolean
	 */
	boolean hsmSM2ImportKey(String userPassword, int sm2Index,String passwd, int kekIndex, int encFlag, byte[] sm2PriKey, byte[] sm2PubKey, Client client) throws Exception;

	/**
	 * @description sm4 del key
	 * @param userPassword
	 * @param cIndex
	 * @param client
	 * @return boolean
	 */
	boolean hsmSM4DeleteKey(String userPassword, int cIndex, Client client) throws Exception;

	/**
	 * @description sm4 import key
	 * @param userPassword
	 * @param keyIndex
	 * @param encMod
	 * @param protectKeyIndex
	 * @param keyData
	 * @param client
	 * @return boolean
	 */
	boolean hsmSM4ImportKey(String userPassword, int keyIndex, int encMod, int protectKeyIndex, byte[] keyData, Client client) throws Exception;

	/**
	 * @description Sm3 hash
	 * @param uiKeyIndex
	 * @param publicKey
	 * @param userId
	 * @param pucData
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmSM3Hash(int uiKeyIndex, byte[] publicKey, byte[] userId, byte[] pucData, Client client) throws Exception;

	/**
	 * @description zuc hash
	 * @param uiKeyIndex
	 * @param keyData
	 * @param iv
	 * @param pucData
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmZUCHash(int uiKeyIndex, byte[] keyData, String iv, byte[] pucData, Client client) throws Exception;

	/**
	 * @description encrypt init
	 * @param nArithmetic
	 * @param nKeyIndex
	 * @param keyData
	 * @param iv
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmEncryptInit(int nArithmetic, int nKeyIndex, byte[] keyData, String iv, Client client) throws Exception;

	/**
	 * @description encrypt update
	 * @param inData
	 * @param contextData
	 * @param client
	 * @return List
	 */
	List<byte[]> hsmEncryptUpdate(byte[] inData, byte[] contextData, Client client) throws Exception;

	/**
	 * @description decrypt update
	 * @param inData
	 * @param contextData
	 * @param client
	 * @return List
	 */
	List<byte[]> hsmDecryptUpdate(byte[] inData, byte[] contextData, Client client) throws Exception;

	/**
	 * @description create file
	 * @param userPassword
	 * @param fileName
	 * @param fileNameLength
	 * @param dataSize
	 * @param client
	 * @return boolean
	 */
	boolean hsmCreateFile(String userPassword, String fileName, int fileNameLength, int dataSize, Client client) throws Exception;

	/**
	 * @description write file
	 * @param userPassword
	 * @param fileName
	 * @param fileNameLength
	 * @param offSet
	 * @param dataSize
	 * @param data
	 * @param client
	 * @return boolean
	 */
	boolean hsmWriteFile(String userPassword, String fileName, int fileNameLength, int offSet, int dataSize, byte[] data, Client client) throws Exception;

	/**
	 * @description read file
	 * @param fileName
	 * @param fileNameLength
	 * @param offSet
	 * @param dataSize
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmReadFile(String fileName, int fileNameLength, int offSet, int dataSize, Client client) throws Exception;

	/**
	 * @description delete file
	 * @param userPassword
	 * @param fileName
	 * @param fileNameLength
	 * @param client
	 * @return boolean
	 */
	boolean hsmDeleteFile(String userPassword, String fileName, int fileNameLength, Client client) throws Exception;

	/**
	 * @description read file names
	 * @param client
	 * @return String
	 */
	String hsmReadFileNames(Client client) throws Exception;

	/************************************************厂商交叉认证部分**************************************************/

	/**
	 * @description hsmRSAGenerateKeyPair 生成密钥对
	 * @param keySize 密钥对长度-如：1024，2048
	 * @param client
	 * @return 密钥对
	 * @throws Exception
	 */
	KeyPairs hsmRSAGenerateKeyPair(int keySize, Client client) throws Exception;

	/**
	 * @description 用外部公钥加密数据
	 * @param keyIndex
	 * @param publicKey
	 * @param msg
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmRSAExternalPublicKeyEnc(int keyIndex, PublicKey publicKey , byte[] msg, Client client) throws Exception;

	/**
	 * @description 用外部私钥进行解密
	 * @param keyIndex
	 * @param privateKey
	 * @param msg
	 * @param client
	 * @return byte[]
	 * @throws Exception
	 */
	byte[] hsmRSAExternalPrivateKeyDec(int keyIndex, PrivateKey privateKey , byte[] msg, Client client) throws Exception;

	/**
	 * @description 公钥验签
	 * @param arithmetic
	 * @param uiKeyIndex
	 * @param publicKey 签发方公钥
	 * @param signData
	 * @param data
	 * @return  true:有效，false:无效
	 * @throws Exception
	 */
	boolean hsmRSAPublicKeyVersign(int arithmetic, int uiKeyIndex, PublicKey publicKey , byte[] signData,  byte[] data, Client client) throws Exception;

	/**
	 * @description 私钥签名接口
	 * @param arithmetic
	 * @param uiKeyIndex
	 * @param privateKey 签名私钥
	 * @param data
	 * @return 返回签名数据
	 * @throws Exception
	 */
	byte[] hsmRSAPrivateKeySign(int arithmetic, int uiKeyIndex, PrivateKey privateKey , byte[] data, Client client) throws Exception;

	/**
	 * @param algoFlag
	 * @param keyIndex
	 * @param keyPassword
	 * @param validDays
	 * @param certData
	 * @param client
	 * @return byte[]
	 * @throws Exception
	 */
	byte[] hsmGetCertByReqestData(int algoFlag, int keyIndex,String keyPassword,int validDays , byte[] certData, Client client) throws Exception ;

	/**
	 * @description 计算密钥协商数据 (SM2DA)
	 * @param dataSize
	 * @param hlIndex
	 * @param hlPublicKey
	 * @param client
	 * @return List
	 */
	List<Object> hsmSM2GenerateAgreementData(int dataSize, int hlIndex, byte[] hlPublicKey, Client client) throws Exception;

	/**
	 * @description 计算协商密钥 (SM2DA)
	 * @param tempKeyPairIndex 协商密钥对索引
	 * @param key_Length 密钥长度
	 * @param byData
	 * @param byPubKey 对方公钥
	 * @param byTempPubKey 对方临时公钥
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmSM2GenerateKey(int tempKeyPairIndex, int key_Length, byte[] byData, PublicKey byPubKey, PublicKey byTempPubKey, Client client) throws Exception ;
	
	/**
	 * @description hsmSM2GenerateKeyWithEPK 计算协商密钥,带验证(SM2DA)
	 * @param sessKeyIndex 保留
	 * @param prvaKeyIndex 私钥索引
	 * @param byPubKey 密钥对临时公钥
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmSM2GenerateKeyWithEPK(int sessKeyIndex, int prvaKeyIndex, PublicKey byPubKey, Client client) throws Exception ;

	/**
	 * @description 生成对称会话密钥并返回协商密钥数据
	 * @param keyIndex
	 * @param encMod
	 * @param algMod
	 * @param keyLength
	 * @param publicKey
	 * @param client
	 * @return List  <0> gzExchangedData 计算协商密钥数据,<1> gzSessionKey 生成对称会话密钥密文值
	 */
	List<byte[]> hsmGenerateSessionKey(int keyIndex, int encMod, int algMod, int keyLength, byte[] publicKey, Client client) throws Exception;

	/**
	 * @description symKeyIndex生成对称密钥
	 * @param isStoreHSM
	 * @param keyIndex
	 * @param keyLength
	 * @param client
	 * @return String
	 */
	String hsmKeyGenerateSymKey(int isStoreHSM, int keyIndex, int keyLength, Client client) throws Exception;

	/**
	 * @description keyFind hsmKeyFind 寻找指定索引的密钥KEK/密钥封装密钥
	 * @param keyIndex
	 * @param client
	 * @return int
	 */
	int hsmKeySearch(int keyIndex, Client client) throws Exception;

	/**
	 * @description KeyEnc 明文密钥 -> 密文密钥 hsmKeyTransEnc
	 * @param encKeyHandle
	 * @param srcKeyHandle
	 * @param algo
	 * @param iv
	 * @param client
	 * @return 密文密钥密文串
	 */
	byte[] hsmKeyTransEnc(String encKeyHandle, String srcKeyHandle, int algo, byte[] iv, Client client) throws Exception;

	/**
	 * @description KeyDec 密文密钥 -> 明文密钥 hsmKeyDec
	 * @param decKeyHandle
	 * @param srcData
	 * @param algo
	 * @param iv
	 * @param client
	 * @return  指定索引的密钥
	 */
	String hsmKeyDec(String decKeyHandle, byte[] srcData, int algo, byte[] iv, Client client) throws Exception;

	/**
	 * @description KeyDel 删除指定索引的密钥
	 * @param keyHandle
	 * @param client
	 * @return boolean
	 */
	boolean hsmKeyDel(String keyHandle, Client client) throws Exception;

	/**
	 * @description 导出私钥
	 * @param alias
	 * @param keyPassword
	 * @param client
	 * @return RSARefPrivateKey
	 */
	RSARefPrivateKey hsmExportPrivateKey(String alias, String keyPassword, Client client) throws Exception;

	/**
	 * @description 公钥加密
	 * @param keyHandle
	 * @param algId 算法标识
	 * @param iv
	 * @param pucData
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmEncrypt(byte[] keyHandle, int algId, byte[] iv, byte[] pucData, Client client) throws Exception;
	/**
	 * @description 私钥解密
	 * @param keyHandle
	 * @param algId
	 * @param iv
	 * @param encData
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmDecrypt(byte[] keyHandle, int algId, byte[] iv, byte[] encData, Client client) throws Exception;
	/**
	 * @param keyID
	 * @param enMode
	 * @param data
	 * @param client
	 * @return byte[]
	 */
	byte[] hsmImportKey(int keyID, int enMode, byte[] data, Client client) throws Exception;

	/**
	 * @param keyHandle
	 * @param client
	 * @return boolean
	 */
	boolean hsmDestoryKey(byte[] keyHandle, Client client) throws Exception;

	/**
	 * 释放为一个会话分配的最大PIN错误次数等
	 */
	boolean releasePrivateKeyAccessRight(int keyIndex,Client client)throws Exception;
	/**
	 * @description 为一个会话分配的最大PIN错误次数等
	 * @param keyIndex
	 * @param keyPwd
	 * @param keyType
	 * @param client
	 * @return boolean
	 */
	boolean getPrivateKeyAccessRight(int keyIndex, String keyPwd, int keyType, Client client) throws Exception;
	/**
	 * @param keyIndex
	 * @param keyPwd
	 * @param client
	 * @return boolean
	 */
	boolean  getPrivateKeyAccessRight(int keyIndex, String keyPwd, Client client) throws Exception;

	/**
	 * Supplies the Client that every other method in this interface takes as its connection
	 * argument. Each operation here sends its command through whichever Client the caller passes,
	 * so the caller decides which connection a sequence of commands shares. This matters for the
	 * hash init, update and final calls: the handle returned by hsmHashInit is passed to the later
	 * steps together with a Client.
	 */
	Client getClient() throws Exception;

	/**
	 * Hands back a Client obtained from getClient once the caller has finished its commands on it.
	 * After release, the caller should not pass it to any method here again. Multi-step sequences,
	 * such as hsmHashInit, hsmHashUpdate and hsmHashFinal, or hsmEncryptInit followed by update
	 * calls, should be completed before release.
	 */
	void releaseClient(Client client) throws Exception;

}
