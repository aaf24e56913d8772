/*
 * Validates and encodes an HSM command that imports a key encrypted under the zmk node's key. The
 * constructor checks its inputs and throws an Exception naming the first bad value. getCommand
 * then reads the zmk key token and assembles the full byte message. getCommand1, getToken and
 * getCommand2 return the same core fields split into a head, the token and a tail. algFlag "1"
 * selects code A6 with DES, "2" selects RO with SM4, and getAuth binds the request to zmkNodeApp.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_A6 extends HSMCommandIC {

    private String keytype;
    private String algFlag;
    private String zmkNodeApp;
    private String zmkNodeID;
    private String keyByZmk;
    private String checkValue;

    public Concrete_A6(
        String zmkNodeApp,
        String zmkNodeID,
        String wkNodeApp,
        String wkNodeID,
        String keytype,
        String keyByZmk,
        String checkValue,
        String algFlag,
        String storeFlag,
        String winOpt) throws Exception {

        // keytype must be exactly one character whose CommandUtil.getKeyTypeCode result is not
        // "FFF"; a null, longer or unrecognised value throws before any field is set.
        if (null == keytype)
            throw new Exception("keyType 值不能为空");

        if (keytype.length() == 1) {

            byte[] tmp = CommandUtil.getKeyTypeCode(keytype);
            if (new String(tmp).equals("FFF")) {
                throw new Exception("keyType 值不正确：" + keytype);
            }
            this.keytype = keytype;
        } else {
            throw new Exception("keyType 值长度不正确：" + keytype);
        }

        // 存储标识
        if (null == storeFlag)
            throw new Exception("storeFlag 值不能为空");
        // Only "1" and "2" pass; "2" also triggers the work-key node and winOpt checks further
        // down.
        if (!storeFlag.equals("1") && !storeFlag.equals("2")) {
            // out of number
            throw new Exception("storeFlag 值不正确：" + storeFlag);
        }

        if (null == algFlag)
            throw new Exception("algFlag 值不能为空");
        if (!algFlag.equals("1") && !algFlag.equals("2")) {
            // out of number
            throw new Exception("algFlag 值不正确：" + algFlag);
        }
        this.algFlag = algFlag;

        // checkValue may be null, in which case getCommand sends no check value; a non-null value
        // needs at least six characters, or substring(0, 6) there throws
        // StringIndexOutOfBoundsException.
        this.checkValue = checkValue;

        /****
         * 若工作密钥要入库，则需要判断工作密钥是否可以覆盖，以及节点范围
         */
        if (storeFlag.equals("2")) {
            checkNotNull("wkNodeApp", wkNodeApp);
            if (wkNodeApp.length() > 20)
                throw new Exception("nodeApp 长度不能超过20个字符！");
            checkNotNull("wkNodeID", wkNodeID);

            if (wkNodeID.length() > 20)
                throw new Exception("nodeID 长度不能超过20个字符！");

            if (null == winOpt)
                throw new Exception("winOpt 值不能为空");
            if (!winOpt.equals("0") && !winOpt.equals("1")) {
                throw new Exception("winOpt 值不正确：" + winOpt);
            }
        }

        if (keyByZmk == null)
            throw new Exception("keyByZmk 值不能为空");
        // Only lengths 16, 33 and 49 are accepted; any other length throws with the value in the
        // message.
        if (keyByZmk.length() != 16
            && keyByZmk.length() != 33
            && keyByZmk.length() != 49) {
            // out of number
            throw new Exception("keyByZmk 值长度不正确：" + keyByZmk);
        } else {
            this.keyByZmk = keyByZmk;
        }
        // The leading letter must match the algorithm: with algFlag "1" a key starting with "S" is
        // rejected, and with "2" a key starting with "X" is rejected.
        if (algFlag.equals("1")) { //des
            if (keyByZmk.startsWith("S")) {
                throw new Exception("keyByZmk 值和密钥类型不匹配");
            }
        } else if (keyByZmk.startsWith("X")) {
            throw new Exception("keyByZmk 值和密钥类型不匹配");
       }


        // Both zmk node names must be non-null and at most 20 characters, since they select the
        // token read in getCommand and getToken.
        checkNotNull("zmkNodeApp", zmkNodeApp);

        if (zmkNodeApp.length() > 20)
            throw new Exception("zmkNodeApp 长度不能超过20个字符！");
        checkNotNull("zmkNodeID", zmkNodeID);

        if (zmkNodeID.length() > 20)
            throw new Exception("zmkNodeID 长度不能超过20个字符！");

        this.zmkNodeApp = zmkNodeApp;
        this.zmkNodeID = zmkNodeID;

    }

    /**
     * Leaves every field null, while the build methods call algFlag.equals, so they need an
     * instance built by the validating constructor.
     */
    public Concrete_A6() {
    }


    @Override
    public byte[] getCommand() {

        // Layout: command code, key type code, one zero byte, zmk token, keyByZmk, key scheme,
        // then optionally ";" and six check-value characters.
        ByteBuffer sb = ByteBuffer.allocate(ShareVar.BUFFER_2048);
        String cmdCode = algFlag.equals("1") ? "A6" : "RO";
        String algStr = algFlag.equals("1") ? "DES" : "SM4";
        byte[] srcToken = CommandUtil.readKeyToken(zmkNodeApp, zmkNodeID, "2", algStr);

        sb.put(cmdCode.getBytes());
        sb.put(CommandUtil.getKeyTypeCode(keytype));
        sb.put((byte) 0);
        sb.put(srcToken);
        sb.put(keyByZmk.getBytes());
        sb.put(CommandUtil.getKeyScheme(algFlag, keyByZmk));
        if (null != checkValue) {
            // 判断是否携带密钥校验值
            sb.put(";".getBytes());
            // 取校验值前6位
            sb.put(checkValue.substring(0, 6).getBytes());
        }

        // flip sets the limit to the number of bytes written, so the returned array holds exactly
        // the message and none of the unused buffer space.
        sb.flip();
        byte[] command = new byte[sb.limit()];
        sb.get(command);
        sb.clear();


        return command;

    }

    @Override
    public byte[] getAuth() {
        return getAuth(this.zmkNodeApp, "ImportSymKey");
    }

    @Override
    public byte[] getCommand1() {

        // Head only: command code plus key type code, without the zero byte that getCommand places
        // before the token.
        StringBuilder sb = new StringBuilder();
        String cmdCode = algFlag.equals("1") ? "A6" : "RO";
        sb.append(cmdCode);
        sb.append(new String(CommandUtil.getKeyTypeCode(keytype)));
        return sb.toString().getBytes();
    }

    @Override
    public byte[] getToken() {
        String algStr = algFlag.equals("1") ? "DES" : "SM4";
        // Uses the same readKeyToken arguments as getCommand, so the split form and the whole
        // message refer to one key.
        return CommandUtil.readKeyToken(zmkNodeApp, zmkNodeID, "2", algStr);
    }

    @Override
    public byte[] getCommand2() {
        StringBuilder sb = new StringBuilder();
        // Tail: the encrypted key followed by the scheme CommandUtil.getKeyScheme derives from
        // algFlag and the key; the split form never includes the check value.
        sb.append(keyByZmk);
        sb.append(new String(CommandUtil.getKeyScheme(algFlag, keyByZmk)));
        return sb.toString().getBytes();
    }
}
