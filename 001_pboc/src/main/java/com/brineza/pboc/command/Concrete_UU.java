/*
 * Builds an SM2 public-key encryption request. The key comes either from an index stored inside
 * the module or from node names. With no index, both names are required. With an index, the value
 * must parse as an integer and, unless it is 99, must lie in 0 to 19 with an 8-character password.
 * getCommand1 writes "UU" and the two-digit index, or "99". getCommand2 writes a 4-byte length and
 * the decoded plaintext. getToken reads the SM2 public key token. getCommand returns null.
 */
package com.brineza.pboc.command;

import cn.com.brineza.common.array.ByteArrayUtil;

import java.nio.ByteBuffer;

/**
 * SM2公钥加密命令
 *
 */
public class Concrete_UU extends HSMCommandIC {
    
    
    
    private String keyIndex;
    
    private String keyPwd;
    
    private String nodeApp;
    
    private String nodeID;
    
    private int inDataLen;
    
    private String inData;


    /**
     * @param keyIndex 公钥密钥索引
     * @param keyPwd 密钥口令
     * @param nodeApp 包名
     * @param nodeID 节点名
     * @param inData 明文信息转换成Hex字符串
     * @throws Exception 异常
     */
    public Concrete_UU(String keyIndex,String keyPwd,String nodeApp, String nodeID, 
            String inData ) throws Exception{
        int paramIndex;
        
        if(null==keyIndex){
        	if(null == nodeApp || null == nodeID){
        		// Both node names are needed because getToken reads the key by nodeApp and nodeID
        		// when no index is set.
        		throw new Exception("公钥加密采用密码机内部存储密钥索引为空时，获取外部密钥失败：[ nodeAPP :"+nodeApp
        				+"],[nodeID : "+nodeID+" ]");
        	}
        	
        }else{
        	try {
            	// A non-numeric index such as "ab" fails here, and the parser's message is added
            	// to the exception.
            	paramIndex = Integer.parseInt(keyIndex);
            } catch (Exception e) {
                throw new Exception("公钥加密内部索引解析不正确："+e.getMessage());
            }
            
            // 内部密钥索引须为0至19，口令长度须为8
            if(paramIndex == 99){
            	// 索引99无需口令
            }else{
            	// This branch applies only to indices other than 99. For example, "05" with
            	// "12345678" passes, while "25" with an 8-character password fails the range check
            	// below.
            	if(null == keyPwd){
                	throw new Exception("密钥口令不能为空");
                }
                if(keyPwd.length() != 8){
                    throw new Exception("公钥加密内部密钥索引口令长度不正确："+keyPwd);
                }
            	// The password is kept, but neither getCommand1 nor getCommand2 writes it.
            	this.keyPwd = keyPwd;

                if (paramIndex < 20 && paramIndex >= 0) {
                    
                } else {
                    throw new Exception("公钥加密内部密钥索引大小不正确："+paramIndex);
                }
            }
            // The caller's string is stored unchanged, e.g. "5". getCommand1 pads it to "05".
            this.keyIndex = keyIndex;
        }
        
        if(null!=nodeApp){
            this.nodeApp = nodeApp;
        }
        if(null!=nodeID){
            this.nodeID = nodeID;
        }
        
        // This is the decoded byte count that getCommand2 sends as the length prefix, e.g. 16 for
        // 32 hex characters.
        int inDataLen = ByteArrayUtil.hexString2Bytes(inData).length;
        
        if(null == inData){
            throw new Exception("加密数据不能为空");
        }
        if(inData.length()< inDataLen){
            throw new Exception("加密数据长度大于数据实际内容长度！");
        }
        CommandUtil.CheckHexStr("data", inData);
        this.inData = inData;
        this.inDataLen = inDataLen;
    }

    public Concrete_UU() {
    	
    }
    
    @Override
    public byte[] getCommand() {
        return null;
    }

    @Override
    public byte[] getCommand1() {

        ByteBuffer byteBuffer = ByteBuffer.allocate(2048+360);

        byteBuffer.put("UU".getBytes());

        if(null == keyIndex){
            byteBuffer.put("99".getBytes());// 内部公钥索引
        } else {
            // Left-padding with "0" to two characters turns "3" into "03". The padded value
            // replaces the field.
            keyIndex = CommandUtil.paddingLeft(keyIndex, "0", 2);
            
            byteBuffer.put(keyIndex.getBytes());
        }

        byteBuffer.flip();
        byte[] command1 = new byte[byteBuffer.limit()];
        byteBuffer.get(command1);
        byteBuffer.clear();
        return command1;
    }

    @Override
    public byte[] getToken() {
        return CommandUtil.readAsymKeyToken2("SM2", "PUB", nodeApp, nodeID,
                        (byte) 0x0,(byte)0);
    }

    @Override
    public byte[] getCommand2() {
        
        ByteBuffer byteBuffer = ByteBuffer.allocate(ShareVar.BUFFER_2048);
        
        // A 4-byte length precedes the plaintext bytes, e.g. 16 for 16 bytes of data.
        byteBuffer.put(paddingToByteArray(inDataLen,4));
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
        return this.getAsymAuth("PublicKeyEncrypt", "SM2");
    }
}
