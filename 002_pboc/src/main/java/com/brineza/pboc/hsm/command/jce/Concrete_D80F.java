/*
 * Builds a certificate-request command for the HSM from the algorithm, modulus size, alias, key
 * password, validity in days and DN. checkParam validates every field in the order they are laid
 * out and throws IllegalArgumentException on the first bad one. getCommand writes the fields in
 * that same order as two-byte numbers and length-prefixed strings, and it does not call
 * checkParam.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 生成证书请求
 *协议：
 * <protected >
 *   <int2> algo      算法标识
 *                      				  ① 1_RSA                ② 2_SM2
 *
 *   <int2> keyBits   密钥模长
 *                                       RSA: 512,1024,1152,1408,1984,2048
 *                                       SM2: 256
 *
 *   <C_int2><C_alias> 别名长度(1–128)
 *
 *   <C_int2><C_keyPassword> 密钥口令(7–255)
 *
 *   <int2> validDays 有效期，以天为单位
 *
 *   <C_int2><C_DN>    DN
 **/
public class Concrete_D80F extends HSMCommandIC {

    /**
     * 算法标识
     * RSA  1
     * SM2  2
     */
    private int algoFlag;
    /**
     * 密钥模长
     * 根据算法标识判断
     * RSA  Alog = 1   512 , 1024,1152,1408,1984,2048
     * SM2  Alog = 2   256
     */
    private int keyBits;

    /**
     * 别名
     */
    private String alias;

    /**
     * 密钥口令
     * 有效长度为[7,255]
     */
    private String keyPassword;

    /**
     * 有效期
     */
    private int validDays;

    /**
     * DN
     */
    private String dn;

    public Concrete_D80F(int algoFlag, int keyBits, String alias, String keyPassword, int validDays, String dn) {
        this.algoFlag = algoFlag;
        this.keyBits = keyBits;
        this.alias = alias;
        this.keyPassword = keyPassword;
        this.validDays = validDays;
        this.dn = dn;
    }

    public Concrete_D80F() {
    }

    @Override
    public boolean checkParam() throws Exception {
        // 参数长度判定
        if(algoFlag!=1 && algoFlag!=2){
            throw new IllegalArgumentException("算法标识不正确，可选项：1–RSA, 2–SM2");
        }
        // The key size is checked against the algorithm: flag 1 accepts only the six listed RSA
        // sizes, and flag 2 accepts only 256. For example, algoFlag 2 with keyBits 1024 throws
        // here.
        if(algoFlag==1 && keyBits!=512 && keyBits!=1024 && keyBits!=1152 && keyBits!=1408 && keyBits!=1984 && keyBits!=2048 ){
            throw new IllegalArgumentException("密钥模长不正确，RSA算法模长可选值为：512,1024,1152,1408,1984,2048");
        }
        if(algoFlag==2 && keyBits!=256){
            throw new IllegalArgumentException("密钥模长不正确，SM2算法模长为256");
        }
        if(alias == null){
            throw new IllegalArgumentException("别名为空");
        }
        if(alias.length() <= 0 || alias.length() > 128){
            throw new IllegalArgumentException("别名有效长度为[1,128]");
        }
        if(keyPassword == null){
            throw new IllegalArgumentException("密钥口令为空");
        }
        if (keyPassword.length() < 7 || keyPassword.length() > 255) {
            throw new IllegalArgumentException("密钥口令有效长度为[7,255]");
        }
        // Only a positive day count is required here, although the value is later written in a
        // two-byte field.
        if(validDays <= 0){
            throw new IllegalArgumentException("有效期（以天为单位）不正确");
        }
        // Unlike the alias and the password, the DN has no upper length bound here, so its encoded
        // length is limited only by the buffer.
        if(dn == null || dn.length() == 0){
            throw new IllegalArgumentException("DN数据为空或长度不正确");
        }
        // TODO: 参数类型未判定
        return true;
    }

    @Override
    public boolean isExistKeyWord() {
        return false;
    }

    @Override
    public byte[] getCommand() {
        // The buffer holds 2048 bytes. With ASCII text, a 128-character alias and a 255-character
        // password take 397 bytes together with the fixed fields, which leaves 1651 bytes for the
        // DN.
        ByteBuffer buffer = ByteBuffer.allocate(0X800);
        buffer.put(ByteArrayUtil.hexString2Bytes("D80F"));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(algoFlag, 2));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyBits, 2));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(alias.getBytes().length, 2));
        buffer.put(alias.getBytes());
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyPassword.getBytes().length, 2));
        buffer.put(keyPassword.getBytes());
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(validDays, 2));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(dn.getBytes().length, 2));
        buffer.put(dn.getBytes());
        // flip trims the result to the bytes written, so unused capacity is not sent.
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
    }
}
