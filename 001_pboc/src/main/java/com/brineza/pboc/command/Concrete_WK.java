/*
 * Validates a key record and turns it into a "WK" request whose body is the hexadecimal text of a
 * key token built by CommandUtil.writeKeyToken. The constructor checks the inputs and maps winOpt
 * to a byte. getCommand and getToken each rebuild the same token from the stored fields, so the
 * key length field is worked out the same way in both. getCommand1 supplies only the "WK" code,
 * getCommand2 is empty, and getAuth tags the request "SaveKeyToDatabase".
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_WK extends HSMCommandIC {
    /**
     * 机构号
     */
    private String nodeApp;
    /**
     * 网点号
     */
    private String nodeID;
    /**
     * 用应用主密钥加密的密钥
     */
    private String keyByLmk;
    /**
     * 密钥类型
     */
    private String keytype;
    /**
     * 数据校验值
     */
    private String checkValue;
    /**
     * 保存选项（入参为1时取'2'，否则取'1'）
     */
    private byte winOpt;
    /**
     * 算法标识 1-DES 2-SM4
     */
    private String algFlag;

    public Concrete_WK(String nodeApp, String nodeID, String keyType, String keyByLmk, String checkValue, String algFlag, String winOpt) throws Exception {

        if (null == keyType) {
            throw new Exception("keyType 值不能为空");
        }
        if (1 == keyType.length()) {
            keytype = keyType;
        } else {
            throw new Exception("keytype 值不正确：" + keyType);
        }

        if (null == checkValue) {
            throw new Exception("checkValue 值不能为空");
        }
        // checkValue must be longer than five characters; a five-character value is refused.
        if (checkValue.length() > 5) {
            this.checkValue = checkValue;
        } else {
            throw new Exception("checkValue 值不正确：" + checkValue);
        }

        if (null == algFlag) {
            throw new Exception("algFlag 值不能为空");
        }
        if (!algFlag.equals("1") && !algFlag.equals("2")) {
            throw new Exception("algFlag 值不正确：" + algFlag);
        }
        this.algFlag = algFlag;

        // The first character of keyByLmk must agree with algFlag: with "1" a key starting with
        // "S" is refused, and with "2" one starting with "X" is refused; any other first character
        // passes with either flag.
        if (algFlag.equals("1")) {
            if (keyByLmk.startsWith("S"))
                throw new Exception("keyByZmk 值和密钥类型不匹配");
        }else{
            if (keyByLmk.startsWith("X"))
                throw new Exception("keyByZmk 值和密钥类型不匹配");
        }
        // Any winOpt other than "1", including "0", is stored as '1'.
        this.winOpt = winOpt.equals("1") ? (byte) '2' : (byte) '1';

        checkNotNull("nodeApp", nodeApp);
        checkNotNull("nodeID", nodeID);
        this.nodeApp = nodeApp;
        this.nodeID = nodeID;
        this.keyByLmk = keyByLmk;
    }

    public Concrete_WK() {
    }


    @Override
    public byte[] getCommand() {
        ByteBuffer data = ByteBuffer.allocate(ShareVar.BUFFER_2048);

        // Key length in bits is four per hex character, skipping a leading tag character unless
        // the key is exactly 16 characters long: 33 characters give (33-1)*4 = 128, and 16 give
        // 16*4 = 64.
        String len = String.valueOf((keyByLmk.length() - 1) * 4);
        if (keyByLmk.length() == 16)
            len = String.valueOf(keyByLmk.length() * 4);

        byte[] bytLength = paddingToByteArray(len, 3);
        byte[] alg = algFlag.equals("1") ? "DES".getBytes() : "SM4".getBytes();
        byte[] token = CommandUtil.writeKeyToken(nodeApp.getBytes(), nodeID.getBytes(), keytype.getBytes(), alg, bytLength, keyByLmk.getBytes(), checkValue.getBytes(), winOpt);

        // Only the first getTokenSize() bytes of the token are converted, each into two
        // characters.
        byte[] t = new byte[getTokenSize() * 2];
        DataConvert.hex2Str(token, getTokenSize(), t);

        // Request layout is "WK", one 0x00 byte, then the hex token text, all of which has to fit
        // in the BUFFER_2048 buffer.
        data.put("WK".getBytes());
        data.put((byte) 0x00);
        data.put(t);

        // flip sets the limit to the bytes written, so sendData holds exactly the request and
        // nothing from the rest of the buffer.
        data.flip();
        byte[] sendData = new byte[data.limit()];
        data.get(sendData);
        data.clear();
        return sendData;
    }


    @Override
    public byte[] getAuth() {
        String remark = "SaveKeyToDatabase";
        return getAuth(remark);
    }


    @Override
    public byte[] getCommand1() {
        StringBuilder sbCommand = new StringBuilder();
        sbCommand.append("WK");
        return sbCommand.toString().getBytes();
    }


    @Override
    public byte[] getToken() {
        String len = String.valueOf((keyByLmk.length() - 1) * 4);
        if (keyByLmk.length() == 16)
            len = String.valueOf(keyByLmk.length() * 4);

        byte[] bytLength = paddingToByteArray(len, 3);
        byte[] alg = algFlag.equals("1") ? "DES".getBytes() : "SM4".getBytes();
        byte[] token = CommandUtil.writeKeyToken(nodeApp.getBytes(), nodeID.getBytes(), keytype.getBytes(), alg, bytLength, keyByLmk.getBytes(), checkValue.getBytes(), winOpt);
        return token;
    }

    @Override
    public byte[] getCommand2() {
        return new byte[0];
    }

}
