/*
 * Builds the digital-envelope encryption command D82A. It carries a key handle, a hash on/off
 * flag, a hash algorithm ID, symmetric algorithm and padding IDs and an RSA padding type, then a
 * length-prefixed key and data. checkParam rejects a null handle, key or data, and unknown
 * symmetric algorithm or padding IDs. It also rejects any RSA padding type other than 1 or 3, and
 * leaves hashFlag unchecked. getCommand sizes the buffer from the three variable arrays plus 16
 * fixed bytes.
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
 * 文件定义:Concrete_D82A
 * 文件作用:数字信封加密
 * </pre>
 */
public class Concrete_D82A extends HSMCommandIC {
    
    private byte[] keyHandle; // 密钥句柄
    private int hashFlag; // HASH算法标识
    private int symAlgID; // 对称算法标识
    private int symPaddingID; // 填充类型标示
    /**
     * Only 1 or 3 pass checkParam.
     */
    private int rsaPaddingID; // RSA填充类型
    private byte[] securityKey; // 密钥(转加密密钥)
    private byte[] data; // 加密数据
    /**
     * Sent as a two-byte 1 or 0; hashFlag is sent whichever way this is set.
     */
    private boolean doHash; // 是否对数据做HASH.
    
    /**
     * @param keyHandle
     * @param doHash    是否对数据做HASH.
     * @param hashFlag
     * @param symAlgID
     * @param symPaddingID
     * @param rsaPaddingID
     * @param securityKey
     * @param data
     */
    public Concrete_D82A(final byte[] keyHandle, boolean doHash, final int hashFlag, final int symAlgID, final int symPaddingID
            , final int rsaPaddingID, final byte[] securityKey, final byte[] data) {
        super();
        this.keyHandle = keyHandle;
        this.doHash = doHash;
        this.hashFlag = hashFlag;
        this.symAlgID = symAlgID;
        this.symPaddingID = symPaddingID;
        this.rsaPaddingID = rsaPaddingID;
        this.securityKey = securityKey;
        this.data = data;
    }
    
    @Override
    public boolean checkParam() throws HSMException {
        // 校验keyHandle不允许为空
        ParameterChecker.checkObjectNotNull(keyHandle, "keyHandle");
        // 校验securityKey不允许为空
        ParameterChecker.checkObjectNotNull(securityKey, "securityKey");
        // 校验data不允许为空
        ParameterChecker.checkObjectNotNull(data, "data");
        
        // 校验对称算法标示的合法性
        ParameterChecker.checkArgument(SymAlgIDEnum.isContains(symAlgID), "Illegal argument with symAlgID");
        
        // 校验symPaddingID的合法性
        ParameterChecker.checkArgument(SysPaddingIdEnum.isContains(symPaddingID), "Illegal argument with symPaddingID");
        
        // 校验填充类型只能是1,3中的一个
        ParameterChecker.checkArgument(rsaPaddingID == 1 || rsaPaddingID == 3, "Illegal argument with rsaPaddingID");
        
        return true;
    }
    
    /**
     * 数字信封加密(0xD82A)
     * <p>
     * 指令格式:D82A||密钥句柄||是否HASH||HASH算法标识||对称算法标识||填充类型标示||RSA填充类型||密钥长度||数据长度||密钥||数据
     * <p>
     * 输出:加密后的数据
     */
    @Override
    public byte[] getCommand() {
        
        int keyLen = securityKey.length; // 密钥
        
        int dataLen = data.length; // 加密数据
        
        // 命令长度
        // 16：2命令ID 2是否HASH 2HASH算法标识 2对称算法标识 2填充类型标示 2RSA填充类型 2密钥长度 2数据长度
        // ？：密钥句柄、密钥、加密数据
        int commandLen = 16 + keyHandle.length + keyLen + dataLen;
        
        // The boolean becomes the integer 1 or 0 for its two-byte field.
        int doHashFlag = doHash ? 1 : 0;
        
        // The 16 fixed bytes are eight two-byte fields. For example, a 2-byte handle, a 16-byte
        // key and 100 bytes of data give 16 + 2 + 16 + 100 = 134.
        ByteBuffer buffer = ByteBuffer.allocate(commandLen);
        // 1-2命令ID（D82A）
        buffer.put(ByteArrayUtil.hexString2Bytes("D82A"));
        
        // 密钥句柄
        buffer.put(keyHandle);
        
        // 是否对数据做HASH
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(doHashFlag, 2));
        // HASH算法标识
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(hashFlag, 2));
        
        // 对称算法标识
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(symAlgID, 2));
        
        // 填充类型标示
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(symPaddingID, 2));
        
        // RSA填充类型标示
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(rsaPaddingID, 2));
        
        // 追加密钥长度
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyLen, 2));
        
        // 追加数据长度
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));
        
        // 追加密钥
        buffer.put(securityKey);
        
        // 追加加密数据
        buffer.put(data);
        
        // flip sets the limit to the bytes put, so command has exactly commandLen bytes when all
        // sizes agree.
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
    }
}
