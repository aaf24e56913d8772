/*
 * Builds an RK request that computes a MAC with a session key derived from a stored key token. The
 * constructor checks each flag, and the diversification count decides which diversification and
 * session fields exist. getCommandRK and getCommand2 write those optional groups under the same
 * conditions, so the two must change together. getCommand reads the token for nodeApp and nodeID
 * with the fixed key type "E" and an algorithm named from algFlag. getCommand1, getToken and
 * getCommand2 supply the header, token and tail as separate pieces.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_RK extends HSMCommandIC {
    private String nodeApp;
    private String nodeID;
    private String keyType = "E";
    private String algFlag;
    private String dvfAlgFlag;    //分散方式
    private String dvfNum;        //分散次数
    private String dvfData;
    private String sessionDvfNum;//会话密钥因子
    private String sessionDataLen;          //会话密钥长度
    private String sessionData;    //分散因子
    private String macFlag;        //计算方式
    private String IV;            //算法因子
    private String macDataLen;              //数据长度
    private String macData;        //数据

    public Concrete_RK() {
    }

    public Concrete_RK(String nodeApp, String nodeID, String algFlag, String dvfAlgFlag, String dvfNum, String dvfData, String sessionDvfNum, String sessionData, String macFlag, String IV, String macDataLen, String macData) throws Exception {
        if (null == algFlag) {
            throw new Exception("algFlag 值不能为空");
        }
        if (!algFlag.equals("1") && !algFlag.equals("2")) {
            throw new Exception("algFlag 类型不正确：" + algFlag);
        }
        this.algFlag = algFlag;

        if (null == dvfAlgFlag) {
            throw new Exception("dvfAlgFlag 值不能为空");
        }
        // Only diversification method "1" is accepted.
        if (dvfAlgFlag.equals("1")) {
            this.dvfAlgFlag = dvfAlgFlag;
        } else {
            throw new Exception("dvfAlgFlag 值不正确：" + dvfAlgFlag);
        }

        if (null == dvfNum) {
            throw new Exception("dvfNum 值不能为空");

        }
        if (dvfNum.equals("0") || dvfNum.equals("1") || dvfNum.equals("2") || dvfNum.equals("3")) {
            this.dvfNum = dvfNum;
        } else {
            throw new Exception("dvfNum 值不正确：" + dvfNum);
        }

        // elen is the hex length of one cipher block: 16 for DES ("1") and 32 for SM4 ("2"). It
        // sizes both sessionData and IV.
        int elen = Integer.valueOf(algFlag) * 16;
        // With dvfNum "0", no diversification or session fields are checked or stored. They stay
        // null, and both serializers skip them.
        if (!dvfNum.equals("0")) {
            // Each diversification level needs 16 hex characters, so dvfNum "3" requires 48.
            CommandUtil.CheckHexStrLen("dvfData", dvfData, Integer.valueOf(dvfNum) * 16);
            this.dvfData = dvfData;

            if (null == sessionDvfNum) {
                throw new Exception("sessionDvfNum 值不能为空");
            }
            if (sessionDvfNum.equals("0") || sessionDvfNum.equals("1")) {
                this.sessionDvfNum = sessionDvfNum;
            } else {
                throw new Exception("sessionDvfNum 值不正确：" + sessionDvfNum);
            }


            // sessionDataLen is the session factor length in bytes, written as two digits. For
            // DES, 16 hex characters give "08"; for SM4, 32 give "16". With sessionDvfNum "0" it
            // is "00".
            if (sessionDvfNum.equals("1")) {
                CommandUtil.CheckHexStrLen("sessionData", sessionData, elen);
                this.sessionData = sessionData;

                if (algFlag.equals("1")) {
                    sessionDataLen = "08";
                } else {
                    sessionDataLen = "16";
                }
            } else {
                sessionDataLen = "00";
            }
        }

        if (null == macFlag) {
            throw new Exception("macFlag 值不能为空");
        }
        // Only calculation mode "4" passes.
        if (macFlag.equals("4") ) {
            this.macFlag = macFlag;
        } else {
            throw new Exception("macFlag 值不正确：" + macFlag);
        }
        CommandUtil.CheckHexStrLen("IV", IV, elen);

        CommandUtil.CheckDigit("macDataLen", macDataLen, 1, 4);
        CommandUtil.CheckHexStr("macData", macData);
        // This caps the parsed length at 2048 bytes. For example, "2048" requires 4096 hex
        // characters of macData.
        if (Integer.valueOf(macDataLen) > 2048) {
            throw new Exception("macDataLen 取值范围为1~2048");
        }

        if (Integer.valueOf(macDataLen) * 2 != macData.length()) {
            throw new Exception("macData 值长度应为macDataLen对应数值的两倍");
        }
        this.IV = IV;
        this.macDataLen = macDataLen;
        this.macData = macData;

        checkNotNull("nodeApp", nodeApp);
        checkNotNull("nodeID", nodeID);
        this.nodeApp = nodeApp;
        this.nodeID = nodeID;
    }

    @Override
    public byte[] getCommand() {
        String algorithm = "";
        if (algFlag.equals("1")) {
            algorithm = "DES";
        } else {
            algorithm = "SM4";
        }
        return getCommandRK(CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algorithm));
    }

    private byte[] getCommandRK(byte[] keyToken) {
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_9704);
        buf.put("RK".getBytes());
        // The key code comes from CommandUtil.getKeyTypeCode for keyType "E"; getCommand1 writes
        // the same code.
        buf.put(CommandUtil.getKeyTypeCode(keyType));//密钥代码
        buf.put((byte) 0X00);                        //分割符
        buf.put(keyToken);                           //密钥令牌
        buf.put(dvfNum.getBytes());                 //分散次数
        // The optional groups are nested: session fields can appear only when diversification is
        // present. This matches the constructor, which sets sessionDvfNum only when dvfNum is not
        // "0".
        if (!dvfNum.equals("0")) {
            buf.put(dvfAlgFlag.getBytes());          //分散算法标志
            buf.put(dvfData.getBytes());             //分散因子
            buf.put(sessionDataLen.getBytes());     //会话密钥长度
            if (!sessionDvfNum.equals("0")) {
                buf.put("3".getBytes());              //会话密钥分散算法 “3” 为MK->SK
                buf.put(sessionData.getBytes());    //会话密钥分散因子
            }
        }

        buf.put(macFlag.getBytes());        //计算方式
        buf.put(IV.getBytes());             //IV 数据
        // The data source is fixed at "2", both here and in getCommand2.
        buf.put("2".getBytes());            //数据来源
        buf.put(paddingToByteArray(macDataLen, 4));     //数据长度
        buf.put(macData.getBytes());       //数据
        buf.flip();
        byte[] data = new byte[buf.limit()];
        buf.get(data);
        buf.clear();
        return data;
    }

    @Override
    public byte[] getAuth() {
        // The authorization block uses nodeApp with the function name "GenMACBySessionKey".
        return getAuth(nodeApp, "GenMACBySessionKey");
    }

    @Override
    public byte[] getCommand1() {
        StringBuilder sb = new StringBuilder();
        sb.append("RK");
        sb.append(new String(CommandUtil.getKeyTypeCode(keyType)));//密钥代码
        return sb.toString().getBytes();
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

    @Override
    public byte[] getCommand2() {
        // Must write the same fields, in the same order, as getCommandRK writes after its key
        // token, including the nested optional groups.
        StringBuilder sb = new StringBuilder();
        sb.append(dvfNum);                 //分散次数
        if (!dvfNum.equals("0")) {
            sb.append(dvfAlgFlag);          //分散算法标志
            sb.append(dvfData);             //分散因子
            sb.append(sessionDataLen);     //会话密钥长度
            if (!sessionDvfNum.equals("0")) {
                sb.append("3");              //会话密钥分散算法 “3” 为MK->SK
                sb.append(sessionData);    //会话密钥分散因子
            }
        }
        sb.append(macFlag);        //计算方式
        sb.append(IV);             //IV 数据
        sb.append("2");            //数据来源
        sb.append(new String(paddingToByteArray(macDataLen, 4)));     //数据长度
        sb.append(macData);       //数据

        return sb.toString().getBytes();
    }
}
