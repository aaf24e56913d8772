/*
 * Builds the pieces of an RSA private-key decryption request for a security module. The
 * constructor checks and stores the hex ciphertext and its decoded byte count. getCommand1 writes
 * the command code and four single-character option fields as ASCII. getCommand2 writes a 4-byte
 * length followed by the decoded ciphertext. getToken and getAuth supply the RSA private key token
 * and authorization from CommandUtil and the base class. getCommand returns null, so callers must
 * combine these pieces themselves.
 */
package com.brineza.pboc.command;

import cn.com.brineza.common.array.ByteArrayUtil;

import java.nio.ByteBuffer;

/**
 * RSA私钥解密命令
 *
 */
public class Concrete_UM extends HSMCommandIC {
    
    private String mode="0";
    
    private String paddingMode;
    
    private String messageType="0";
    
    private String pkFormat="2";
    
    private String nodeApp;
    
    private String nodeID;
    
    private int inDataLen;
    
    private String inData;


    /**
     * @param paddingMode 明文填充模式
     * <code>0</code>- PKCS#1  V1.5[ DEFAULT]</li>
     * <code>1</code>- EME-OAEP</li>
     * <code>BB</code>- None</li>
     * @param nodeApp 包名
     * @param nodeID 节点名
     * @param inData 解密数据(Hex格式)
     * @throws Exception 异常
     */
    public Concrete_UM(String paddingMode, String nodeApp, String nodeID, String inData) throws Exception{
        if(null!=nodeApp){
            this.nodeApp = nodeApp;
        }
        if(null!=nodeID){
            this.nodeID = nodeID;
        }
        
        // inDataLen is the decoded byte count, e.g. "A1B2C3" gives 3. getCommand2 sends this value
        // as the length prefix.
        int inDataLen = ByteArrayUtil.hexString2Bytes(inData).length;
        
        if(null == inData){
            throw new Exception("解密数据不能为空！");
        }
        // Hex text needs two characters per byte, so a valid string is about twice inDataLen long.
        // This check only rejects input with fewer characters than decoded bytes.
        if(inData.length()< inDataLen){
            throw new Exception("解密数据长度大于数据实际内容长度！");
        }
        CommandUtil.CheckHexStr("data", inData);
        this.inDataLen = inDataLen;
        this.inData = inData;
        this.paddingMode = paddingMode;
    }

    public Concrete_UM() {
    	
    }
    
    @Override
    public byte[] getCommand() {
        return null;
    }

    @Override
    public byte[] getCommand1() {

        ByteBuffer byteBuffer = ByteBuffer.allocate(ShareVar.BUFFER_2048);

        // The order is fixed: "UM", then mode, padding mode, message type and key format. Each is
        // written as ASCII text with no separators.
        byteBuffer.put("UM".getBytes());
        
        byteBuffer.put(mode.getBytes());

        // paddingMode is whatever the caller passed; the no-argument constructor leaves it null.
        byteBuffer.put(paddingMode.getBytes());
        
        byteBuffer.put(messageType.getBytes());
            
        byteBuffer.put(pkFormat.getBytes());
        byteBuffer.flip();
        
        byte[] command1 = new byte[byteBuffer.limit()];
        byteBuffer.get(command1);
        byteBuffer.clear();
        return command1;
    }

    @Override
    public byte[] getToken() {
        return CommandUtil.readAsymKeyToken2("RSA", "PRI", nodeApp, nodeID,
                        (byte) 0x4, (byte)0);
    }

    @Override
    public byte[] getCommand2() {
    	
        ByteBuffer byteBuffer = ByteBuffer.allocate(2048+360);
        // The 4-byte length from paddingToByteArray precedes the data, e.g.
        // paddingToByteArray(256,4) for 256 bytes of ciphertext.
        byteBuffer.put(paddingToByteArray(inDataLen,4));
        // Half the hex length gives the buffer size, so "A1B2C3" fills 3 bytes.
        byte[] inDataBuf = new byte[inData.length()/2];
        DataConvert.str2Hex(inData.getBytes(), inData.length(), inDataBuf);
        byteBuffer.put(inDataBuf);
        byteBuffer.flip();
        
        byte[] command2 = new byte[byteBuffer.limit()];
        byteBuffer.get(command2);
        byteBuffer.clear();
        return command2;
    }
    
    @Override
    public byte[] getAuth(){
    	return this.getAsymAuth("PriKeyDecrypt","RSA");
    }
}
