/*
 * Validates and encodes a "B0" HSM command that converts a PIN block under the work key of a node.
 * It uses key type "4", with DES or SM4 chosen by algFlag. The constructor cross-checks algFlag,
 * pinfmt, PIN block length and hashFlag, reduces the account number to a 12-byte PAN field and
 * keeps an optional random number. getCommand reads the node's key token and passes it to
 * getCommandB0 to lay out the message. getCommand1, getToken and getCommand2 give the data as
 * head, token and a text tail.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_B0 extends HSMCommandIC {


    private String algFlag;
    private String pinfmt;
    private String pinBlock;
    /**
     * A 32-byte zero-filled field, sent in place of PAN when pinfmt is E1 or E2.
     */
    private byte[] account = new byte[32];
    /**
     * Holds 12 account characters copied in by the constructor.
     */
    private byte[] PAN = new byte[12];
    private String nodeApp;
    private String nodeID;
    /**
     * Key type passed to readKeyToken in both getCommand and getToken.
     */
    private final String keyType = "4";
    private String appFlag = "0";
    private String hashFlag;
    private byte[] randNum;
    private String maxPwdLen;

    public Concrete_B0(String nodeApp,
                String nodeID, String algFlag, String pinfmt,
                String accnum, String pinBlockLen, String pinBlock,
                String hashFlag, String randNumStr) throws Exception {

        // algFlag
        if (null == algFlag)
            throw new Exception("algFlag 值不能为空");
        if (!algFlag.equals("1") && !algFlag.equals("2")) {
            // out of number
            throw new Exception("algFlag 值不正确：" + algFlag);
        }
        this.algFlag = algFlag;

        //len
        CommandUtil.CheckDigit("pinBlockLen", pinBlockLen, 1, 2);
        //pinBlock
        CommandUtil.CheckHexStr("pinBlock", pinBlock);
        if (null == pinBlock)
            throw new Exception("pinBlock 值不能为空");
        if (pinBlock.length() != 16 && pinBlock.length() != 32) {
            throw new Exception("pinBlock 长度不正确：" + pinBlock);
        }
        this.pinBlock = pinBlock;
        // pinBlockLen counts bytes and pinBlock counts hex characters: "16" with a 32-character
        // block passes, "8" with the same block throws.
        if (Integer.valueOf(pinBlockLen) * 2 != pinBlock.length()) {
            throw new Exception("pinBlocklen 值与pinBlock 长度不一致");
        }


        if (null == pinfmt)
            throw new Exception("pinfmt 值不能为空");
        // Formats 01 and 06 are allowed only with DES and a 16-character block. Format 07 is
        // allowed only with SM4 and a 32-character block and is stored as "00", which is what the
        // message then carries.
        if (pinfmt.equals("01") || pinfmt.equals("06")) {
            if (algFlag.equals("1") && pinBlock.length() != 16) { //des
                throw new Exception("algFlag 为1，pinfmt 为01 06时，pinBlock 的长度必须为16");
            }
            if (algFlag.equals("2")) { //sm4
                throw new Exception("algFlag 为2时，pinfmt 的值只能为 07");
            }
            this.pinfmt = pinfmt;
        } else if (pinfmt.equals("07")) {
            if (algFlag.equals("1")) { //des
                throw new Exception("algFlag 为1时，pinfmt 的值不能为 07");
            }
            if (algFlag.equals("2") && pinBlock.length() != 32) {
                throw new Exception("algFlag 为2，pinfmt 为07时，pinBlock 的长度必须为32");
            }
            this.pinfmt = "00";
        } else {
            throw new Exception("pinfmt 值不正确：" + pinfmt);
        }

        //hash标识
        if (algFlag.equals("1")) { //des
            if (null == hashFlag)
                throw new Exception("hashFlag 值不能为空");
            if (hashFlag.equals("1") || hashFlag.equals("2")) {
                this.hashFlag = hashFlag;
            } else {
                throw new Exception("algFlag 值为1时，hashFlag只能为 1 2");
            }
        } else { //sm4
            if (null == hashFlag)
                throw new Exception("hashFlag 值不能为空");
            if (hashFlag.equals("3")) {
                this.hashFlag = hashFlag;
            } else {
                throw new Exception("algFlag 值为2时，hashFlag只能为 3");
            }
        }

        //随机数
        if (null != randNumStr && !randNumStr.trim().equals("")) {
            CommandUtil.CheckHexStrLen("randNum", randNumStr, 2, 256);
            this.randNum = randNumStr.getBytes();
        }
        String pan = accnum;

        //账号
        if (pinfmt.equals("06")) {
            pan = new String(paddingToByteArray("0", 13));
            this.pinfmt = "01";
        }
        CommandUtil.CheckDigit("accnum", pan, 13, 40);
        // Copies the 12 characters that end one before the last. For account 1234567890123456,
        // start is 16 - 13 = 3, giving 456789012345. An account shorter than 13 characters would
        // make arraycopy throw.
        System.arraycopy(pan.getBytes(), pan.length() - 13, PAN, 0, 12);

        checkNotNull("nodeApp", nodeApp);

        if (nodeApp.length() > 20)
            throw new Exception("nodeApp 长度不能超过20个字符！");
        checkNotNull("nodeID", nodeID);

        if (nodeID.length() > 20)
            throw new Exception("nodeID 长度不能超过20个字符！");

        this.nodeApp = nodeApp;
        this.nodeID = nodeID;

    }

    public Concrete_B0() {

    }


    @Override
    public byte[] getCommand() {
        String algName = algFlag.equals("1") ? "DES" : "SM4";

        byte[] wkToken = CommandUtil.readKeyToken(nodeApp,
            nodeID,
            keyType,
            algName);

        return getCommandB0(wkToken);
    }

    // B0 指令
    private byte[] getCommandB0(byte[] keyToken) {

        ByteBuffer sb = ByteBuffer.allocate(ShareVar.BUFFER_2048);

        // Layout: "B0", zero byte, key token, format, PIN block, the account or PAN field,
        // appFlag, hashFlag, then the optional maxPwdLen and random-number parts.
        sb.put("B0".getBytes());
        sb.put((byte) 0);
        sb.put(keyToken);
        sb.put(pinfmt.getBytes());
        sb.put(pinBlock.getBytes());

        if (pinfmt.equals("E1") || pinfmt.equals("E2")) {
            sb.put(this.account);
        } else {
            sb.put(this.PAN);
        }
        sb.put(appFlag.getBytes());
        sb.put(hashFlag.getBytes());

        // maxPwdLen is appended only when non-null and non-empty; otherwise the field is absent,
        // not blank.
        if (null != maxPwdLen && maxPwdLen.length() > 0) {
            sb.put(maxPwdLen.getBytes());

        }

        if (null != randNum) {
            // The length field counts bytes, half the hex characters: "A1B2C3D4" gives 4, padded
            // to four characters and followed by the eight characters.
            sb.put(paddingToByteArray(String.valueOf(randNum.length / 2), 4));
            sb.put(randNum);
        }

        sb.flip();
        byte[] command = new byte[sb.limit()];
        sb.get(command);
        sb.clear();
        return command;
    }


    @Override
    public byte[] getAuth() {
        return  getAuth(this.nodeApp, "ConvertPINHash");
    }


    @Override
    public byte[] getCommand1() {
        StringBuilder sb = new StringBuilder();
        // The head is just the command code, without the zero byte that getCommandB0 places before
        // the token.
        sb.append("B0");
        return sb.toString().getBytes();
    }

    @Override
    public byte[] getToken() {
        String algName = algFlag.equals("1") ? "DES" : "SM4";

        return CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algName);
    }

    @Override
    public byte[] getCommand2() {
        StringBuilder sb = new StringBuilder();
        sb.append(pinBlock);
        sb.append(pinfmt);
        sb.append(new String(PAN));
        // Tail: PIN block, stored format, 12 PAN characters, hashFlag prefixed with "0", then the
        // random-number length and value, or "0000" when there is none.
        sb.append("0" + hashFlag);
        if (null != randNum) {
            // This length is randNum.length, the hex character count (8 for "A1B2C3D4"), whereas
            // getCommandB0 sends the byte count.
            byte[] rndNum = paddingToByteArray(String.valueOf(randNum.length), 4);
            sb.append(new String(rndNum));
            sb.append(new String(randNum));
        } else {
            sb.append("0000");
        }
        return sb.toString().getBytes();
    }
}
