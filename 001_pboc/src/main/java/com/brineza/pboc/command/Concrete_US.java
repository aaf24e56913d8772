/*
 * Builds an SM2 signature verification request. The constructors require data and a signature
 * value and apply the same hash-flag rule as signing: flag "1" needs 32 bytes of data, other flags
 * need a user identifier. The index constructor also accepts a public key in place of the node
 * names. getCommand1 writes "US" and the key index. getCommand2 writes the optional public key,
 * the decoded signature, the hash flag, an optional identifier and the length-prefixed data.
 * getCommand joins both parts behind a 2-byte length and HEAD, appends END, and puts the getAuth
 * bytes in front. getToken reads the SM2 public key token for the node pair.
 */
package com.brineza.pboc.command;

import cn.com.brineza.common.array.ByteArrayUtil;

import java.nio.ByteBuffer;

/**
 * SM2 验签
 *
 */
public class Concrete_US extends HSMCommandIC {

    private String keyIndex;
    
    private String keyPwd;
    
    private String nodeApp;
    
    private String nodeID;
    
    /**
     * 签名源数据(Hex格式)
     */
    private String data;
    
    /**
     * 签名结果信息
     */
    private String signData;
    
    /**
     * 用户标识
     */
    private String userFlag;
    
    /**
     * 杂凑标识，为1时数据长度须为32字节，此时无需提供用户标识；
     * 为其他值时需要提供用户标识
     */
    private String hashFlag;
    
    private byte[] publicKey;
    
     
    /**
     * @param keyIndex 内部密钥索引
     * @param nodeApp 包名
     * @param nodeID 节点名
     * @param data 签名原始信息转换成Hex字符串
     * @param signData 签名值(Hex格式)
     * @param userFlag 用户标识,当杂凑标识不为1时,必须提供用户标识
     * @param hashFlag 杂凑标识 为1时，此时无需提供用户标识；为2时，此时需要提供用户标识
     * @param publicKey 外部公钥
     * @throws Exception
     */
    public Concrete_US (String keyIndex,String nodeApp, String nodeID, 
            String data, String signData, String userFlag, String hashFlag, byte[] publicKey) 
                    throws Exception{
        // nodeApp or nodeID may be null only when publicKey is given. With both names and no key,
        // the checks pass.
        if(null == nodeApp && null == publicKey){
            throw new Exception("nodeApp不能为空");
        }
        if( null == nodeID && null == publicKey){
            throw new Exception("nodeID不能为空");
        }
        if(null == data){
            throw new Exception("数据不能为空！");
        }
        if(null == signData){
            throw new Exception("签名值不能为空！");
        }
        
        // Example: 64 hex characters of data with flag "1" pass, while flag "2" with an empty
        // userFlag fails.
        if(hashFlag.equals("1")){
            if((data.length()/2) != 32){
                throw new Exception("数据长度必须为32位字节");
            }
        } else {
            if(null == userFlag || "".equals(userFlag)){
                throw new Exception("用户标识不能为空");
            }
        }
        // Only data is checked for hex here. signData is decoded later by
        // ByteArrayUtil.hexString2Bytes in getCommand2.
        CommandUtil.CheckHexStr("data",data);
        
        this.keyIndex = keyIndex;
        
        this.nodeApp = nodeApp;
        
        this.nodeID = nodeID;
        
        this.data = data; 
        
        this.signData = signData;
        
        this.userFlag = userFlag;
        
        this.hashFlag = hashFlag;
        
        this.publicKey = publicKey;
    }
    
    /**
     * @param nodeApp 包名
     * @param nodeID 节点名
     * @param data 签名原始信息转换成Hex字符串
     * @param signData 签名值(Hex格式)
     * @param userFlag 用户标识,当杂凑标识不为1时,必须提供用户标识
     * @param hashFlag 杂凑标识 为1时，此时无需提供用户标识；为2时，此时需要提供用户标识
     * @param publicKey 外部公钥
     * @throws Exception
     */
    public Concrete_US(String nodeApp, String nodeID, String data, String signData, String userFlag, String hashFlag, byte[] publicKey) 
                    throws Exception{
        // This constructor checks neither node names nor hex format. It leaves keyIndex null, so
        // getCommand1 writes index "99".
        if(null == data){
            throw new Exception("数据不能为空！");
        }
        if(null == signData){
            throw new Exception("签名数据不能为空！");
        }
        if(hashFlag.equals("1")){
            if((data.length()/2) != 32){
                throw new Exception("数据长度必须为32位字节");
            }
        } else {
            if(null == userFlag || "".equals(userFlag)){
                throw new Exception("用户标识不能为空");
            }
        }
        
        this.nodeApp = nodeApp;
        
        this.nodeID = nodeID;
        
        this.data = data; 
        
        this.signData = signData;
        
        this.userFlag = userFlag;
        
        this.hashFlag = hashFlag;
        
        this.publicKey = publicKey;
    }

    public Concrete_US() {
    	
    }
    
     
    @Override
    public byte[] getCommand(){
        byte[] command1 = getCommand1();
        byte[] command2 = getCommand2();
        byte[] auth = getAuth();
        
        // The length covers HEAD, command1 and command2. It excludes the 2-byte length field and
        // END.
        byte[] len = getCommandLength(HEAD.length() + command1.length + command2.length);
        // For example, a 4-character HEAD, the 4-byte command1 "US99", a 100-byte command2 and an
        // empty END give 110 bytes.
        byte[] headLen = new byte[HEAD.length() + 2 + command1.length + command2.length + END
                .length()];

        System.arraycopy(len, 0, headLen, 0, 2);
        System.arraycopy((HEAD).getBytes(), 0, headLen, 2, HEAD.length());
        System.arraycopy(command1, 0, headLen, 2 + HEAD.length(), command1.length);
        // command2 sits right after command1, so END's offset adds both lengths.
        System.arraycopy(command2, 0, headLen, 2 + HEAD.length() + command1.length, command2.length);
        if(END.length()!=0 ){
            System.arraycopy((END).getBytes(),0, headLen, 
                    2+ HEAD.length() + command1.length + command2.length , END.length() );
        }

        byte[] commandAll = new byte[auth.length + headLen.length];

        System.arraycopy(auth, 0, commandAll, 0, auth.length);
        System.arraycopy(headLen, 0, commandAll, auth.length, headLen.length);
        
        return commandAll;
    }

    @Override
    public byte[] getCommand1() {


        ByteBuffer byteBuffer = ByteBuffer.allocate(2048+360);

        byteBuffer.put("US".getBytes());

        // Without an index only "99" is written, with no password field. With an index, the
        // two-character index and keyPwd follow.
        if(null == keyIndex){
            byteBuffer.put("99".getBytes());// 内部公钥索引
        } else {
            // The padded index is stored back into the field, so "7" becomes "07" for this and
            // later calls.
            keyIndex = CommandUtil.paddingLeft(keyIndex, "0", 2);
            
            byteBuffer.put(keyIndex.getBytes());
            byteBuffer.put(this.keyPwd.getBytes());
        }

        byteBuffer.flip();
        byte[] command1 = new byte[byteBuffer.limit()];
        byteBuffer.get(command1);
        byteBuffer.clear();
        return command1;
    }

    @Override
    public byte[] getToken() 
    {
        return CommandUtil.readKeyToken(nodeApp, nodeID, "PUB", "SM2",false);
    }

    @Override
    public byte[] getCommand2() {


        ByteBuffer byteBuffer = ByteBuffer.allocate(2048+360);
        // The public key bytes are written as-is with no length prefix. They appear only when a
        // key was supplied.
        if(null != publicKey){
            byteBuffer.put(publicKey);
        }
        // The signature is decoded from hex and written with no length prefix, so a 128-character
        // signature adds 64 bytes.
        byteBuffer.put(ByteArrayUtil.hexString2Bytes(signData));
        
        byteBuffer.put(hashFlag.getBytes());
        // As in signing, only flag "2" writes the length-prefixed identifier. Flag "1" goes
        // straight to the data.
        if(hashFlag.equals("2")){ // 杂凑标识为2，输入用户标识
            if(null != userFlag && !"".equals(userFlag)){
                byte[] userFlagBuf = new byte [userFlag.length()/2];
                byteBuffer.put(paddingToByteArray(userFlag.length()/2,4));
                DataConvert.str2Hex(userFlag.getBytes(),
                        userFlag.length(),
                        userFlagBuf);
                byteBuffer.put(userFlagBuf);
            }
        }
        byte[] dataBuf = new byte [data.length()/2];
        // The data length in bytes is written in 4 bytes, e.g. 32 for a 64-character hash, before
        // the decoded data.
        byteBuffer.put(paddingToByteArray(data.length()/2,4));
        DataConvert.str2Hex(data.getBytes(),
                            data.length(),
                            dataBuf);
        byteBuffer.put(dataBuf);
        byteBuffer.flip();
        byte[] command2 = new byte[byteBuffer.limit()];
        byteBuffer.get(command2);
        byteBuffer.clear();
        return command2;
    }
    
    @Override
    public byte[] getAuth(){
        return this.getAsymAuth("SM2Verify","BLEN");
    }
}
