/*
 * Builds an SM2 signing request. Both argument constructors apply the same rule: hash flag "1"
 * needs exactly 32 bytes of data, and any other flag needs a non-empty user identifier.
 * getCommand1 writes "UQ" and a key index and password field. getCommand2 writes the hash flag, an
 * optional length-prefixed user identifier and the length-prefixed data. getCommand puts the
 * getAuth bytes in front of a frame made of a 2-byte length, HEAD, the getCommand1 bytes and END.
 * getToken reads the SM2 private key token for the node pair.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

/**
 * SM2 签名
 *
 */
public class Concrete_UQ extends HSMCommandIC {

    private String keyIndex;
    
    private String keyPwd;
    
    private String nodeApp;
    
    private String nodeID;
    
    /**
     * 签名源数据(Hex格式)
     */
    private String data;

    /**
     * 用户标识
     */
    private String userFlag;

    /**
     * 杂凑标识，为1时数据长度须为32字节，此时无需提供用户标识；为其他值时需要提供用户标识
     */
    private String hashFlag;
    
    
    /**
     * @param nodeApp 包名
     * @param nodeID 节点名
     * @param data 签名原始信息转换成Hex字符串
     * @param userFlag 用户标识,当杂凑标识不为1时,必须提供用户标识
     * @param hashFlag 杂凑标识 为1时，此时无需提供用户标识；为2时，此时需要提供用户标识
     * @throws Exception
     */
    public Concrete_UQ(String nodeApp, String nodeID, String data, String userFlag, String hashFlag) throws Exception {
        // The byte count uses integer division: 64 hex characters give 32 and pass, while 62 give
        // 31 and are rejected. This constructor checks no argument for null, so a null hashFlag,
        // or a null data with flag "1", throws NullPointerException here.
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
        
        this.userFlag = userFlag;
        
        this.hashFlag = hashFlag; 
    }
    
    /**
     * @param keyIndex 内部密钥索引
     * @param nodeApp 包名
     * @param nodeID 节点名
     * @param data 签名原始信息转换成Hex字符串
     * @param userFlag 用户标识,当杂凑标识不为1时,必须提供用户标识
     * @param hashFlag 杂凑标识 为1时，此时无需提供用户标识；为2时，此时需要提供用户标识
     * @throws Exception
     */
    public Concrete_UQ (String keyIndex,String nodeApp, String nodeID, 
            String data, String userFlag, String hashFlag) throws Exception{
        // Unlike the first constructor, this one rejects null nodeApp, nodeID and data, and it
        // also checks that data is hex.
        if(null == nodeApp){
            throw new Exception("nodeApp不能为空");
        }
        if( null == nodeID){
            throw new Exception("nodeID不能为空");
        }
        if(null == data){
            throw new Exception("数据不能为空！");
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
        CommandUtil.CheckHexStr("data",data);
        
        this.keyIndex = keyIndex;
        
        this.nodeApp = nodeApp;
        
        this.nodeID = nodeID;
        
        this.data = data; 
        
        this.userFlag = userFlag;
        
        this.hashFlag = hashFlag;
        
    }

    public Concrete_UQ() {
    	
    }
    
     
    @Override
    public byte[] getCommand(){
        byte[] command1 = getCommand1();
        byte[] auth = getAuth();
        
        // The value passed to getCommandLength counts HEAD and command1. It counts neither the
        // 2-byte length field nor END.
        byte[] len = getCommandLength(HEAD.length() + command1.length );
        // Size is 2 + HEAD + command1 + END. For example, a 4-character HEAD, the 8-byte command1
        // "UQ990032" and an empty END give 14 bytes.
        byte[] headLen = new byte[HEAD.length() + 2 + command1.length  + END
                .length()];

        System.arraycopy(len, 0, headLen, 0, 2);
        System.arraycopy((HEAD).getBytes(), 0, headLen, 2, HEAD.length());
        System.arraycopy(command1, 0, headLen, 2 + HEAD.length(), command1.length );
        // END is copied only when it has characters; otherwise the array ends right after
        // command1.
        if(END.length()!=0 ){
            System.arraycopy((END).getBytes(),0, headLen, 
                    2+ HEAD.length()+command1.length , END.length() );
        }

        // The authorization bytes come first, followed by the length-prefixed frame.
        byte[] commandAll = new byte[auth.length + headLen.length];

        System.arraycopy(auth, 0, commandAll, 0, auth.length);
        System.arraycopy(headLen, 0, commandAll, auth.length, headLen.length);
        
        return commandAll;
    }

    @Override
    public byte[] getCommand1() {


        ByteBuffer byteBuffer = ByteBuffer.allocate(2048+360);

        byteBuffer.put("UQ".getBytes());

        // Without an index, the fixed index "99" and "0032" are written, so command1 is
        // "UQ990032". With an index, the index is padded and followed by keyPwd.
        if(null == keyIndex){
            byteBuffer.put("99".getBytes());// 内部私钥索引
            byteBuffer.put("0032".getBytes());// 密钥口令
        } else {
            // The padded value, e.g. "05" from "5", is stored back into the field. Later calls
            // therefore pad an index that is already two characters long.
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
        return CommandUtil.readKeyToken(nodeApp, nodeID, "PRI", "SM2",false);
    }

    @Override
    public byte[] getCommand2() {


        ByteBuffer byteBuffer = ByteBuffer.allocate(2048+360);
        // The flag goes first as ASCII text.
        byteBuffer.put(hashFlag.getBytes());
        // Only flag "2" adds the user identifier. With "1" or any other value, no identifier is
        // written.
        if(hashFlag.equals("2")){ // 杂凑标识为2，输入用户标识
            if(null != userFlag && !"".equals(userFlag)){
                byte[] userFlagBuf = new byte [userFlag.length()/2];
                // The identifier's byte count is written in 4 bytes before its decoded bytes, e.g.
                // "31323334" gives length 4.
                byteBuffer.put(paddingToByteArray(userFlag.length()/2,4));
                DataConvert.str2Hex(userFlag.getBytes(),
                        userFlag.length(),
                        userFlagBuf);
                byteBuffer.put(userFlagBuf);
            }
        }
        byte[] dataBuf = new byte [data.length()/2];
        // The data length prefix counts bytes, e.g. 64 hex characters give 32, followed by the
        // decoded data.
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
        return this.getAsymAuth("SM2Sign","BLEN");
    }
}
