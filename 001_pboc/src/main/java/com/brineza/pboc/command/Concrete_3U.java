/*
 * Validates the inputs for a 3U session-key generation request and encodes them as an ASCII
 * command for a hardware security module, extending HSMCommandIC. Only the full constructor fills
 * the fields; the no-argument constructor leaves them null, and both getCommand and getCommand1
 * read every field. The two methods emit the same sequence: the code, the mapped key type, the key
 * value, the mode, the session data, the IV (only in CBC mode), the mapped session key type and a
 * trailing "S".
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

/**
 * 3U [生成会话密钥]
 */
public class Concrete_3U extends HSMCommandIC {
    /**
     * Holds the one-character type as given; it is turned into its wire code by
     * CommandUtil.getKeyTypeCode only when a command is built.
     */
    private String keyType           ;   //密钥类型
    private String keyValue           ;   //ZMK密钥值
    private String algMode            ;   //算法模式
    private String sessionData        ;   //会话数据
    private String IV                 ;   //初始向量
    private String sessionKeyType     ;   //会话密钥类型

    /**
     *
     * @param keyType       密钥类型
     * @param keyValue      本地主密钥(明文方式)
     * @param algMode       算法模式 1：ECB ;2: CBC
     * @param sessionData   会话数据
     * @param IV            初始向量 CBC 模式时需要
     * @param sessionKeyType 会话密钥类型
     * @throws Exception
     */
    public Concrete_3U(String keyType,String keyValue, String algMode, String sessionData,String IV,String sessionKeyType) throws Exception{
        if(null == keyType){
            throw new Exception("keyType 值不能为空");
        }
        // A one-character type is accepted only if getKeyTypeCode does not return "FFF", which is
        // treated as an unknown type; any other length is rejected outright.
        if(keyType.length()==1){
            byte[] tmpKey = CommandUtil.getKeyTypeCode(keyType);
            if(new String(tmpKey).equals("FFF")){
                throw new Exception("keyType 值不正确："+keyType);
            }
            this.keyType =keyType;
        }else{
            throw new Exception("keyType 值不正确："+keyType);
        }

        if(null == algMode){
            throw new Exception("algMode 值不能为空");
        }
        if(algMode.equals("1") || algMode.equals("2")){
            this.algMode = algMode;
        }else{
            throw new Exception("algMode 值不正确："+algMode);
        }

        if(null == sessionData){
            throw new Exception("sessionData 值不能为空");
        }
        // The session data must be exactly 32 characters long; its content is not checked here.
        if(sessionData.length() == 32){
            this.sessionData = sessionData;
        } else{
            throw new Exception("sessionData 值长度不正确："+sessionData);
        }
        // The IV is checked and stored only for mode "2", so in ECB mode it stays null; getCommand
        // and getCommand1 read it only under the same condition.
        if(algMode.equals("2")){
            // 当算法标识是CBC 时，这个域必须存在
            CommandUtil.CheckHexStrLen("IV",IV,32);
            this.IV = IV;
        }

        if(null == sessionKeyType){
            throw new Exception("sessionKeyType 值不能为空");
        }
        // Only the length of sessionKeyType is checked here; it is mapped through getKeyTypeCode
        // when the command is built.
        if(sessionKeyType.length() == 1){
            this.sessionKeyType = sessionKeyType;
        } else{
            throw new Exception("sessionKeyType 值不正确："+sessionKeyType);
        }
        checkNotNull("keyValue", keyValue);
        this.keyValue = keyValue;
    }

    public Concrete_3U() {

    }

    public byte[] getCommand() {
        // The buffer has a fixed capacity of ShareVar.BUFFER_9704, and ByteBuffer.put throws
        // BufferOverflowException if the fields exceed it.
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_9704);
        buf.put("3U".getBytes());
        buf.put(CommandUtil.getKeyTypeCode(this.keyType));
        buf.put(this.keyValue.getBytes());
        buf.put(this.algMode.getBytes());
        buf.put(this.sessionData.getBytes());
        if(this.algMode.equals("2"))buf.put(this.IV.getBytes());
        buf.put(CommandUtil.getKeyTypeCode(this.sessionKeyType));
        buf.put("S".getBytes());


        // flip sets the limit to the bytes written, so data gets exactly the encoded command and
        // none of the unused capacity.
        buf.flip();
        byte[] data = new byte[buf.limit()];
        buf.get(data);
        buf.clear();
        return data;
    }
    public byte[] getAuth() {
        return getAuth("GenSessionKey");
    }
    /**
     * Builds the same field sequence as getCommand with a StringBuilder, then encodes it in the
     * platform default charset, as getCommand does field by field.
     */
    public byte[] getCommand1() {
        StringBuilder sb = new StringBuilder();
        sb.append("3U");
        sb.append(new String(CommandUtil.getKeyTypeCode(this.keyType)));
        sb.append(this.keyValue);
        sb.append(this.algMode);
        sb.append(this.sessionData);
        if(this.algMode.equals("2"))sb.append(this.IV);
        sb.append(new String(CommandUtil.getKeyTypeCode(this.sessionKeyType)));
        sb.append("S");
        return sb.toString().getBytes();
    }
    /**
     * This command has no separate token or second part, so both methods return empty arrays.
     */
    public byte[] getToken() {
        return new byte[0];
    }
    public byte[] getCommand2() {
        return new byte[0];
    }

}
