package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 对称密钥解密接口
 * 协议：
 *
 *                                           <int2> dataLength
 *
 *                                           <B_c> srcData          待解密数据
 *
 *                                          <16> decKeyHandle      解密密钥句柄
 *
 *                                         <int2> algo             算法标识
 *                                                <K>01算法 (ECB模式)
 *                                                <K>02算法 (CBC模式)
 *                                                <K>05SM1算法 (ECB模式)
 *                                                <K>06SM1算法 (CBC模式)
 *                                                <K>07SCB2算法 (ECB模式)
 *                                                <K>08SCB2算法 (CBC模式)
 *
 *                                           <int2> IVLength        IV长度(0、8、16)
 *
 *                                           <C_c>   IV              IV  	其长度为IVLength
 */
public class Concrete_D815 extends HSMCommandIC {

    /**
     * 解密密钥句柄
     */
    private String decKeyHandle;

    /**
     * 待解密数据
     */
    private byte[] srcData;
    /**
     * 算法标识 2字节16进制数
     * <K>01算法 (ECB模式)
     * <K>02算法 (CBC模式)
     * <K>05SM1算法 (ECB模式)
     * <K>06SM1算法 (CBC模式)
     * <K>07SCB2算法 (ECB模式)
     * <K>08SCB2算法 (CBC模式)
     */
    private int algo;


    /**
     * IV 其长度为IVLength
     * 长度值允许的范围值为(0、8、16)
     */
    private byte[] IV;
    public Concrete_D815(String decKeyHandle,byte[] srcData,int algo,byte[] IV) {
        this.decKeyHandle = decKeyHandle;
        this.srcData = srcData;
        this.algo = algo;
        this.IV = IV;
    }

    public Concrete_D815() {

    }

    @Override
    public boolean checkParam() throws Exception {
        return true;
    }

    @Override
    public boolean isExistKeyWord() {
        return false;
    }

    /**
     * Unlike the encrypt command, the data and its length come first and the key handle follows
     * them.
     */
    @Override
    public byte[] getCommand() {
        // srcData and IV must be non-null; an empty IV array sends length 0.
        int dataLength = srcData.length;
        int IVLength = IV.length;
        // With a 32-digit handle and a 16-byte IV the other fields take 2+2+16+2+2+16 = 40 bytes,
        // leaving 2008 of the 2048 bytes for srcData.
        ByteBuffer buffer = ByteBuffer.allocate(0x800);
        buffer.put(ByteArrayUtil.hexString2Bytes("D815"));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(dataLength,2));
        buffer.put(srcData);
        // The handle has no length field; its decoded size sets where the algorithm field starts.
        buffer.put(ByteArrayUtil.hexString2Bytes(decKeyHandle));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(algo, 2));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(IVLength, 2));
        buffer.put(IV);
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();

        return command;
    }

}
