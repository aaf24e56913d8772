/*
 * Builds a request for the security module to generate a key from a parent key token and
 * diversification data. algFlag selects a DES RI frame or an SM4 3S frame. The constructor
 * validates the flags and the data, and maps kmcKeyFlag to the generated-key code. getCommand
 * reads the parent token for nodeApp and nodeID with the fixed key type "E" and serializes the
 * full frame. getCommand1, getToken and getCommand2 return its header, token and tail as separate
 * pieces.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_RI extends HSMCommandIC {
    private String nodeApp;
    private String nodeID;
    private String algFlag;
    /**
     * keyType stays "E" in every shown code path, so the token is always looked up as this key
     * type.
     */
    private String keyType = "E";
    private String kmcKeyFlag;
    private String genKeyCode;
    private String dvfData;

    public Concrete_RI() {
    }

    public Concrete_RI(String nodeApp, String nodeID, String algFlag, String kmcKeyFlag, String dvfData) throws Exception {
        if (null == algFlag) {
            throw new Exception("algFlag 值不能为空");
        }
        if (!algFlag.equals("1") && !algFlag.equals("2")) {
            throw new Exception("algFlag 类型不正确：" + algFlag);
        }
        this.algFlag = algFlag;

        if (null == kmcKeyFlag) {
            throw new Exception("kmcKeyFlag 值不能为空");
        }
        if (!kmcKeyFlag.equals("1") && !kmcKeyFlag.equals("2") && !kmcKeyFlag.equals("3")) {
            throw new Exception("kmcKeyFlag 值不正确：" + kmcKeyFlag);
        }

        this.kmcKeyFlag = kmcKeyFlag;
        // kmcKeyFlag "1" and "3" both map to generated-key code "00A"; "2" maps to "008".
        if (kmcKeyFlag.equals("1")) {
            this.genKeyCode = "00A";// 子密钥更新 传递00A
        } else if (kmcKeyFlag.equals("2")) {
            this.genKeyCode = "008";//传递子节点密钥的密钥更新用008
        } else if (kmcKeyFlag.equals("3")) {
            this.genKeyCode = "00A";
        }

        // The diversification data length is fixed per algorithm: 20 hex characters for DES and 32
        // for SM4.
        if (algFlag.equals("1")) {
            //DES
            CommandUtil.CheckHexStrLen("dvfData", dvfData, 20);
        } else {
            //SM4
            CommandUtil.CheckHexStrLen("dvfData", dvfData, 32);
        }
        this.dvfData = dvfData;


        // nodeApp and nodeID are only null-checked here; unlike the MAC request, no length limit
        // is applied.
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
        // getCommand reads the token on every call, and getToken performs the same lookup
        // separately.
        byte[] keyToken = CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algorithm);

        byte[] data = null;
        if (algFlag.equals("1")) {
            data = getCommandRI(keyToken);
        } else {
            data = getCommand3S(keyToken);
        }
        return data;
    }

    /**
     * The "00A" generating flag is a literal here, while genKeyCode written later is "008" when
     * kmcKeyFlag is "2".
     */
    private byte[] getCommandRI(byte[] keyToken) {
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_9704);
        buf.put("RI".getBytes());
        buf.put(kmcKeyFlag.getBytes());         //密钥标志
        buf.put("00A".getBytes());              //生成密钥的标志
        // The zero byte separates the header from the variable-length key token.
        buf.put((byte) 0X00);                    //分割符
        buf.put(keyToken);                       //密钥令牌
        buf.put("1".getBytes());                // 父密钥加密在前（它的作用是控制机卡主密钥计算顺序） 更新一级密钥MK传1
        buf.put(dvfData.getBytes());           //父密钥分散因子
        buf.put(genKeyCode.getBytes());        //生成的密钥代码
        // "X" marks the key algorithm in the DES frame; the SM4 frame writes "S" in the same
        // position.
        buf.put("X".getBytes());                //密钥算法标志
        buf.flip();

        byte[] data = new byte[buf.limit()];
        buf.get(data);
        buf.clear();
        return data;
    }

    /**
     * The 3S frame has no kmcKeyFlag field, so its header is only the code and "00A".
     */
    private byte[] getCommand3S(byte[] keyToken) {
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_9704);
        buf.put("3S".getBytes());
        buf.put("00A".getBytes());      //生成密钥的标志
        buf.put((byte) 0X00);            //分割符
        buf.put(keyToken);               //密钥令牌
        buf.put("1".getBytes());        // 父密钥加密在前（它的作用是控制机卡主密钥计算顺序） 更新一级密钥MK传1
        buf.put(dvfData.getBytes());   //父密钥分散因子
        buf.put(genKeyCode.getBytes());//生成的密钥代码
        buf.put("S".getBytes());        //密钥算法标志
        buf.flip();

        byte[] data = new byte[buf.limit()];
        buf.get(data);
        buf.clear();
        return data;
    }

    @Override
    public byte[] getAuth() {
        return getAuth(nodeApp, "KMCUpdate");
    }

    /**
     * Mirrors the bytes that getCommand writes before the zero separator, with the same DES and
     * SM4 split.
     */
    @Override
    public byte[] getCommand1() {
        if (algFlag.equals("1")) {
            StringBuilder sb = new StringBuilder();
            sb.append("RI");
            sb.append(kmcKeyFlag);
            sb.append("00A");
            return sb.toString().getBytes();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("3S");
            sb.append("00A");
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

    /**
     * Mirrors the bytes that getCommand writes after the key token, with "X" or "S" chosen by
     * algFlag in the same way.
     */
    @Override
    public byte[] getCommand2() {
        if (algFlag.equals("1")) {
            StringBuilder sb = new StringBuilder();
            sb.append("1");
            sb.append(dvfData);
            sb.append(genKeyCode);
            sb.append("X");
            return sb.toString().getBytes();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("1");
            sb.append(dvfData);
            sb.append(genKeyCode);
            sb.append("S");
            return sb.toString().getBytes();
        }
    }
}
