/*
 * Builds an SM2 key generation-and-storage command from a usage type, a key index, a key length
 * and an HSM password. getCommand writes the password, key length, type and index in that order,
 * which differs from the constructor's order. checkParam accepts any values.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * SM2密钥生成并存储
 *
 */
public class Concrete_D812 extends HSMCommandIC {

    /**
     * 0- SM2加密密钥                  1- SM2签名密钥           2- SM2签名 / 加密密钥            3- 产生对称密钥并内部存储
     */
    private int isStoreHSM;


    /**
     * SM2密钥索引
     */
    private int keyIndex;

    /**
     * 密钥长度
     */
    private int keyLength;
    /**
     * 密码机口令
     */
    private byte[] hsmPassWord = "11111111".getBytes();


    /**
     * This constructor keeps the default eight-byte password that the field is initialised with.
     */
    public Concrete_D812(int isStoreHSM, int keyIndex, int keyLength) {
        this.isStoreHSM = isStoreHSM;
        this.keyIndex = keyIndex;
        this.keyLength = keyLength;
    }

    public Concrete_D812(int isStoreHSM, int keyIndex, int keyLength, byte[] hsmPassWord) {
        this.isStoreHSM = isStoreHSM;
        this.keyIndex = keyIndex;
        this.keyLength = keyLength;
        this.hsmPassWord = hsmPassWord;
    }

    public Concrete_D812() {

    }

    @Override
    public boolean checkParam() throws Exception {
        return true;
    }

    @Override
    public boolean isExistKeyWord() {
        return false;
    }

    @Override
    public byte[] getCommand() {

        ByteBuffer buffer = ByteBuffer.allocate(0x800);
        buffer.put(ByteArrayUtil.hexString2Bytes("D812"));
        // The password bytes are written raw with no length prefix, so their length fixes the
        // offset of every later field.
        buffer.put(hsmPassWord);
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyLength, 2));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(isStoreHSM, 2));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex,2));
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();

        return command;
    }
}
