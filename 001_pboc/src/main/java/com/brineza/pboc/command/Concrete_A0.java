/*
 * Validates a request to generate a symmetric key under a zone master key, and encodes it as one
 * of four hardware security module commands. getCommand maps keyLen and algFlag to a length flag,
 * reads the ZMK token through CommandUtil.readKeyToken, and dispatches the request. SM4 always
 * goes to 3G; for DES, keyType "2" goes to A0, "4" goes to IA, and "3" or "A" go to FI.
 * getCommand1, getToken and getCommand2 return the same command split into the part before the
 * token, the token and the part after it, while getCommand joins them with a 0x00 byte before the
 * token. The full constructor must run before any of these methods.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

/**
 * A0[生成密钥]
 */
public class Concrete_A0 extends HSMCommandIC {
    private String  keyType;
    /**
     * "1" or "2", checked by the constructor; "2" adds the storage checks on nodeApp, nodeID and
     * winOpt.
     */
    private String storeflag   ;   //密钥传输方式 1：密文传送 2 存储
    private String algFlag       ;   //算法标识 1：DES 2 ：SM4
    /**
     * "1", "2" or "3", mapped to the flags "Z", "X" and "Y" when the command is built.
     */
    private String keyLen     ;   //密钥长度 1:SINGLE 2:DOUBLE 3:TRIPLE
    private String zmkNodeApp            ;   // ZMK所属应用标识
    private String zmkNodeID            ;   // ZMK密钥ID


    public Concrete_A0(String zmkNodeApp, String zmkNodeID, String nodeApp, String nodeID,String keyType,String keyLen,String storeflag, String algFlag,String winOpt) throws Exception{

        if(null == keyType)throw new Exception("keyType 值不能为空");
        if(keyType.equals("2") || keyType.equals("4") || keyType.equals("3") || keyType.equals("A")) this.keyType = keyType;
        else throw new Exception("keytype 值不正确："+keyType);

        if(null == storeflag)throw new Exception("storeFlag 值不能为空");
        if(storeflag.equals("1") || storeflag.equals("2")) this.storeflag = storeflag;
        else throw new Exception("storeflag 值不正确："+storeflag);

        if(null == algFlag)throw new Exception("algFlag 值不能为空");
        if(algFlag.equals("1") || algFlag.equals("2")) this.algFlag = algFlag;
        else throw new Exception("algFlag 值不正确："+algFlag);

        if(null == keyLen)throw new Exception("keyLen 值不能为空");
        if(keyLen.equals("1") || keyLen.equals("2") || keyLen.equals("3")) this.keyLen =keyLen;
        else throw new Exception("keyLen 值不正确："+keyLen);

        // SM4 requires keyLen "2", but every SM4 request is then sent with flag "S", so keyLen
        // only changes the output for DES.
        if(algFlag.equals("2") && !keyLen.equals("2")) throw new Exception("algFlag 为2时，keyLen 必须为2");
        // Storage mode "2" also requires nodeApp, nodeID and a winOpt of "0" or "1"; these values
        // are only checked here.
        if(this.storeflag.equals("2")){
            checkNotNull("nodeApp", nodeApp);
            checkNotNull("nodeID", nodeID);
            if(null == winOpt)throw new Exception("winOpt 值不能为空");
            if(winOpt.equals("0") || winOpt.equals("1")){  //0：不保存到此窗口 1：保存到此窗口
            }else throw new Exception("winOpt 值不正确："+winOpt);

        }
        checkNotNull("zmkNodeApp", zmkNodeApp);
        checkNotNull("zmkNodeID", zmkNodeID);
        this.zmkNodeApp = zmkNodeApp;
        this.zmkNodeID = zmkNodeID;
    }

    public Concrete_A0() {

    }

    
    public byte[] getCommand() {
        // For example, keyLen "3" with DES gives "Y", and any SM4 request gives "S".
        String keyLenFlag = keyLen.equals("1") ? "Z" : keyLen.equals("2") ? "X" : "Y";
        if(algFlag.equals("2"))keyLenFlag= "S";

        String alg = this.algFlag.equals("1") ? "DES" : "SM4";
        // The ZMK token is always read with key type "2", under DES or SM4 as chosen by algFlag.
        byte[] zmkKeyToken = CommandUtil.readKeyToken(this.zmkNodeApp,this.zmkNodeID,"2",alg);
        if(algFlag.equals("2")){
            return getCommand3G(keyLenFlag,zmkKeyToken);
        }
        // The constructor limits keyType to "2", "4", "3" and "A", so for a fully built instance
        // one of these branches returns.
        if(this.keyType.equals("2")){
            return getCommandA0(keyLenFlag,zmkKeyToken);
        }else if(this.keyType.equals("4")){
            return getCommandIA(keyLenFlag,zmkKeyToken);

        }else if(this.keyType.equals("3") || this.keyType.equals("A")){
            return getCommandFI(keyLenFlag,zmkKeyToken);
        }
        return new byte[0];
    }
    /**
     * The layout is "A0", mode "1", the mapped key type, the length flag, a 0x00 byte, the token
     * and the length flag again; with keyLen "2" the flag "X" appears on both sides of the token.
     */
    public byte[] getCommandA0( String keyLenFlag,byte[]  zmkKeyToken){
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_2048);
        buf.put("A0".getBytes());
        buf.put("1".getBytes());
        buf.put(CommandUtil.getKeyTypeCode(this.keyType));
        buf.put(keyLenFlag.getBytes());
        buf.put((byte) 0x00);
        buf.put(zmkKeyToken);
        buf.put(keyLenFlag.getBytes());
        buf.flip();
        byte[] data = new byte[buf.limit()];
        buf.get(data);
        buf.clear();
        return data;
    }
    /**
     * Same layout as getCommandA0 under the 3G code; it is used for every SM4 request, so the flag
     * is always "S".
     */
    public byte[] getCommand3G( String keyLenFlag,byte[]  zmkKeyToken){
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_2048);
        buf.put("3G".getBytes());
        buf.put("1".getBytes());
        buf.put(CommandUtil.getKeyTypeCode(this.keyType));
        buf.put(keyLenFlag.getBytes());
        buf.put((byte) 0x00);
        buf.put(zmkKeyToken);
        buf.put(keyLenFlag.getBytes());
        buf.flip();
        byte[] data = new byte[buf.limit()];
        buf.get(data);
        buf.clear();
        return data;
    }
    /**
     * IA carries no key type code: after the 0x00 byte and the token come ";", the flag twice and
     * "0", so keyLen "2" ends the command with ";XX0".
     */
    public byte[]getCommandIA( String keyLenFlag,byte[]  zmkKeyToken){
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_2048);
        buf.put("IA".getBytes());
        buf.put((byte) 0x00);
        buf.put(zmkKeyToken);
        buf.put(";".getBytes());
        buf.put(keyLenFlag.getBytes());
        buf.put(keyLenFlag.getBytes());
        buf.put("0".getBytes());
        buf.flip();
        byte[] data = new byte[buf.limit()];
        buf.get(data);
        buf.clear();
        return data;
    }
    public byte[] getCommandFI( String keyLenFlag,byte[]  zmkKeyToken){
        // typeFlag is "1" for keyType "3" and "0" for "A"; the rest of the layout matches
        // getCommandIA.
        String typeFlag = "0";
        if(keyType.equals("3"))typeFlag ="1";
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_2048);
        buf.put("FI".getBytes());
        buf.put(typeFlag.getBytes());
        buf.put((byte) 0x00);
        buf.put(zmkKeyToken);
        buf.put(";".getBytes());
        buf.put(keyLenFlag.getBytes());
        buf.put(keyLenFlag.getBytes());
        buf.put("0".getBytes());
        buf.flip();
        byte[] data = new byte[buf.limit()];
        buf.get(data);
        buf.clear();
        return data;
    }
    /**
     * Authorises against the ZMK's application with the operation name "GenSymKey".
     */
    public byte[] getAuth() {
        return getAuth(this.zmkNodeApp, "GenSymKey");
    }

    /**
     * Returns the part of the getCommand output that comes before the 0x00 byte and the token,
     * using the same flag and dispatch rules.
     */
    public byte[] getCommand1() {
        String keyLenFlag = keyLen.equals("1") ? "Z" : keyLen.equals("2") ? "X" : "Y";
        if(algFlag.equals("2"))keyLenFlag= "S";
        String typeFlag = "0";
        if(keyType.equals("3"))typeFlag ="1";
        if(algFlag.equals("2")){
            StringBuilder sb = new StringBuilder();
            sb.append("3G");
            sb.append("1");
            sb.append(new String(CommandUtil.getKeyTypeCode(this.keyType)));
            sb.append(keyLenFlag);
            return sb.toString().getBytes();
        }
        if(this.keyType.equals("2")){
            StringBuilder sb = new StringBuilder();
            sb.append("A0");
            sb.append("1");
            sb.append(new String(CommandUtil.getKeyTypeCode(this.keyType)));
            sb.append(keyLenFlag);
            return sb.toString().getBytes();
        }else if(this.keyType.equals("4")){
            StringBuilder sb = new StringBuilder();
            sb.append("IA");
            return sb.toString().getBytes();
        }else if(this.keyType.equals("3") || this.keyType.equals("A")){
            StringBuilder sb = new StringBuilder();
            sb.append("FI");
            sb.append(typeFlag);
            return sb.toString().getBytes();
        }
        return new byte[0];

    }

    /**
     * Reads the token with the same node, type "2" and algorithm that getCommand uses.
     */
    public byte[] getToken() {
        String alg = this.algFlag.equals("1") ? "DES" : "SM4";
        return CommandUtil.readKeyToken(this.zmkNodeApp,this.zmkNodeID,"2",alg);
    }

    /**
     * Returns the part after the token: only the length flag for 3G and A0, or ";", the flag twice
     * and "0" for IA and FI.
     */
    public byte[] getCommand2() {
        String keyLenFlag = keyLen.equals("1") ? "Z" : keyLen.equals("2") ? "X" : "Y";
        if(algFlag.equals("2"))keyLenFlag= "S";
        if(algFlag.equals("2")){
            StringBuilder sb = new StringBuilder();
            sb.append(keyLenFlag);
            return sb.toString().getBytes();
        }
        if(this.keyType.equals("2")){
            StringBuilder sb = new StringBuilder();
            sb.append(keyLenFlag);
            return sb.toString().getBytes();
        }else if(this.keyType.equals("4")){
            StringBuilder sb = new StringBuilder();
            sb.append(";");
            sb.append(keyLenFlag);
            sb.append(keyLenFlag);
            sb.append("0");
            return sb.toString().getBytes();
        }else if(this.keyType.equals("3") || this.keyType.equals("A")){
            StringBuilder sb = new StringBuilder();
            sb.append(";");
            sb.append(keyLenFlag);
            sb.append(keyLenFlag);
            sb.append("0");
            return sb.toString().getBytes();
        }
        return new byte[0];
    }


}
