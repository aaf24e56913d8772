/*
 * Builds a "TK" request for RSA private-key decryption of hex data. The key is either an internal
 * key index (0 to 19) or an external private key token looked up by nodeApp and nodeID. getCommand
 * frames getCommand1's body with the authorization bytes, a two-byte length, HEAD and END.
 * getToken and getCommand2 supply the external key token and the length-prefixed binary data for
 * the split form. getAuth asks for PriKeyDecrypt with RSA.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_TK extends HSMCommandIC {

	// 待解密数据
	private String inData;
	// 待解密数据长度
	private String inDataLen;
	// 内部密钥索引
	private String keyIndex;
	// 外部密钥 NodeApp
	private String nodeApp;
	// 外部密钥 nodeID
	private String nodeID;

	/**
	 * Either keyIndex is given and parses to a value from 0 to 19 (15 passes, 20 is rejected), or
	 * keyIndex is null and both nodeApp and nodeID are required.
	 */
	public Concrete_TK(String keyIndex, String nodeApp, String nodeID,
			String inDataLen, String inData) throws Exception {

		if (null == keyIndex) {
			if (null == nodeApp || null == nodeID)
				throw new Exception("私钥解密内部密钥索引为空时，获取外部密钥失败：[ nodeAPP :"
						+ nodeApp + "],[nodeID : " + nodeID + " ]");
		} else {
			Integer key_num;
			try {
				key_num = Integer.parseInt(keyIndex);
			} catch (Exception e) {
				throw new Exception("私钥解密内部密钥索引解析不正确：" + e.getMessage());
			}

			if ((key_num > 19) || (key_num < 0))
				throw new Exception("私钥解密内部密钥索引大小不正确：" + key_num);
			this.keyIndex = keyIndex;
		}

		if (null == nodeApp && null == keyIndex) {
			throw new Exception("私钥解密外部密钥nodeApp为空时，获取内部密钥失败：[ keyIndex :"
					+ keyIndex + "]");
		}

		if (null == nodeID && null == keyIndex) {
			throw new Exception("私钥解密外部密钥nodeID为空时，获取内部密钥失败：[ keyIndex :"
					+ keyIndex + "]");
		}

		// 解密数据长度
		if (null == inDataLen) {
			throw new Exception("解密数据长度值不能为空");
		}
		Integer datalen;
		try {
			// inDataLen is parsed as decimal and compared against the character count of inData,
			// so an inDataLen of 128 needs at least 128 hex characters.
			datalen = Integer.parseInt(inDataLen);
		} catch (Exception e) {
			throw new Exception("私钥解密解密数据长度解析不正确：" + e.getMessage());
		}

		if (null == inData)
			throw new Exception("解密数据不能为空！");

		if (inData.length() < datalen) {
			throw new Exception("解密数据长度大于数据实际内容长度！");
		}
		CommandUtil.CheckHexStr("data", inData);
		this.keyIndex = keyIndex;
		this.nodeApp = nodeApp;
		this.nodeID = nodeID;
		this.inDataLen = inDataLen;
		this.inData = inData;
	}

	public Concrete_TK() {
		super();
	}

	@Override
	public byte[] getCommand() {
		byte[] commandBuffer = getCommand1();
		byte[] authBuffer = getAuth();
		// The length field covers HEAD plus the body. The token and the getCommand2 data are not
		// part of this framed request.
		byte[] len_buffer = getCommandLength(HEAD.length() + commandBuffer.length);
		byte[] requrBuffer = new byte[2 + HEAD.length() + commandBuffer.length
				+ END.length()];
		System.arraycopy(len_buffer, 0, requrBuffer, 0, 2);
		System.arraycopy(this.HEAD.getBytes(), 0, requrBuffer, 2,
				this.HEAD.length());
		System.arraycopy(commandBuffer, 0, requrBuffer,
				(2 + this.HEAD.length()), commandBuffer.length);
		if (this.END.length() != 0) {
			System.arraycopy(this.END.getBytes(), 0, requrBuffer, 2
					+ this.HEAD.length() + commandBuffer.length,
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
		ByteBuffer buffer = ByteBuffer.allocate(2408);
		buffer.put("TK".getBytes());
		// 私钥解密命令标识
		buffer.put("1".getBytes());
		// 是否有内部密钥
		if (null != this.keyIndex) {
			// 内部密钥时写入“0000”
			buffer.put("0000".getBytes());
			// RSA私钥索引号，如索引号“15”，组织为“015”
			this.keyIndex = CommandUtil.paddingLeft(this.keyIndex, "0", 3);
			// keyIndex keeps the padded form after this call. With a null keyIndex the body is
			// just TK1.
			buffer.put(this.keyIndex.getBytes());

		}
		buffer.flip();
		byte[] commandBuffer = new byte[buffer.limit()];
		buffer.get(commandBuffer);
		buffer.clear();
		return commandBuffer;
	}

	/**
	 * Reads the RSA private key token for nodeApp and nodeID whether or not keyIndex is set.
	 */
	@Override
	public byte[] getToken() {
		// 获取密钥密文
		return CommandUtil.readAsymKeyToken("RSA", "PRI", this.nodeApp,
				this.nodeID);
	}

	@Override
	public byte[] getCommand2() {
		ByteBuffer buffer = ByteBuffer.allocate(2408);
		// 待解密数据长度
		buffer.put(paddingToByteArray(this.inDataLen, 4));
		// 待解密数据
		byte[] data = new byte[this.inData.length() / 2];
		DataConvert.str2Hex(this.inData.getBytes(), this.inData.length(), data);
		buffer.put(data);
		buffer.flip();
		byte[] commandBuffer = new byte[buffer.limit()];
		buffer.get(commandBuffer);
		buffer.clear();
		return commandBuffer;
	}

	@Override
	public byte[] getAuth() {
		return getAsymAuth("PriKeyDecrypt", "RSA");
	}

}
