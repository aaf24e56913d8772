/*
 * Builds a 46 request asking a hardware security module to re-encrypt a PIN block under another
 * key and convert its format, for IC card online transactions. The constructor validates algorithm
 * flags, PIN formats, block length, output format, key identifiers and the account number, and
 * cuts a 12-byte account field. getCommand then loads the input and output key tokens through
 * CommandUtil.readKeyToken and hands them to getCommand46, which lays out the binary request. The
 * full constructor must run first, because the no-argument constructor leaves the fields unset.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

/**
 * 46命令[PIN转加密和格式转换]   IC卡联机交易 转加密命令，主要是转加密pin
 */
public class Concrete_46 extends HSMCommandIC {
    /**
     * "1" means DES and "2" means SM4; the flag decides which input formats and block lengths are
     * allowed.
     */
    private String inAlgFlag       ;   //输入PIN块的加密模式 DES 1 SM4 2
    private String inPinFormat     ;   //输入PIN块格式
    private String inPinBlock      ;   //输入PIN块
    private final String  keyType = "4";    //密钥类型 目前是固定为4 IC卡交易
    private String outAlgFlag      ;   //输出PIN块的加密模式 DES 1 SM4 2
    private String outPinFormat    ;   //输出PIN块格式
    /**
     * Filled by checkPara46 with 12 bytes of the account number, and written twice at the end of
     * the request.
     */
    private byte[] pan1 = new byte[12];   //账号1
    private String inKeyNodeApp        ;   //ZPK所属应用标识
    private String inKeyNodeID         ;   //ZPK密钥ID
    private String outKeyNodeApp       ;   //PIN密钥所属应用标识
    private String outKeyNodeID        ;   //目的PIN密钥ID
    /**
     * Set by the constructor from pbCardFactor, and decides whether the factor is written into the
     * request.
     */
    private String dvfNum             ;   // 磨码数 0无磨码 1有磨码
    private String pbCardFactor       ;   //磨码因子
    private String maxPinLen        = "12"; // 最大输入pin长度 固定为12

    /*
     * @param inAlgFlag 输入PIN块的加密模式
     * @param outAlgFlag   输出PIN块的加密模式
     * @param inPinFormat 输入PIN块格式
     * @param inPinBlock   输入PIN块
     * @param inAccNum 账号，输入PIN块格式为06时不使用
     * @param inKeyNodeApp 来源KEKIndex
     * @param inKeyNodeID 来源PIN密钥ID
     * @param outKeyNodeApp 目的KEKIndex
     * @param outKeyNodeID 目的PIN密钥ID
     * @param outPinFormat 输出PIN块格式：
     * @param pbCardFactor 磨码因子
     */

    public Concrete_46(String inAlgFlag, String outAlgFlag, String inPinFormat, String inPinBlock,String inAccNum,
                       String inKeyNodeApp, String inKeyNodeID,String outKeyNodeApp, String outKeyNodeID, String outPinFormat, String pbCardFactor) throws Exception{

        if(null == inAlgFlag)throw new Exception("inAlgFlag 值不能为空");
        // With DES input the format must be "1" or "6"; with SM4 input only "0" is accepted. Any
        // other flag is rejected.
        if(inAlgFlag.equals("1")){
            if(inPinFormat == null){
                throw new Exception("inPinFormat 值不能为空");
            }
            if(inPinFormat.equals("1") || inPinFormat.equals("6") ) this.inPinFormat = inPinFormat;
            else throw new Exception("inAlgFlag 为1时,inPinFormat 值必须为01 06");
        }else if(inAlgFlag.equals("2")){
            if(inPinFormat.equals("0")){
                this.inPinFormat = inPinFormat;
            }else
                throw new Exception("inAlgFlag 为2时,inPinFormat 值必须为07");
        }else{
            throw new Exception("inAlgFlag 类型不正确："+inAlgFlag);
        }
        this.inAlgFlag = inAlgFlag;

        if(null == inPinBlock )throw new Exception("inPinBlock 值不能为空");
        // The block length follows the format: formats "1" and "6" need 16 characters, and format
        // "0" needs 32.
        if(((inPinFormat.equals("1") || inPinFormat.equals("6"))&& inPinBlock.length() !=16) )throw new Exception("inPinFormat 为01 06时，inPinBlock长度必须为16");
        // 格式是07 ，长度为32
        if(inPinFormat.equals("0") && inPinBlock.length() != 32) throw new Exception("inPinFormat 为07 时，inPinBlock长度必须为32");
        this.inPinBlock = inPinBlock;

        if(null == outAlgFlag)throw new Exception("outAlgFlag 值不能为空");
        if(outAlgFlag.equals("1") || outAlgFlag.equals("2")) this.outAlgFlag = outAlgFlag;
        else throw new Exception("outAlgFlag 类型不正确："+outAlgFlag);

        if(outPinFormat == null)throw new Exception("outPinFormat 值不能为空");
        // The output format is compared as a two-character string ("08" or "0A"), unlike the
        // one-character input formats.
        if(outPinFormat.equals("08") || outPinFormat.equals("0A"))  this.outPinFormat = outPinFormat;
        else throw new Exception("outPinFormat 值必须为08 0A");
        // checkPara46 reads this.inPinFormat, so it must run after that field has been set above.
        checkPara46(inAccNum);
        checkNotNull("inKeyNodeApp", inKeyNodeApp);
        checkNotNull("inKeyNodeID", inKeyNodeID);
        checkNotNull("outKeyNodeApp", outKeyNodeApp);
        checkNotNull("outKeyNodeID", outKeyNodeID);
        // A null or empty factor gives dvfNum "0"; any other value gives "1".
        if(pbCardFactor == null || pbCardFactor.equals("")){
            dvfNum = "0"; //	0：无磨码
        }else{
            dvfNum = "1"; // 	1：有磨码
        }
        CommandUtil.CheckStrLen("pbCardFactor",pbCardFactor, 16,16);
        this.inKeyNodeApp = inKeyNodeApp;
        this.inKeyNodeID = inKeyNodeID;
        this.outKeyNodeApp = outKeyNodeApp;
        this.outKeyNodeID = outKeyNodeID;
        this.pbCardFactor = pbCardFactor;
    }

    public Concrete_46(){

    }
    /**
     * For format "6" the given account is replaced by the result of paddingToByteArray("0",13), so
     * the caller's value is not used. The value must then pass CheckDigit with a length of 13 to
     * 40 characters, and the 12 bytes ending just before its last character are copied into pan1.
     * For example, "1234567890123456789" (19 characters) is copied from index 6, giving
     * "789012345678".
     */
    private void checkPara46(String inAccNum) throws Exception {
        if(this.inPinFormat.equals("6")){
            inAccNum = new String(paddingToByteArray("0",13));
        }
        CommandUtil.CheckDigit("inAccNum",inAccNum,13,40);
        System.arraycopy(inAccNum.getBytes(), inAccNum.length()-13, pan1, 0, 12);
    }

    public byte[] getCommand() {
        // The input token is read with key type "4" and the output token with "C", each under DES
        // or SM4 according to its own flag.
        String inKeyAlg = this.inAlgFlag.equals("1") ? "DES" : "SM4";
        String outKeyAlg = this.outAlgFlag.equals("1") ? "DES" : "SM4";
        byte[] inKeyToken = CommandUtil.readKeyToken(this.inKeyNodeApp,this.inKeyNodeID,this.keyType,inKeyAlg);
        byte[] outKeyToken = CommandUtil.readKeyToken(this.outKeyNodeApp,this.outKeyNodeID,"C",outKeyAlg);
        return getCommand46(inKeyToken,outKeyToken);
    }

    /**
     * Each key token is preceded by a 0x00 byte. After them come two fixed three-character fields,
     * the dvfNum flag, the factor (only when dvfNum is "1"), the maximum PIN length "12", both
     * formats, the PIN block and the account field.
     */
    private byte[] getCommand46(byte[] inKeyToken,byte[] outKeyToken){
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_2048);
        buf.put("46".getBytes());
        buf.put((byte) 0x00);
        buf.put(inKeyToken);
        buf.put((byte) 0x00);
        buf.put(outKeyToken);
        buf.put("001".getBytes());
        buf.put("00A".getBytes());
        buf.put(dvfNum.getBytes());
        if(dvfNum.equals("1"))buf.put(this.pbCardFactor.getBytes());
        buf.put(this.maxPinLen.getBytes());
        buf.put( this.inPinFormat.getBytes());
        buf.put( this.outPinFormat.getBytes());
        buf.put( this.inPinBlock.getBytes());
        buf.put( this.pan1);
        buf.put( pan1);

        // flip limits the copy to the bytes written, so the returned array holds only the request.
        buf.flip();
        byte[] data = new byte[buf.limit()];
        buf.get(data);
        buf.clear();
        return data;
    }

    /**
     * Passes both application identifiers along with the operation name to the inherited getAuth.
     */
    public byte[] getAuth(){
        return getAuth(this.inKeyNodeApp, this.outKeyNodeApp,"CSSS_SMAPITransPIN2");
    }
    /**
     * These return null for this command, whereas Concrete_3U returns empty arrays.
     */
    public byte[] getCommand1() {
        return null;

    }

    public byte[] getToken() {
        return null;

    }

    public byte[] getCommand2() {
        return null;
    }
}
