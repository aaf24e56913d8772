/*
 * Builds the byte command for opcode D834 from a key index, a curve id, an optional private key
 * value and the data to process. getCommand writes a header of opcode, key index, curve id,
 * private-key length and data length, then the private key if there is one, then the data, and
 * copies the result into a new array. checkParam accepts any input.
 */
package com.brineza.pboc.hsm.command.wst;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMException;
import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * @Description: SM2解密
 */
public class Concrete_D834 extends HSMCommandIC {
    //密钥索引
    private int keyIndex;
    //私钥
    private byte[] privateKey;
    //数据
    private byte[] data;
    //曲线id
    private int curveId;

    /**
     * 构造函数
     *
     * @param keyIndex
     * @param privateKey
     * @param data
     * @param curveId
     */
    public Concrete_D834(int keyIndex, byte[] privateKey, byte[] data, int curveId) {
        this.keyIndex = keyIndex;
        this.privateKey = privateKey;
        this.data = data;
        this.curveId = curveId;
    }

    @Override
    public boolean checkParam() throws HSMException {
        return true;
    }

    @Override
    public byte[] getCommand() {

        int dataLen = data.length;
        // A null privateKey gives length 0. The data array must be non-null because its length is
        // read on the line above.
        int priKeyLen = privateKey == null ? 0 : privateKey.length;
        // 创建缓存大小
        int cap = 2 + 2 + 2 + 2 + 2 + // 头
                dataLen + priKeyLen;// 变长数据段

        ByteBuffer b = ByteBuffer.allocate(cap);
        b.put(ByteArrayUtil.hexString2Bytes("D834"));//p1p2
        b.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));//密钥索引
        b.put(ByteArrayUtil.BigEndian.toByteArray(curveId, 2));//曲线id
        b.put(ByteArrayUtil.BigEndian.toByteArray(priKeyLen, 2));//私钥值长度
        b.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));//数据长度

        // Testing the length rather than null also skips an empty array, which writes nothing,
        // just as null does. For example, no key and 100 data bytes give a 110-byte command with
        // length fields 0 and 100.
        if (priKeyLen > 0) {
            b.put(privateKey);//私钥值
        }
        b.put(data);
        b.flip();

        byte[] cmd = new byte[b.limit()];
        b.get(cmd);
        b.clear();
        return cmd;
    }
}
