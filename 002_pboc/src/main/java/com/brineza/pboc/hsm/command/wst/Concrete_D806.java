/*
 * Builds the SM2 private-key decryption command D806 from a cipher format, a key index, a password
 * and ciphertext. checkParam does more than check: it rejects a null password or ciphertext and
 * stores CommonUtil.SM2CipherGBtoWST(encData) in cipherData. getCommand sends cipherData rather
 * than encData. So checkParam must run before getCommand; otherwise cipherData is still null and
 * getCommand throws a NullPointerException.
 */
package com.brineza.pboc.hsm.command.wst;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMException;
import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.paramVerification.ParameterChecker;
import com.brineza.pboc.util.CommonUtil;

import java.nio.ByteBuffer;

/**
 * <pre>
 * 文件定义:Concrete_D806
 * 文件作用:SM2私钥解密
 * </pre>
 */
public class Concrete_D806 extends HSMCommandIC {
	
	private int cipherFormat; // 密文数据格式
	private int priKeyIndex; // 私钥索引
	private String priPassword; // 口令
	private byte[] encData; // 密文数据
	private byte[] cipherData; // 转换格式后的密文数据
	
	/**
	 * @param cipherFormat
	 * @param priKeyIndex
	 * @param priPassword
	 * @param encData
	 */
	public Concrete_D806(int cipherFormat, int priKeyIndex, String priPassword, byte[] encData) {
		super();
		this.cipherFormat = cipherFormat;
		this.priKeyIndex = priKeyIndex;
		this.priPassword = priPassword;
		this.encData = encData;
	}
	
	@Override
	public boolean checkParam() throws HSMException {
		
		ParameterChecker.checkObjectNotNull(priPassword, "priPassword");
		ParameterChecker.checkObjectNotNull(encData, "encData");
		cipherData = CommonUtil.SM2CipherGBtoWST(encData);
		return true;
	}
	
	/**
	 * SM2用私钥解密(0xD806)
	 * <p>
	 * 指令格式:D806||密文数据格式||密钥索引||口令||密文长度||密文
	 * <p>
	 * 输出:数据解密后的的明文
	 */
	@Override
	public byte[] getCommand() {
		
		// getBytes() with no charset uses the platform default, so a non-ASCII password can give
		// different bytes on different machines. The bytes go out raw, with no length field before
		// them.
		byte[] password = priPassword.getBytes();
		int passwordLen = password.length;
		
		int dataLen = cipherData.length;
		
		// The 8 fixed bytes are four two-byte fields: ID, format, index and length. For example,
		// an 8-byte password and 113 bytes of converted ciphertext give 8 + 8 + 113 = 129.
		int totalSize = 8 + passwordLen + dataLen; // 2命令ID（D806）+2密文数据格式+2密钥索引+口令+2密文长度+密文
		
		ByteBuffer buffer = ByteBuffer.allocate(totalSize);
		
		// 1-2命令ID（D806）
		buffer.put(ByteArrayUtil.hexString2Bytes("D806"));
		
		// 3-4密文数据格式
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(cipherFormat, 2));
		
		// 5-6密钥索引
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(priKeyIndex, 2));
		
		// 口令
		buffer.put(password);
		
		// 密文长度
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));
		
		// 密文数据
		buffer.put(cipherData);
		
		buffer.flip();
		byte[] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;
	}
	
}
