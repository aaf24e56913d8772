/*
 * Builds the request bytes for an HSM key-import command whose body layout depends on algMode. The
 * constructor stores every field, and checkParam accepts any values. getCommand writes the command
 * code, the mode, a mode-specific block, then the plain-data length and the data, and returns only
 * the bytes it wrote.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 导入密钥
 * <protected>
 * <int2>algo 	算法标识	<K>01:导入对称密钥
 *                                     		<K>02: 导入非对称密钥
 *                                     		<K>05: 导入SK密钥密文 < > <B>06:导入非对称密钥密文密钥
 * <int2> 密钥索引
 * <int2> 公钥长度	如导入对称密钥，该值为0
 * <int2> 用户ID长度
 * <s_公钥长度> 公钥模数
 * <b_用户ID长度> User ID
 * <int2> 密钥数据长度
 * <b_密钥长度> 				算法标识05/06/07 密文数据
 * <C8> IV													算法标识05
 * <int2> 待加密数据长度
 * <b_数据长度> 明文数据
 * </protected>
 */
public class Concrete_D80D extends HSMCommandIC {

    /**
     * 算法标识 01:导入对称密钥
     * 02:导入非对称密钥
     * 06:导入非对称密钥
     * 07 导进RSA密钥
     */

    private int algMode;

    /**
     * 密钥索引
     */
    private int keyIndex;

    /**
     * 公钥
     */
    private byte[] publicKey;

    /**
     * 用户ID
     */
    private byte[] userID;

    /**
     * 密钥数据
     */
    private byte[] keyData;
    /**
     * IV向量
     */
    private String iv;
    /**
     * 明文数据
     */
    private byte[] data;

    public Concrete_D80D(int algMode, int keyIndex, byte[] publicKey, byte[] userID, byte[] keyData, String iv, byte[] data) {
        this.algMode = algMode;
        this.keyIndex = keyIndex;
        this.publicKey = publicKey;
        this.userID = userID;
        this.keyData = keyData;
        this.iv = iv;
        this.data = data;
    }

    public Concrete_D80D() {
    }

    @Override
    public boolean isExistKeyWord() {
        return false;
    }

    @Override
    public boolean checkParam() throws Exception {
        return true;
    }

    @Override
    public byte[] getCommand() {
        // All four arrays are dereferenced here whatever the mode, so each must be non-null even
        // when the chosen mode does not write it.
        int userIDLen = userID.length;
        int pubKLen = publicKey.length;
        int keyLen = keyData.length;
        int dataLen = data.length;
        // The 35 spare bytes cover the fixed headers, and the lengths of keyData and publicKey are
        // counted even in modes that skip them. Example: mode 2 with a 64-byte key, a 16-byte ID,
        // empty keyData and 8 data bytes allocates 35+16+64+0+8 = 123 bytes, but only the written
        // prefix is returned.
        ByteBuffer buffer = ByteBuffer.allocate(35 + userIDLen + pubKLen + keyLen + dataLen);
        buffer.put(ByteArrayUtil.hexString2Bytes("D80D"));
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(algMode, 2)); // 算法模式
        if (algMode == 2) {
            buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
            buffer.put(ByteArrayUtil.BigEndian.toByteArray(pubKLen, 2));
            buffer.put(ByteArrayUtil.BigEndian.toByteArray(userIDLen, 2));
            if (pubKLen > 0) // 公钥长度为0，不填充公钥
            {
                buffer.put(publicKey);
            }
            buffer.put(userID);
        } else if (algMode == 5 || algMode == 6) {
            buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
            buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyLen, 2));
            buffer.put(keyData);
            if (algMode == 5) {
                buffer.put(iv.getBytes());
            }
        } else if (algMode == 7) {
            buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
            buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyLen, 2));
            buffer.put(keyData);
        }
        // Every mode, including a value not matched above, ends with the data length and the data.
        // An unmatched mode therefore sends only the code, the mode and the data.
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));
        buffer.put(data);
        // flip sets the limit to what was written, so the returned array is sized to the command
        // rather than to the allocation.
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
    }
}
