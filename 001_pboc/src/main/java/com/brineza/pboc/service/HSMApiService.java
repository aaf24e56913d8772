package com.brineza.pboc.service;

import java.util.List;

public interface HSMApiService {
    /**
     * @param keyType   密钥类型
     * @param keyFlag   密钥标志位
     * @param keyLen    密钥长度
     * @param keyClassId 密钥类别
     * @param keyCheck  密钥校验值
     * @param kekType   加密保护密钥类型
     * @param kekIndex  加密保护密钥索引
     * @param keyIndex  密钥索引
     * @param keyStatus 密钥状态
     * @Description 密钥生成和存储
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenSymKey(String keyType,
                               String keyFlag,
                               String keyLen,
                               String keyClassId,
                               String keyCheck,
                               String kekType,
                               String kekIndex,
                               String keyIndex,
                               String keyStatus) throws Exception;

    /**
     * @param keyType   密钥类型
     * @param keyFlag   密钥标志位
     * @param keyLen    密钥长度
     * @param keyClassId  密钥类别
     * @param keyCheck  密钥校验值
     * @param kekType   加密保护密钥类型
     * @param kekIndex  加密保护密钥索引
     * @param keyData   密钥数据
     * @param keyIndex  密钥索引
     * @param keyStatus 密钥状态
     * @Description 密钥导入和存储
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_ImportSymKey(String keyType,
                                  String keyFlag,
                                  String keyLen,
                                  String keyClassId,
                                  String keyCheck,
                                  String kekType,
                                  String kekIndex,
                                  String keyData,
                                  String keyIndex,
                                  String keyStatus) throws Exception;

    /**
     * @param keyType   密钥类型
     * @param keyFlag   密钥标志位
     * @param keyLen    密钥长度
     * @param keyClassId  密钥类别
     * @param keyCheck  密钥校验值
     * @param kekType   加密保护密钥类型
     * @param kekIndex  加密保护密钥索引
     * @Description 密钥导出
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_ExportSymKey(String keyType,
                                  String keyFlag,
                                  String keyLen,
                                  String keyClassId,
                                  String keyCheck,
                                  String kekType,
                                  String kekIndex) throws Exception;

    /**
     * @param keyType  密钥类型
     * @param keyFlag  密钥标志位
     * @param keyLen   密钥长度
     * @param keyIndex 密钥索引
     * @param data     原始数据
     * @param macAlg   mac生成/校验算法
     * @param padMode  数据填充模式
     * @param iv       初始向量
     * @Description MAC产生/验证
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenMAC(String keyType,
                            String keyFlag,
                            String keyLen,
                            String keyIndex,
                            String data,
                            String macAlg,
                            String padMode,
                            String iv) throws Exception;

    /**
     * @param keyType  密钥类型
     * @param keyFlag  密钥标志位
     * @param keyLen   密钥长度
     * @param keyIndex 密钥索引
     * @param data     原始数据
     * @param macAlg   mac生成/校验算法
     * @param padMode  数据填充模式
     * @param iv       初始向量
     * @param mac      输入校验码
     * @Description MAC产生/验证
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_VerifyMAC(String keyType,
                               String keyFlag,
                               String keyLen,
                               String keyIndex,
                               String data,
                               String macAlg,
                               String padMode,
                               String iv,
                               String mac) throws Exception;

    /**
     * @param keyType    密钥类型
     * @param keyFlag    密钥标志位
     * @param keyLen     密钥长度
     * @param keyIndex   密钥索引
     * @param pin        PIN密文
     * @param pan        主帐号
     * @param pinFormat  PIN格式
     * @param pinBlockAlg PIN block算法
     * @Description PIN转加密：生产PIN
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_EncryptPIN(String keyType,
                                String keyFlag,
                                String keyLen,
                                String keyIndex,
                                String pin,
                                String pan,
                                String pinFormat,
                                String pinBlockAlg) throws Exception;

    /**
     * @param srcKeyType   原密钥类型(ZWK)
     * @param srcKeyFlag   原密钥标志位
     * @param srcKeyLen    原密钥长度
     * @param srcKeyIndex  原密钥索引
     * @param dstKeyType   目的密钥类型(ZPK)
     * @param dstKeyFlag   目的密钥标志位
     * @param dstKeyLen    目的密钥长度
     * @param dstKeyIndex  目的密钥索引
     * @param pin          PIN密文
     * @param pan          主帐号
     * @param srcPinFormat 原PIN格式
     * @param dstPinFormat 目的PIN格式
     * @Description PIN转加密：转加密PIN
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_ConvertPIN(String srcKeyType,
                                String srcKeyFlag,
                                String srcKeyLen,
                                String srcKeyIndex,
                                String dstKeyType,
                                String dstKeyFlag,
                                String dstKeyLen,
                                String dstKeyIndex,
                                String pin,
                                String pan,
                                String srcPinFormat,
                                String dstPinFormat) throws Exception;

    /**
     * @param srcKeyType   原密钥类型(ZWK)
     * @param srcKeyFlag   原密钥标志位
     * @param srcKeyLen    原密钥长度
     * @param srcKeyIndex  原密钥索引
     * @param dstKeyType   目的密钥类型(ZPK)
     * @param dstKeyFlag   目的密钥标志位
     * @param dstKeyLen    目的密钥长度
     * @param dstKeyIndex  目的密钥索引
     * @param pin          PIN密文
     * @param pan          主帐号
     * @param pinFormat    PIN格式
     * @Description PIN转加密：转加密PIN(软件)
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_SoftConvertPIN(String srcKeyType,
                                    String srcKeyFlag,
                                    String srcKeyLen,
                                    String srcKeyIndex,
                                    String dstKeyType,
                                    String dstKeyFlag,
                                    String dstKeyLen,
                                    String dstKeyIndex,
                                    String pin,
                                    String pan,
                                    String pinFormat) throws Exception;

    /**
     * @Description PIN转加密：PIN加盐哈希(比较验证口令PIN)
     * @param keyType     ZWK类型
     * @param keyFlag     Zwk标志
     * @param keyLen      Zwk长度
     * @param keyIndex    Zwk索引
     * @param pin         PIN密文
     * @param pan         主帐号
     * @param pinFormat   PIN格式
     * @param hashAlg     哈希算法
     * @param salt        salt值
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_ConvertPINHash(String keyType,
                                    String keyFlag,
                                    String keyLen,
                                    String keyIndex,
                                    String pin,
                                    String pan,
                                    String pinFormat,
                                    String hashAlg,
                                    String salt) throws Exception;

    /**
     * @Description 生成CVN(CVV/CVN/CVC/PVV/DCVV)
     *
     * @param keyType      密钥类型
     * @param keyFlag      密钥标志位
     * @param keyLen       密钥长度
     * @param keyIndex     密钥索引
     * @param data         CVN数据
     * @param cvnFormat    CVN格式
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenCVN(String keyType,
                            String keyFlag,
                            String keyLen,
                            String keyIndex,
                            String data,
                            String cvnFormat) throws Exception;

    /**
     * @param keyType      密钥类型
     * @param keyFlag      密钥标志位
     * @param keyLen       密钥长度
     * @param keyIndex     密钥索引
     * @param data         CVN数据
     * @param cvnFormat    CVN格式
     * @param cvn          输入CVN密文
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_VerifyCVN(String keyType,
                               String keyFlag,
                               String keyLen,
                               String keyIndex,
                               String data,
                               String cvnFormat,
                               String cvn) throws Exception;

    /**
     * @Description 导出分散后的密钥
     * @param keyType        密钥类型
     * @param keyFlag        密钥标志位
     * @param keyLen         密钥长度
     * @param keyIndex       密钥索引
     * @param pan            主帐号
     * @param panSeq         主帐号系列序号
     * @param atc            交易序列计数器
     * @param un             不可预知数
     * @param dvsType        分散密钥类型(卡片密钥、交易密钥)
     * @param dvsIndex       分散密钥索引
     * @param dvsLen         分散密钥长度(SINGLE)
     * @param dvsAlg         分散算法(2-VISA算法A、3-EMV CSK、4-EMV CP、5-VISA算法B、6-SM4)
     * @param dvsData        输入的分散数据
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenDvsKey(String keyType,
                               String keyFlag,
                               String keyLen,
                               String keyIndex,
                               String pan,
                               String panSeq,
                               String atc,
                               String un,
                               String dvsType,
                               String dvsIndex,
                               String dvsLen,
                               String dvsAlg,
                               String dvsData) throws Exception;

    /**
     * @Description 生成 ARPC
     * @param keyType          密钥类型
     * @param keyFlag          密钥标志位
     * @param keyLen           密钥长度
     * @param keyIndex         密钥索引
     * @param arqc             输入的ARQC
     * @param arqcAlg          ARQC验证的算法(1.DES 2.SM4 )
     * @param arc              ARC数据
     * @param csu              CSU
     * @param arpcMode         ARPC产生/验证方式(1:METHOD1   2:METHOD2)
     * @param arpcAlg          ARPC生成或校验的密钥算法(1: DES 2: SM4)
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenARPC(String keyType,
                             String keyFlag,
                             String keyLen,
                             String keyIndex,
                             String arqc,
                             String arqcAlg,
                             String arc,
                             String csu,
                             String arpcMode,
                             String arpcAlg) throws Exception;

    /**
     * @Description 验证ARQC
     * @param keyType         密钥类型
     * @param keyFlag         密钥标志位
     * @param keyLen          密钥长度
     * @param keyIndex         密钥索引
     * @param arqc            输入的ARQC
     * @param arpcAlg         ARQC验证的密钥算法
     * @param txData          不定长交易数据
     * @param atc             交易序列计数器
     * @param un              不可预知数
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_VerifyARQC(String keyType,
                                String keyFlag,
                                String keyLen,
                                String keyIndex,
                                String arqc,
                                String arpcAlg,
                                String txData,
                                String atc,
                                String un) throws Exception;

    /**
     * @Description CAP/MAC报文鉴别码
     * @param keyType                 密钥类型
     * @param keyFlag                 密钥标志位
     * @param keyLen                 密钥长度
     * @param keyIndex              密钥索引
     * @param data                 待处理数据
     * @param macAlg                 mac生成/校验算法
     * @param padMode                数据填充模式
     * @param iv                初始向量
     * @param mode                      MAC产生或验证的方式
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenICardMAC(String keyType,
                                 String keyFlag,
                                 String keyLen,
                                 String keyIndex,
                                 String data,
                                 String macAlg,
                                 String padMode,
                                 String iv,
                                 String mode) throws Exception;

    /**
     * @Description 卡报文加密
     * @param keyType          密钥类型
     * @param keyFlag          密钥标志位/
     * @param keyLen           密钥长度
     * @param keyIndex         密钥索引
     * @param data             输入的数据
     * @param mode             加密模式
     * @param iv               CBC中的初始向量
     * @param padMode          数据填充模式
     * @param encAlg           加密算法
     * @param encFlag          加密密钥标志(单倍长/双倍长/三倍长)
     * @param keyData          密钥密文内容
     * @param dataLen          数据密文内容
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_EncryptDecryptICard(String keyType,
                                         String keyFlag,
                                         String keyLen,
                                         String keyIndex,
                                         String data,
                                         String mode,
                                         String iv,
                                         String padMode,
                                         String encAlg,
                                         String encFlag,
                                         String keyData,
                                         String dataLen) throws Exception;

    /**
     * @Description 产生随机数
     * @param length        输入的随机数据长度
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenRandomData(String length) throws Exception;

    /**
     * @Description 指定算法的加解密计算
     * @param keyType           密钥类型
     * @param keyFlag           密钥标志位
     * @param keyLen            密钥长度
     * @param keyIndex          密钥索引
     * @param data              待加解密的数据
     * @param mode              加密模式(\"0\"--加密 \"1\"--解密)
     * @param iv                CBC模式的初值
     * @param padMode           数据填充模式
     * @param encAlg            对称加密算法选择
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_EncryptDecryptData(String keyType,
                                        String keyFlag,
                                        String keyLen,
                                        String keyIndex,
                                        String data,
                                        String mode,
                                        String iv,
                                        String padMode,
                                        String encAlg) throws Exception;

    /**
     * @Description 单倍长DES加解密计算
     * @param keyType           密钥类型
     * @param keyFlag           密钥标志位
     * @param keyLen            密钥长度
     * @param keyIndex          密钥索引
     * @param data              待加解密的数据
     * @param mode              加密模式(\"0\"--加密 \"1\"--解密)
     * @param iv                CBC模式的初值
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_EncryptDecryptData(String keyType,
                                        String keyFlag,
                                        String keyLen,
                                        String keyIndex,
                                        String data,
                                        String mode,
                                        String iv) throws Exception;

    /**
     * @Description 数据转加密
     * @param srcKeyType        原密钥类型
     * @param srcKeyFlag        原密钥标志位
     * @param srcKeyLen         原密钥长度
     * @param srcKeyIndex       原密钥索引
     * @param dstKeyType        目的密钥类型
     * @param dstKeyFlag        目的密钥标志位
     * @param dstKeyLen         目的密钥长度
     * @param dstKeyIndex       目的密钥索引
     * @param data              原数据密文
     * @param mode              转换方式
     * @param iv                CBC中的初值
     * @param srcPadMode       原数据填充方式,为CRYPT_ECB/CBC时填充方式
     * @param dstPadMode       目的数据填充方式，为CRYPT_ECB/CBC时填充方式
     * @param encAlg            对称加密算法选择
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_EncryptConvertData(String srcKeyType,
                                        String srcKeyFlag,
                                        String srcKeyLen,
                                        String srcKeyIndex,
                                        String dstKeyType,
                                        String dstKeyFlag,
                                        String dstKeyLen,
                                        String dstKeyIndex,
                                        String data,
                                        String mode,
                                        String iv,
                                        String srcPadMode,
                                        String dstPadMode,
                                        String encAlg) throws Exception;

    /**
     * @Description 偏移量生成
     * @param keyType        密钥类型
     * @param keyFlag        密钥标志位
     * @param keyLen         密钥长度
     * @param keyIndex      密钥索引
     * @param pin           pin密文
     * @param pan           pan密文
     * @param pinFormat          pin算法格式
     * @param decTable           偏移算法
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenerateOffset(String keyType,
                                    String keyFlag,
                                    String keyLen,
                                    String keyIndex,
                                    String pin,
                                    String pan,
                                    String pinFormat,
                                    String decTable) throws Exception;

    /**
     * @Description 验证用户 PIN
     * @param keyType         密钥类型
     * @param keyFlag         密钥标志位
     * @param keyLen          密钥长度
     * @param keyIndex        密钥索引
     * @param pin             pin密文
     * @param pan             pan密文
     * @param pinFormat       pin格式
     * @param offset          偏移量
     * @param decTable        十进制化表
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_VerifyPIN(String keyType,
                               String keyFlag,
                               String keyLen,
                               String keyIndex,
                               String pin,
                               String pan,
                               String pinFormat,
                               String offset,
                               String decTable) throws Exception;

    /**
     * @Description 转换用户 PIN
     * @param keyType           密钥类型
     * @param keyFlag           密钥标志位
     * @param keyLen             密钥长度
     * @param keyIndex          密钥索引
     * @param oldPin            pin密文
     * @param newPin            pin密文
     * @param pan               pan
     * @param pinFormat         pin格式
     * @param offset            偏移量
     * @param decTable          十进制化表
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_ChangePIN(String keyType,
                               String keyFlag,
                               String keyLen,
                               String keyIndex,
                               String oldPin,
                               String newPin,
                               String pan,
                               String pinFormat,
                               String offset,
                               String decTable) throws Exception;

    /**
     * @Description 随机生成 PIN
     * @param keyType           密钥类型
     * @param keyFlag           密钥标志位
     * @param keyLen            密钥长度
     * @param keyIndex           密钥索引
     * @param pan               主帐号
     * @param pinFormat         PIN格式
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenPIN(String keyType,
                            String keyFlag,
                            String keyLen,
                            String keyIndex,
                            String pan,
                            String pinFormat) throws Exception;

    /**
     * @Description 解密 PIN BLOCK
     * @param keyType           密钥类型
     * @param keyFlag          密钥标志位(未用)
     * @param keyLen               密钥长度(未用)
     * @param keyIndex         密钥索引
     * @param pin              PIN BLOCK密文
     * @param pan              pan密文
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_DecryptPIN(String keyType,
                                String keyFlag,
                                String keyLen,
                                String keyIndex,
                                String pin,
                                String pan) throws Exception;

    /**
     * @Description 生成和存储TK密钥
     * @param keyType        密钥类型
     * @param keyFlag        密钥标志位
     * @param keyLen         密钥长度
     * @param keyIndex          密钥索引
     * @return java.util.List<java.lang.String>
    */
    List<String> HSM_GenTKAndStore(String keyType,
                                   String keyFlag,
                                   String keyLen,
                                   String keyIndex) throws Exception;

    /**
     * @Description SM2公钥加密接口
     * @param pubKey        SM2加密公钥
     * @param data          待加密的数据
     * @param mode          加密模式
     * @return java.util.List<java.lang.String>
    */
    List<String> HSM_SM2PubKeyEncryptData(String pubKey,
                                          String data,
                                          String mode) throws Exception;

    /**
     * @Description SM2私钥解密接口
     * @param priKey        SM2解密私钥
     * @param data          待解密的数据
     * @param mode          加密模式
     * @return java.util.List<java.lang.String>
    */
    List<String> HSM_SM2PriKeyDecryptData(String priKey,
                                          String data,
                                          String mode) throws Exception;

    /**
     * @Description RSA公钥加密接口
     * @param pubKey        RSA加密公钥
     * @param modulus       模
     * @param data          待加密的数据
     * @param mode          加密模式
     * @return java.util.List<java.lang.String>
    */
    List<String> HSM_RSAPubKeyDecryptData(String pubKey,
                                          String modulus,
                                          String data,
                                          String mode) throws Exception;

    /**
     * @Description RSA私钥解密接口
     * @param priKey        RSA解密私钥
     * @param modulus       模
     * @param data          待解密的数据
     * @param mode          加密模式
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_RSAPriKeyDecryptData(String priKey,
                                          String modulus,
                                          String data,
                                          String mode) throws Exception;

    /**
     * @Description SM3摘要运算
     * @param data          待进行摘要计算的数据
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_SM3Digest(String data) throws Exception;

    /**
     * @Description SM2签名算法
     * @param priKey        签名私钥
     * @param modulus       模
     * @param dataLen       待进行签名的数据长度
     * @param pubKey        签名公钥
     * @param signAlg       签名算法ID
     * @return java.util.List<java.lang.String>
    */
    List<String> HSM_SM2Sign(String priKey,
                             String modulus,
                             int dataLen,
                             String pubKey,
                             String signAlg) throws Exception;

    /**
     * @Description SM2验签算法
     * @param pubKey        验签公钥
     * @param modulus       模
     * @param dataLen       待进行验签的数据长度
     * @param signAlg       签名算法ID
     * @param signature     签名值
     * @param data          待验签的数据
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_SM2Verify(String pubKey,
                               String modulus,
                               int dataLen,
                               String signAlg,
                               String signature,
                               String data) throws Exception;

    /**
     * @Description 一次一密数据加密接口
     * @param key            加密密钥/分量1/分量2
     * @param iv             IV值
     * @param dataLen        数据长度
     * @param blockLen       加密数据块长度
     * @param data           加解密数据
     * @param encAlg         加密算法
     * @param padMode        填充算法
     * @param mode           加密模式
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_EncDataOneTimePad(String key,
                                       String iv,
                                       int dataLen,
                                       int blockLen,
                                       String data,
                                       String encAlg,
                                       String padMode,
                                       String mode) throws Exception;

    /**
     * @Description 一次一密数据解密接口
     * @param key            分量1/分量2
     * @param iv             IV值
     * @param dataLen        数据长度
     * @param blockLen       加密数据块长度
     * @param data           加解密数据
     * @param encAlg         加密算法
     * @param padMode        填充算法
     * @param mode           加密模式
     * @return java.util.List<java.lang.String>
    */
    List<String> HSM_DecDataOneTimePad(String key,
                                       String iv,
                                       int dataLen,
                                       int blockLen,
                                       String data,
                                       String encAlg,
                                       String padMode,
                                       String mode) throws Exception;
}
