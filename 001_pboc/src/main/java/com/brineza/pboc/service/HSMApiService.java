package com.brineza.pboc.service;

import java.util.List;

public interface HSMApiService {
    /**
     * @param zmkAppID 区域密钥应用
     * @param zmkNodeID 区域密钥节点
     * @param wkAppID 会话密钥应用
     * @param wkNodeID 会话密钥节点
     * @param keyType 密钥类型
     * @param keyLen 密钥长度
     * @param storeFlag 存储标识  2： 存入数据库  若存入数据库失败，自动导出密钥
     * @param algFlag 算法标识
     * @param winOpt winOpt
     * @Description 密钥生成和存储
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenSymKey(String zmkAppID,
                               String zmkNodeID,
                               String wkAppID,
                               String wkNodeID,
                               String keyType,
                               String keyLen,
                               String storeFlag,
                               String algFlag,
                               String winOpt) throws Exception;

    /**
     * @param zmkAppID 区域密钥应用
     * @param zmkNodeID 区域密钥节点
     * @param wkAppID 会话密钥应用
     * @param wkNodeID 会话密钥节点
     * @param keyType 密钥类型
     * @param wkCipher 密钥密文
     * @param cv 校验值
     * @param algFlag 算法标识
     * @param storeFlag 存储标识  2： 存入数据库
     * @param winOpt winOpt
     * @Description 密钥导入和存储
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_ImportSymKey(String zmkAppID,
                                  String zmkNodeID,
                                  String wkAppID,
                                  String wkNodeID,
                                  String keyType,
                                  String wkCipher,
                                  String cv,
                                  String algFlag,
                                  String storeFlag,
                                  String winOpt) throws Exception;

    /**
     * @param zmkAppID 区域密钥 应用
     * @param zmkNodeID 区域密钥 节点
     * @param wkAppID 会话密钥 应用
     * @param wkNodeID 会话密钥 节点
     * @param keyType 密钥类型
     * @param algFlag 算法标识
     * @param encryptType 加密类型
     * @Description 密钥导出
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_ExportSymKey(String zmkAppID,
                                  String zmkNodeID,
                                  String wkAppID,
                                  String wkNodeID,
                                  String keyType,
                                  String algFlag,
                                  String encryptType) throws Exception;

    /**
     * @param appID 应用子类型
     * @param nodeID 密钥名称
     * @param algID 算法标志
     * @param macFlag MAC标志
     * @param keyType 密钥类型
     * @param iv 初始向量
     * @param dataLength 数据长度
     * @param data 输入数据
     * @Description MAC产生/验证
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenMAC(String appID,
                            String nodeID,
                            String algID,
                            String macFlag,
                            String keyType,
                            String iv,
                            String dataLength,
                            String data) throws Exception;

    /**
     * @param appID 应用子类型
     * @param nodeID 密钥名称
     * @param algID 算法标志
     * @param macFlag MAC标志
     * @param keyType 密钥类型
     * @param iv 初始向量
     * @param dataLen 数据长度
     * @param data 输入数据
     * @param expectedMac 待验证的MAC
     * @Description MAC产生/验证
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_VerifyMAC(String appID,
                               String nodeID,
                               String algID,
                               String macFlag,
                               String keyType,
                               String iv,
                               String dataLen,
                               String data,
                               String expectedMac) throws Exception;

    /**
     * @param appID 应用子类型
     * @param nodeID 密钥名称
     * @param algID 算法标志
     * @param pinFmt PIN块格式
     * @param pinLen PIN长度
     * @param pin PIN值
     * @param account 主账号
     * @param weakFlag 弱PIN检查标识
     * @Description PIN转加密：生产PIN
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_EncryptPIN(String appID,
                                String nodeID,
                                String algID,
                                String pinFmt,
                                String pinLen,
                                String pin,
                                String account,
                                String weakFlag) throws Exception;

    /**
     * @param inAppID 应用子类型
     * @param inNodeID 密钥名称
     * @param inAlgID 算法标志
     * @param inPinFormat 输入PIN块格式
     * @param inAccNum 输入主账号
     * @param inPinBlockLength 输入PIN块长度
     * @param inPinBlock 输入PIN块
     * @param outAppID 应用子类型
     * @param outNodeID 密钥名称
     * @param outAlgID 算法标志
     * @param outPinBlockFmt 输出PIN块格式
     * @param outAccNum 输出主账号
     * @Description PIN转加密：转加密PIN
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_ConvertPIN(String inAppID,
                                String inNodeID,
                                String inAlgID,
                                String inPinFormat,
                                String inAccNum,
                                String inPinBlockLength,
                                String inPinBlock,
                                String outAppID,
                                String outNodeID,
                                String outAlgID,
                                String outPinBlockFmt,
                                String outAccNum) throws Exception;

    /**
     * @param algID 算法标识
     * @param encDecFlag encDecFlag
     * @param inAppID 密钥应用
     * @param inNodeID 密钥节点
     * @param inPinFmt PIN块格式
     * @param inAccNum 主账号
     * @param inPinBlock PIN块密文
     * @param outAppID 加密密钥应用
     * @param outNodeID 加密密钥节点
     * @param outPinFmt 输出PIN块格式
     * @param outAccNum 输出主账号
     * @Description PIN转加密：转加密PIN(软件)
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_SoftConvertPIN(String algID,
                                    String encDecFlag,
                                    String inAppID,
                                    String inNodeID,
                                    String inPinFmt,
                                    String inAccNum,
                                    String inPinBlock,
                                    String outAppID,
                                    String outNodeID,
                                    String outPinFmt,
                                    String outAccNum) throws Exception;

    /**
     * @Description PIN转加密：PIN加盐哈希(比较验证口令PIN)
     * @param appID 应用子类型
     * @param nodeID 密钥名称
     * @param algID 算法标志
     * @param pinFmt PIN块格式
     * @param account 主账号
     * @param pinLen PIN块长度
     * @param pin PIN块
     * @param hashFlag 转换标识
     * @param randomParam 随机数
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_ConvertPINHash(String appID,
                                    String nodeID,
                                    String algID,
                                    String pinFmt,
                                    String account,
                                    String pinLen,
                                    String pin,
                                    String hashFlag,
                                    String randomParam) throws Exception;

    /**
     * @Description 生成CVN(CVV/CVN/CVC/PVV/DCVV)
     *
     * @param appID 应用子类型
     * @param nodeID 密钥名称
     * @param algID 算法标志
     * @param account 主账号
     * @param serviceCode 服务代码
     * @param validTime 有效期
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenCVN(String appID,
                            String nodeID,
                            String algID,
                            String account,
                            String serviceCode,
                            String validTime) throws Exception;

    /**
     * @param appID 应用子类型
     * @param nodeID 密钥名称
     * @param algID 算法标志
     * @param account 主账号
     * @param serviceCode 服务代码
     * @param validTime 有效期
     * @param cvn          输入CVN密文
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_VerifyCVN(String appID,
                               String nodeID,
                               String algID,
                               String account,
                               String serviceCode,
                               String validTime,
                               String cvn) throws Exception;

    /**
     * @Description 导出分散后的密钥
     * @param algFlag 算法标志
     * @param cmkNodeApp 主密钥 应用
     * @param cmkNodeID 主密钥 节点名称
     * @param cmkKeyType 主密钥 密钥类型
     * @param cmkAlgFlag 主密钥 算法标志
     * @param cmkDvfNum 主密钥 分散次数
     * @param cmkDvfFactor 主密钥 分散因子
     * @param proNodeApp 保护密钥 应用
     * @param proNodeID 保护密钥 节点名称
     * @param proKeyType 保护密钥 密钥类型
     * @param proAlgFlag 保护密钥 算法标志
     * @param pkDvfNum 保护密钥 分散次数
     * @param proFactor 保护密钥 分散因子
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenDvsKey(String algFlag,
                               String cmkNodeApp,
                               String cmkNodeID,
                               String cmkKeyType,
                               String cmkAlgFlag,
                               String cmkDvfNum,
                               String cmkDvfFactor,
                               String proNodeApp,
                               String proNodeID,
                               String proKeyType,
                               String proAlgFlag,
                               String pkDvfNum,
                               String proFactor) throws Exception;

    /**
     * @Description 生成 ARPC
     * @param appID 应用子类型
     * @param nodeID 密钥名称
     * @param algID 算法标志
     * @param icCardType IC卡类型
     * @param cardFactor 卡片分散因子
     * @param sessionFactor 会话分散因子
     * @param arqcDataLen ARQC数据长度
     * @param arqcData ARQC数据
     * @param arqc ARQC
     * @param arc ARC
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenARPC(String appID,
                             String nodeID,
                             String algID,
                             String icCardType,
                             String cardFactor,
                             String sessionFactor,
                             String arqcDataLen,
                             String arqcData,
                             String arqc,
                             String arc) throws Exception;

    /**
     * @Description 验证ARQC
     * @param appID 应用子类型
     * @param nodeID 密钥名称
     * @param algID 算法标志
     * @param icCardType IC卡类型
     * @param cardFactor 卡片分散因子
     * @param sessionFactor 会话分散因子
     * @param arqcDataLen ARQC数据长度
     * @param arqcData ARQC数据
     * @param arqc ARQC
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_VerifyARQC(String appID,
                                String nodeID,
                                String algID,
                                String icCardType,
                                String cardFactor,
                                String sessionFactor,
                                String arqcDataLen,
                                String arqcData,
                                String arqc) throws Exception;

    /**
     * @Description CAP/MAC报文鉴别码
     * @param appID 应用子类型
     * @param nodeID 密钥名称
     * @param keyType 密钥类型
     * @param algID 算法标志
     * @param icCardType IC卡类型
     * @param cardFactor 卡片分散因子
     * @param sessionFactor 会话分散因子
     * @param dataLen 脚本数据长度
     * @param data 脚本数据
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenICardMAC(String appID,
                                 String nodeID,
                                 String keyType,
                                 String algID,
                                 String icCardType,
                                 String cardFactor,
                                 String sessionFactor,
                                 String dataLen,
                                 String data) throws Exception;

    /**
     * @Description 卡报文加密
     * @param flag 加解密标志
     * @param appID 应用子类型
     * @param nodeID 密钥名称
     * @param keyType 密钥类型
     * @param algID 算法标志
     * @param algMode 算法模式
     * @param icCardType IC卡类型
     * @param cardFactor 卡片分散因子
     * @param sessionFactor 会话分散因子
     * @param initialVector 初始向量
     * @param dataLen 数据长度
     * @param data 数据
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_EncryptDecryptICard(String flag,
                                         String appID,
                                         String nodeID,
                                         String keyType,
                                         String algID,
                                         String algMode,
                                         String icCardType,
                                         String cardFactor,
                                         String sessionFactor,
                                         String initialVector,
                                         String dataLen,
                                         String data) throws Exception;

    /**
     * @Description 产生随机数
     * @param ranLen 随机数长度
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenRandomData(String ranLen) throws Exception;

    /**
     * @Description 指定算法的加解密计算
     * @param keyType           密钥类型
     * @param flag 加解密标识
     * @param nodeApp 密钥应用
     * @param nodeID 密钥名称
     * @param algFlag 算法标志
     * @param algMode 算法模式
     * @param initialVector 初始向量
     * @param dataLen 数据长度
     * @param data 数据
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_EncryptDecryptData(String keyType,
                                        String flag,
                                        String nodeApp,
                                        String nodeID,
                                        String algFlag,
                                        String algMode,
                                        String initialVector,
                                        String dataLen,
                                        String data) throws Exception;

    /**
     * @Description 单倍长DES加解密计算
     * @param flag 加解密标识
     * @param keyByLmk LMK加密的密钥
     * @param algFlag 算法标志
     * @param algMode 算法模式
     * @param initialVector 初始向量
     * @param dataLen 数据长度
     * @param data 数据
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_EncryptDecryptData(String flag,
                                        String keyByLmk,
                                        String algFlag,
                                        String algMode,
                                        String initialVector,
                                        String dataLen,
                                        String data) throws Exception;

    /**
     * @Description 数据转加密
     * @param inAppID 输入密钥应用
     * @param inNodeID 输入密钥名称
     * @param inKeyFlag 输入密钥类型
     * @param inAlgID 输入算法标志
     * @param inAlgMode 输入模式标志
     * @param outAppID 输出密钥应用
     * @param outNodeID 输出密钥名称
     * @param outKeyFlag 输出密钥类型
     * @param outAlgID 输出算法标志
     * @param outAlgMode 输出模式标志
     * @param inInitVector 解密初始向量
     * @param dataLen 数据长度
     * @param data 数据
     * @param outInitVector 加密初始向量
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_EncryptConvertData(String inAppID,
                                        String inNodeID,
                                        String inKeyFlag,
                                        String inAlgID,
                                        String inAlgMode,
                                        String outAppID,
                                        String outNodeID,
                                        String outKeyFlag,
                                        String outAlgID,
                                        String outAlgMode,
                                        String inInitVector,
                                        String dataLen,
                                        String data,
                                        String outInitVector) throws Exception;

    /**
     * @Description 偏移量生成
     * @param inAppID 应用子类型
     * @param inNodeID 密钥名称
     * @param outAppID 应用子类型
     * @param outNodeID 密钥名称
     * @param outAlgID 算法标志
     * @param pan           pan密文
     * @param pinCipher PIN密文
     * @param pinFormat PIN块格式
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenerateOffset(String inAppID,
                                    String inNodeID,
                                    String outAppID,
                                    String outNodeID,
                                    String outAlgID,
                                    String pan,
                                    String pinCipher,
                                    String pinFormat) throws Exception;

    /**
     * @Description 验证用户 PIN
     * @param inAppID 应用子类型
     * @param inNodeID 密钥名称
     * @param outAppID 应用子类型
     * @param outNodeID 密钥名称
     * @param outAlgID 算法标志（1或2）
     * @param pan             pan密文
     * @param pinCipher PIN密文
     * @param pinFormat PIN块格式
     * @param pinOffset 偏移量
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_VerifyPIN(String inAppID,
                               String inNodeID,
                               String outAppID,
                               String outNodeID,
                               String outAlgID,
                               String pan,
                               String pinCipher,
                               String pinFormat,
                               String pinOffset) throws Exception;

    /**
     * @Description 转换用户 PIN
     * @param inAppID 应用子类型
     * @param inNodeID 密钥名称
     * @param outAppID 应用子类型
     * @param outNodeID 密钥名称
     * @param outAlgID 算法标志
     * @param pan 主账号
     * @param oldPinText 原密码
     * @param newPinText 新密码
     * @param pinFormat PIN块格式
     * @param oldOffset 原偏移量
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_ChangePIN(String inAppID,
                               String inNodeID,
                               String outAppID,
                               String outNodeID,
                               String outAlgID,
                               String pan,
                               String oldPinText,
                               String newPinText,
                               String pinFormat,
                               String oldOffset) throws Exception;

    /**
     * @Description 随机生成 PIN
     * @param inAppID 应用子类型
     * @param inNodeID 密钥名称
     * @param inAlgID 算法标志
     * @param pan 主账号
     * @param pinFormat PIN块格式
     * @param pinLen PIN长度
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_GenPIN(String inAppID,
                            String inNodeID,
                            String inAlgID,
                            String pan,
                            String pinFormat,
                            String pinLen) throws Exception;

    /**
     * @Description 解密 PIN BLOCK
     * @param inAppID 应用子类型
     * @param inNodeID 密钥名称
     * @param inAlgID 算法标志
     * @param pinCipher PIN密文
     * @param pan 主账号
     * @param pinFormat PIN块格式
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_DecryptPIN(String inAppID,
                                String inNodeID,
                                String inAlgID,
                                String pinCipher,
                                String pan,
                                String pinFormat) throws Exception;

    /**
     * @Description 生成和存储TK密钥
     * @param nodeApp 密钥应用
     * @param nodeID 密钥名称
     * @param algFlag 算法标志
     * @param keyType 密钥类型
     * @return java.util.List<java.lang.String>
    */
    List<String> HSM_GenTKAndStore(String nodeApp,
                                   String nodeID,
                                   String algFlag,
                                   String keyType) throws Exception;

    /**
     * @Description SM2公钥加密接口
     * @param nodeApp 密钥应用
     * @param nodeID 密钥名称
     * @param dataPackage 数据
     * @return java.util.List<java.lang.String>
    */
    List<String> HSM_SM2PubKeyEncryptData(String nodeApp,
                                          String nodeID,
                                          String dataPackage) throws Exception;

    /**
     * @Description SM2私钥解密接口
     * @param nodeApp 密钥应用
     * @param nodeID 密钥名称
     * @param cipheredBytes 密文
     * @return java.util.List<java.lang.String>
    */
    List<String> HSM_SM2PriKeyDecryptData(String nodeApp,
                                          String nodeID,
                                          String cipheredBytes) throws Exception;

    /**
     * @Description RSA公钥加密接口
     * @param paddingMode 填充方式
     * @param nodeApp 密钥应用
     * @param nodeID 密钥名称
     * @param cipheredBytes 密文
     * @return java.util.List<java.lang.String>
    */
    List<String> HSM_RSAPubKeyDecryptData(String paddingMode,
                                          String nodeApp,
                                          String nodeID,
                                          String cipheredBytes) throws Exception;

    /**
     * @Description RSA私钥解密接口
     * @param paddingMode 填充方式
     * @param nodeApp 密钥应用
     * @param nodeID 密钥名称
     * @param cipheredBytes 密文
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_RSAPriKeyDecryptData(String paddingMode,
                                          String nodeApp,
                                          String nodeID,
                                          String cipheredBytes) throws Exception;

    /**
     * @Description SM3摘要运算
     * @param data          待进行摘要计算的数据
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_SM3Digest(String data) throws Exception;

    /**
     * @Description SM2签名算法
     * @param nodeApp 密钥应用
     * @param nodeID 密钥名称
     * @param hashFlag 杂凑标识
     * @param userId 用户标识
     * @param data 数据
     * @return java.util.List<java.lang.String>
    */
    List<String> HSM_SM2Sign(String nodeApp,
                             String nodeID,
                             int hashFlag,
                             String userId,
                             String data) throws Exception;

    /**
     * @Description SM2验签算法
     * @param nodeApp 密钥应用
     * @param nodeID 密钥名称
     * @param hashFlag 杂凑标识
     * @param userId 用户标识
     * @param data 数据
     * @param signature 签名值
     * @return java.util.List<java.lang.String>
     */
    List<String> HSM_SM2Verify(String nodeApp,
                               String nodeID,
                               int hashFlag,
                               String userId,
                               String data,
                               String signature) throws Exception;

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
