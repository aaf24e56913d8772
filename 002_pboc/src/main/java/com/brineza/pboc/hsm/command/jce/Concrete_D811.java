/*
 * Builds an HSM command that stores a DER certificate under an RSA or SM2 key index. checkParam
 * validates the algorithm, the index range for that algorithm, an exactly 8-character password, a
 * positive validity and non-empty data. getCommand writes the fields in that order, and only the
 * certificate carries a length prefix.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMConstant;
import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 存储证书
 *协议：
 *
 *          <int2>    algoFlag   算法标识 1-RSA,2-SM2
 *
 *          <int2>    keyIndex   密钥索引
 *
 *          <C8>      密钥口令  		此为8字节字符串
 *
 *          <int2>    validDays  有效期，以天为单位
 *
 *          <int2>    数据长度
 *          <s_certData>证书数据                                     证书DER编码
 */
public class Concrete_D811 extends HSMCommandIC {

    /**
     * 1-RSA,2-SM2
     */
    private int algoFlag;

    /**
     * 密钥索引
     */
    private int keyIndex;

    /**
     * 密钥口令 需要长度为8的字符串
     */
    private String keyPassword;

    /**
     * 有效期
     */
    private int validDays;

    /**
     * 证书数据
     */
    private byte[] certData;

    public Concrete_D811(int algoFlag, int keyIndex, String keyPassword, int validDays, byte[] certData) {
        this.algoFlag = algoFlag;
        this.keyIndex = keyIndex;
        this.keyPassword = keyPassword;
        this.validDays = validDays;
        this.certData = certData;
    }

    public Concrete_D811() {
    }

    @Override
    public boolean checkParam() throws Exception {
        if(algoFlag != 1 && algoFlag != 2){
            throw new IllegalArgumentException("算法标识不正确，可选项：1–RSA, 2–SM2");
        }
        // The index range depends on the algorithm: RSA is bounded by RSA_INDEX_MAX and SM2 by
        // SM2_INDEX_MAX from HSMConstant, and both start at 1.
        if(algoFlag == 1 && (keyIndex < 1 || keyIndex > HSMConstant.RSA_INDEX_MAX)){
            throw new IllegalArgumentException("索引号不正确，RSA索引号范围：[1," + HSMConstant.RSA_INDEX_MAX + "]");
        }
        if(algoFlag == 2 && (keyIndex < 1 || keyIndex > HSMConstant.SM2_INDEX_MAX)){
            throw new IllegalArgumentException("索引号不正确，SM2索引号范围：[1," + HSMConstant.SM2_INDEX_MAX + "]");
        }
        // The password is a fixed eight-byte field with no length prefix, so exactly 8 characters
        // are required. Non-ASCII characters could still encode to more than 8 bytes.
        if(keyPassword == null || keyPassword.length() != 8){
            throw new IllegalArgumentException("密钥口令为空或长度不正确");
        }
        if(validDays <= 0){
            throw new IllegalArgumentException("有效期（以天为单位）不正确");
        }
        if(certData == null || certData.length == 0){
            throw new IllegalArgumentException("证书数据为空或长度不正确");
        }
        return true;
    }

    @Override
    public boolean isExistKeyWord() {
        return false;
    }

    @Override
    public byte[] getCommand() {
        // The buffer holds 4096 bytes. After the 18 header bytes (code, algorithm, index, the
        // 8-byte password, validity and length), the certificate may use up to 4078 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(0x1000);
        buffer.put(ByteArrayUtil.hexString2Bytes("D811"));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(algoFlag, 2));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
        buffer.put(keyPassword.getBytes());
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(validDays, 2));
        // The certificate length goes in a two-byte field immediately before the certificate data.
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(certData.length, 2));
        buffer.put(certData);
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
    }
}
