/*
 * Builds command 0F03, which carries a key index, a key type and a plaintext key: four two-byte
 * fields (opcode, index, type, key length), then the key bytes. checkParam must succeed first,
 * because getCommand dereferences pucPassword and unboxes keyType without checks.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 功能描述: 0F03 硬件加密准备分散后秘钥<br>
 *
 */
public class Concrete_0F03 extends HSMCommandIC {

	private int keyIndex;
	private String pucPassword;
	private Integer keyType;

	/**
	 * 
	 * @param keyIndex
	 *            应用密钥索引
	 * @param pucPassword
	 *            明文密钥
	 */
	public Concrete_0F03(int keyIndex, String pucPassword) {
		this.keyIndex = keyIndex;
		this.pucPassword = pucPassword;
	}

	/**
	 * 
	 * @param keyIndex
	 *            应用密钥索引
	 * @param pucPassword
	 *            明文密钥
	 * @param keyType
	 *            秘钥类型
	 */
	public Concrete_0F03(int keyIndex, String pucPassword, Integer keyType) {
		this.keyIndex = keyIndex;
		this.pucPassword = pucPassword;
		this.keyType = keyType;
	}

	public Concrete_0F03() {

	}

	@Override
	public boolean checkParam() throws Exception {

		if (pucPassword == null || "".equals(pucPassword)) {
			throw new Exception("pucPassword is null");
		}
		// The two-argument constructor leaves keyType null, so instances made with it always fail
		// here.
		if (keyType == null) {
			throw new Exception("keyType is null");
		}
		return true;
	}

	@Override
	public boolean isExistKeyWord() {
		return false;
	}

	@Override
	public byte[] getCommand() {

		// This is the byte length in the platform default charset. For example, a 16-character
		// ASCII key gives 16 and a 24-byte command (2+2+2+2+16).
		int pwdLen = pucPassword.getBytes().length;

		/**
		 * command:
		 * (2B)0F03 (2B)keyIndex (2B)uiKeyType (2B)keyLength (VB)pucKey
		 */
		ByteBuffer buffer = ByteBuffer.allocate(2048);
		buffer.put(ByteArrayUtil.hexString2Bytes("0F03"));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyType, 2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(pwdLen, 2));
		buffer.put(pucPassword.getBytes());
		buffer.flip();
		byte[] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;

	}

}
