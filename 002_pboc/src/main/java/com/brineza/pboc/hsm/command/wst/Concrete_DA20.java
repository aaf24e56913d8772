/*
 * Builds the byte command for opcode DA20 from a key bit length, protection key index, algorithm
 * id, password and MAC IV. checkParam runs ParameterChecker on the key bits and the IV. getCommand
 * writes the fields in order into a fixed buffer and returns only the bytes written.
 */
package com.brineza.pboc.hsm.command.wst;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.paramVerification.ParameterChecker;

import java.nio.ByteBuffer;

/**
 * @Description: 生成mac密钥
 */
public class Concrete_DA20 extends HSMCommandIC {


    //密钥位数
    private int keyBits;
    //保护密钥索引
    private int protectKeyIndex;
    //算法：见算法列表
    private int algId;
    //授权码
    private String password;
    //随机数
    private byte[] macIv;

    public Concrete_DA20(int keyBits, int protectKeyIndex, int algId, String password, byte[] macIv) {
        this.keyBits = keyBits;
        this.protectKeyIndex = protectKeyIndex;
        this.algId = algId;
        this.password = password;
        this.macIv = macIv;
    }

    @Override
    public boolean checkParam() {
        ParameterChecker.checkIsSymKeyBits(keyBits);
        ParameterChecker.checkObjectNotNull(macIv, "macIv");
        return true;
    }

    @Override
    public byte[] getCommand() {
        // The buffer is fixed at 100 bytes, so the eight header bytes, the password bytes and
        // macIv together must stay within 100, or put throws BufferOverflowException. For example,
        // a 16-byte password and a 16-byte IV give a 40-byte command.
        ByteBuffer b = ByteBuffer.allocate(100);
        b.put(ByteArrayUtil.hexString2Bytes("DA20"));//P1P2
        b.put(ByteArrayUtil.BigEndian.toByteArray(keyBits, 2)); //密钥长度
        b.put(ByteArrayUtil.BigEndian.toByteArray(protectKeyIndex, 2));//保护密钥索引
        b.put(ByteArrayUtil.BigEndian.toByteArray(algId, 2));//算法ID
        b.put(password.getBytes());//密码
        b.put(macIv);//macIv
        // flip trims the result to what was written rather than the full 100 bytes.
        b.flip();

        byte[] cmd = new byte[b.limit()];
        b.get(cmd);
        b.clear();
        return cmd;
    }
}
