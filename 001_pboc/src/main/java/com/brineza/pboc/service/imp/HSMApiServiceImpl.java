/*
 * Implements HSMApiService: each operation builds one command object from the caller's strings,
 * reads its HSMResponseData and splits the returned bytes into a List<String>. Responses are read
 * as a two-byte return code followed by data; a code of zero means success and, in most
 * operations, any other code becomes a CSMPResultException built from getErrorInfo. Shared helpers
 * (the handerCommand overloads, handerCommand1, handerResponseData, handerVerifyCommand,
 * handerKeyCommand, handerStoreCommand) cover the common response layouts, while the remaining
 * operations parse their own layout inline. Several operations chain others, such as PIN
 * verification built on HSM_DecryptPIN, and MAC or data encryption that feed each 1024-byte
 * block's result into the call for the next block. Instances hold no state beyond the logger, and
 * most operations rethrow IOException unchanged, rethrow CSMPResultException after logging their
 * inputs, and wrap any other exception in InputDataException.
 */
package com.brineza.pboc.service.imp;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.command.CommandUtil;
import com.brineza.pboc.command.Concrete_34;
import com.brineza.pboc.command.Concrete_3A;
import com.brineza.pboc.command.Concrete_3G;
import com.brineza.pboc.command.Concrete_3I;
import com.brineza.pboc.command.Concrete_A6;
import com.brineza.pboc.command.Concrete_A8;
import com.brineza.pboc.command.Concrete_B0;
import com.brineza.pboc.command.Concrete_B4;
import com.brineza.pboc.command.Concrete_CW;
import com.brineza.pboc.command.Concrete_DE;
import com.brineza.pboc.command.Concrete_EA;
import com.brineza.pboc.command.Concrete_GM;
import com.brineza.pboc.command.Concrete_MU;
import com.brineza.pboc.command.Concrete_QA;
import com.brineza.pboc.command.Concrete_RS;
import com.brineza.pboc.command.Concrete_RU;
import com.brineza.pboc.command.Concrete_RW;
import com.brineza.pboc.command.Concrete_UC;
import com.brineza.pboc.command.Concrete_UG;
import com.brineza.pboc.command.Concrete_UI;
import com.brineza.pboc.command.Concrete_UK;
import com.brineza.pboc.command.Concrete_UM;
import com.brineza.pboc.command.Concrete_UQ;
import com.brineza.pboc.command.Concrete_US;
import com.brineza.pboc.command.Concrete_UU;
import com.brineza.pboc.command.Concrete_UW;
import com.brineza.pboc.command.Concrete_VI;
import com.brineza.pboc.command.Concrete_VM;
import com.brineza.pboc.command.Concrete_WK;
import com.brineza.pboc.command.Concrete_WO;
import com.brineza.pboc.command.Concrete_XA;
import com.brineza.pboc.command.DataConvert;
import com.brineza.pboc.command.HSMCommandIC;
import com.brineza.pboc.command.HSMResponseData;
import com.brineza.pboc.exception.CSMPResultException;
import com.brineza.pboc.exception.InputDataException;
import com.brineza.pboc.service.HSMApiService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class HSMApiServiceImpl implements HSMApiService
{
    /**
     * Per-instance log4j logger. The operations below write their inputs here when they fail, and
     * handerStoreCommand writes store failures here instead of throwing.
     */
    private final Logger logger = Logger.getLogger(HSMApiServiceImpl.class);
    /**
     * Multiplier that turns a key-length or algorithm flag into a field width: flag "2" gives 32
     * bytes or characters and flag "1" gives 16. handerKeyCommand also uses it, where each key
     * field is 16 times the flag plus one byte.
     */
    private static final int DIGIT_16 = 16;
    /**
     * Block size in bytes for chunked MAC and data encryption. Input data arrives as text with two
     * characters per byte, so one block spans 2048 characters of the string.
     */
    private static final int DIGIT_1024 = 1024;

    /**
     * 初始化客户端配置参数
     * @param configFilePath 配置文件路径
     * @param logConfigFilePath 日志配置文件路径
     */
    public HSMApiServiceImpl(String configFilePath, String logConfigFilePath)
    {
        // Both paths go to static methods of HSMCommandIC and are not kept by this instance. The
        // configuration is set first, then the log configuration, before any operation here can
        // build a command object.
        HSMCommandIC.initConfig(configFilePath);
        HSMCommandIC.initLogConfig(logConfigFilePath);
    }

    /**
     * Passes null to both initializers; which configuration that selects is decided inside
     * HSMCommandIC.
     */
    public HSMApiServiceImpl()
    {
        HSMCommandIC.initConfig(null);
        HSMCommandIC.initLogConfig(null);
    }

    /**
     * 处理带返回参数的指令，并返回执行后的结果（2个返回参数）
     *
     * @param hsmCommand  HSMCommand
     * @return List<String>
     */
    public List<String> handerCommand(HSMCommandIC hsmCommand) throws Exception
    {
        List<String> results = new ArrayList<String>();
        HSMResponseData data = hsmCommand.getResponseData();
        // Layout read here: bytes 0-1 are the return code, bytes 2-5 a four-byte first value, and
        // bytes 6 onward a second value of variable length.
        byte[] sources = data.getData();
        //1.分解sources
        byte[] returnCode = new byte[2];
        System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
        // CommandUtil.byte2Int turns the two code bytes into an int; only 0 is treated as success.
        int code = CommandUtil.byte2Int(returnCode);
        if (code == 0)
        {
            byte[] returnValue1 = new byte[4];
            System.arraycopy(sources, 2, returnValue1, 0, returnValue1.length);

            // Length of the second value. The response must hold at least 7 bytes so that value is
            // non-empty: a 20-byte response gives bytes 2-5 as the first value and 14 bytes from
            // offset 6 as the second.
            int index = sources.length - 6;
            if (index < 1)
            {
                throw new CSMPResultException("返回的数据太短：" + new String(sources));
            }
            byte[] returnValue2 = new byte[index];
            System.arraycopy(sources, 6, returnValue2, 0, returnValue2.length);

            // Both values are decoded with the platform default charset through new String(byte[])
            // and, unlike handerCommand1, neither is trimmed.
            results.add(new String(returnValue1));
            results.add(new String(returnValue2));
            return results;
        }
        else
        {
            // Any non-zero code becomes a CSMPResultException whose message comes from
            // getErrorInfo for that code.
            throw new CSMPResultException(data.getErrorInfo(code));
        }
    }

    /**
     * The layout is the same as in handerCommand(HSMCommandIC); segmented is only passed to
     * getResponseData.
     */
    public List<String> handerCommand(HSMCommandIC hsmCommand, boolean segmented) throws Exception
    {
        List<String> results = new ArrayList<String>();
        // Only this call differs from the one-argument version. The keyByLmk overload of
        // HSM_EncryptDecryptData calls this with false, both for its single call and for each
        // block.
        HSMResponseData data = hsmCommand.getResponseData(segmented);
        byte[] sources = data.getData();
        //1.分解sources
        byte[] returnCode = new byte[2];
        System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
        int code = CommandUtil.byte2Int(returnCode);
        if (code == 0)
        {
            byte[] returnValue1 = new byte[4];
            System.arraycopy(sources, 2, returnValue1, 0, returnValue1.length);

            int index = sources.length - 6;
            if (index < 1)
            {
                throw new CSMPResultException("返回的数据太短：" + new String(sources));
            }
            byte[] returnValue2 = new byte[index];
            System.arraycopy(sources, 6, returnValue2, 0, returnValue2.length);

            results.add(new String(returnValue1));
            results.add(new String(returnValue2));
            return results;
        }
        else
        {
            throw new CSMPResultException(data.getErrorInfo(code));
        }
    }

    /**
     * 处理带返回参数的指令，并返回执行后的结果（2个返回参数）
     *
     * @param hsmCommand  HSMCommand
     * @param keyLength keyLength
     * @return List<String>
     */
    public List<String> handerCommand(HSMCommandIC hsmCommand, String keyLength) throws Exception
    {
        List<String> results = new ArrayList<String>();
        HSMResponseData data = hsmCommand.getResponseData();
        byte[] sources = data.getData();
        //1.分解sources
        byte[] returnCode = new byte[2];
        System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
        int code = CommandUtil.byte2Int(returnCode);
        if (code == 0)
        {
            // keyLength is parsed as a decimal integer and scaled by 16 to give the width of the
            // trailing second value. A non-numeric string throws NumberFormatException, which the
            // calling operations wrap in InputDataException.
            int keyLen = Integer.valueOf(keyLength) * DIGIT_16;
            byte[] returnValue1;
            byte[] returnValue2;
            // The first value takes everything between the return code and the trailing field.
            // With keyLength "2" and a 50-byte response, keyLen is 32 and index is 50 - 2 - 32 =
            // 16, so bytes 2-17 form the first value and bytes 18-49 the second.
            int index = sources.length - 2 - keyLen;
            if (index < 1)
            {
                throw new CSMPResultException("返回的数据太短：" + new String(sources));
            }
            returnValue1 = new byte[index];
            returnValue2 = new byte[keyLen];

            System.arraycopy(sources, returnCode.length, returnValue1, 0, returnValue1.length);
            // The second value is copied from the end of the response, so any variation in
            // response length falls on the first value.
            System.arraycopy(sources, sources.length - keyLen, returnValue2, 0, returnValue2.length);
            results.add(new String(returnValue1));
            results.add(new String(returnValue2));
            return results;
        }
        else
        {
            throw new CSMPResultException(data.getErrorInfo(code));
        }
    }

    /**
     * 处理带返回参数的指令，并返回执行后的结果（1个返回参数）
     *
     * @param hsmCommand HSMCommand
     * @return List<String>
     */
    public List<String> handerCommand1(HSMCommandIC hsmCommand) throws Exception
    {
        List<String> results = new ArrayList<String>();
        HSMResponseData data = hsmCommand.getResponseData();
        byte[] sources = data.getData();
        //1.分解sources
        byte[] returnCode = new byte[2];
        System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
        int code = CommandUtil.byte2Int(returnCode);
        if (code == 0)
        {
            // Everything after the two code bytes is a single value; at least one data byte is
            // required.
            int index = sources.length - 2;
            if (index < 1)
            {
                throw new CSMPResultException("返回的数据太短：" + new String(sources));
            }
            byte[] returnValue = new byte[index];
            System.arraycopy(sources, returnCode.length, returnValue, 0, returnValue.length);
            // trim strips leading and trailing characters at or below space, so any padding around
            // the value is dropped. HSM_GenMAC chains and HSM_VerifyMAC compares this trimmed
            // value.
            results.add(new String(returnValue).trim());
            return results;
        }
        else
        {
            throw new CSMPResultException(data.getErrorInfo(code));
        }
    }

    /**
     * 处理带返回参数的指令，并返回执行后的结果（1个返回参数）
     *
     * @param responseData HSMResponseData 响应数据
     * @return List<String>
     */
    public List<String> handerResponseData(HSMResponseData responseData) throws Exception
    {
        List<String> results = new ArrayList<String>();
        // Same parsing as handerCommand1, for callers that have already fetched the response
        // themselves, as HSM_SoftConvertPIN does with getResponseData(false).
        byte[] sources = responseData.getData();
        //1.分解sources
        byte[] returnCode = new byte[2];
        System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
        int code = CommandUtil.byte2Int(returnCode);
        if (code == 0)
        {
            int index = sources.length - 2;
            if (index < 1)
            {
                throw new CSMPResultException("返回的数据太短：" + new String(sources));
            }
            byte[] returnValue = new byte[index];
            System.arraycopy(sources, returnCode.length, returnValue, 0, returnValue.length);
            results.add(new String(returnValue).trim());
            return results;
        }
        else
        {
            throw new CSMPResultException(responseData.getErrorInfo(code));
        }
    }

    /**
     * 处理无返回参数的指令，并返回执行后的结果
     *
     * @param hsmCommand  HSMCommand
     * @return List<String>
     */
    public List<String> handerVerifyCommand(HSMCommandIC hsmCommand) throws Exception
    {
        List<String> results = new ArrayList<String>();
        HSMResponseData data = hsmCommand.getResponseData();
        byte[] sources = data.getData();
        //1.分解sources
        byte[] returnCode = new byte[2];
        System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
        int code = CommandUtil.byte2Int(returnCode);
        // The data after the code is not read; success is reported only through the code.
        if (code == 0)
        {
            // On success the list holds the single string "0". A non-zero code never returns a
            // value but throws CSMPResultException, so HSM_VerifyPIN, HSM_VerifyARQC and the store
            // step of HSM_ImportSymKey signal it by exception.
            results.add(String.valueOf(code));
            return results;
        }
        else
        {
            throw new CSMPResultException(data.getErrorInfo(code));
        }
    }

    /**
     * 处理保存密钥的指令，并返回执行是否成功
     *
     * @param hsmCommand  HSMCommand
     * @return 成功返回true，失败返回false
     */
    protected boolean handerStoreCommand(HSMCommandIC hsmCommand)
    {
        // Unlike the other helpers this one never throws: any Exception, IOException included, is
        // logged and turned into false, so the caller decides whether to fall back or raise.
        try
        {
            HSMResponseData data = hsmCommand.getResponseData();
            byte[] sources = data.getData();
            //获取返回码
            byte[] returnCode = new byte[2];
            System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
            int code = CommandUtil.byte2Int(returnCode);
            if (code == 0)
            {
                return true;
            }
            else
            {
                // Integer.toHexString gives lowercase hex without leading zeros, so code 26 is
                // logged as [0x1a].
                String msg = Integer.toHexString(code);
                logger.error("保存密钥到数据库失败，错误码:[0x" + msg + "]");
                return false;
            }
        }
        catch (Exception e)
        {
            // Only the exception message is logged here, without the stack trace.
            logger.error("保存密钥到数据库失败，失败原因:" + e.getMessage());
            return false;
        }
    }

    /**
     * 处理带返回参数的指令，并返回执行后的结果（3个返回参数）
     *
     * @param hsmCommand  HSMCommand
     * @param keyLenType keyLenType
     * @return List<String>
     */
    public List<String> handerKeyCommand(HSMCommandIC hsmCommand, String keyLenType) throws Exception
    {

        List<String> results = new ArrayList<String>();
        HSMResponseData data = hsmCommand.getResponseData();
        byte[] sources = data.getData();
        //1.分解sources
        byte[] returnCode = new byte[2];
        System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
        int code = CommandUtil.byte2Int(returnCode);
        // Each of the first two fields is 16 times keyLenType plus one byte, so keyLenType "2"
        // gives 33 bytes each. They are sized before the code check, so a non-numeric keyLenType
        // throws even when the response carries an error code.
        byte[] returnValues1 = new byte[DIGIT_16 * Integer.valueOf(keyLenType) + 1];
        byte[] returnValues2 = new byte[DIGIT_16 * Integer.valueOf(keyLenType) + 1];
        byte[] returnValues3 = null;

        if (code == 0)
        {
            // The third field is whatever follows the two fixed fields. An 84-byte response with
            // keyLenType "2" leaves 84 - 2 - 33 - 33 = 16 bytes for it.
            int index = sources.length - returnCode.length - returnValues1.length - returnValues2.length;
            if (index < 1)
            {
                throw new CSMPResultException("返回的数据太短：" + new String(sources));
            }
            returnValues3 = new byte[index];

            System.arraycopy(sources, returnCode.length, returnValues1, 0, returnValues1.length);
            // The copy length uses returnValues1.length, which equals returnValues2.length because
            // both were sized by the same expression.
            System.arraycopy(sources, returnCode.length + returnValues1.length, returnValues2, 0, returnValues1.length);
            // Offset 2 plus twice the field width puts the third field right after the second:
            // offset 68 for keyLenType "2".
            System.arraycopy(sources, returnCode.length + returnValues1.length * 2, returnValues3, 0, returnValues3.length);

            results.add(new String(returnValues1));                 //1.保护密钥密文
            results.add(new String(returnValues2));                 //2.密钥密文
            results.add(new String(returnValues3));                 //3.校验值
            return results;
        }
        else
        {
            throw new CSMPResultException(data.getErrorInfo(code));
        }
    }

    /**
     * 生成会话密钥
     *
     * @param zmkAppID  区域密钥应用
     * @param zmkNodeID 区域密钥节点
     * @param wkAppID   会话密钥应用
     * @param wkNodeID  会话密钥节点
     * @param keyType   密钥类型
     * @param keyLen    密钥长度
     * @param storeFlag 存储标识  2： 存入数据库  若存入数据库失败，自动导出密钥
     * @param algFlag   算法标识
     * @param winOpt    winOpt
     * @return List<String>
     */
    @Override
    public List<String> HSM_GenSymKey(String zmkAppID, String zmkNodeID,
                                      String wkAppID, String wkNodeID,
                                      String keyType, String keyLen, String storeFlag, String algFlag, String winOpt) throws Exception
    {
        // Starts empty but is replaced before any return; the error paths throw instead of
        // returning it.
        List<String> wkKey = new ArrayList<String>();
        try
        {
            // 1.生成密钥 2.加密密钥 3.获取密钥密文和校验值
            List<String> key3G = handerKeyCommand(new Concrete_3G(
                    zmkAppID, zmkNodeID, wkAppID, wkNodeID, keyType,
                    keyLen, storeFlag, algFlag, winOpt), keyLen);
            // Index 0 and index 2 of the three-field result feed the store step; index 1 is not
            // used here.
            String encryptKey = key3G.get(0);
            String cv = key3G.get(2);
            // Unless the store step fails, the caller gets the three fields from handerKeyCommand
            // unchanged.
            wkKey = key3G;
            // 密钥以数据库形式（保存密钥到数据库）
            if (storeFlag.equals("2"))
            {
                // With keyLen "1" the first field is 17 bytes (16 × 1 + 1); dropping its first
                // character leaves 16 for the store command. Only this local copy changes, so the
                // returned list still holds the full field.
                if ("1".equals(keyLen))
                {
                    encryptKey = encryptKey.substring(1, encryptKey.length());
                }
                // A failed store does not throw: handerStoreCommand logs and returns false, and
                // the method then exports the key and returns that two-element result in place of
                // the three fields.
                if (!handerStoreCommand(new Concrete_WK(wkAppID, wkNodeID, keyType, encryptKey, cv, algFlag, winOpt)))
                {
                    // Scheme letter handed to HSM_ExportSymKey as its encryptType; algFlag "1"
                    // picks one letter and any other value the other.
                    String encryptKeyExpAlg = null;
                    if (algFlag.equals("1"))
                    {
                        encryptKeyExpAlg = "X";
                    }
                    else
                    {
                        encryptKeyExpAlg = "S";
                    }
                    // This is checked after the algFlag choice, so keyLen "1" or "3" overrides it
                    // with "Z" or "Y", the schemes Concrete_3G uses for them.
                    if (keyLen.equals("1"))
                    {
                        encryptKeyExpAlg = "Z";
                    }
                    else if (keyLen.equals("3"))
                    {
                        encryptKeyExpAlg = "Y";
                    }
                    // 如果保存密钥到数据库失败，则导出密钥到终端
                    wkKey = HSM_ExportSymKey(zmkAppID, zmkNodeID, wkAppID, wkNodeID, keyType, algFlag, encryptKeyExpAlg);
                }
            }
            // The result shape depends on the path: three strings when no store was asked for or
            // the store succeeded, two strings from handerCommand when the export fallback ran.
            return wkKey;
        }
        catch (IOException e)
        {
            // I/O failures skip the input logging and reach the caller unchanged.
            throw e;
        }
        catch (Exception e)
        {
            // Builds a dump of every argument for the error log.
            String data = "zmkNodeApp = [" + zmkAppID + "], zmkNodeID = ["
                    + zmkNodeID + "], wkNodeApp = [" + wkAppID + "], wkNodeID = ["
                    + wkNodeID + "], keyType = [" + keyType + "], keyLen = ["
                    + keyLen + "], storeFlag = [" + storeFlag + "], algFlag = [" + algFlag + "], winOpt = ["
                    + winOpt + "]";
            logger.error("input data:\n" + data + "\n" + e.getMessage(), e);
            // Device errors keep their type; anything else, such as NumberFormatException from a
            // numeric flag, is re-raised as InputDataException carrying only the original message.
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 导入对称密钥
     *
     * @param zmkAppID  区域密钥应用
     * @param zmkNodeID 区域密钥节点
     * @param wkAppID   会话密钥应用
     * @param wkNodeID  会话密钥节点
     * @param keyType   密钥类型
     * @param wkCipher  密钥密文
     * @param cv        校验值
     * @param algFlag   算法标识
     * @param storeFlag 存储标识  2： 存入数据库
     * @param winOpt    winOpt
     * @return List<String>
     */
    @Override
    public List<String> HSM_ImportSymKey(String zmkAppID, String zmkNodeID,
                                         String wkAppID, String wkNodeID, String keyType, String wkCipher,
                                         String cv, String algFlag, String storeFlag, String winOpt) throws Exception
    {
        // Holds the parsed import result, which is returned after the optional store step.
        List<String> wkKey = new ArrayList<String>();
        try
        {
            //1.载入密钥
            wkKey = handerCommand(new Concrete_A6(zmkAppID, zmkNodeID,
                    wkAppID, wkNodeID, keyType, wkCipher, cv, algFlag, storeFlag, winOpt), algFlag);
            // algFlag is passed as the keyLength of handerCommand, so the trailing 16 × algFlag
            // bytes of the response become index 1 and everything between the code and that field
            // becomes index 0.
            String encryptKey = wkKey.get(0);
            String cvEncrypto = wkKey.get(1);
            // 密钥以数据库形式（保存密钥到数据库）
            if (storeFlag.equals("2"))
            {
                // Unlike HSM_GenSymKey there is no fallback here: a non-zero store code throws
                // CSMPResultException through handerVerifyCommand, and the import result is not
                // returned.
                handerVerifyCommand(new Concrete_WK(wkAppID, wkNodeID, keyType, encryptKey, cvEncrypto, algFlag, winOpt));
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String data = "zmkNodeApp = [" + zmkAppID + "], zmkNodeID = ["
                    + zmkNodeID + "], wkNodeApp = [" + wkAppID + "], wkNodeID = ["
                    + wkNodeID + "], keyType = [" + keyType + "], keyByZmk = ["
                    + wkCipher + "], checkValue = [" + cv + "], algFlag  = ["
                    + algFlag + "], storeFlag = [" + storeFlag + "], winOpt = ["
                    + winOpt + "]";
            logger.error("input data:\n" + data + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
        // The list is the same whether or not the store step ran.
        return wkKey;
    }

    /**
     * 导出对称密钥
     *
     * @param zmkAppID  区域密钥 应用
     * @param zmkNodeID 区域密钥 节点
     * @param wkAppID   会话密钥 应用
     * @param wkNodeID  会话密钥 节点
     * @param keyType   密钥类型
     * @param algFlag   算法标识
     * @param encryptType 加密类型
     * @return List<String>
     */
    @Override
    public List<String> HSM_ExportSymKey(String zmkAppID, String zmkNodeID,
                                         String wkAppID, String wkNodeID,
                                         String keyType, String algFlag, String encryptType) throws Exception
    {
        // The result is split with algFlag as the key length, as in HSM_ImportSymKey, so the last
        // 16 × algFlag bytes become index 1. HSM_GenSymKey also lands here when its store step
        // fails.
        try
        {
            //1.密钥转换
            return handerCommand(new Concrete_A8(
                    zmkAppID, zmkNodeID, wkAppID, wkNodeID, keyType, algFlag, encryptType), algFlag);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String data = "zmkNodeApp = [" + zmkAppID + "], zmkNodeID = ["
                    + zmkNodeID + "], wkNodeApp = [" + wkAppID + "], wkNodeID = ["
                    + wkNodeID + "], keyType = [" + keyType + "], algFlag = ["
                    + algFlag + "]";
            logger.error("input data:\n" + data + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 计算MAC
     *
     * @param appID      应用子类型
     * @param nodeID     密钥名称
     * @param algID      算法标志
     * @param macFlag    MAC标志
     * @param keyType    密钥类型
     * @param iv         初始向量
     * @param dataLength 数据长度
     * @param data       输入数据
     * @return List<String>
     */
    @Override
    public List<String> HSM_GenMAC(String appID, String nodeID,
                                   String algID, String macFlag, String keyType, String iv,
                                   String dataLength, String data) throws Exception
    {
        try
        {
            // Built up front with block flag "0" and the whole data, but used only when the data
            // fits in a single call; the chunked path builds a new command for every block.
            HSMCommandIC hsmCommandIC = new Concrete_MU("0", appID, nodeID, algID, macFlag, keyType, iv, dataLength, data);
            // dataLength is a byte count, while data is text with two characters per byte. A
            // non-numeric dataLength throws NumberFormatException, which the catch below wraps in
            // InputDataException.
            int inputDataLength = Integer.valueOf(dataLength);
            // 输入数据的总分块数
            int totalBlocks = inputDataLength / DIGIT_1024;
            // 输入数据分块后不足1024byte的剩余数据长度
            int remainLength = inputDataLength % DIGIT_1024;
            List<String> results = new ArrayList<String>();
            // Exactly 1024 bytes still takes the single-call path, so the loop below only runs for
            // 1025 bytes or more and always has at least one full block.
            if (inputDataLength <= DIGIT_1024)       // 输入数据不超过1024byte，调用一次指令计算
            {
                results.add(handerCommand1(hsmCommandIC).get(0));
                return results;
            }
            else // 输入数据>1024byte，分块循环计算
            {
                // 每块的计算结果作为下一块的初始向量
                List<String> resultValue = new ArrayList<String>();
                // Block flag sent with each chunk: "1" for the first, "2" for middle chunks and
                // "3" for the last.
                String blockFlag = "";
                // Each full chunk declares 1024 bytes. The caller's dataLength variable is
                // overwritten, so a failure after this point logs the chunk length rather than the
                // original value.
                dataLength = String.valueOf(DIGIT_1024);
                for (int i = 0; i < totalBlocks; i++)
                {
                    String dataBlock;
                    // Chunk i covers characters 2048 × i up to 2048 × (i + 1); chunk 1, for
                    // example, is characters 2048-4095.
                    int beginIndex = DIGIT_1024 * 2 * i;
                    int endIndex = DIGIT_1024 * 2 * i + DIGIT_1024 * 2;
                    // A full chunk is the last one only when there is no remainder. For 2048 bytes
                    // totalBlocks is 2 and remainLength 0, so chunk 0 is sent with "1" and chunk 1
                    // with "3".
                    if (i == (totalBlocks - 1) && remainLength == 0)
                    {
                        blockFlag = "3"; // 最后一包且整除1024
                    }
                    else
                    {
                        blockFlag = "2";
                    }
                    // The first chunk always carries "1", overriding the choice above. For 1500
                    // bytes totalBlocks is 1 and remainLength 476, so chunk 0 goes out with "1"
                    // and the tail below with "3".
                    if (i == 0)
                    {
                        blockFlag = "1";
                        dataBlock = data.substring(beginIndex, endIndex);
                    }
                    else
                    {
                        dataBlock = data.substring(beginIndex, endIndex);
                    }
                    // Each chunk is sent with the iv produced by the previous chunk; only the
                    // first chunk uses the caller's iv.
                    resultValue = handerCommand1(new Concrete_MU(blockFlag, appID, nodeID, algID, macFlag, keyType, iv, dataLength, dataBlock));
                    // The trimmed result of this chunk becomes the iv for the next one, so chunks
                    // must be sent strictly in order, and a failure log shows this chained value
                    // rather than the caller's iv.
                    iv = resultValue.get(0);
                }
                // With no remainder the last chunk's result is already the final value, and
                // resultValue.get(0) below still returns it.
                if (remainLength == 0)
                {
                    // 最后一包且整除1024，直接返回上一次的计算结果
                    resultValue.add(iv);
                }
                else
                {
                    // 剩余数据作为最后一包，调用一次指令计算，flag=3，dataLength=剩余数据长度
                    blockFlag = "3";
                    // The tail declares its true byte count: for 2500 bytes totalBlocks is 2, the
                    // tail starts at character 4096 and is sent as 452 bytes with flag "3".
                    dataLength = String.valueOf(remainLength);
                    String dataBlock = data.substring(DIGIT_1024 * 2 * totalBlocks, data.length());
                    resultValue = handerCommand1(new Concrete_MU(blockFlag, appID, nodeID, algID, macFlag, keyType, iv, dataLength, dataBlock));
                }
                // Only the first element of the final call's result is returned, as a one-element
                // list.
                results.add(resultValue.get(0));
                return results;
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "appID = [" + appID + "], nodeID = [" + nodeID + "], algFlag = [" + algID + "], macFlag = [" + macFlag + "], iv = ["
                    + iv + "], macdatalen = [" + dataLength + "], macdata = [" + data + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }

    }

    /**
     * 验证MAC
     *
     * @param appID       应用子类型
     * @param nodeID      密钥名称
     * @param algID       算法标志
     * @param macFlag     MAC标志
     * @param keyType     密钥类型
     * @param iv          初始向量
     * @param dataLen     数据长度
     * @param data        输入数据
     * @param expectedMac 待验证的MAC
     * @return List<String>
     */
    @Override
    public List<String> HSM_VerifyMAC(String appID, String nodeID,
                                      String algID, String macFlag, String keyType, String iv,
                                      String dataLen, String data, String expectedMac) throws Exception
    {
        // There is no try block here: errors from HSM_GenMAC arrive already logged and wrapped.
        List<String> macs = HSM_GenMAC(appID, nodeID, algID, macFlag, keyType, iv, dataLen, data);
        String[] results = new String[1];
        String mac = macs.get(0);
        // The comparison is exact and case-sensitive against the trimmed value from HSM_GenMAC.
        if (mac.equals(expectedMac))
        {
            results[0] = "0"; //结果 0:匹配
        }
        else
        {
            results[0] = "1"; //结果 1:不匹配
        }
        // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from this
        // result.
        return Arrays.asList(results);
    }

    /**
     * 加密PIN值
     *
     * @param appID    应用子类型
     * @param nodeID   密钥名称
     * @param algID    算法标志
     * @param pinFmt   PIN块格式
     * @param pinLen   PIN长度
     * @param pin      PIN值
     * @param account  主账号
     * @param weakFlag 弱PIN检查标识
     * @return List<String>
     */
    @Override
    public List<String> HSM_EncryptPIN(String appID, String nodeID, String algID,
                                       String pinFmt, String pinLen, String pin, String account,
                                       String weakFlag) throws Exception
    {
        //1.获取PIN密文
        try
        {
            // The single trimmed value of the response is the PIN ciphertext.
            List<String> encryptPINs = handerCommand1(new Concrete_RW(appID, nodeID, algID, pinFmt, pinLen, pin, account, weakFlag));
            String pinCipher = encryptPINs.get(0);
            // The length is reported in bytes, half the number of characters: a 16-character
            // ciphertext gives "8".
            String pinCipherLength = String.valueOf(pinCipher.length() / 2);
            List<String> encryptPIN = new ArrayList<String>();
            encryptPIN.add(pinCipherLength);
            encryptPIN.add(pinCipher);

            // The weak-PIN check runs in CommandUtil after encryption has already succeeded. A
            // null weakFlag throws NullPointerException here, which becomes InputDataException.
            if (weakFlag.equals("1"))
            {
                if (pin != null)
                {
                    // pinLen goes through HSMCommandIC.paddingToByteArray into a two-byte array
                    // before the check. The check result is appended as a third element, so
                    // callers get three elements only when weakFlag is "1" and pin is not null.
                    byte[] pinLenBytes = HSMCommandIC.paddingToByteArray(pinLen, 2);
                    String weakPinResult = CommandUtil.CheckWeakPIN(pinLenBytes, pin.getBytes());
                    encryptPIN.add(weakPinResult);
                }
            }
            return encryptPIN;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if (pin == null)
            {
                pin = "";
            }
            // The PIN is logged as *** while the account number and the other fields are logged as
            // given.
            String msg = "appID = [" + appID + "], nodeID = [" + nodeID + "], algFlag = [" + algID + "], pinfmt = ["
                    + pinFmt + "], pinlen = [" + pinLen + "], PIN = [***], accnum = [" + account + "], weakPinCheckFlag = ["
                    + weakFlag + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }

    }

    /**
     * 转加密PIN
     *
     * @param inAppID          应用子类型
     * @param inNodeID         密钥名称
     * @param inAlgID          算法标志
     * @param inPinFormat      输入PIN块格式
     * @param inAccNum         输入主账号
     * @param inPinBlockLength 输入PIN块长度
     * @param inPinBlock       输入PIN块
     * @param outAppID         应用子类型
     * @param outNodeID        密钥名称
     * @param outAlgID         算法标志
     * @param outPinBlockFmt   输出PIN块格式
     * @param outAccNum        输出主账号
     * @return List<String>
     */
    @Override
    public List<String> HSM_ConvertPIN(String inAppID, String inNodeID,
                                       String inAlgID, String inPinFormat, String inAccNum,
                                       String inPinBlockLength, String inPinBlock,
                                       String outAppID, String outNodeID,
                                       String outAlgID, String outPinBlockFmt,
                                       String outAccNum) throws Exception
    {
        try
        {
            // The constructor takes its arguments in a different order from this method's
            // parameters: algorithm flags first, then formats, block length, block, account
            // numbers and finally the four key references.
            HSMCommandIC hsmCommandIC = new Concrete_3I(inAlgID, outAlgID,
                    inPinFormat, outPinBlockFmt, inPinBlockLength, inPinBlock, inAccNum, outAccNum,
                    inAppID, inNodeID, outAppID, outNodeID);
            // Uses the no-argument getResponseData.
            HSMResponseData pinBlockInfo = hsmCommandIC.getResponseData();
            List<String> results = new ArrayList<String>();
            byte[] sources = pinBlockInfo.getData();
            //1.分解sources
            byte[] returnCode = new byte[2];
            System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
            int code = CommandUtil.byte2Int(returnCode);
            if (code == 0)
            {
                // Bytes 2-3 hold the output PIN length as two ASCII digits, which Integer.valueOf
                // parses as decimal.
                byte[] pinLenBytes = new byte[2];
                System.arraycopy(sources, 2, pinLenBytes, 0, pinLenBytes.length);
                int pinLength = Integer.valueOf(new String(pinLenBytes));
                // Besides this minimum of 7 bytes, the response must also hold 4 + 2 × pinLength
                // bytes for the block copy below.
                int index = sources.length - 6;
                if (index < 1)
                {
                    throw new CSMPResultException("返回的数据太短：" + new String(sources));
                }
                // The block is twice the PIN length in bytes: pinLength 8 reads 16 bytes starting
                // at offset 4.
                byte[] pinBlock = new byte[pinLength * 2];
                System.arraycopy(sources, 4, pinBlock, 0, pinBlock.length);
                byte[] pinCheckValue = new byte[2];
                System.arraycopy(sources, sources.length - 2, pinCheckValue, 0, pinCheckValue.length);

                // The length is returned as two digits: 8 becomes "08", while 12 stays "12".
                String pinLenStr = pinLength < 10 ? "0" + String.valueOf(pinLength) : String.valueOf(pinLength);
                results.add(pinLenStr);
                results.add(new String(pinBlock));
            }
            else
            {
                throw new CSMPResultException(pinBlockInfo.getErrorInfo(code));
            }
            return results;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "inNodeApp = [" + inAppID + "], inNodeID = [" + inNodeID + "], "
                    + "inAlgFlag = [" + inAlgID + "], inPinFormat = [" + inPinFormat + "], "
                    + "inAccNum = [" + inAccNum + "], inPinBlockLen = ["
                    + inPinBlockLength + "], inPinBlock = [" + inPinBlock
                    + "], outKeyNodeApp = [" + outAppID + "], outKeyNodeID = ["
                    + outNodeID + "], outAlgFlag = [" + outAlgID + "], outPinFormat = ["
                    + outPinBlockFmt + "], outAccNum = [" + outAccNum + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 密码机软件加密解密PIN
     *
     * @param algID        算法标识
     * @param encDecFlag encDecFlag
     * @param inAppID      密钥应用
     * @param inNodeID     密钥节点
     * @param inPinFmt     PIN块格式
     * @param inAccNum     主账号
     * @param inPinBlock   PIN块密文
     * @param outAppID     加密密钥应用
     * @param outNodeID    加密密钥节点
     * @param outPinFmt    输出PIN块格式
     * @param outAccNum    输出主账号
     * @return List<String>
     */
    @Override
    public List<String> HSM_SoftConvertPIN(
            String algID, String encDecFlag,
            String inAppID, String inNodeID,
            String inPinFmt, String inAccNum,
            String inPinBlock, String outAppID,
            String outNodeID, String outPinFmt,
            String outAccNum) throws Exception
    {
        try
        {
            String pin; //明文PIN
            List<String> encryptPIN;
            // encDecFlag must be "1" or "2"; null or any other value throws CSMPResultException,
            // which the catch rethrows as is.
            if (encDecFlag == null)
            {
                throw new CSMPResultException("encDecFlag 的值不能为空");
            }
            else if (!(encDecFlag.equals("1") || encDecFlag.equals("2")))
            {
                throw new CSMPResultException("encDecFlag 的值有误：" + encDecFlag);
            }
            // Flag "1": the PIN block is decrypted under the input key with HSM_DecryptPIN, then
            // Concrete_QA processes the plaintext with the output account number.
            if (encDecFlag.equals("1"))
            {
                // 先用密码机解密
                List<String> decryptPIN = HSM_DecryptPIN(inAppID, inNodeID, algID, inPinBlock, inAccNum, inPinFmt);
                // Index 1 of the HSM_DecryptPIN result is the plaintext PIN; index 0 is its
                // length.
                pin = decryptPIN.get(1);
                // 再用软件加密明文PIN
                HSMCommandIC qaPin = new Concrete_QA(encDecFlag, outAccNum, pin);
                // The QA response is read with getResponseData(false) and parsed by
                // handerResponseData, which trims the value.
                HSMResponseData data = qaPin.getResponseData(false);
                encryptPIN = handerResponseData(data);
                String pinCipher = encryptPIN.get(0);
                String pinCipherLength = String.valueOf(pinCipher.length() / 2);
                List<String> encryptedPIN = new ArrayList<String>();
                encryptedPIN.add(pinCipherLength);
                // The length is computed first from the same string, as character count divided by
                // two, and the ciphertext is then upper-cased.
                encryptedPIN.add(pinCipher.toUpperCase());
                return encryptedPIN;
            }
            else
            {
                // 先用软件解密PIN块
                HSMCommandIC qaPin = new Concrete_QA(encDecFlag, inAccNum, inPinBlock);
                // Flag "2": Concrete_QA turns the input PIN block back into plaintext with the
                // input account number, and HSM_EncryptPIN then encrypts it under the output key.
                HSMResponseData data = qaPin.getResponseData(false);
                encryptPIN = handerResponseData(data);
                // 再用密码机加密
                pin = encryptPIN.get(0);
                String pinLenStr = pin.length() + "";
                // Only 4 to 12 characters are accepted, and any other length is reported as a
                // failed decryption. This InputDataException is not a CSMPResultException, so the
                // catch wraps it again with the same message.
                if (pin.length() < 4 || pin.length() > 12)
                {
                    throw new InputDataException("inPinBlock解密失败，inPinBlock=" + inPinBlock);
                }
                // HSM_EncryptPIN receives a two-digit length: 6 becomes "06", while 12 stays "12".
                if (pin.length() < 10)
                {
                    pinLenStr = "0" + pinLenStr;
                }
                // weakFlag "0" skips the weak-PIN check, so the result has exactly two elements:
                // byte length and ciphertext.
                return HSM_EncryptPIN(outAppID, outNodeID, algID, outPinFmt, pinLenStr, pin, outAccNum, "0");
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "algFlag = [" + algID + "], encDecFlag = [" + encDecFlag + "], decKeyAppid =" +
                    " [" + inAppID + "], decKeyNodeid = [" + inNodeID + "], inPinFormat = [" + inPinFmt + "]" +
                    ", inAccNum = [" + inAccNum + "], inPinBlock = [" + inPinBlock + "], encKeyNodeApp =" +
                    " [" + outAppID + "], encKeyNodeID = [" + outNodeID + "], outPinFormat = [" + outPinFmt + "], " +
                    "outAccNum = [" + outAccNum + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 转换PIN
     *
     * @param appID       应用子类型
     * @param nodeID      密钥名称
     * @param algID       算法标志
     * @param pinFmt      PIN块格式
     * @param account     主账号
     * @param pinLen      PIN块长度
     * @param pin         PIN块
     * @param hashFlag    转换标识
     * @param randomParam 随机数
     * @return List<String>
     */
    @Override
    public List<String> HSM_ConvertPINHash(String appID, String nodeID,
                                           String algID, String pinFmt, String account,
                                           String pinLen, String pin,
                                           String hashFlag, String randomParam) throws Exception
    {
        try
        {
            // Arguments are passed to Concrete_B0 in this method's parameter order.
            HSMCommandIC hsmCommand = new Concrete_B0(appID, nodeID, algID, pinFmt, account, pinLen, pin, hashFlag, randomParam);
            List<String> results = new ArrayList<String>();
            HSMResponseData data = hsmCommand.getResponseData();
            byte[] sources = data.getData();
            //1.分解sources
            byte[] hexText = new byte[sources.length * 2];
            DataConvert.hex2Str(sources, sources.length, hexText);
            String newSources = new String(hexText);
            String returnCode = newSources.substring(0, 4);

            byte[] returnCodeBytes = new byte[2];

            // The first four characters are turned back into two bytes, so the code comes from the
            // same two leading bytes as in the other operations.
            DataConvert.str2Hex(returnCode.getBytes(), returnCode.length(), returnCodeBytes);

            int code = CommandUtil.byte2Int(returnCodeBytes);
            if (code == 0)
            {
                // Requires at least 5 response bytes, which leaves at least 3 bytes of ciphertext
                // after the code.
                int index = sources.length - 4;
                if (index < 1)
                {
                    throw new CSMPResultException("返回的数据太短：" + new String(sources));
                }

                // Everything after the code, as text. A 20-byte response gives 36 characters,
                // reported with length "18".
                String pinCiphertext = newSources.substring(4);
                String pinCiphertextLength = pinCiphertext.length() / 2 + "";
                results.add(pinCiphertextLength);
                results.add(pinCiphertext);
            }
            else
            {
                throw new CSMPResultException(data.getErrorInfo(code));
            }

            return results;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "appID = [" + appID + "], nodeID = [" + nodeID + "], algFlag = [" + algID + "], pinfmt = ["
                    + pinFmt + "], accnum = [" + account + "], pinBlockLen = ["
                    + pinLen + "], pinBlock = [" + pin + "], hashFlag = [" + hashFlag + "], " +
                    "randNum = [" + randomParam + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 产生CVN
     *
     * @param appID       应用子类型
     * @param nodeID      密钥名称
     * @param algID       算法标志
     * @param account     主账号
     * @param serviceCode 服务代码
     * @param validTime   有效期
     * @return List<String>
     */
    @Override
    public List<String> HSM_GenCVN(String appID, String nodeID,
                                   String algID, String account, String serviceCode, String validTime) throws Exception
    {
        try
        {
            // Returns the single trimmed value after the code of the Concrete_CW response.
            return handerCommand1(new Concrete_CW(appID, nodeID, algID, account, serviceCode, validTime));
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "appID = [" + appID + "], nodeID = [" + nodeID + "], algFlag = [" + algID + "], accNo = ["
                    + account + "], srvCode = [" + serviceCode + "], vldTime = ["
                    + validTime + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 验证CVN
     *
     * @param appID       应用子类型
     * @param nodeID      密钥名称
     * @param algID       算法标志
     * @param account     主账号
     * @param serviceCode 服务代码
     * @param validTime   有效期
     * @param cvn         待验证的CVN
     * @return List<String>
     */
    @Override
    public List<String> HSM_VerifyCVN(String appID, String nodeID,
                                      String algID, String account, String serviceCode, String validTime,
                                      String cvn) throws Exception
    {
        try
        {
            // Verification recomputes the value with HSM_GenCVN and compares it locally; no
            // separate verify command is sent.
            List<String> cvnCiphertexts = HSM_GenCVN(appID, nodeID, algID, account, serviceCode, validTime);
            String[] results = new String[1];
            String cvnCiphertext = cvnCiphertexts.get(0);
            // Exact, case-sensitive comparison; the result is "0" for a match and "1" otherwise,
            // in a fixed-size list.
            if (cvnCiphertext.equals(cvn))
            {
                results[0] = "0"; //结果 0:匹配
            }
            else
            {
                results[0] = "1"; //结果 1:不匹配
            }
            return Arrays.asList(results);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // A failure inside HSM_GenCVN is logged there and again here with the supplied CVN
            // added.
            String msg = "appID = [" + appID + "], nodeID = [" + nodeID + "], algFlag = [" + algID + "], accNo = ["
                    + account + "], srvCode = [" + serviceCode + "], vldTime = ["
                    + validTime + "], CVN = [" + cvn + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 生成和导出分散密钥
     *
     * @param algFlag      算法标志
     * @param cmkNodeApp   主密钥 应用
     * @param cmkNodeID    主密钥 节点名称
     * @param cmkKeyType   主密钥 密钥类型
     * @param cmkAlgFlag   主密钥 算法标志
     * @param cmkDvfNum    主密钥 分散次数
     * @param cmkDvfFactor 主密钥 分散因子
     * @param proNodeApp   保护密钥 应用
     * @param proNodeID    保护密钥 节点名称
     * @param proKeyType   保护密钥 密钥类型
     * @param proAlgFlag   保护密钥 算法标志
     * @param pkDvfNum     保护密钥 分散次数
     * @param proFactor    保护密钥 分散因子
     * @return List<String>
     */
    @Override
    public List<String> HSM_GenDvsKey(String algFlag,
                                      String cmkNodeApp, String cmkNodeID,
                                      String cmkKeyType, String cmkAlgFlag,
                                      String cmkDvfNum, String cmkDvfFactor,
                                      String proNodeApp, String proNodeID,
                                      String proKeyType, String proAlgFlag,
                                      String pkDvfNum, String proFactor) throws Exception
    {
        try
        {
            // Constructor arguments follow this method's parameter order.
            HSMCommandIC hsmCommandIC = new Concrete_UC(algFlag, cmkNodeApp, cmkNodeID, cmkKeyType, cmkAlgFlag, cmkDvfNum, cmkDvfFactor, proNodeApp, proNodeID,
                    proKeyType, proAlgFlag, pkDvfNum, proFactor);
            List<String> results = new ArrayList<String>();
            // Read with getResponseData(false).
            HSMResponseData data = hsmCommandIC.getResponseData(false);
            byte[] sources = data.getData();
            //1.分解sources
            byte[] returnCode = new byte[2];
            System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
            int code = CommandUtil.byte2Int(returnCode);
            if (code == 0)
            {
                // Width of the trailing check value: algFlag "1" gives 16 bytes and "2" gives 32.
                int checkValueLen = Integer.valueOf(algFlag) * DIGIT_16;
                byte[] returnValue1 = null;
                // Key length is what remains after the 2-byte code, two further bytes and the
                // check value. With algFlag "1" and a 52-byte response, the key is 52 - 4 - 16 =
                // 32 bytes at offsets 4-35 and the check value is bytes 36-51.
                int countLen = sources.length - 4 - checkValueLen;
                if (countLen < 1)
                {
                    throw new CSMPResultException("返回的数据太短：" + new String(sources));
                }
                returnValue1 = new byte[countLen];

                byte[] returnValue2 = new byte[checkValueLen];
                // Bytes 2-3 are skipped and not returned.
                System.arraycopy(sources, 4, returnValue1, 0, returnValue1.length);
                System.arraycopy(sources, sources.length - checkValueLen, returnValue2, 0, returnValue2.length);
                results.add(new String(returnValue1)); //1.密钥
                results.add(new String(returnValue2)); //2.校验值
            }
            else
            {
                throw new CSMPResultException(data.getErrorInfo(code));
            }
            return results;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "algFlag = [" + algFlag + "], cmkNodeApp = [" + cmkNodeApp + "], " +
                    "cmkNodeID = [" + cmkNodeID + "], cmkKeyType = [" + cmkKeyType + "], cmkAlgFlag = [" + cmkAlgFlag + "], " +
                    "cmkDvfNum = [" + cmkDvfNum + "], cmkDvfFactor = [" + cmkDvfFactor + "], proNodeApp = [" + proNodeApp + "], " +
                    "proNodeID = [" + proNodeID + "], proKeyType = [" + proKeyType + "], proAlgFlag = [" + proAlgFlag + "], " +
                    "pkDvfNum = [" + pkDvfNum + "], proFactor = [" + proFactor + "]";

            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 产生ARPC
     *
     * @param appID         应用子类型
     * @param nodeID        密钥名称
     * @param algID         算法标志
     * @param icCardType    IC卡类型
     * @param cardFactor    卡片分散因子
     * @param sessionFactor 会话分散因子
     * @param arqcDataLen   ARQC数据长度
     * @param arqcData      ARQC数据
     * @param arqc          ARQC
     * @param arc           ARC
     * @return List<String>
     */
    @Override
    public List<String> HSM_GenARPC(String appID, String nodeID, String algID,
                                    String icCardType, String cardFactor, String sessionFactor,
                                    String arqcDataLen, String arqcData, String arqc, String arc) throws Exception
    {
        // Concrete_VM gets first argument "1" here and "0" in HSM_VerifyARQC; this path returns
        // the trimmed value that follows the code.
        try
        {
            //产生ARPC
            return handerCommand1(new Concrete_VM("1", appID, nodeID, algID, icCardType, cardFactor, sessionFactor, arqcDataLen, arqcData, arqc, arc));
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "appID = [" + appID + "], nodeID = [" + nodeID + "], algFlag = [" + algID + "], icCardType = ["
                    + icCardType + "], cardFactor = [" + cardFactor + "], sessionFactor = ["
                    + sessionFactor + "], arqcDataLen = [" + arqcDataLen + "], arqcData = ["
                    + arqcData + "], ARQC = [" + arqc + "], ARC = [" + arc + "]";

            // This log call passes only the message, so no stack trace is written for this
            // operation.
            logger.error("input data:\n" + msg + "\n" + e.getMessage());
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 验证ARQC
     *
     * @param appID         应用子类型
     * @param nodeID        密钥名称
     * @param algID         算法标志
     * @param icCardType    IC卡类型
     * @param cardFactor    卡片分散因子
     * @param sessionFactor 会话分散因子
     * @param arqcDataLen   ARQC数据长度
     * @param arqcData      ARQC数据
     * @param arqc          ARQC
     * @return List<String>
     */
    @Override
    public List<String> HSM_VerifyARQC(String appID, String nodeID, String algID,
                                       String icCardType, String cardFactor, String sessionFactor,
                                       String arqcDataLen, String arqcData, String arqc) throws Exception
    {
        //验证ARQC
        try
        {
            // Same command class with "0" and an empty ARC; success returns ["0"] and any non-zero
            // code throws CSMPResultException.
            return handerVerifyCommand(new Concrete_VM("0", appID, nodeID, algID, icCardType, cardFactor, sessionFactor, arqcDataLen, arqcData, arqc, ""));
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "appID = [" + appID + "], nodeID = [" + nodeID + "], algFlag = [" + algID + "], icCardType = ["
                    + icCardType + "], cardFactor = [" + cardFactor + "], sessionFactor = ["
                    + sessionFactor + "], arqcDataLen = [" + arqcDataLen + "], arqcData = ["
                    + arqcData + "], ARQC = [" + arqc + "]";

            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 产生IC卡脚本的MAC
     *
     * @param appID         应用子类型
     * @param nodeID        密钥名称
     * @param keyType       密钥类型
     * @param algID         算法标志
     * @param icCardType    IC卡类型
     * @param cardFactor    卡片分散因子
     * @param sessionFactor 会话分散因子
     * @param dataLen       脚本数据长度
     * @param data          脚本数据
     * @return List<String>
     */
    @Override
    public List<String> HSM_GenICardMAC(String appID, String nodeID,
                                        String keyType, String algID, String icCardType,
                                        String cardFactor, String sessionFactor, String dataLen,
                                        String data) throws Exception
    {
        //产生IC卡脚本的MAC
        try
        {
            // Constructor arguments follow this method's parameter order.
            HSMCommandIC hsmCommandIC = new Concrete_UG(appID, nodeID, keyType, algID, icCardType, cardFactor, sessionFactor, dataLen, data);
            List<String> mac = new ArrayList<String>();
            // The trimmed value is copied into a new list, so the result has exactly one element.
            mac.add(handerCommand1(hsmCommandIC).get(0));
            return mac;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "appID = [" + appID + "], nodeID = [" + nodeID + "], keyType = [" + keyType + "], algFlag = [" + algID + "], icCardType = ["
                    + icCardType + "], cardFactor = [" + cardFactor + "], sessionFactor = ["
                    + sessionFactor + "], dataLen = [" + dataLen + "], data = [" + data + "]";

            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * IC卡数据加密或解密
     *
     * @param flag          加解密标志
     * @param appID         应用子类型
     * @param nodeID        密钥名称
     * @param keyType       密钥类型
     * @param algID         算法标志
     * @param algMode       算法模式
     * @param icCardType    IC卡类型
     * @param cardFactor    卡片分散因子
     * @param sessionFactor 会话分散因子
     * @param initialVector 初始向量
     * @param dataLen       数据长度
     * @param data          数据
     * @return List<String>
     */
    @Override
    public List<String> HSM_EncryptDecryptICard(String flag, String appID,
                                                String nodeID, String keyType, String algID, String algMode, String icCardType,
                                                String cardFactor, String sessionFactor, String initialVector, String dataLen,
                                                String data) throws Exception
    {
        try
        {
            // Uses the two-value layout of handerCommand: a 4-byte field after the code, then the
            // processed data.
            return handerCommand(new Concrete_VI(flag, appID, nodeID, keyType, algID, algMode, icCardType, cardFactor, sessionFactor, initialVector, dataLen, data));
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "flag = [" + flag + "], appID = [" + appID + "], nodeID = [" + nodeID + "], keyType = [" + keyType + "], algFlag = [" + algID + "], algMode = ["
                    + algMode + "], icCardType = [" + icCardType + "], cardFactor = ["
                    + cardFactor + "], sessionFactor = [" + sessionFactor + "], IV = [" + initialVector + "], dataLen = ["
                    + dataLen + "], data = [" + data + "]";

            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }

    }

    /**
     * 产生随机数
     *
     * @param ranLen 随机数长度
     * @return List<String>
     */
    @Override
    public List<String> HSM_GenRandomData(String ranLen) throws Exception
    {
        try
        {
            // ranLen is passed as given; HSM_GenTKAndStore calls this with "16".
            HSMCommandIC hsmCommandIC = new Concrete_UI(ranLen);
            List<String> results = new ArrayList<String>();
            HSMResponseData data = hsmCommandIC.getResponseData(false);
            byte[] sources = data.getData();

            byte[] hexText = new byte[sources.length * 2];
            // Same text conversion and code read as in HSM_ConvertPINHash.
            DataConvert.hex2Str(sources, sources.length, hexText);
            String newSources = new String(hexText);
            String returnCode = newSources.substring(0, 4);

            byte[] returnCodeBytes = new byte[2];

            DataConvert.str2Hex(returnCode.getBytes(), returnCode.length(), returnCodeBytes);

            int code = CommandUtil.byte2Int(returnCodeBytes);
            if (code == 0)
            {
                int countLen = sources.length;
                if (countLen < 1)
                {
                    throw new CSMPResultException("返回的数据太短：" + new String(sources));
                }
                // The result is the text form of every byte after the code, at two characters per
                // byte.
                newSources = newSources.substring(4);
                results.add(newSources);
            }
            else
            {
                throw new CSMPResultException(data.getErrorInfo(code));
            }
            return results;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "ranLen = [" + ranLen + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 数据加解密
     *
     * @param keyType       密钥类型
     * @param flag          加解密标识
     * @param nodeApp       密钥应用
     * @param nodeID        密钥名称
     * @param algFlag       算法标志
     * @param algMode       算法模式
     * @param initialVector 初始向量
     * @param dataLen       数据长度
     * @param data          数据
     * @return List<String>
     */
    @Override
    public List<String> HSM_EncryptDecryptData(String keyType, String flag,
                                               String nodeApp, String nodeID,
                                               String algFlag, String algMode,
                                               String initialVector, String dataLen,
                                               String data) throws Exception
    {
        try
        {
            // Built up front with the full data and used only on the single-call path.
            HSMCommandIC hsmCommandIC = new Concrete_B4(keyType, flag, nodeApp, nodeID, algFlag, algMode, initialVector, dataLen, data);
            // dataLen is parsed as a decimal byte count; data holds two characters per byte.
            int inputDataLength = Integer.valueOf(dataLen);
            // 输入数据的总分块数
            int totalBlocks = inputDataLength / DIGIT_1024;
            // 输入数据分块后不足1024byte的剩余数据长度
            int remainLength = inputDataLength % DIGIT_1024;
            // Up to 1024 bytes, exactly 1024 included, goes out in one call and returns the pair
            // from handerCommand: the 4-byte field from the response and the processed data.
            if (totalBlocks == 0 || (totalBlocks == 1 && remainLength == 0))
            {
                // 输入数据不超过1024byte，调用一次指令加解密
                return handerCommand(hsmCommandIC);
            }
            else
            {
                // 输入数据>1024byte，分块循环加解密
                StringBuilder dataBlockResult = new StringBuilder();
                List<String> immediateResult = new ArrayList<String>();
                List<String> resultData = new ArrayList<String>();
                // Every full block declares 1024 bytes; the tail below declares the remainder.
                String dataLength = String.valueOf(DIGIT_1024);
                for (int i = 0; i < totalBlocks; i++)
                {
                    // Block i spans characters 2048 × i up to 2048 × (i + 1).
                    int beginIndex = DIGIT_1024 * 2 * i;
                    int endIndex = DIGIT_1024 * 2 * i + DIGIT_1024 * 2;
                    String dataBlock = data.substring(beginIndex, endIndex);
                    immediateResult = handerCommand(new Concrete_B4(keyType, flag, nodeApp, nodeID, algFlag, algMode, initialVector, dataLength, dataBlock));
                    // Index 1 of each block's result is its processed data; results are appended
                    // in block order.
                    dataBlockResult.append(immediateResult.get(1));
                    // With flag "1" the next IV is cut from this block's output; with any other
                    // flag it is cut from this block's input.
                    if (flag.equals("1"))
                    {
                        dataBlock = immediateResult.get(1);
                    }
                    // 模式2下取本块末尾作为下一块的初始向量
                    if (algMode.equals("2"))
                    {
                        // The IV is the last 16 × algFlag characters of the 2048-character block:
                        // algFlag "1" takes characters 2032-2047 and "2" takes 2016-2047. In any
                        // other mode the caller's IV is reused for every block.
                        initialVector = dataBlock.substring(DIGIT_1024 * 2 - Integer.valueOf(algFlag) * DIGIT_16,
                                DIGIT_1024 * 2);
                    }
                }
                // For 3000 bytes totalBlocks is 2 and remainLength 952, so the tail is characters
                // 4096 onward, sent as 952 bytes with the last chained IV.
                if (remainLength != 0)
                {
                    // 剩余数据作为最后一块，调用一次指令加解密
                    dataLength = String.valueOf(remainLength);
                    String dataBlock = data.substring(DIGIT_1024 * 2 * totalBlocks, data.length());
                    dataBlockResult.append(handerCommand(new Concrete_B4(keyType, flag, nodeApp, nodeID, algFlag, algMode, initialVector, dataLength, dataBlock)).get(1));
                }
                // The first element here is the caller's dataLen string, not the 4-byte field from
                // any response, so its form can differ from the single-call result.
                resultData.add(dataLen);
                resultData.add(dataBlockResult.toString());
                return resultData;
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "flag = [" + flag + "], appID = [" + nodeApp + "], " +
                    "nodeID = [" + nodeID + "], algFlag = [" + algFlag + "], " +
                    "algMode = [" + algMode + "], IV = [" + initialVector + "], " +
                    "dataLen = [" + dataLen + "], data = [" + data + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 数据加解密
     *
     * @param flag          加解密标识
     * @param keyByLmk      LMK加密的密钥
     * @param algFlag       算法标志
     * @param algMode       算法模式
     * @param initialVector 初始向量
     * @param dataLen       数据长度
     * @param data          数据
     * @return List<String>
     */
    @Override
    public List<String> HSM_EncryptDecryptData(String flag, String keyByLmk,
                                               String algFlag, String algMode,
                                               String initialVector, String dataLen,
                                               String data) throws Exception
    {
        try
        {
            // Chunking works as in the nine-argument overload, with the constant "9" and keyByLmk in
            // this constructor's argument order.
            HSMCommandIC hsmCommandIC = new Concrete_B4(algFlag, flag, algMode, initialVector, dataLen, data, "9", keyByLmk);
            // dataLen is parsed as a decimal byte count; data holds two characters per byte.
            int inputDataLength = Integer.valueOf(dataLen);
            // 输入数据的总分块数
            int totalBlocks = inputDataLength / DIGIT_1024;
            // 输入数据分块后不足1024byte的剩余数据长度
            int remainLength = inputDataLength % DIGIT_1024;
            // The single call, the full blocks in the loop and the tail all read with
            // getResponseData(false).
            if (totalBlocks == 0 || (totalBlocks == 1 && remainLength == 0))
            {
                // 输入数据不超过1024byte，调用一次指令加解密
                return handerCommand(hsmCommandIC, false);
            }
            else
            {
                // 输入数据>1024byte，分块循环加解密
                StringBuilder dataBlockResult = new StringBuilder();
                List<String> immediateResult = new ArrayList<String>();
                List<String> resultData = new ArrayList<String>();
                // Every full block declares 1024 bytes; the tail below declares the remainder.
                String dataLength = String.valueOf(DIGIT_1024);
                for (int i = 0; i < totalBlocks; i++)
                {
                    int beginIndex = DIGIT_1024 * 2 * i;
                    int endIndex = DIGIT_1024 * 2 * i + DIGIT_1024 * 2;
                    String dataBlock = data.substring(beginIndex, endIndex);
                    // Each block's index 1 is appended in order; with algMode "2" the last 16 ×
                    // algFlag characters of the block, taken from the output when flag is "1",
                    // become the next IV.
                    immediateResult = handerCommand(new Concrete_B4(algFlag, flag, algMode, initialVector, dataLength, dataBlock, "9", keyByLmk), false);
                    dataBlockResult.append(immediateResult.get(1));
                    if (flag.equals("1"))
                    {
                        dataBlock = immediateResult.get(1);
                    }
                    // 模式2下取本块末尾作为下一块的初始向量
                    if (algMode.equals("2"))
                    {
                        initialVector = dataBlock.substring(DIGIT_1024 * 2 - Integer.valueOf(algFlag) * DIGIT_16,
                                DIGIT_1024 * 2);
                    }
                }
                if (remainLength != 0)
                {
                    // 剩余数据作为最后一块，调用一次指令加解密
                    dataLength = String.valueOf(remainLength);
                    String dataBlock = data.substring(DIGIT_1024 * 2 * totalBlocks, data.length());
                    dataBlockResult.append(handerCommand(new Concrete_B4(algFlag, flag, algMode, initialVector, dataLength, dataBlock, "9", keyByLmk), false).get(1));
                }
                // As in the other overload, the first element is the caller's dataLen rather than
                // a field from the response.
                resultData.add(dataLen);
                resultData.add(dataBlockResult.toString());
                return resultData;
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "flag = [" + flag + "], algFlag = [" + algFlag + "], " +
                    "algMode = [" + algMode + "], IV = [" + initialVector + "], " +
                    "dataLen = [" + dataLen + "], data = [" + data + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 数据转加密
     *
     * @param inAppID       输入密钥应用
     * @param inNodeID      输入密钥名称
     * @param inKeyFlag     输入密钥类型
     * @param inAlgID       输入算法标志
     * @param inAlgMode     输入模式标志
     * @param outAppID      输出密钥应用
     * @param outNodeID     输出密钥名称
     * @param outKeyFlag    输出密钥类型
     * @param outAlgID      输出算法标志
     * @param outAlgMode    输出模式标志
     * @param inInitVector  解密初始向量
     * @param dataLen       数据长度
     * @param data          数据
     * @param outInitVector 加密初始向量
     * @return List<String>
     */
    @Override
    public List<String> HSM_EncryptConvertData(String inAppID, String inNodeID,
                                               String inKeyFlag, String inAlgID, String inAlgMode,
                                               String outAppID, String outNodeID, String outKeyFlag,
                                               String outAlgID, String outAlgMode, String inInitVector,
                                               String dataLen, String data,
                                               String outInitVector) throws Exception
    {
        try
        {
            // Constructor arguments follow this method's parameter order.
            HSMCommandIC hsmCommandIC = new Concrete_WO(inAppID, inNodeID, inKeyFlag, inAlgID, inAlgMode, outAppID,
                    outNodeID, outKeyFlag, outAlgID, outAlgMode, inInitVector, dataLen, data, outInitVector);
            // Read with getResponseData(false), then split as in handerCommand: a 4-byte field
            // after the code and the converted data from offset 6.
            HSMResponseData resp = hsmCommandIC.getResponseData(false);
            List<String> results = new ArrayList<String>();
            byte[] sources = resp.getData();
            //1.分解sources
            byte[] returnCode = new byte[2];
            System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
            int code = CommandUtil.byte2Int(returnCode);
            if (code == 0)
            {
                byte[] returnValue1 = new byte[4];
                System.arraycopy(sources, 2, returnValue1, 0, returnValue1.length);
                // At least 7 bytes are needed so the converted data is non-empty.
                int countLen = sources.length - 6;
                if (countLen < 1)
                {
                    throw new CSMPResultException("返回的数据太短：" + new String(sources));
                }
                byte[] returnValue2 = new byte[countLen];
                System.arraycopy(sources, 6, returnValue2, 0, returnValue2.length);
                results.add(new String(returnValue1));
                results.add(new String(returnValue2));
            }
            else
            {
                //获取错误信息
                throw new CSMPResultException(resp.getErrorInfo(code));
            }
            return results;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "decNodeApp = [" + inAppID + "], decNodeID = [" + inNodeID + "], " +
                    "decKeyType = [" + inKeyFlag + "], decAlgFlag = [" + inAlgID + "], decAlgMode = [" + inAlgMode + "], " +
                    "encNodeApp = [" + outAppID + "], encNodeID = [" + outNodeID + "], encKeyType = [" + outKeyFlag + "], " +
                    "encAlgFlag = [" + outAlgID + "], " + "encAlgMode = [" + outAlgMode + "], decIV = [" + inInitVector + "], " +
                    "dataLen = [" + dataLen + "], data = [" + data + "], encIV = [" + outInitVector + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 生成PIN值偏移量
     *
     * @param inAppID   应用子类型
     * @param inNodeID  密钥名称
     * @param outAppID  应用子类型
     * @param outNodeID 密钥名称
     * @param outAlgID  算法标志
     * @param pan     主账号
     * @param pinCipher PIN密文
     * @param pinFormat PIN块格式
     * @return List<String>
     */
    @Override
    public List<String> HSM_GenerateOffset(String inAppID, String inNodeID,
                                           String outAppID, String outNodeID,
                                           String outAlgID, String pan,
                                           String pinCipher, String pinFormat) throws Exception
    {
        // Decrypts the PIN under the input key, computes an offset from the plaintext with
        // Concrete_XA, then sends that offset to Concrete_DE under the output key; each step needs
        // the result of the one before.
        try
        {
            //1.解密PIN
            List<String> pinInfos = HSM_DecryptPIN(inAppID, inNodeID, outAlgID, pinCipher, pan, pinFormat);

            // 获得明文PIN
            String pin = pinInfos.get(1);
            //2.计算偏移量
            HSMCommandIC hsmCommandIC = new Concrete_XA(outAlgID, pan, pin);
            // The XA response is read with getResponseData(false).
            HSMResponseData resp = hsmCommandIC.getResponseData(false);
            byte[] sources = resp.getData();
            //1.分解sources
            byte[] returnCode = new byte[2];
            System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
            int code = CommandUtil.byte2Int(returnCode);
            byte[] returnValue = null;
            // Everything after the code is the offset, trimmed before use.
            int countLen = sources.length - 2;
            returnValue = new byte[countLen];
            if (code == 0)
            {
                if (countLen < 1)
                {
                    throw new CSMPResultException("返回的数据太短：" + new String(sources));
                }
                System.arraycopy(sources, returnCode.length, returnValue, 0, returnValue.length);
                String pinBlockOffset = new String(returnValue).trim(); //偏移量
                //3.生成PIN值偏移量
                HSMCommandIC concrete_DE = new Concrete_DE(outAppID, outNodeID, outAlgID, pin.length(), pinBlockOffset, pan, pinFormat);
                // pin.length() gives the plaintext PIN's character count, passed as the PIN
                // length; the result is the single trimmed value from handerCommand1.
                return handerCommand1(concrete_DE);
            }
            else
            {
                throw new CSMPResultException(resp.getErrorInfo(code));
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "appID = [" + inAppID + "], nodeID = [" + inNodeID + "], pkNodeApp = [" + outAppID + "], " +
                    "pkNodeID = [" + outNodeID + "], algFlag = [" + outAlgID + "], pan = [" + pan + "], " +
                    "pinBlock = [" + pinCipher + "], pinFmt = [" + pinFormat + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 验证PIN值
     *
     * @param inAppID   应用子类型
     * @param inNodeID  密钥名称
     * @param outAppID  应用子类型
     * @param outNodeID 密钥名称
     * @param outAlgID  算法标志（1或2）
     * @param pan     主账号
     * @param pinCipher PIN密文
     * @param pinFormat PIN块格式
     * @param pinOffset 偏移量
     * @return List<String>
     */
    @Override
    public List<String> HSM_VerifyPIN(String inAppID, String inNodeID,
                                      String outAppID, String outNodeID, String outAlgID,
                                      String pan, String pinCipher,
                                      String pinFormat, String pinOffset) throws Exception
    {
        try
        {
            // A null outAlgID throws a plain Exception, which the catch converts to
            // InputDataException.
            if (null == outAlgID)
            {
                throw new Exception("algFlag的值不能为空");
            }
            // Only "1" and "2" are accepted; any other value ends in InputDataException after
            // logging.
            if ((outAlgID.equals("1") || outAlgID.equals("2")))
            {
                // "1" verifies in one Concrete_EA command with the caller's offset; "2" decrypts
                // the PIN, computes an offset through Concrete_XA and hands both offsets to
                // Concrete_3A.
                if (outAlgID.equals("1"))
                {
                    //验证PIN值
                    return handerVerifyCommand(new Concrete_EA(inAppID, inNodeID, outAppID, outNodeID, outAlgID, pan, pinCipher, pinFormat, pinOffset));
                }
                else
                {
                    //1.解密PIN
                    List<String> pinInfos = HSM_DecryptPIN(inAppID, inNodeID, outAlgID, pinCipher, pan, pinFormat);
                    // 获得明文PIN
                    String pin = pinInfos.get(1);

                    //2.计算偏移量
                    HSMCommandIC hsmCommandIC = new Concrete_XA(outAlgID, pan, pin);
                    // Same offset computation as in HSM_GenerateOffset.
                    HSMResponseData resp = hsmCommandIC.getResponseData(false);
                    byte[] sources = resp.getData();
                    //1.分解sources
                    byte[] returnCode = new byte[2];
                    System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
                    int code = CommandUtil.byte2Int(returnCode);
                    byte[] returnValue = null;
                    int countLen = sources.length - 2;
                    returnValue = new byte[countLen];
                    if (code == 0)
                    {
                        if (countLen < 1)
                        {
                            throw new CSMPResultException("返回的数据太短：" + new String(sources));
                        }
                        System.arraycopy(sources, returnCode.length, returnValue, 0, returnValue.length);
                        // The computed offset and the caller's pinOffset are both passed to
                        // Concrete_3A, together with the plaintext PIN length.
                        String calculatePinOffset = new String(returnValue).trim(); //偏移量
                        //3.验证PIN值偏移量
                        HSMCommandIC concrete_3A = new Concrete_3A(outAppID, outNodeID, outAlgID, pan, pin.length(), calculatePinOffset, pinFormat, pinOffset);
                        // Success yields ["0"]; a non-zero code throws CSMPResultException, so the
                        // caller never receives a mismatch value.
                        return handerVerifyCommand(concrete_3A);
                    }
                    else
                    {
                        throw new CSMPResultException(resp.getErrorInfo(code));
                    }
                }
            }
            else
            {
                throw new Exception("algFlag 类型不正确：" + outAlgID);
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "appID = [" + inAppID + "], nodeID = [" + inNodeID + "], pkNodeApp = [" + outAppID + "], " +
                    "pkNodeID = [" + outNodeID + "], algFlag = [" + outAlgID + "], pan = [" + pan + "], " +
                    "pinBlock = [" + pinCipher + "], pinFmt = [" + pinFormat + "], offset = [" + pinOffset + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 修改PIN值
     *
     * @param inAppID    应用子类型
     * @param inNodeID   密钥名称
     * @param outAppID   应用子类型
     * @param outNodeID  密钥名称
     * @param outAlgID   算法标志
     * @param pan      主账号
     * @param oldPinText 原密码
     * @param newPinText 新密码
     * @param pinFormat  PIN块格式
     * @param oldOffset  原偏移量
     * @return List<String>
     */
    @Override
    public List<String> HSM_ChangePIN(String inAppID, String inNodeID,
                                      String outAppID, String outNodeID, String outAlgID,
                                      String pan, String oldPinText, String newPinText,
                                      String pinFormat, String oldOffset) throws Exception
    {
        try
        {

            // HSM_VerifyPIN returns only on success and throws otherwise, so reaching the next
            // call means the old PIN was accepted; the new PIN block is then passed to
            // HSM_GenerateOffset as its pinCipher.
            List<String> pinInfos = HSM_VerifyPIN(inAppID, inNodeID, outAppID, outNodeID, outAlgID, pan, oldPinText, pinFormat, oldOffset);
            String verifyResult = pinInfos.get(0);
            // 验证通过，生成新密码的偏移量
            return HSM_GenerateOffset(inAppID, inNodeID, outAppID, outNodeID, outAlgID, pan, newPinText, pinFormat);

        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "appID = [" + inAppID + "], nodeID = [" + inNodeID + "], pkNodeApp = [" + outAppID + "], " +
                    "pkNodeID = [" + outNodeID + "], algFlag = [" + outAlgID + "], pan = [" + pan + "], " +
                    "oldPinBlock = [" + oldPinText + "], newPinBlock = [" + newPinText + "], " +
                    "pinFmt = [" + pinFormat + ",oldOffset = [" + oldOffset + "]";
            // Failures from the nested calls are logged there and again here, with both PIN blocks
            // in the message.
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 生成偏移量PIN
     *
     * @param inAppID   应用子类型
     * @param inNodeID  密钥名称
     * @param inAlgID   算法标志
     * @param pan     主账号
     * @param pinFormat PIN块格式
     * @param pinLen    PIN长度
     * @return List<String>
     */
    @Override
    public List<String> HSM_GenPIN(String inAppID, String inNodeID,
                                   String inAlgID, String pan, String pinFormat,
                                   String pinLen) throws Exception
    {
        try
        {
            // Constructor arguments follow this method's parameter order; the result is the single
            // trimmed value from handerCommand1.
            HSMCommandIC hsmCommandIC = new Concrete_34(inAppID, inNodeID, inAlgID, pan, pinFormat, pinLen);
            return handerCommand1(hsmCommandIC);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "appID = [" + inAppID + "], nodeID = [" + inNodeID + "], algFlag = [" + inAlgID + "], pan = [" + pan + "], " +
                    "pinFmt = [" + pinFormat + "], pinLen = [" + pinLen + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 解密PIN值
     *
     * @param inAppID    应用子类型
     * @param inNodeID   密钥名称
     * @param inAlgID    算法标志
     * @param pinCipher PIN密文
     * @param pan      主账号
     * @param pinFormat  PIN块格式
     * @return List<String>
     */
    @Override
    public List<String> HSM_DecryptPIN(String inAppID, String inNodeID,
                                       String inAlgID, String pinCipher,
                                       String pan, String pinFormat) throws Exception
    {
        try
        {
            // HSM_SoftConvertPIN, HSM_GenerateOffset and HSM_VerifyPIN call this and read the
            // plaintext from index 1 of the result.
            HSMCommandIC hsmCommandIC = new Concrete_RU(inAppID, inNodeID, inAlgID, pinCipher, pan, pinFormat);
            List<String> results = new ArrayList<String>();
            // Uses the no-argument getResponseData.
            HSMResponseData resp = hsmCommandIC.getResponseData();
            byte[] sources = resp.getData();
            //1.分解sources
            byte[] returnCode = new byte[2];
            System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
            int code = CommandUtil.byte2Int(returnCode);
            if (code == 0)
            {
                // Bytes 2-3 are the PIN length as text and become index 0 without being parsed.
                byte[] returnValue1 = new byte[2];
                System.arraycopy(sources, 2, returnValue1, 0, 2);
                // At least 5 bytes are needed so the PIN is non-empty; a 10-byte response gives a
                // 6-byte PIN from offset 4.
                int countLen = sources.length - 4;
                if (countLen < 1)
                {
                    throw new CSMPResultException("返回的数据太短：" + new String(sources));
                }
                byte[] returnValue2 = new byte[countLen];
                System.arraycopy(sources, 4, returnValue2, 0, returnValue2.length);

                // Neither value is trimmed, unlike results from handerCommand1.
                results.add(new String(returnValue1)); //结果 PIN长度
                results.add(new String(returnValue2)); //结果 PIN明文
            }
            else
            {
                //获取错误信息
                throw new CSMPResultException(resp.getErrorInfo(code));
            }
            return results;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "appID = [" + inAppID + "], nodeID = [" + inNodeID + "], algFlag = [" + inAlgID + "], pinBlock = ["
                    + pinCipher + "], pan = [" + pan + "], pinFmt = [" + pinFormat + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);

            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * 生成16byte随机数并由此生成会话密钥，
     * 将会话密钥存入数据库中
     *
     * @param nodeApp 密钥应用
     * @param nodeID  密钥名称
     * @param algFlag 算法标志
     * @param keyType 密钥类型
     * @return List<String>
     */
    @Override
    public List<String> HSM_GenTKAndStore(String nodeApp, String nodeID,
                                          String algFlag, String keyType) throws Exception
    {
        List<String> returnValue = null;

        // Steps run in order: random value, key generation from it, then the store; the random
        // value is returned only when the store succeeds.
        try
        {
            // 1.生成16B随机数
            List<String> randoms = HSM_GenRandomData("16");
            //2.生成会话密钥 3.获取密钥密文和校验值
            HSMCommandIC hsmCommandIC = new Concrete_RS(algFlag, keyType, "1", randoms.get(0));
            // Holds the ciphertext and the check value for the store command.
            List<String> key = new ArrayList<String>();
            HSMResponseData resp = hsmCommandIC.getResponseData(false);
            byte[] sources = resp.getData();
            //1.分解sources
            byte[] returnCode = new byte[2];
            System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
            int code = CommandUtil.byte2Int(returnCode);
            if (code == 0)
            {

                // The response is sliced as a string, so character positions equal byte positions
                // only when each byte decodes to one character; positions 0-1 hold the return
                // code.
                String responseText = new String(sources);
                if (algFlag.equals("1"))
                {
                    // With algFlag "1", characters 2-34 (33 of them) are the ciphertext and
                    // characters 35-50 (16) the check value.
                    key.add(responseText.substring(2, 35)); // 会话密钥密文
                    key.add(responseText.substring(35, 51)); // 会话密钥校验值
                }
                else
                {
                    // Any other algFlag: the same 33 characters with the first "X" replaced by
                    // "S", and a 32-character check value at 35-66.
                    key.add(responseText.substring(2, 35).replaceFirst("X", "S")); // 会话密钥密文(S)
                    key.add(responseText.substring(35, 67)); // 会话密钥校验值
                }
            }
            else
            {
                throw new CSMPResultException(resp.getErrorInfo(code));
            }

            //3.保存会话密钥到数据库中
            if (handerStoreCommand(new Concrete_WK(nodeApp, nodeID, keyType, key.get(0), key.get(1), algFlag, "0")))
            {
                // The caller receives the list from HSM_GenRandomData, whose only element is the
                // random value as text.
                returnValue = randoms; // 返回16字节的随机数
            }
            else
            {
                //保存密钥密文和校验值至数据库出错！
                String msg = "nodeApp = [" + nodeApp + "], nodeID = [" + nodeID + "], algFlag = ["
                        + algFlag + "], keyType = [" + keyType + "]";
                logger.error("input data:\n" + msg + "\n" + ("保存密钥密文和校验值至数据库出错！"));
                // This plain Exception is caught below, logged again and rethrown as
                // InputDataException with the same message.
                throw new Exception("input data:\n" + msg + "\n" + ("保存密钥密文和校验值至数据库出错！"));
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "nodeApp = [" + nodeApp + "], nodeID = [" + nodeID + "], algFlag = ["
                    + algFlag + "], keyType = [" + keyType + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
        return returnValue;
    }

    /**
     * SM2 公钥加密数据
     *
     * @param nodeApp     密钥应用
     * @param nodeID      密钥名称
     * @param dataPackage 数据
     * @return List<String>
     */
    @Override
    public List<String> HSM_SM2PubKeyEncryptData(String nodeApp, String nodeID, String dataPackage) throws Exception
    {
        List<String> returnValue = new ArrayList<String>();
        byte[] returnCode = new byte[2];
        try
        {
            // 1.SM2 公钥加密
            HSMCommandIC concrete_UU = new Concrete_UU("99","", nodeApp, nodeID, dataPackage);
            // Read with getResponseData(true), as in the other SM2 and RSA operations.
            HSMResponseData resp = concrete_UU.getResponseData(true);
            byte[] sources = resp.getData();
            //1.分解sources
            System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
            int code = CommandUtil.byte2Int(returnCode);

            if (code == 0)
            {
                // 返回结果VLEN + DATA
                byte[] vlen = new byte[4];
                // After the code come four ASCII decimal digits giving the value length in bytes,
                // then the value itself.
                System.arraycopy(sources, returnCode.length, vlen, 0, vlen.length);
                String szVLen = new String(vlen);
                // new Integer parses the digits as decimal, so "0096" gives 96; non-digits throw
                // NumberFormatException, which becomes InputDataException.
                int valueLen = new Integer(szVLen);
                byte[] value = new byte[valueLen];
                System.arraycopy(sources, returnCode.length + vlen.length, value, 0, value.length);
                byte[] out = new byte[value.length * 2];
                // The value is returned as text with two characters per byte, so 96 bytes yield a
                // 192-character string.
                DataConvert.hex2Str(value, value.length, out);
                returnValue.add(new String(out));
            }
            else
            {
                //返回结果错误
                throw new CSMPResultException(resp.getErrorInfo(code));
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // The log reports the input's byte length by converting it with
            // ByteArrayUtil.hexString2Bytes.
            String msg = "keyIndex = [99],nodeApp = [" + nodeApp + "], nodeID = [" + nodeID + "], inDataLen = ["
                    + ByteArrayUtil.hexString2Bytes(dataPackage).length + "], inData = [" + dataPackage + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
        return returnValue;
    }

    /**
     * SM2 私钥解密数据
     *
     * @param nodeApp       密钥应用
     * @param nodeID        密钥名称
     * @param cipheredBytes 密文
     * @return List<String>
     */
    @Override
    public List<String> HSM_SM2PriKeyDecryptData(String nodeApp, String nodeID, String cipheredBytes) throws Exception
    {
        List<String> returnValue = new ArrayList<String>();
        try
        {
            // SM2 私钥解密
            HSMCommandIC concrete_UW = new Concrete_UW("99","", nodeApp, nodeID, cipheredBytes);
            // Same length-prefixed layout as HSM_SM2PubKeyEncryptData; the plaintext comes back as
            // text with two characters per byte.
            HSMResponseData resp = concrete_UW.getResponseData(true);
            byte[] sources = resp.getData();
            //1.分解sources
            byte[] returnCode = new byte[2];
            System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
            int code = CommandUtil.byte2Int(returnCode);
            if (code == 0)
            {
                // 返回结果VLEN + DATA
                byte[] vlen = new byte[4];
                System.arraycopy(sources, returnCode.length, vlen, 0, vlen.length);
                String szVLen = new String(vlen);
                int valueLen = new Integer(szVLen);
                byte[] value = new byte[valueLen];
                System.arraycopy(sources, returnCode.length + vlen.length, value, 0, value.length);
                byte[] out = new byte[value.length * 2];
                DataConvert.hex2Str(value, value.length, out);
                returnValue.add(new String(out));
            }
            else
            {
                //返回结果错误
                throw new CSMPResultException(resp.getErrorInfo(code));
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "keyIndex = [99], nodeApp = [" + nodeApp + "], nodeID = [" + nodeID + "], inDataLen = ["
                    + ByteArrayUtil.hexString2Bytes(cipheredBytes).length + "], inData = [" + cipheredBytes + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
        return returnValue;
    }

    /**
     * RSA 公钥解密数据
     *
     * @param paddingMode   填充方式
     * @param nodeApp       密钥应用
     * @param nodeID        密钥名称
     * @param cipheredBytes 密文
     * @return List<String>
     */
    @Override
    public List<String> HSM_RSAPubKeyDecryptData(String paddingMode, String nodeApp, String nodeID, String cipheredBytes) throws Exception
    {
        List<String> returnValue = new ArrayList<String>();

        try
        {
            // RSA 公钥解密
            HSMCommandIC concrete_UK = new Concrete_UK(paddingMode, nodeApp, nodeID, cipheredBytes);
            // Same length-prefixed parsing as the SM2 operations; paddingMode is passed straight
            // to Concrete_UK.
            HSMResponseData resp = concrete_UK.getResponseData(true);
            byte[] sources = resp.getData();
            //1.分解sources
            byte[] returnCode = new byte[2];
            System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
            int code = CommandUtil.byte2Int(returnCode);
            if (code == 0)
            {
                // 返回结果VLEN + DATA
                byte[] vlen = new byte[4];
                System.arraycopy(sources, returnCode.length, vlen, 0, vlen.length);
                String szVLen = new String(vlen);
                int valueLen = new Integer(szVLen);
                byte[] value = new byte[valueLen];
                System.arraycopy(sources, returnCode.length + vlen.length, value, 0, value.length);
                byte[] out = new byte[value.length * 2];
                DataConvert.hex2Str(value, value.length, out);
                returnValue.add(new String(out));
            }
            else
            {
                //返回结果错误
                throw new CSMPResultException(resp.getErrorInfo(code));
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "paddingMode = [" + paddingMode + "], nodeApp = [" + nodeApp + "], nodeID = [" + nodeID + "], inDataLen = ["
                    + ByteArrayUtil.hexString2Bytes(cipheredBytes).length + "], inData = [" + cipheredBytes + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
        return returnValue;
    }

    /**
     * RSA 私钥解密数据
     *
     * @param paddingMode   填充方式
     * @param nodeApp       密钥应用
     * @param nodeID        密钥名称
     * @param cipheredBytes 密文
     * @return List<String>
     */
    @Override
    public List<String> HSM_RSAPriKeyDecryptData(String paddingMode, String nodeApp, String nodeID, String cipheredBytes) throws Exception
    {
        List<String> returnValue = new ArrayList<String>();

        try
        {
            // RSA 私钥解密
            HSMCommandIC concrete_UM = new Concrete_UM(paddingMode, nodeApp, nodeID, cipheredBytes);
            // Same layout and text conversion as HSM_RSAPubKeyDecryptData, with Concrete_UM.
            HSMResponseData resp = concrete_UM.getResponseData(true);
            byte[] sources = resp.getData();
            //1.分解sources
            byte[] returnCode = new byte[2];
            System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
            int code = CommandUtil.byte2Int(returnCode);
            if (code == 0)
            {
                // 返回结果VLEN + DATA
                byte[] vlen = new byte[4];
                System.arraycopy(sources, returnCode.length, vlen, 0, vlen.length);
                String szVLen = new String(vlen);
                int valueLen = new Integer(szVLen);
                byte[] value = new byte[valueLen];
                System.arraycopy(sources, returnCode.length + vlen.length, value, 0, value.length);
                byte[] out = new byte[value.length * 2];
                DataConvert.hex2Str(value, value.length, out);
                returnValue.add(new String(out));
            }
            else
            {
                //返回结果错误
                throw new CSMPResultException(resp.getErrorInfo(code));
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "paddingMode, = [" + paddingMode + "], nodeApp = [" + nodeApp + "], nodeID = ["
                    + nodeID + "], inDataLen = [" + ByteArrayUtil.hexString2Bytes(cipheredBytes).length + "], inData = [" + cipheredBytes + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
        return returnValue;
    }

    /**
     * SM3 摘要计算
     *
     * @param data 数据
     * @return List<String>
     */
    @Override
    public List<String> HSM_SM3Digest(String data) throws Exception
    {
        try
        {
            // data is passed unchanged to Concrete_GM.
            HSMCommandIC hsmCommandIC = new Concrete_GM(data);
            List<String> results = new ArrayList<String>();
            // Parsed like HSM_GenRandomData: the whole response is turned into text, the first
            // four characters give the code and the rest is returned.
            HSMResponseData resp = hsmCommandIC.getResponseData(false);
            byte[] sources = resp.getData();

            byte[] hexText = new byte[sources.length * 2];
            DataConvert.hex2Str(sources, sources.length, hexText);
            String newSources = new String(hexText);
            String returnCode = newSources.substring(0, 4);

            byte[] returnCodeBytes = new byte[2];

            DataConvert.str2Hex(returnCode.getBytes(), returnCode.length(), returnCodeBytes);

            int code = CommandUtil.byte2Int(returnCodeBytes);
            if (code == 0)
            {
                int countLen = sources.length;
                if (countLen < 1)
                {
                    throw new CSMPResultException("返回的数据太短：" + new String(sources));
                }
                // The result is every character after the code, at two characters per byte.
                newSources = newSources.substring(4);
                results.add(newSources);
            }
            else
            {
                throw new CSMPResultException(resp.getErrorInfo(code));
            }
            return results;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "inData = [" + data + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * SM2 私钥计算签名
     *
     * @param nodeApp  密钥应用
     * @param nodeID   密钥名称
     * @param hashFlag 杂凑标识
     * @param userId   用户标识
     * @param data     数据
     * @return List<String>
     */
    @Override
    public List<String> HSM_SM2Sign(String nodeApp, String nodeID, int hashFlag, String userId, String data) throws Exception
    {
        byte[] returnCode = new byte[2];
        try
        {
            // 1.SM2 私钥签名
            HSMCommandIC concrete_UQ = new Concrete_UQ(null, nodeApp, nodeID, data, userId, String.valueOf(hashFlag));
            List<String> returnValue = new ArrayList<String>();
            // Read with getResponseData(true).
            HSMResponseData resp = concrete_UQ.getResponseData(true);
            byte[] sources = resp.getData();
            //1.分解sources
            System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
            int code = CommandUtil.byte2Int(returnCode);

            if (code == 0)
            {
                // 返回码之后的64字节为签名值
                byte[] signdata = new byte[64];
                // Exactly 64 bytes after the code are taken, so the response must hold at least 66
                // bytes; a shorter one makes the copy throw, which is wrapped as
                // InputDataException.
                System.arraycopy(sources, returnCode.length, signdata, 0, signdata.length);
                // ByteArrayUtil.toHexString renders the 64 bytes as text for the single result
                // element.
                returnValue.add(ByteArrayUtil.toHexString(signdata));
            }
            else
            {
                throw new CSMPResultException(resp.getErrorInfo(code));
            }
            return returnValue;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "nodeApp = [" + nodeApp + "], nodeID = [" + nodeID + "],inData = [" + data + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }

    /**
     * SM2 公钥验签
     *
     * @param nodeApp   密钥应用
     * @param nodeID    密钥名称
     * @param hashFlag  杂凑标识
     * @param userId    用户标识
     * @param data      数据
     * @param signature 签名值
     * @return List<String>
     */
    @Override
    public List<String> HSM_SM2Verify(String nodeApp, String nodeID, int hashFlag, String userId, String data, String signature) throws Exception
    {

        List<String> returnValue = new ArrayList<String>();
        byte[] returnCode = new byte[2];
        try
        {
            // Passes two null arguments and hashFlag as a decimal string to Concrete_US.
            HSMCommandIC concrete_US = new Concrete_US(null, nodeApp, nodeID, data, signature, userId, String.valueOf(hashFlag), null);
            HSMResponseData resp = concrete_US.getResponseData(true);
            byte[] sources = resp.getData();
            //1.分解sources
            System.arraycopy(sources, 0, returnCode, 0, returnCode.length);
            int code = CommandUtil.byte2Int(returnCode);
            // The result convention is the reverse of HSM_VerifyMAC and HSM_VerifyCVN: here "1"
            // means the signature verified and "0" that it did not.
            if (code == 0)
            {
                // 验签成功返回1
                returnValue.add("1");
            }
            else
            {
                // A non-zero code is logged but not thrown, so every non-zero code, whatever its
                // cause, reports "0".
                logger.error(resp.getErrorInfo(code));
                // 验签失败返回0
                returnValue.add("0");
            }
            return returnValue;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            String msg = "nodeApp = [" + nodeApp + "], nodeID = [" + nodeID + "],inData = [" + data + "], signature = [" + signature + "]";
            logger.error("input data:\n" + msg + "\n" + e.getMessage(), e);
            if (e instanceof CSMPResultException)
            {
                throw e;
            }
            else
            {
                throw new InputDataException(e.getMessage());
            }
        }
    }
    /**
     * 一次性密钥加密数据（未实现，返回null）
     *
     * @param algFlag   算法标志
     * @param algID     算法标识
     * @param dataLen   数据长度
     * @param randomLen 随机数长度
     * @param pkNodeApp 保护密钥应用
     * @param pkNodeID  保护密钥名称
     * @param random    随机数
     * @param data      数据
     * @return List<String>
     */
    @Override
    public List<String> HSM_EncDataOneTimePad(String algFlag, String algID, int dataLen, int randomLen, String pkNodeApp, String pkNodeID, String random, String data) throws Exception
    {
        return null;
    }

    /**
     * 一次性密钥解密数据（未实现，返回null）
     *
     * @param algFlag   算法标志
     * @param algID     算法标识
     * @param dataLen   数据长度
     * @param randomLen 随机数长度
     * @param pkNodeApp 保护密钥应用
     * @param pkNodeID  保护密钥名称
     * @param random    随机数
     * @param data      数据
     * @return List<String>
     */
    @Override
    public List<String> HSM_DecDataOneTimePad(String algFlag, String algID, int dataLen, int randomLen, String pkNodeApp, String pkNodeID, String random, String data) throws Exception
    {
        return null;
    }

}
