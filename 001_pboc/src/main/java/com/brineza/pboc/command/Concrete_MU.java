/*
 * Builds a MAC-generation request for the security module from caller fields. The constructor
 * validates and normalizes the fields, and the getters later serialize them. algFlag "1" selects a
 * DES key and an MU frame, and "2" selects an SM4 key and an MM frame. getCommand emits the whole
 * frame, with the key token read through CommandUtil.readKeyToken. getCommand1, getToken and
 * getCommand2 return the leading fields, the token and the trailing fields as separate pieces.
 * Objects must come from the validating constructor: the no-argument one leaves every field but
 * keyType null, and the getters dereference those fields.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_MU extends HSMCommandIC {
    private String nodeApp;
    private String nodeID;
    private String algFlag;
    private String dataBlock;
    private String macFlag;//计算方式
    /**
     * keyType defaults to "3", but the validating constructor replaces it with a checked "3" or
     * "4".
     */
    private String keyType = "3";
    private String macDataLen;
    private String iv;
    private String macdata;

    public Concrete_MU() {
    }

    /**
     * algFlag is checked first because the dataBlock mapping, the allowed macFlag values and the
     * IV length all depend on it. Any failed check throws a plain Exception whose message names
     * the field.
     */
    public Concrete_MU(String dataBlock, String nodeApp, String nodeID, String algFlag, String macFlag,
                       String keyType, String iv, String macDataLen, String macdata) throws Exception {
        if (null == algFlag) {
            throw new Exception("algFlag 值不能为空");
        }
        if (!algFlag.equals("1") && !algFlag.equals("2")) {
            throw new Exception("algFlag 值不正确：" + algFlag);
        }
        this.algFlag = algFlag;
        this.dataBlock = dataBlock;
        // elen is the required IV length in hex characters: "1" gives 16 (an 8-byte DES block) and
        // "2" gives 32 (a 16-byte SM4 block).
        int elen = Integer.valueOf(algFlag) * 16;
        // For DES the caller's dataBlock is collapsed to two codes: "3" or "0" become "2", and any
        // other value becomes "1". For SM4 it is kept as given.
        if (algFlag.equals("1")) {
            if (dataBlock.equals("3") || dataBlock.equals("0"))
                this.dataBlock = "2";
            else
                this.dataBlock = "1";

            if (null == macFlag) {
                throw new Exception("macFlag 值不能为空");
            }
            if (!macFlag.equals("1") && !macFlag.equals("2")) {
                throw new Exception("macFlag 值不正确：" + macFlag);
            }

            // For DES, macFlag is renumbered for the device: caller "1" is sent as "0" and "2" as
            // "1".
            if (macFlag.equals("1")) {
                this.macFlag = "0";
            } else {
                this.macFlag = "1";
            }
        } else {
            if (null == macFlag) {
                throw new Exception("macFlag 值不能为空");
            }
            // SM4 accepts only macFlag "3" and stores it unchanged, though getCommandMM and
            // getCommand1 write a fixed "0" in that position.
            if (!macFlag.equals("3")) {
                throw new Exception("algFlag为2时，macFlag 值只能为3");
            }
            this.macFlag = macFlag;
        }

        if (null == keyType) {
            throw new Exception("keyType 值不能为空");
        }
        if (!keyType.equals("3") && !keyType.equals("4")) {
            throw new Exception("keyType 值不正确：" + keyType);
        }
        this.keyType = keyType;

        CommandUtil.CheckDigit("macDataLen", macDataLen, 1, 4);
        CommandUtil.CheckHexStr("macData", macdata);
        // macDataLen counts bytes and macdata is hex, so a length of "8" requires 16 hex characters.
        if (Integer.valueOf(macDataLen) * 2 != macdata.length()) {
            throw new Exception("macdatalen 值与macdata 长度不一致");
        }
        CommandUtil.CheckHexStrLen("iv", iv, elen);

        this.iv = iv;
        this.macDataLen = macDataLen;
        this.macdata = macdata;

        // nodeApp and nodeID select which stored key token readKeyToken fetches, and each is
        // limited to 20 characters.
        checkNotNull("nodeApp", nodeApp);
        if (nodeApp.length() > 20) {
            throw new Exception("nodeApp 长度不能超过20个字符！");
        }

        checkNotNull("nodeID", nodeID);
        if (nodeID.length() > 20) {
            throw new Exception("nodeID 长度不能超过20个字符！");
        }

        this.nodeApp = nodeApp;
        this.nodeID = nodeID;
    }

    @Override
    public byte[] getCommand() {
        // The algorithm name passed to readKeyToken follows algFlag, so the token matches the MU
        // or MM frame chosen below.
        String algorithm = "";
        if (algFlag.equals("1")) {
            algorithm = "DES";
        } else {
            algorithm = "SM4";
        }
        byte[] keyToken = CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algorithm);
        byte[] data = null;
        if (algFlag.equals("1")) {
            data = getCommandMU(keyToken);
        } else {
            data = getCommandMM(keyToken);
        }
        return data;
    }

    private byte[] getCommandMU(byte[] keyToken) {
        // Fields are written in the device's fixed order into a buffer of ShareVar.BUFFER_9704
        // bytes; a put past that capacity throws BufferOverflowException.
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_9704);
        buf.put("MU".getBytes());
        buf.put(dataBlock.getBytes());                                //摘要类型
        buf.put("1".getBytes());                                //数据来源类型
        buf.put(macFlag.getBytes());                            //计算方式
        buf.put("1".getBytes());                                //乘随机数类型
        // A single zero byte ends the fixed-width header so the variable-length key token can
        // follow.
        buf.put((byte) 0);                                        //分割符
        buf.put(keyToken);                                        //密钥令牌
        buf.put(iv.getBytes());                            //偏移值
        buf.put(paddingToByteArray(macDataLen, 4)); //数据长度
        buf.put(macdata.getBytes());                    //数据
        // flip sets the limit to the number of bytes written, so the copied array is exactly the
        // frame length with no trailing slack.
        buf.flip();

        byte[] data = new byte[buf.limit()];
        buf.get(data);
        buf.clear();
        return data;
    }

    /**
     * Same layout as getCommandMU, except for the MM code and a fixed "0" calculation mode.
     */
    private byte[] getCommandMM(byte[] keyToken) {
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_9704);
        buf.put("MM".getBytes());
        buf.put(dataBlock.getBytes());                                //摘要类型
        buf.put("1".getBytes());                                //数据来源类型
        buf.put("0".getBytes());                                //计算方式
        buf.put("1".getBytes());                                //乘随机数类型
        buf.put((byte) 0);                                        //分割符
        buf.put(keyToken);                                        //密钥令牌
        buf.put(iv.getBytes());                            //偏移值
        buf.put(paddingToByteArray(macDataLen, 4)); //数据长度
        buf.put(macdata.getBytes());                    //数据
        buf.flip();

        byte[] data = new byte[buf.limit()];
        buf.get(data);
        buf.clear();
        return data;
    }

    @Override
    public byte[] getAuth() {
        // The authorization block is built for nodeApp with the function name "GenMAC".
        return getAuth(nodeApp, "GenMAC");
    }

    @Override
    public byte[] getCommand1() {
        // keyType is renumbered for the header: "3" becomes "1" and "4" becomes "2".
        String keyTypes = "";
        if (keyType.equals("3")) {
            keyTypes = "1";
        } else if (keyType.equals("4")) {
            keyTypes = "2";
        }
        // Unlike getCommand, this header puts the renumbered key type in the third position, where
        // getCommand writes the fixed data-source "1". It ends before the zero separator and the
        // key token.
        if (algFlag.equals("1")) {
            StringBuilder sb = new StringBuilder();
            sb.append("MU");
            sb.append(dataBlock);
            sb.append(keyTypes);
            sb.append(macFlag);
            sb.append("1");
            return sb.toString().getBytes();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("MM");
            sb.append(dataBlock);
            sb.append(keyTypes);
            sb.append("0");
            sb.append("1");
            return sb.toString().getBytes();
        }
    }

    @Override
    public byte[] getToken() {
        String algorithm = "";
        if (algFlag.equals("1")) {
            algorithm = "DES";
        } else {
            algorithm = "SM4";
        }
        return CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algorithm);
    }

    /*
     * iv +macdatalen + macdata
     * */
    @Override
    public byte[] getCommand2() {
        // For DES the IV always leads. For SM4 the IV is included only when dataBlock is "2" or
        // "3"; with any other dataBlock the tail starts at the length field.
        if (algFlag.equals("1")) {
            StringBuilder sb = new StringBuilder();
            sb.append(iv);
            sb.append(new String(paddingToByteArray(macDataLen, 4)));
            sb.append(macdata);
            return sb.toString().getBytes();
        } else {
            StringBuilder sb = new StringBuilder();
            if (dataBlock.equals("2") || dataBlock.equals("3")) {
                sb.append(iv);
            }
            sb.append(new String(paddingToByteArray(macDataLen, 4)));
            sb.append(macdata);
            return sb.toString().getBytes();
        }
    }
}
