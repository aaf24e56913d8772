package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 对称密钥加密接口
 * 格式：
 * <protected>
 *                              	<16>       keyHandle      加密密钥句柄
 *
 *                              	<B_int2>    sourceKeyHandle   待加密密钥句柄
 *
 *                              	<int2>     algo            算法标识
 *<K>01算法 (ECB模式)
 *<K>02算法 (CBC模式)
 *<K>05SM1算法 (ECB模式)
 *<K>06SM1算法 (CBC模式)
 *<K>07SCB2算法 (ECB模式)
 *<K>08SCB2算法 (CBC模式)
 *
 *                            		   	<B_int2>   IVLength			IV长度(0、8、16)
 *
 *                              	   	<B_c> IV 			IV  	其长度为IVLength
 * </protected>
 */
public class Concrete_D814 extends HSMCommandIC {

    /**
     * 加密密钥句柄
     */
    private String encKeyHandle;

    /**
     * 待加密密钥句柄
     */
    private String srcKeyHandle;


    /**
     * 算法标识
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
    public Concrete_D814(String encKeyHandle,String srcKeyHandle,int algo,byte[] IV) {
        this.encKeyHandle = encKeyHandle;
        this.srcKeyHandle = srcKeyHandle;
        this.algo = algo;
        this.IV = IV;
    }

    public Concrete_D814() {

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
     * IV must be non-null, with an empty array for length 0; its length is sent as-is, so only 0,
     * 8 or 16 match the documented values, which checkParam does not enforce.
     */
    @Override
    public byte[] getCommand() {
        int IVLength = IV.length;
        ByteBuffer buffer = ByteBuffer.allocate(0x800);
        buffer.put(ByteArrayUtil.hexString2Bytes("D814"));
        // Both handles are decoded from hex with no length field, so each hex string's length
        // fixes where the next field starts; a 32-digit handle gives 16 bytes.
        buffer.put(ByteArrayUtil.hexString2Bytes(encKeyHandle));
        buffer.put(ByteArrayUtil.hexString2Bytes(srcKeyHandle));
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
