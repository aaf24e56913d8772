/*
 * Builds an SM2 private-key decryption request, using the same key-selection rules as SM2
 * public-key encryption. With no index, both node names are required. With an index, it must parse
 * as an integer and, unless it is 99, must be in 0 to 19 with an 8-character password. The
 * password is only checked, not stored. getCommand1 writes "UW" and the two-digit index, or "99".
 * getCommand2 writes a 4-byte length and the decoded ciphertext. getToken reads the SM2 private
 * key token. getCommand returns null.
 */
package com.brineza.pboc.command;

import cn.com.brineza.common.array.ByteArrayUtil;

import java.nio.ByteBuffer;

/**
 * SM2私钥解密命令
 *
 */
public class Concrete_UW extends HSMCommandIC {

    private String keyIndex;
    private String nodeApp;
    private String nodeID;
    private int inDataLen;
    private String inData;
    
    /**
     * @param keyIndex 私钥密钥索引
     * @param keyPwd 密钥口令,keyIndex为空或99时可设置为null
     * @param nodeApp 包名
     * @param nodeID 节点名
     * @param inData 解密数据(Hex格式)
     * @throws Exception
     */
    public Concrete_UW(String keyIndex, String keyPwd, String nodeApp, String nodeID, String inData) throws Exception {
        int paramIndex;
        
        if(null==keyIndex){
            // Without an index, the key is read by node names in getToken, so both must be
            // present.
            if(null == nodeApp || null == nodeID){
                throw new Exception("私钥解密采用密码机内部存储密钥索引为空时，获取外部密钥失败：[ nodeAPP :"+nodeApp
                    +"],[nodeID : "+nodeID+" ]");
            }
        }else{
            try {
                // A non-numeric index such as "x1" fails to parse and is reported with the
                // parser's message.
                paramIndex = Integer.parseInt(keyIndex);
            } catch (Exception e) {
                throw new Exception("私钥解密内部索引解析不正确："+e.getMessage());
            }
            
            // 内部密钥索引须为0至19，口令长度须为8
            if(paramIndex == 99){
                // 索引99无需口令
            }else{
                // For example, index "12" with password "abcdefgh" passes. Index "12" with a
                // 6-character password, or index "20" with an 8-character one, is rejected.
                if(null == keyPwd){
                    throw new Exception("密钥口令不能为空");
                }
                if(keyPwd.length() != 8){
                    throw new Exception("私钥解密密钥索引口令长度不正确："+keyPwd);
                }

                if (paramIndex < 20 && paramIndex >= 0) {
                    
                } else {
                    throw new Exception("私钥解密内部密钥索引大小不正确："+paramIndex);
                }
            }
            // The unpadded string is stored. getCommand1 pads it to two characters.
            this.keyIndex = keyIndex;
        }
        
        if(null!=nodeApp){
            this.nodeApp = nodeApp;
        }
        if(null!=nodeID){
            this.nodeID = nodeID;
        }
        
        // This is the decoded byte count sent as the length prefix, e.g. 96 for 192 hex characters
        // of ciphertext.
        int inDataLen = ByteArrayUtil.hexString2Bytes(inData).length;
        if(null == inData){
            throw new Exception("待解密数据不能为空");
        }
        if(inData.length()< inDataLen){
            throw new Exception("待解密数据长度大于数据实际内容长度！");
        }
        
        CommandUtil.CheckHexStr("data", inData);
        
        this.inDataLen = inDataLen;
        this.inData = inData;
    }

    public Concrete_UW() {
    }

    @Override
    public byte[] getCommand() {
        return null;
    }

    @Override
    public byte[] getCommand1() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(2048+360);

        byteBuffer.put("UW".getBytes());

        // With no index, "UW99" is the whole first part. Otherwise it is "UW" followed by the
        // padded index, e.g. "UW03".
        if (null == keyIndex) {
            byteBuffer.put("99".getBytes());// 内部私钥索引
        } else {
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
        return CommandUtil.readAsymKeyToken2("SM2", "PRI", nodeApp, nodeID, (byte) 0x4, (byte) 0);
    }

    @Override
    public byte[] getCommand2() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(2048+360);
        // The 4-byte length from inDataLen comes before the decoded ciphertext bytes.
        byteBuffer.put(paddingToByteArray(inDataLen, 4));
        byte[] inDataBuf = new byte[inData.length() / 2];
        DataConvert.str2Hex(inData.getBytes(), inData.length(), inDataBuf);
        byteBuffer.put(inDataBuf);
        byteBuffer.flip();
        byte[] command2 = new byte[byteBuffer.limit()];
        byteBuffer.get(command2);
        byteBuffer.clear();
        return command2;
    }
    
    @Override
    public byte[] getAuth() {
        return this.getAsymAuth("PriKeyDecrypt", "SM2");
    }

}
