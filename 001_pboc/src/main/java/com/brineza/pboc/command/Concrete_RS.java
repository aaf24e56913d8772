/*
 * Builds an "RS" request that hands a key value under a key type code to the security module. The
 * request is framed as the authorization bytes followed by a two-byte length, HEAD, the command
 * body and END. The constructor validates algFlag, keyType, keyFlag and the hex key; getCommand1
 * produces the body and getCommand wraps it, while getToken and getCommand2 contribute nothing.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_RS extends HSMCommandIC {

	// 加密算法标识
	private String algFlag;
	// 密钥密钥类型编码
	private String keyType;
	// 密钥标识
	private String keyFlag;
	// 密钥密文
	private String key;

	/**
	 * algFlag must be 1 or 2 and keyFlag 0, 1 or 2. key is checked as a hex string by
	 * CommandUtil.CheckHexStr before it is stored.
	 */
	public Concrete_RS(String algFlag, String keyType, String keyFlag,
			String key) throws Exception {
		if (null == algFlag)
			throw new Exception("algFlag 值不能为空");

		if (algFlag.equals("1") || algFlag.equals("2")) {

		} else {
			throw new Exception("algFlag 类型不正确：" + algFlag);
		}
		this.algFlag = algFlag;

		if (null == keyType)
			throw new Exception("keyType 值不能为空");

		this.keyType = keyType;

		if (null == keyFlag)
			throw new Exception("密钥标识不能为空！");
		if (keyFlag.equals("0") || keyFlag.equals("1") || keyFlag.equals("2")) {

		} else {
			throw new Exception("keyFlag 类型不正确：" + keyFlag);
		}
		this.keyFlag = keyFlag;
		CommandUtil.CheckHexStr("data",key);
		this.key = key;
	}

	public Concrete_RS() {
		super();
	}

	@Override
	public byte[] getCommand() {
		byte[] commandBuffer = getCommand1();
		byte[] authBuffer = getAuth();
		// The length field counts HEAD plus the body, but not itself or END. For example, an
		// 8-character HEAD and a 40-byte body give a length of 48 in a request of 2 + 8 + 40 +
		// END.length() bytes.
		byte[] len_buffer = getCommandLength(HEAD.length()
				+ commandBuffer.length);
		byte[] requrBuffer = new byte[2 + HEAD.length() + commandBuffer.length
				+ END.length()];
		System.arraycopy(len_buffer, 0, requrBuffer, 0, 2);
		System.arraycopy(this.HEAD.getBytes(), 0, requrBuffer, 2,
				this.HEAD.length());
		System.arraycopy(commandBuffer, 0, requrBuffer,
				(2 + this.HEAD.length()), commandBuffer.length);
		// END is copied only when non-empty, so an empty END leaves the request ending at the
		// body.
		if (this.END.length() != 0) {
			System.arraycopy(this.END.getBytes(), 0, requrBuffer,
					2 + this.HEAD.length() + commandBuffer.length,
					this.END.length());
		}

		byte[] dst_buffer = new byte[authBuffer.length + requrBuffer.length];
		System.arraycopy(authBuffer, 0, dst_buffer, 0, authBuffer.length);
		System.arraycopy(requrBuffer, 0, dst_buffer, authBuffer.length,
				requrBuffer.length);

		return dst_buffer;

	}

	@Override
	public byte[] getCommand1() {
		// A body longer than the 2408-byte buffer makes put throw BufferOverflowException.
		ByteBuffer buffer = ByteBuffer.allocate(2408);
		buffer.put("RS".getBytes());
		// The algorithm digit is 1 for algFlag 1 and 7 for algFlag 2.
		if (this.algFlag.equals("1")) {
			buffer.put(this.algFlag.getBytes());
		} else if (this.algFlag.equals("2")) {
			buffer.put("7".getBytes());
		}
		buffer.put(CommandUtil.getKeyTypeCode(this.keyType));
		buffer.put(this.keyFlag.getBytes());
		// For algFlag 1, a keyFlag of 1 or 2 puts an X before the key; keyFlag 0 and every SM4 key
		// are written as given.
		if (this.algFlag.equals("1")) {
			if (this.keyFlag.equals("0")) {
				buffer.put(this.key.getBytes());
			} else {
				buffer.put(("X" + this.key).getBytes());
			}
		} else if (this.algFlag.equals("2")) {
			buffer.put(this.key.getBytes());
		}
		buffer.flip();
		byte[] commandBuffer = new byte[buffer.limit()];
		buffer.get(commandBuffer);
		buffer.clear();
		return commandBuffer;
	}

	@Override
	public byte[] getToken() {
		return new byte[0];
	}

	@Override
	public byte[] getCommand2() {
		return new byte[0];
	}

	@Override
	public byte[] getAuth() {
		return getAuth("EncryptKeyData");
	}

}
