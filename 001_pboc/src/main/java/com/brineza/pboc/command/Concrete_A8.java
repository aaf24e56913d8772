/*
 * Validates and encodes an HSM command that generates a working key under the zmk node's key.
 * algFlag picks DES with code A8 or SM4 with code RA. The constructor checks the key type,
 * algorithm, key scheme and all four node names, throwing on the first bad value. getCommand reads
 * the zmk token with key type "2". When wkNodeApp is set, it also reads the work-key token for
 * keytype and lays both out in getCommandByToken; otherwise it uses getCommandByKey. getCommand1,
 * getToken and getCommand2 give the message as head, tokens and scheme.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_A8 extends HSMCommandIC {

    private String keytype;
    private String algFlag;
    private String zmkNodeApp;
    private String zmkNodeID;
    private String wkNodeApp;
    private String wkNodeID;
    private String kmcKey;
    private String keyScheme;


    /**
     * A8 生成工作密钥
     */
    public Concrete_A8(String zmkNodeApp,
        String zmkNodeID,
        String wkNodeApp,
        String wkNodeID,
        String keytype,
        String algFlag,
        String keyScheme) throws Exception {

        // 密钥类型
        if (null == keytype)
            throw new Exception("keytype 值不能为空");

        // keytype must be one character whose code from CommandUtil.getKeyTypeCode is not "FFF";
        // anything else throws with the value in the message.
        if (keytype.length() == 1) {
            byte[] tmp = CommandUtil.getKeyTypeCode(keytype);
            if (new String(tmp).equals("FFF")) {
                // out of range
                throw new Exception("keytype 值不正确：" + keytype);
            }
            this.keytype = keytype;
        } else {

            throw new Exception("keytype 值不正确：" + keytype);
        }

        // 算法标识
        if (null == algFlag)
            throw new Exception("algFlag 值不能为空");
        if (!algFlag.equals("1") && !algFlag.equals("2")) {
            // out of number
            throw new Exception("algFlag 值不正确：" + algFlag);
        }
        this.algFlag = algFlag;

        //密钥方案
        if (algFlag.equals("2")) { //sm4
            if (null == keyScheme)
                throw new Exception("keyScheme 值不能为空");
            if (!keyScheme.equals("S")) {
                // out of range
                throw new Exception("keyScheme 值不正确：" + keyScheme);
            }
            this.keyScheme = keyScheme;
        } else if (algFlag.equals("1")) {
            if (null == keyScheme)
                throw new Exception("keyScheme 值不能为空");
            if (!keyScheme.equals("X") && !keyScheme.equals("Y") && !keyScheme.equals("Z")) {
                // out of range
                throw new Exception("keyScheme 值不正确：" + keyScheme);
            }
            this.keyScheme = keyScheme;
        } else {
            throw new Exception("algFlag 值不正确：" + algFlag);
        }

        // All four node names must be non-null and at most 20 characters. Because each is
        // dereferenced by length(), an instance built here always has a non-null wkNodeApp.
        checkNotNull("zmkNodeApp", zmkNodeApp);
        if (zmkNodeApp.length() > 20)
            throw new Exception("zmkNodeApp 长度不能超过20个字符！");
        checkNotNull("zmkNodeID", zmkNodeID);

        if (zmkNodeID.length() > 20)
            throw new Exception("zmkNodeID 长度不能超过20个字符！");

        checkNotNull("wkNodeApp", wkNodeApp);
        if (wkNodeApp.length() > 20)
            throw new Exception("wkNodeApp 长度不能超过20个字符！");
        checkNotNull("wkNodeID", wkNodeID);
        if (wkNodeID.length() > 20)
            throw new Exception("wkNodeID 长度不能超过20个字符！");

        this.zmkNodeApp = zmkNodeApp;
        this.zmkNodeID = zmkNodeID;
        this.wkNodeApp = wkNodeApp;
        this.wkNodeID = wkNodeID;

    }

    /**
     * Leaves all fields null, while getCommand and the other builders call algFlag.equals, so they
     * need the validating constructor.
     */
    public Concrete_A8() {
    }


    @Override
    public byte[] getCommand() {

        // zmkKek
        String algStr = algFlag.equals("1") ? "DES" : "SM4";
        byte[] srcToken = CommandUtil.readKeyToken(zmkNodeApp, zmkNodeID, "2", algStr);
        // The branch depends only on wkNodeApp: non-null sends both tokens, null sends the zmk
        // token through getCommandByKey.
        if (null != wkNodeApp) {
            byte[] wkToken = CommandUtil.readKeyToken(wkNodeApp, wkNodeID, this.keytype, algStr);
            return getCommandByToken(srcToken, wkToken);


        } else {
            return getCommandByKey(srcToken);
        }
    }

    /**
     * Layout: command code, key type code, zero byte, zmk token, zero byte, work-key token, then
     * the one-letter key scheme.
     */
    public byte[] getCommandByToken(byte[] zmkToken, byte[] wkToken) {

        ByteBuffer sb = ByteBuffer.allocate(ShareVar.BUFFER_2048);

        String cmdCode = algFlag.equals("1") ? "A8" : "RA";

        sb.put(cmdCode.getBytes());
        sb.put(CommandUtil.getKeyTypeCode(keytype));
        sb.put((byte) 0);
        sb.put(zmkToken);
        sb.put((byte) 0);
        sb.put(wkToken);
        sb.put(this.keyScheme.getBytes());

        sb.flip();
        byte[] command = new byte[sb.limit()];
        sb.get(command);
        sb.clear();

        return command;
    }

    /**
     * Layout: command code, key type code, zero byte, zmk token, the kmcKey text, then the scheme
     * CommandUtil.getKeyScheme derives from algFlag and kmcKey.
     */
    public byte[] getCommandByKey(byte[] zmkToken) {
        // 用 kmcKey 拼接报文
        ByteBuffer sb = ByteBuffer.allocate(ShareVar.BUFFER_2048);

        String cmdCode = algFlag.equals("1") ? "A8" : "RA";

        sb.put(cmdCode.getBytes());
        sb.put(CommandUtil.getKeyTypeCode(keytype));
        sb.put((byte) 0);
        sb.put(zmkToken);
        sb.put(this.kmcKey.getBytes());
        sb.put(CommandUtil.getKeyScheme(this.algFlag, kmcKey));


        sb.flip();
        byte[] command = new byte[sb.limit()];
        sb.get(command);
        sb.clear();


        return command;
    }

    @Override
    public byte[] getAuth() {
        // Authorisation names only the zmk node app when no work-key node is set, otherwise both
        // node apps, for GenSymKey.
        if (null == wkNodeApp) {
            return getAuth(this.zmkNodeApp, "GenSymKey");
        } else {
            return getAuth(this.zmkNodeApp, this.wkNodeApp, "GenSymKey");
        }
    }

    @Override
    public byte[] getCommand1() {
        // Fixed 5 bytes: the 2-character code, then only the first 3 bytes of the key type code; a
        // code shorter than 3 bytes would make arraycopy throw.
        byte[] command = new byte[5];
        String cmdCode = algFlag.equals("1") ? "A8" : "RA";

        System.arraycopy(cmdCode.getBytes(), 0, command, 0, cmdCode.length());
        System.arraycopy(CommandUtil.getKeyTypeCode(keytype), 0, command, cmdCode.length(), 3);
        return command;
    }

    @Override
    public byte[] getToken() {
        // zmkKek
        String algStr = algFlag.equals("1") ? "DES" : "SM4";
        // Here the two tokens are joined by two zero bytes with none in front, giving zmkToken 00
        // 00 wkToken, unlike the zero-byte placement in getCommandByToken.
        byte[] srcToken = CommandUtil.readKeyToken(zmkNodeApp, zmkNodeID, "2", algStr);
        byte[] wkToken = CommandUtil.readKeyToken(wkNodeApp, wkNodeID, this.keytype, algStr);

        ByteBuffer sb = ByteBuffer.allocate(ShareVar.BUFFER_2048);

        sb.put(srcToken);
        sb.put((byte) 0);
        sb.put((byte) 0);
        sb.put(wkToken);
        sb.flip();
        byte[] command = new byte[sb.limit()];
        sb.get(command);
        sb.clear();


        return command;
    }

    @Override
    public byte[] getCommand2() {
        // The tail is only the key scheme letter stored by the constructor.
        return this.keyScheme.getBytes();
    }
}
