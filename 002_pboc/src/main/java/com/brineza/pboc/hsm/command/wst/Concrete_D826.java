/*
 * Builds command D826, which sends a key type, a key handle, symmetric algorithm and padding IDs,
 * a key, and exactly 32 bytes of data to encrypt. checkParam rejects a null handle or key, and any
 * algorithm or padding ID that SymAlgIDEnum or SysPaddingIdEnum does not contain. It also requires
 * data to be 32 bytes long. getCommand writes the fixed fields, then the two lengths, then the key
 * and the data, sizing the buffer from those lengths.
 */
package com.brineza.pboc.hsm.command.wst;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMException;
import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.hsm.constants.SymAlgIDEnum;
import com.brineza.pboc.hsm.constants.SysPaddingIdEnum;
import com.brineza.pboc.paramVerification.ParameterChecker;

import java.nio.ByteBuffer;

/**
 * <pre>
 * 文件定义:Concrete_D826
 * 文件作用:内部存储区私钥使用对称算法加密
 * </pre>
 */
public class Concrete_D826 extends HSMCommandIC {

    private int keyTypeId; // 密钥类型标识
    /**
     * Written as is, with no length field before it; the comment on its put places it at bytes
     * 5-6.
     */
    private byte[] keyHandle; // 密钥句柄
    private int symAlgID; // 对称算法标识
    private int symPaddingID; // 填充类型标示
    private byte[] securityKey; // 密钥
    private byte[] data; // 加密数据

    /**
     * @param keyTypeId
     * @param keyHandle
     * @param symAlgID
     * @param symPaddingID
     * @param securityKey
     * @param data
     */
    public Concrete_D826(int keyTypeId, byte[] keyHandle, int symAlgID,
                         int symPaddingID, byte[] securityKey, byte[] data) {
        super();
        this.keyTypeId = keyTypeId;
        this.keyHandle = keyHandle;
        this.symAlgID = symAlgID;
        this.symPaddingID = symPaddingID;
        this.securityKey = securityKey;
        this.data = data;
    }

    @Override
    public boolean checkParam() throws HSMException {
        // 校验keyHandle参数不能是空值
        ParameterChecker.checkObjectNotNull(keyHandle, "keyHandle");
        // 校验对称算法标示的合法性
        ParameterChecker.checkArgument(SymAlgIDEnum.isContains(symAlgID),
                "Illegal argument with symAlgID");
        // 校验symPaddingID的合法性
        ParameterChecker.checkArgument(SysPaddingIdEnum.isContains(symPaddingID),
                "Illegal argument with symPaddingID");
        // 校验securityKey参数
        ParameterChecker.checkObjectNotNull(securityKey, "securityKey");
        // 校验data的长度（应为32个字节）
        ParameterChecker.checkArgument(data.length == 32, "data length must be 32");
        // 校验data参数
        ParameterChecker.checkObjectNotNull(data, "data");
        return true;
    }

    /**
     * 内部存储区私钥使用对称算法加密(0xD826)
     * <p>
     * 指令格式:D826||密钥类型标识||密钥句柄||对称算法标识||填充类型||密钥长度||
     * 数据长度||密钥||数据明文
     * <p>
     * 输出: 返回数据加密后的密文数据
     */
    @Override
    public byte[] getCommand() {

        int skLen = securityKey.length;// 密钥长度
        int dataLen = data.length; // 加密数据长度

        // The 14 fixed bytes are six two-byte fields plus a keyHandle counted as 2 bytes. For
        // example, a 16-byte key gives 14 + 16 + 32 = 62. A longer handle makes a put throw
        // BufferOverflowException.
        int totalSize = 14 + skLen + dataLen; // 命令长度

        ByteBuffer buffer = ByteBuffer.allocate(totalSize);
        // 1-2命令ID
        buffer.put(ByteArrayUtil.hexString2Bytes("D826"));

        // 3-4密钥类型标识
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyTypeId, 2));

        // 5-6密钥句柄
        buffer.put(keyHandle);

        // 7-8对称算法标识
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(symAlgID, 2));

        // 9-10填充类型标示
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(symPaddingID, 2));

        // 追加密钥长度
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(skLen, 2));

        // 追加数据长度
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));

        // 追加密钥
        buffer.put(securityKey);

        // 追加加密数据
        buffer.put(data);

        // flip sets the limit to the bytes written, so command holds exactly those; clear only
        // resets this local buffer.
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
    }

}
