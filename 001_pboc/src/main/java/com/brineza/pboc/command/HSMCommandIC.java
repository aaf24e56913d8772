/*
 * Builds request frames for a UCSS cryptographic service, sends them over a fresh socket or a
 * pooled long link, and wraps the reply in HSMResponseData. Subclasses supply the command bytes
 * through the abstract getters. getResponseData picks the segmented or single-segment layout, then
 * the link mode that initConfig read. Connection settings, the HEAD/END filler strings and the key
 * sizes are static and shared by every command, so initConfig (and optionally initLogConfig)
 * should run before the first request. Static and instance helpers pad, validate and lay out the
 * fixed-width fields that subclasses use.
 */
package com.brineza.pboc.command;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.socket.ClientThreadPool;
import com.brineza.pboc.socket.SecSocket;
import com.brineza.pboc.socket.SecSocketClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public abstract class HSMCommandIC {

    private final Logger logger = Logger.getLogger(HSMCommandIC.class);

    /**
     * Default path relative to the working directory, used by initConfig when it is given a null
     * or empty path.
     */
    private static final String initFileName = "ini" + File.separatorChar + "csmpapi.ini";

    /**
     * Default path used by initLogConfig when it is given a null or empty path.
     */
    private static final String logFileName = "ini" + File.separatorChar + "csmplog4j.properties";

    protected static final String GenSymKey = "GenSymKey";

    protected static final String SMAPITransPIN = "SMAPITransPIN";

    protected static final String ImportSymKey = "ImportSymKey";

    protected static final String ExportSymKey = "GenSymKey";

    protected static final String SM4DESKeyConvent = "SM4DESKeyConvent";

    protected static final String GenMAC = "GenMAC";

    protected static final String VerifyMAC = "VerifyMAC";

    protected static final String ConvertPINHash = "ConvertPINHash";

    protected static final String GenPIN = "GenPIN";

    protected static final String EncryptPIN = "EncryptPIN";

    protected static final String DecryptPIN = "DecryptPIN";

    protected static final String ConvertPIN = "ConvertPIN";

    protected static final String SoftConvertPIN = "SoftConvertPIN";

    protected static final String VerifyPIN = "VerifyPIN";

    protected static final String GenCVN = "GenCVN";

    protected static final String VerifyCVN = "VerifyCVN";

    protected static final String GenDvsKey = "GenDvsKey";

    protected static final String GenARPC = "GenARPC";

    protected static final String VerifyARQC = "VerifyARQC";

    protected static final String GenICardMAC = "GenICardMAC";

    protected static final String EncryptDecryptICard = "EncryptDecryptICard";

    protected static final String EncryptDecryptData = "EncryptDecryptData";

    protected static final String EncryptConvertData = "EncryptConvertData";

    protected static final String GenRandomData = "GenRandomData";

    protected static final String GenSessionKey = "GenSessionKey";

    protected static final String GenMACBySessionKey = "GenMACBySessionKey";

    protected static final String KMCUpdate = "KMCUpdate";

    protected static final String SaveKey = "SaveKeyToDatabase";

    protected static final String EncryptKeyData = "EncryptKeyData";

    protected static final String PriKeyDecrypt = "PriKeyDecrypt";

    protected static final String PublicKeyEncrypt = "PublicKeyEncrypt";

    protected static final String Sm3Digest = "Sm3Digest";

    private static final int DIGIT_HEX_FF = 0xFF;

    public static final String ALGFLAG_NOTNULL = "algFlag 值不能为空";

    protected static final String SERIALNUM = "serialNum";

    protected static final String SM4 = "SM4";

    protected static final String DES = "DES";

    protected static final String RSA = "RSA";

    protected static final String SM2 = "SM2";

    protected static final String PUBLICKEY = "PUB";

    protected static final String PRIVATEKEY = "PRI";

    // 设置默认值
    private static String sysLabel = "";
    /**
     * Copied into the auth block at offset 22 by getAuth and getAsymAuth; set from AUTHCODE.
     */
    private static String authCode = "";
    /**
     * Kept as text; initConfig parses HEAD and TAIL into counts and builds HEAD and END as runs of
     * that many 'B' characters.
     */
    private static String HEAD_LENGTH = "8";
    private static String END_LENGTH = "0";
    /**
     * Filler written before the command head in segmented frames. Its length is also the number of
     * bytes HSMResponseData skips after the reply's two-byte prefix, so both directions depend on
     * the same value.
     */
    protected static String HEAD = "";
    /**
     * Appended after the second segment only when non-empty; with TAIL of 0 nothing is added.
     */
    protected static String END = "";
    // UCSS服务的IP地址，主机和备机
    private static String mainUCSSIP = "";
    /**
     * Passed together with the main address to getSocket and getClient on every attempt.
     */
    private static String backUCSSIP = "";
    // UCSS服务连接端口
    private static int csmpPort;
    // 长链接数
    private static int linkCount = 10;
    // 接收超时
    private static int recvTimeout = 0;
    /**
     * Both timeouts are passed unchanged to SecSocketClient or the pool; 0 stays in place when the
     * config omits them.
     */
    private static int connTimeout = 0;
    // 本机的部署IP
    private static String systemIp = "";
    // 发送重做次数
    private static int sendRedo;
    // 明文密钥的大小
    public static final int KEYSIZE = 49;
    // 密钥密文大小
    public static final int TOKENSIZE = 248;
    // 支持AES的秘钥大小
    public static final int KEYSIZE_AES = 65;
    // 支持AES的秘钥密文的大小
    public static final int TOKENSIZE_AES = 280;

    /**
     * Start at the non-AES sizes; initConfig switches both to 65 and 280 when SUPPORTAES is 1.
     */
    private static int keySize = KEYSIZE;
    private static int tokenSize = TOKENSIZE;
    /**
     * Cleared after the first run of initConfig or initLogConfig, so each loads at most once.
     */
    private static boolean bLoadIniCfg = true;
    private static boolean bLoadLogCfg = true;

    // 是否使用长链接
    private static boolean longLink = false;

    protected static final String SM2Sign = "SM2Sign";

    protected static final String SM2Verify = "SM2Verify";

    protected static final String BLEN = "BLEN";


    public HSMCommandIC() {
    }

    /**
     * Raw command for the single-segment frame; parseSendCommand1 returns null when this is null.
     */
    public abstract byte[] getCommand();

    /**
     * The segmented frame reads getAuth, getCommand1, getToken and getCommand2, taking each length
     * directly, so none of them may return null there.
     */
    public abstract byte[] getCommand1();

    public abstract byte[] getToken();

    public abstract byte[] getCommand2();

    public abstract byte[] getAuth();

    // 构造分段格式的发送报文：授权信息 + 报文头/命令/密文密钥 + 其他信息/报文尾
    private byte[] parseSendCommand() {
        // 构造授权信息
        byte[] auth = getAuth();

        // 构造本地密钥以及其他信息,获取CommandHead和Command
        byte[] localCommandHead = getCommand1();
        byte[] localKeyandOther = getCommand2();
        // 获取密文密钥
        byte[] token = getToken();

        // Total size is every part plus three two-byte length prefixes. Example with HEAD of 8,
        // END empty, auth 64, command head 10, token 16, rest 20: 8+64+10+16+20+0+6 = 124 bytes,
        // and the outer prefix holds 122.
        byte[] sendByte =
                new byte[HEAD.length() + auth.length + localCommandHead.length + token.length
                        + localKeyandOther.length + END.length() + 2 + 2 + 2];

        // 构造localCommandHead + token的报文
        byte[] commandHeadLen = getCommandLength(HEAD.length() + localCommandHead.length);
        // First segment is [len][HEAD][command head][token]; its prefix counts HEAD plus the
        // command head but not the token, so in the example it is 18 (0x00 0x12).
        byte[] sendLocalCommandHeadAndToken =
                new byte[HEAD.length() + commandHeadLen.length + localCommandHead.length
                        + token.length];
        System.arraycopy(commandHeadLen, 0, sendLocalCommandHeadAndToken, 0,
                commandHeadLen.length);
        System.arraycopy(HEAD.getBytes(), 0, sendLocalCommandHeadAndToken,
                commandHeadLen.length, HEAD.length());
        System.arraycopy(localCommandHead, 0, sendLocalCommandHeadAndToken,
                commandHeadLen.length + HEAD.length(), localCommandHead.length);
        System.arraycopy(token, 0, sendLocalCommandHeadAndToken, commandHeadLen.length
                + HEAD.length() + localCommandHead.length, token.length);

        // 构造localKeyandOther + last的报文
        byte[] keyandOtherLen = getCommandLength(END.length() + localKeyandOther.length);
        // Second segment is [len][rest][END], its prefix counting the rest plus END.
        byte[] sendLocalKeyandOtherAndLast =
                new byte[END.length() + keyandOtherLen.length + localKeyandOther.length];
        System.arraycopy(keyandOtherLen, 0, sendLocalKeyandOtherAndLast, 0,
                keyandOtherLen.length);
        System.arraycopy(localKeyandOther, 0, sendLocalKeyandOtherAndLast,
                keyandOtherLen.length, localKeyandOther.length);
        if(END.length() != 0) {
            System.arraycopy(END.getBytes(), 0, sendLocalKeyandOtherAndLast,
                    keyandOtherLen.length + localKeyandOther.length, END.length());
        }

        // 构造总的报文
        byte[] lenPrefix = getCommandLength(sendByte.length - 2);
        // 前两位
        System.arraycopy(lenPrefix, 0, sendByte, 0, lenPrefix.length);
        // 授权信息
        System.arraycopy(auth, 0, sendByte, lenPrefix.length, auth.length);
        // localCommandHead + token
        System.arraycopy(sendLocalCommandHeadAndToken, 0, sendByte, lenPrefix.length + auth.length,
                sendLocalCommandHeadAndToken.length);

        // localKeyandOther + END
        System.arraycopy(sendLocalKeyandOtherAndLast, 0, sendByte, lenPrefix.length
                + auth.length + sendLocalCommandHeadAndToken.length,
                sendLocalKeyandOtherAndLast.length);
        // Final layout is [total-2][auth][first segment][second segment]; auth is copied without a
        // length prefix of its own.
        return sendByte;
    }

    // 构造单段格式的发送报文：两字节长度 + 命令
    private byte[] parseSendCommand1() {
        byte[] bCommand = getCommand();
        if (null != bCommand) {
            // 报文长度
            byte[] lenPrefix = new byte[2];
            // 报文长度固定开头的两位字节数
            byte[] command = new byte[lenPrefix.length + bCommand.length];
            // Big-endian length of the command alone: a 300-byte command gives 0x01 0x2C.
            lenPrefix[0] = (byte) (command.length - 2 >> 8 & DIGIT_HEX_FF);
            lenPrefix[1] = (byte) (command.length - 2 & DIGIT_HEX_FF);
            System.arraycopy(lenPrefix, 0, command, 0, lenPrefix.length);

            System.arraycopy(bCommand, 0, command, lenPrefix.length, bCommand.length);
            return command;
        } else {
            return null;
        }
    }

    /**
     * Defaults to the segmented layout.
     */
    public HSMResponseData getResponseData() throws Exception {
        return getResponseData(true);
    }

    /**
     * segmented chooses parseSendCommand or parseSendCommand1; the frame then goes through the
     * short or long link path according to the LONGLINK setting. A null single-segment frame is
     * passed on as is.
     */
    public HSMResponseData getResponseData(boolean segmented) throws Exception {

        byte[] command;
        if (segmented) {
            command = parseSendCommand();
        } else {
            command = parseSendCommand1();
        }

        if (!longLink) {
            return handShortLinkData(command);
        } else {
            return handLongLinkData(command);
        }
    }

    /**
     * Opens a new connection for each attempt and closes it in finally, making up to sendRedo+1
     * attempts. With sendRedo 2, failures at i=0 and i=1 are logged and retried, and a failure at
     * i=2 is rethrown.
     */
    public HSMResponseData handShortLinkData(byte[] data) throws Exception {
        // 获取连接
        HSMResponseData responseData = null;

        SecSocketClient ucssClient = new SecSocketClient(recvTimeout, connTimeout);

        SecSocket secSocket = null;
        int i = 0;
        do {
            try {
                secSocket = ucssClient.getSocket(mainUCSSIP, backUCSSIP, csmpPort);
                logger.debug("发送到UCSS报文：\n" + ByteArrayUtil.toHexString(data));

                // 收到UCSS返回的结果，根据获取的结果构造返回的信息

                byte[] reply = secSocket.receiveResult(data);
                if (reply != null) {
                    logger.debug("UCSS返回数据：\n" + ByteArrayUtil.toHexString(reply));
                }
                // A null reply or one too short for the header makes this constructor throw, and
                // the catch treats that like a connection failure.
                responseData = new HSMResponseData(reply, true);
                return responseData;
            } catch (Exception e) {
                logger.error("connect ip = [" + mainUCSSIP + "], port = [" + csmpPort
                        + "], recvTimeout = [" + recvTimeout + "], connectTimeout = [" + connTimeout
                        + "]");
                logger.error("第" + (i + 1) + "次调用UCSS出错!", e);
                if (i >= sendRedo) {
                    // Only the last exception reaches the caller; earlier ones are logged.
                    throw e;
                }
            } finally {
                try {
                    if (secSocket != null) {
                        secSocket.close();
                    }
                } catch (Exception e) {
                    // A close failure is printed and swallowed so it cannot replace the returned
                    // result or the exception being thrown.
                    e.printStackTrace();
                }
            }
        } while (i++ < sendRedo);
        return responseData;
    }

    /**
     * Uses the same retry rule as handShortLinkData, but borrows a connection from the shared
     * ClientThreadPool sized by linkCount and calls receiveLongLinkResult; the socket is not
     * closed here.
     */
    public HSMResponseData handLongLinkData(byte[] data) throws Exception {

        // 获取连接
        HSMResponseData responseData = null;

        ClientThreadPool ucssClient =
                ClientThreadPool.getInstance(recvTimeout, connTimeout, linkCount);

        int i = 0;
        SecSocket secSocket = null;
        // Fixed before the loop so the borrow and the release use the same pool key on every
        // attempt.
        String poolIP = mainUCSSIP;
        do {
            try {
                secSocket = ucssClient.getClient(poolIP, backUCSSIP, csmpPort);

                logger.debug("发送到UCSS报文：\n" + ByteArrayUtil.toHexString(data));

                // 收到UCSS返回的结果，根据获取的结果构造返回的信息
                byte[] reply = secSocket.receiveLongLinkResult(data);
                if (reply != null) {
                    logger.debug("UCSS返回数据：\n" + ByteArrayUtil.toHexString(reply));
                }
                responseData = new HSMResponseData(reply, true);
                return responseData;
            } catch (Exception e) {
                logger.error("connect ip = [" + mainUCSSIP + "], port = [" + csmpPort
                        + "], linkCount = [" + linkCount + "], recvTimeout = [" + recvTimeout
                        + "], connectTimeout = [" + connTimeout + "]");

                logger.error("第" + (i + 1) + "次调用UCSS出错!", e);
                if (i >= sendRedo) {
                    throw e;
                }
            } finally {
                // The socket is handed back to the pool it was taken from after every attempt,
                // failed ones included.
                ucssClient.release(poolIP, secSocket);
            }
        } while (i++ < sendRedo);
        return responseData;
    }

    /**
     * Left-pads the decimal form of num with '0' to bytesWide characters; longer values come back
     * unchanged. Example: 42 with width 4 gives "0042".
     */
    public byte[] paddingToByteArray(int num, int bytesWide) {
        String numberStr = null;
        byte[] result;
        int temp = String.valueOf(num).length();

        if (temp < bytesWide) {
            numberStr = "";
            for (int i = temp; i < bytesWide; i++) {
                numberStr = numberStr + "0";
            }
            numberStr = numberStr + String.valueOf(num);
            result = numberStr.getBytes();
        } else {
            result = String.valueOf(num).getBytes();

        }
        return result;
    }

    /**
     * Same left-padding with '0' for a string: "7" with width 3 gives "007".
     */
    public static byte[] paddingToByteArray(String numberStrTemp, int bytesWide) {
        String numberStr = null;
        byte[] result;
        int temp = numberStrTemp.length();

        if (temp < bytesWide) {
            numberStr = "";
            for (int i = temp; i < bytesWide; i++) {
                numberStr = numberStr + "0";
            }
            numberStr = numberStr + numberStrTemp;
            result = numberStr.getBytes();
        } else {
            result = numberStrTemp.getBytes();

        }
        return result;
    }

    /**
     * Right-pads by appending value once per missing character, so "AB", 4, "F" gives "ABFF"; a
     * multi-character value makes the result longer than bytesWide.
     */
    public static byte[] paddingToByteArray(String numberStrTemp, int bytesWide, String value) {
        String numberStr = null;
        byte[] result;
        int temp = numberStrTemp.length();
        if (temp < bytesWide) {
            numberStr = "";
            for (int i = temp; i < bytesWide; i++) {
                numberStr = numberStr + value;
            }
            numberStr = numberStrTemp + numberStr;
            result = numberStr.getBytes();
        } else {
            result = numberStrTemp.getBytes();
        }
        return result;
    }

    /*
     * 校验数值型数据
     */
    public static void CheckDigit(String fieldName, String data, int length) throws Exception {
        // Requires exactly length characters, each between '0' and '9'. A null value, a wrong
        // length and any other character each throw with the field name in the message.
        if (data == null) {
            throw new Exception(fieldName + " 值不能为空");
        }
        if (length != data.length()) {
            throw new Exception(fieldName + " 值长度不正确：" + data);
        }
        byte[] de = data.getBytes(); // 转为byte Array
        // 判断是否为数字
        for (int i = 0; i < length; i++) {
            if (de[i] > '9' || de[i] < '0') {
                throw new Exception(fieldName + " 为非法数值字符串 ：" + data);
            }
        }

    }

    /**
     * initConfig builds HEAD and END from this, so HEAD=8 becomes "BBBBBBBB".
     */
    public static String getCommandHead(int headLength) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < headLength; i++) {
            sb.append("B");
        }
        return sb.toString();
    }

    /**
     * 切换UCSS IP -- 主机和备机进行切换
     */
    public static void switchUCSSIP(String bak, String active) {
        // Argument order is (backup, active): the second argument becomes the main address.
        mainUCSSIP = active;
        backUCSSIP = bak;
    }

    /**
     * 设置主机和备机地址 -- 加载配置文件时调用，一般不要调用这个方法 要切换主机地址，请调用方法switchUCSSIP
     */
    public static void setUCSSIP(String main, String back) {
        mainUCSSIP = main;
        backUCSSIP = back;
    }

    public static String getMainIP() {
        return mainUCSSIP;
    }

    public static String getBackIP() {
        return backUCSSIP;
    }

    public static void setUCSSPORT(int port) {
        csmpPort = port;
    }

    public static int getUCSSPORT() {
        return csmpPort;
    }

    public static int getLinkCount() {
        return linkCount;
    }

    public static int getRecvTimeout() {
        return recvTimeout;
    }

    public static int getConnTimeout() {
        return connTimeout;
    }

    /*
     * 读取log4J配置文件，因为该配置一直不变,所以加载一次就可以了
     */
    public static void initLogConfig(String configPath) {
        // Runs once. The flag is cleared even when the file is missing, so a later call with
        // another path has no effect; without a file this method leaves log4j as it was.
        if (bLoadLogCfg) {
            String filePath = configPath;
            if (null == filePath || filePath.length() == 0) {
                filePath = logFileName;
            }
            File f = new File(filePath);
            if (f.exists()) {
                PropertyConfigurator.configure(filePath);
            }
            bLoadLogCfg = false;
        }
    }

    /**
     * 读取运行配置文件，只有文件内容发生变化，应用需要重新加载配置文件
     */
    public static void initConfig(String configPath) {
        // Runs once, and the flag is cleared whether or not reading succeeded. Any exception is
        // printed and stops reading. Such exceptions include a missing file, an absent SYSLABEL,
        // HEAD, PORT or SENDREDO, or a non-numeric value. Fields assigned before the exception
        // keep their new values, and the rest stay at their defaults.
        if (bLoadIniCfg) {
            String filePath = configPath;
            if (null == filePath || filePath.length() == 0) {
                filePath = initFileName;
            }

            Properties props = new Properties();
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(filePath);
                props.load(inputStream);
                sysLabel = props.getProperty("SYSLABEL").trim();
                authCode = props.getProperty("AUTHCODE");
                HEAD_LENGTH = props.getProperty("HEAD"); // 第一部分的报文头数
                END_LENGTH = props.getProperty("TAIL"); // 第二部分的报文尾数
                HEAD = getCommandHead(Integer.parseInt(HEAD_LENGTH));
                END = getCommandHead(Integer.parseInt(END_LENGTH));
                mainUCSSIP = props.getProperty("UCSSIP1");
                backUCSSIP = props.getProperty("UCSSIP2");
                csmpPort = Integer.valueOf(props.getProperty("PORT").trim());
                // Optional keys keep their defaults when absent; LONGLINK is only ever set to
                // true, and only by the value 1.
                if (props.getProperty("LINKCOUNT") != null) { // 链接数设置为配置文件读取
                    linkCount = Integer.valueOf(props.getProperty("LINKCOUNT").trim());
                }
                if (props.getProperty("LONGLINK") != null) {
                    if (props.getProperty("LONGLINK").trim().equals("1")) {
                        longLink = true;
                    }
                }
                if (props.getProperty("RECVTIMEOUT") != null) { // 接收超时时间
                    recvTimeout = Integer.valueOf(props.getProperty("RECVTIMEOUT").trim());
                }
                if (props.getProperty("CONNECTTIMEOUT") != null) {// 连接超时时间
                    connTimeout = Integer.valueOf(props.getProperty("CONNECTTIMEOUT").trim());
                }
                sendRedo = Integer.valueOf(props.getProperty("SENDREDO").trim());// 发送报文重次数
                systemIp = props.getProperty("CLNT");
                // Without CLNT the local host address is written into the auth block as the client
                // IP.
                if (systemIp == null) {
                    systemIp = InetAddress.getLocalHost().getHostAddress();
                }

                // 设置是否使用新的密钥大小
                if (props.getProperty("SUPPORTAES") != null) {
                    // Only the value 1 switches to the AES sizes 65 and 280.
                    if (props.getProperty("SUPPORTAES").trim().equals("1")) {
                        HSMCommandIC.setKeySize(KEYSIZE_AES);
                        HSMCommandIC.setTokenSize(TOKENSIZE_AES);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            bLoadIniCfg = false;
        }
    }

    /**
     * Shorter overloads fill the missing arguments with empty strings and delegate.
     */
    protected byte[] getAuth(String pbmk) {
        return getAuth("", "", pbmk);
    }

    protected byte[] getAuth(String sbmk1, String pbmk) {
        return getAuth(sbmk1, "", pbmk);
    }

    protected byte[] getAsymAuth(String sbmk1, String pbmk) {
        return getAsymAuth(sbmk1, "", pbmk);
    }

    /**
     * Lays out a zeroed ShareVar.AUTHSIZE block with systemIp at offset 0 and sysLabel at 17
     * (2+3+12). authCode goes at 22 (17+1+4) and pbmk at 39 (22+16+1); bytes not written stay
     * zero. Each copy uses the string's character count, which matches its byte count only for
     * single-byte text.
     */
    protected byte[] getAsymAuth(String sbmk1, String sbmk2, String pbmk) {
        byte[] authorityInfo = new byte[ShareVar.AUTHSIZE];
        int pos = 0;
        System.arraycopy(systemIp.getBytes(), 0, authorityInfo, pos, systemIp.length());
        pos += 2 + 3 + 12;
        System.arraycopy(sysLabel.getBytes(), 0, authorityInfo, pos, sysLabel.length());
        pos += 1 + 4;
        System.arraycopy(authCode.getBytes(), 0, authorityInfo, pos, authCode.length());
        pos += 16 + 1;
        System.arraycopy(pbmk.getBytes(), 0, authorityInfo, pos, pbmk.length());
        return authorityInfo;
    }

    /**
     * Produces the same fixed-offset layout as getAsymAuth.
     */
    protected byte[] getAuth(String sbmk1, String sbmk2, String pbmk) {
        byte[] authorityInfo = new byte[ShareVar.AUTHSIZE];
        int pos = 0;
        System.arraycopy(systemIp.getBytes(), 0, authorityInfo, pos, systemIp.length());
        pos += 2 + 3 + 12;
        System.arraycopy(sysLabel.getBytes(), 0, authorityInfo, pos, sysLabel.length());
        pos += 1 + 4;
        System.arraycopy(authCode.getBytes(), 0, authorityInfo, pos, authCode.length());
        pos += 16 + 1;

        // 授权验证
        System.arraycopy(pbmk.getBytes(), 0, authorityInfo, pos, pbmk.length());
        return authorityInfo;
    }

    /**
     * Treats null and the empty string alike as missing.
     */
    public void checkNotNull(String fieldName, String data) throws Exception {
        if (null == data || data.length() == 0) {
            throw new Exception(fieldName + " 值不能为空");
        }
    }

    /**
     * Returns exactly length bytes: longer input is cut and shorter input is zero-filled, so "abc"
     * with 5 gives 'a','b','c',0,0.
     */
    public byte[] getByteData(String orign, int length) {
        byte[] temp = new byte[length];
        int copyLenth = orign.length() > length ? length : orign.length();
        System.arraycopy(orign.getBytes(), 0, temp, 0, copyLenth);
        return temp;
    }

    public static String getHEAD() {
        return HEAD;
    }

    /**
     * Big-endian two-byte length in which only the low 16 bits survive, so 65536 encodes as 0x00
     * 0x00.
     */
    public byte[] getCommandLength(int length) {
        byte[] sendBuffer_before = new byte[2];
        sendBuffer_before[0] = (byte) (length >> 8 & DIGIT_HEX_FF);
        sendBuffer_before[1] = (byte) (length & DIGIT_HEX_FF);
        return sendBuffer_before;
    }

    public static int getKeySize() {
        return keySize;
    }

    /**
     * Static and shared by all commands; initConfig calls it when SUPPORTAES is 1.
     */
    public static void setKeySize(int keySize) {
        HSMCommandIC.keySize = keySize;
    }

    public static int getTokenSize() {
        return tokenSize;
    }

    public static void setTokenSize(int tokenSize) {
        HSMCommandIC.tokenSize = tokenSize;
    }

}
