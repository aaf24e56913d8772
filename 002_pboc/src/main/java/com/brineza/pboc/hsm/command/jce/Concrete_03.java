/*
 * Builds the command that loads a plaintext key into a key index: opcode 03, a two-byte index, a
 * two-byte key length, then the key bytes. checkParam has to pass before getCommand, because
 * getCommand reads pucPassword without a null check.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/*
 * 明文灌装应用密钥：
 * 
 */
public class Concrete_03 extends HSMCommandIC {
	
	private int keyIndex;
	private String pucPassword;
	private Integer keyType;

	/**
	 * 
	 * @param keyIndex 应用密钥索引
	 * @param pucPassword 明文密钥
	 */
	public Concrete_03(int keyIndex, String pucPassword) {
		this.keyIndex = keyIndex;
		this.pucPassword = pucPassword;
	}

	/**
	 * 
	 * @param keyIndex 应用密钥索引
	 * @param pucPassword 明文密钥
	 * @param keyType 秘钥类型
	 */
	public Concrete_03(int keyIndex, String pucPassword, Integer keyType) {
		this.keyIndex = keyIndex;
		this.pucPassword = pucPassword;
		this.keyType = keyType;
	}
	
	public Concrete_03(){
		
	}

	@Override
	public boolean checkParam() throws Exception {

		// Rejects a null or empty key; keyIndex is not range-checked.
		if (pucPassword == null || "".equals(pucPassword)) {
			throw new Exception("pucPassword is null");
		}
		return true;
	}

	@Override
	public boolean isExistKeyWord() {
		return false;
	}

	@Override
	public byte[] getCommand() {

		// Counts encoded bytes in the platform default charset, not characters, and the same
		// encoding is written below; e.g. "ABCD" gives 4 and a 9-byte command.
		int pwdLen = pucPassword.getBytes().length;

		/**
		 * command:
		 * (1B)03 (2B)keyIndex (2B)keyLength (VB)pucKey
		 */
		ByteBuffer buffer  = ByteBuffer.allocate(2048);
		buffer.put(ByteArrayUtil.hexString2Bytes("03"));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(pwdLen, 2));
		buffer.put(pucPassword.getBytes());
		// flip sets the limit to the bytes written, so the copied array is exactly the command;
		// keys over 2043 bytes overflow the 2048-byte buffer and put throws
		// BufferOverflowException.
		buffer.flip();
		byte [] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;

	}
	
}
