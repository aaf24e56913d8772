/*
 * Builds the byte command for opcode DA1A, which carries a key handle, algorithm id, padding type,
 * protection public-key index, management password and the data to encrypt. getCommand writes them
 * in that order, with a fixed key-handle list length before the handle and a length field before
 * the data, and returns the bytes written. The class declares no checkParam of its own.
 */
package com.brineza.pboc.hsm.command.wst;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * @Description: 数据加密
 */
public class Concrete_DA1A extends HSMCommandIC {
    //私钥句柄
    private byte[] keyHandle;
    //算法id
    private int algId;
    //填充方式
    private int paddingType;
    //保护公钥索引
    private int protectIndex;
    //管理密码
    private String password;
    //待加密数据
    private byte[] data;

    /**
     * 构造函数
     *
     * @param keyHandle 私钥句柄
     * @param algId
     * @param paddingType
     * @param protectIndex
     * @param password
     * @param data
     */
    public Concrete_DA1A(
            byte[] keyHandle, int algId,
            int paddingType, int protectIndex, String password, byte[] data) {
        this.keyHandle = keyHandle;
        this.algId = algId;
        this.paddingType = paddingType;
        this.protectIndex = protectIndex;
        this.password = password;
        this.data = data;
    }

    @Override
    public byte[] getCommand() {

        int dataLen = data.length;

        // 创建缓存大小
        int cap = 34 + dataLen;

        // The fixed 34 bytes cover twelve bytes for the opcode and five two-byte fields, plus 22
        // bytes shared by keyHandle and password. For example, a 6-byte handle, a 16-byte password
        // and 48 data bytes fill all 82 bytes. Anything longer makes put throw
        // BufferOverflowException.
        ByteBuffer b = ByteBuffer.allocate(cap);
        b.put(ByteArrayUtil.hexString2Bytes("DA1A"));//p1p2
        // The list length is the constant 2, not keyHandle.length.
        b.put(ByteArrayUtil.BigEndian.toByteArray(2, 2));//keyHandleList_len
        b.put(keyHandle);//keyHandleList
        b.put(ByteArrayUtil.BigEndian.toByteArray(algId, 2));//algId
        b.put(ByteArrayUtil.BigEndian.toByteArray(paddingType, 2));//paddingType
        b.put(ByteArrayUtil.BigEndian.toByteArray(protectIndex, 2));//保护公钥索引
        // getBytes uses the platform default charset, and the password goes in with no length
        // field.
        b.put(password.getBytes());//管理密码
        b.put(ByteArrayUtil.BigEndian.toByteArray(data.length, 2));// 数据2
        b.put(data);//原始待加密数据data

        b.flip();

        byte[] cmd = new byte[b.limit()];
        b.get(cmd);
        b.clear();
        return cmd;
    }

}
