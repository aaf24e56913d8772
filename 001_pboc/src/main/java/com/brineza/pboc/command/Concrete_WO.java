/*
 * Validates a request that carries data together with a decryption key description and an
 * encryption key description, and assembles it as a "WO" request. The constructor checks both key
 * descriptions, the modes, the IVs and the data, and stores each mode as "0" or "1" instead of the
 * input 1 or 2. getCommand looks up both key tokens with CommandUtil.readKeyToken, then joins
 * getAuth with three segments, each led by a two-byte getCommandLength prefix. The first segment
 * holds getCommand1 and the decryption token, the second getCommand2 and the encryption token, and
 * the third getCommand3 with END. getCommand1 and getCommand2 rewrite an algorithm flag "2" into
 * "7", so getCommand reads the flags for the token lookup before it calls them.
 */
package com.brineza.pboc.command;

public class Concrete_WO extends HSMCommandIC {
    /**
     * 解密节点应用
     */
    private String decNodeApp;
    /**
     * 解密节点网点号
     */
    private String decNodeID;
    /**
     * 解密密钥类型
     */
    private String decKeyType;
    /**
     * 解密算法标识（1个字节）
     * 1-DES
     * 2-SM4
     */
    private String decAlgFlag;
    /**
     * 加密节点应用
     */
    private String encNodeApp;
    /**
     * 加密节点网点号
     */
    private String encNodeID;
    /**
     * 加密密钥类型
     */
    private String encKeyType;
    /**
     * 加密算法标识（1个字节）
     * 1-DES
     * 2-SM4
     */
    private String encAlgFlag;
    /**
     * 解密算法工作模式
     * 1-ECB
     * 2-CBC
     */
    private String decAlgMode;
    /**
     * 解密IV
     */
    private String decIV;
    /**
     * 数据长度
     */
    private String dataLen;
    /**
     * 加密算法工作模式
     * 1-ECB
     * 2-CBC
     */
    private String encAlgMode;
    /**
     * 数据字段
     */
    private String data;
    /**
     * 加密IV
     */
    private String encIV;


    /**
     * @param decNodeApp   解密节点应用
     * @param decNodeID    解密节点网点号
     * @param decKeyType   解密密钥类型
     * @param decAlgFlag   解密算法标识 1-DES 2-SM4
     * @param decAlgMode   解密算法工作模式 1-ECB 2-CBC
     * @param encNodeApp   加密节点应用
     * @param encNodeID    加密节点网点号
     * @param encKeyType   加密密钥类型
     * @param encAlgFlag   加密算法标识 1-DES 2-SM4
     * @param encAlgMode   加密算法工作模式
     * @param decIV        解密初始向量
     * @param dataLen      数据长度
     * @param data         数据
     * @param encIV        加密初始向量
     * @throws Exception 入参校验异常
     */
    public Concrete_WO(String decNodeApp,
                       String decNodeID,
                       String decKeyType,
                       String decAlgFlag,
                       String decAlgMode,
                       String encNodeApp,
                       String encNodeID,
                       String encKeyType,
                       String encAlgFlag,
                       String encAlgMode,
                       String decIV,
                       String dataLen,
                       String data,
                       String encIV) throws Exception {

        if (null == decKeyType) {
            throw new Exception("decKeyType 值不能为空");
        }
        // Only key types 7, 9, A, B, C and E are accepted, the same set that is later enforced for
        // encKeyType.
        if (!decKeyType.equals("7") &&
                !decKeyType.equals("9") &&
                !decKeyType.equals("A") &&
                !decKeyType.equals("B") &&
                !decKeyType.equals("C") &&
                !decKeyType.equals("E")) {
            throw new Exception("decKeyType 值不正确：" + decKeyType);
        }
        this.decKeyType = decKeyType;

        if (null == decAlgFlag) {
            throw new Exception("decAlgFlag 值不能为空");
        }
        if (!decAlgFlag.equals("1") && !decAlgFlag.equals("2")) {
            throw new Exception("decAlgFlag 值不正确：" + decAlgFlag);
        }
        this.decAlgFlag = decAlgFlag;

        if (null == decAlgMode) {
            throw new Exception("decAlgMode 值不能为空");
        }
        if (!decAlgMode.equals("1") && !decAlgMode.equals("2")) {
            throw new Exception("decAlgMode 值不正确：" + decAlgMode);
        }
        // The stored mode is "0" for ECB (input "1") and "1" for CBC (input "2"); the IV checks
        // below and getCommand2 test this stored value, not the input.
        this.decAlgMode = decAlgMode.equals("1") ? "0" : "1";

        if (null == encKeyType) {
            throw new Exception("encKeyType 值不能为空");
        }
        if (!encKeyType.equals("7") &&
                !encKeyType.equals("9") &&
                !encKeyType.equals("A") &&
                !encKeyType.equals("B") &&
                !encKeyType.equals("C") &&
                !encKeyType.equals("E")) {
            throw new Exception("encKeyType 值不正确：" + encKeyType);
        }
        this.encKeyType = encKeyType;

        if (null == encAlgFlag) {
            throw new Exception("encAlgFlag 值不能为空");
        }
        if (!encAlgFlag.equals("1") && !encAlgFlag.equals("2")) {
            throw new Exception("encAlgFlag 值不正确：" + encAlgFlag);
        }
        this.encAlgFlag = encAlgFlag;

        if (null == encAlgMode) {
            throw new Exception("encAlgMode 值不能为空");
        }
        if (!encAlgMode.equals("1") && !encAlgMode.equals("2")) {
            throw new Exception("encAlgMode 值不正确：" + encAlgMode);
        }
        // Same mapping as for decAlgMode; getCommand3 sends this stored value.
        this.encAlgMode = encAlgMode.equals("1") ? "0" : "1";

        CommandUtil.CheckDigit("dataLen", dataLen, 1, 4);
        CommandUtil.CheckHexStr("data", data);

        // data is hex text with two characters per byte, so dataLen "8" needs exactly 16
        // characters.
        if ((Integer.valueOf(dataLen) * 2) != data.length())
            throw new Exception("data 值长度应为dataLen对应数值的两倍");
        // The IV length in hex characters is the flag times 16: 16 for DES ("1") and 32 for SM4
        // ("2").
        int decIVLen = Integer.valueOf(decAlgFlag) * 16;
        int encIVLen = Integer.valueOf(encAlgFlag) * 16;
        // An IV is checked and kept only in CBC mode; in ECB mode the argument is ignored and the
        // field stays null.
        if (this.decAlgMode.equals("1")) {
            CommandUtil.CheckHexStrLen("decIV", decIV, decIVLen);
            this.decIV = decIV;
        }
        if (this.encAlgMode.equals("1")) {
            CommandUtil.CheckHexStrLen("encIV", encIV, encIVLen);
            this.encIV = encIV;
        }
        this.dataLen = dataLen;
        this.data = data;

        // Node names are checked only after every key and data field, so a bad key type is
        // reported before a missing node name; each name may have at most 20 characters.
        checkNotNull("decNodeApp", decNodeApp);
        if (decNodeApp.length() > 20) {
            throw new Exception("decNodeApp 长度不能超过20个字符！");
        }
        checkNotNull("decNodeID", decNodeID);
        if (decNodeID.length() > 20) {
            throw new Exception("decNodeID 长度不能超过20个字符！");
        }
        checkNotNull("encNodeApp", encNodeApp);
        if (encNodeApp.length() > 20) {
            throw new Exception("encNodeApp 长度不能超过20个字符！");
        }
        checkNotNull("encNodeID", encNodeID);
        if (encNodeID.length() > 20) {
            throw new Exception("encNodeID 长度不能超过20个字符！");
        }

        this.decNodeApp = decNodeApp;
        this.decNodeID = decNodeID;
        this.encNodeApp = encNodeApp;
        this.encNodeID = encNodeID;
    }

    public Concrete_WO() {
    }



    @Override
    public byte[] getCommand() {
        // These algorithm names are worked out before getCommand1 and getCommand2 run, because
        // those methods replace a flag "2" with "7"; on a later call "7" still maps to "SM4".
        String decAlg = (decAlgFlag.equals("1")) ? "DES" : "SM4";
        String encAlg = (encAlgFlag.equals("1")) ? "DES" : "SM4";
        byte[] decTokenByte = CommandUtil.readKeyToken(decNodeApp, decNodeID, decKeyType, decAlg);
        byte[] encTokenByte = CommandUtil.readKeyToken(encNodeApp, encNodeID, encKeyType, encAlg);
        byte[] auth = getAuth();
        byte[] command1 = getCommand1();
        byte[] command2 = getCommand2();
        byte[] command3 = getCommand3();

        // The extra six bytes cover the three two-byte length prefixes.
        byte[] command = new byte[HEAD.length()+auth.length + command1.length + decTokenByte.length + command2.length+ decTokenByte.length + command3.length+ END.length()+6];

        // The first prefix counts only HEAD and command1, and the decryption token follows it
        // uncounted.
        byte[] lenBuf = getCommandLength(HEAD.length() + command1.length);
        byte[] temp1 = new byte[HEAD.length() + 2 + command1.length + decTokenByte.length];
        System.arraycopy(lenBuf, 0, temp1, 0, 2);
        System.arraycopy(HEAD.getBytes(), 0, temp1, 2, HEAD.length());
        System.arraycopy(command1, 0, temp1, 2 + HEAD.length(), command1.length);
        System.arraycopy(decTokenByte, 0, temp1, 2 + HEAD.length() + command1.length, decTokenByte.length);


        // In the second segment the prefix counts only command2, and the encryption token follows
        // it uncounted.
        byte[] lenBuf2 = getCommandLength(command2.length);
        byte[] temp2 = new byte[2 + command2.length + encTokenByte.length];
        System.arraycopy(lenBuf2, 0, temp2, 0, 2);
        System.arraycopy(command2, 0, temp2, 2, command2.length);
        System.arraycopy(encTokenByte, 0, temp2, 2 + command2.length, encTokenByte.length);


        // The third segment's prefix counts END plus command3, and END is copied only when it is
        // non-empty; HEAD appears only in the first segment.
        byte[] lenBuf3 = getCommandLength(END.length()+command3.length);
        byte[] temp3 = new byte[END.length()+2 + command3.length];
        System.arraycopy(lenBuf3, 0, temp3, 0, 2);
        System.arraycopy(command3, 0, temp3, 2, command3.length);
        if (END.length()!=0){
           System.arraycopy(END.getBytes(), 0, temp3, command3.length + 2, END.length());
        }


        // The final layout is auth, then the three segments back to back.
        System.arraycopy(auth, 0, command, 0, auth.length);
        System.arraycopy(temp1, 0, command, auth.length, temp1.length);
        System.arraycopy(temp2, 0, command, auth.length + temp1.length, temp2.length);
        System.arraycopy(temp3, 0, command, auth.length + temp1.length + temp2.length, temp3.length);

        return command;
    }

    @Override
    public byte[] getAuth() {
        String remark = "EncryptConvertData";
        // The authorization is built from both node applications, so the decryption and the
        // encryption node apps are each passed in.
        return getAuth(decNodeApp, encNodeApp, remark);
    }

    @Override
    public byte[] getCommand1() {
        // Six bytes: "WO", one algorithm digit, and a three-byte key type code from
        // CommandUtil.getKeyTypeCode.
        byte[] temp = new byte[6];
        System.arraycopy("WO".getBytes(), 0, temp, 0, 2);
        // SM4 is sent as the digit "7" while DES stays "1"; the field itself is overwritten, so
        // the change persists for later calls.
        if(decAlgFlag.equals("2")){
            decAlgFlag= "7";
        }
        System.arraycopy(decAlgFlag.getBytes(), 0, temp, 2, 1);
        byte[] decKeyTypeCode = CommandUtil.getKeyTypeCode(decKeyType);
        System.arraycopy(decKeyTypeCode, 0, temp, 3, 3);
        return temp;
    }

    @Override
    public byte[] getToken() {
        return new byte[0];
    }

    @Override
    public byte[] getCommand2() {
        // The sequence is the stored decryption mode, the decryption IV when that mode is CBC
        // ("1"), the encryption algorithm digit ("1" or "7"), and the encryption key type code.
        StringBuilder sbCommand2 = new StringBuilder();
        sbCommand2.append(decAlgMode);
        if(decAlgMode.equals("1")){
            sbCommand2.append(decIV);
        }
        if(encAlgFlag.equals("2")){
            encAlgFlag = "7";
        }
        sbCommand2.append(encAlgFlag);
        byte[] keytype2 = CommandUtil.getKeyTypeCode(encKeyType);
        sbCommand2.append(new String(keytype2));
        return sbCommand2.toString().getBytes();
    }

    public byte[] getCommand3(){
        // The sequence is the stored encryption mode, encIV for CBC, dataLen run through
        // paddingToByteArray with width 4, and then the data hex text; for example, ECB with
        // dataLen "8" gives "0", the padded length and 16 hex characters.
        StringBuilder sbCommand3 = new StringBuilder();
        sbCommand3.append(encAlgMode);
        if(encAlgMode.equals("1")){
            sbCommand3.append(encIV);
        }
        byte[] dataLen2 = paddingToByteArray(dataLen, 4);
        sbCommand3.append(new String(dataLen2));
        sbCommand3.append(data);
        return sbCommand3.toString().getBytes();
    }
}
