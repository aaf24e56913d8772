/*
 * Builds the byte command for opcode D833 from a protection public-key index, a curve id, an
 * optional protected private-key component and a protection-key ciphertext. The constructor stores
 * the inputs as given. getCommand lays them out as a header of opcode, index, curve id and the two
 * lengths, followed by the private-key bytes and then the ciphertext. checkParam accepts any
 * input.
 */
package com.brineza.pboc.hsm.command.wst;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMException;
import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

public class Concrete_D833 extends HSMCommandIC {

    //保护公钥索引
    private int keyIndex;
    //受保护私钥分量二进制串
    private byte[] privateKey;
    //保护密钥密文二进制串
    private byte[] cipherData;
    //曲线id
    private int curveId;

    /**
     * 构造函数
     *
     * @param keyIndex   保护公钥索引
     * @param privateKey 受保护私钥分量二进制串
     * @param cipherData 保护密钥密文二进制串
     * @param curveId    曲线id
     */
    public Concrete_D833(int keyIndex, byte[] privateKey, byte[] cipherData, int curveId) {
        this.keyIndex = keyIndex;
        this.privateKey = privateKey;
        this.cipherData = cipherData;
        this.curveId = curveId;
    }

    @Override
    public boolean checkParam() throws HSMException {
        return true;
    }

    @Override
    public byte[] getCommand() {

        // A null privateKey is sent as length 0 with no bytes. cipherData has no such fallback, so
        // a null one throws NullPointerException on the next line.
        int priKeyDataLen = null != privateKey ? privateKey.length : 0;
        int cipherDataLen = cipherData.length;

        // 创建缓存大小
        int cap = 2 + 2 + 2 + 2 + 2 + // 头
                priKeyDataLen + cipherDataLen;// 变长数据段

        // The capacity is exact: two bytes for each of the five header fields plus both bodies.
        // For example, a 32-byte key and a 64-byte ciphertext give 10 + 32 + 64 = 106.
        ByteBuffer b = ByteBuffer.allocate(cap);

        b.put(ByteArrayUtil.hexString2Bytes("D833"));//p1p2
        b.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));//保护公钥索引
        b.put(ByteArrayUtil.BigEndian.toByteArray(curveId, 2));//曲线id
        b.put(ByteArrayUtil.BigEndian.toByteArray(priKeyDataLen, 2));//私钥分量长度
        b.put(ByteArrayUtil.BigEndian.toByteArray(cipherDataLen, 2));//密文长度
        if (null != privateKey) {
            b.put(privateKey);//受保护私钥分量二进制串
        }
        b.put(cipherData);//保护密钥密文二进制串
        // flip sets the limit to the bytes written, so the copy below holds exactly the command.
        b.flip();

        byte[] cmd = new byte[b.limit()];
        b.get(cmd);
        b.clear();
        return cmd;
    }

}
