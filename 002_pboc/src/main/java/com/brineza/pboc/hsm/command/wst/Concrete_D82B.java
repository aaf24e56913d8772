/*
 * Builds the digital-envelope decryption command D82B. It has the D82A layout without the two hash
 * fields: key handle, symmetric algorithm, padding, RSA padding type, key and data lengths, then
 * key and data. checkParam enforces a non-null handle, key and data, known algorithm and padding
 * IDs, and an RSA padding type of 1 or 3. getCommand reads all three array lengths without null
 * tests of its own.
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
 * 文件定义:Concrete_D82B
 * 文件作用:数字信封解密
 * </pre>
 */
public class Concrete_D82B extends HSMCommandIC {
	
	private byte[] keyHandle; // 密钥句柄
	private int symAlgID; // 对称算法标识
	private int symPaddingID; // 填充类型标示
	private int rsaPaddingID; // RSA填充类型
	private byte[] securityKey; // 密钥(转解密密钥)
	private byte[] data; // 解密数据
	
	/**
	 * @param keyHandle
	 * @param symAlgID
	 * @param symPaddingID
	 * @param rsaPaddingID
	 * @param securityKey
	 * @param data
	 */
	public Concrete_D82B(byte[] keyHandle, int symAlgID, int symPaddingID, int rsaPaddingID, byte[] securityKey, byte[] data) {
		super();
		this.keyHandle = keyHandle;
		this.symAlgID = symAlgID;
		this.symPaddingID = symPaddingID;
		this.rsaPaddingID = rsaPaddingID;
		this.securityKey = securityKey;
		this.data = data;
	}
	
	@Override
	public boolean checkParam() throws HSMException {
		// 校验securityKey不允许为空
		ParameterChecker.checkObjectNotNull(securityKey, "securityKey");
		// 校验keyHandle不允许为空
		ParameterChecker.checkObjectNotNull(keyHandle, "keyHandle");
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
	 * 数字信封解密(0xD82B)
	 * <p>
	 * 指令格式:D82B||密钥句柄||对称算法标识||填充类型标示||RSA填充类型||密钥长度||数据长度||密钥||数据
	 * <p>
	 * 输出:解密后的数据
	 */
	@Override
	public byte[] getCommand() {
		
		int keyLen = securityKey.length; // 密钥
		
		int dataLen = data.length; // 密文数据
		
		// 命令长度
		// 12：2命令ID 2对称算法标识 2填充类型标示 2RSA填充类型 2密钥长度 2数据长度
		// ？：密钥句柄、密钥、密文数据
		int commandLen = 12 + keyHandle.length + keyLen + dataLen;
		
		// The 12 fixed bytes are six two-byte fields. For example, a 2-byte handle, a 16-byte key
		// and 128 bytes of ciphertext give 12 + 2 + 16 + 128 = 158.
		ByteBuffer buffer = ByteBuffer.allocate(commandLen);
		// 1-2命令ID（D82B）
		buffer.put(ByteArrayUtil.hexString2Bytes("D82B"));
		
		// 密钥句柄
		buffer.put(keyHandle);
		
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
		
		// 追加密文数据
		buffer.put(data);
		
		// flip sets the limit to the bytes written, so the copy holds exactly those.
		buffer.flip();
		byte[] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;
	}
	
}
