/*
 * Builds a "GS" request for the "CSSS_GenPINPADKey" operation: RSA private key, padding mode, key
 * length, protection mode with optional IV, and an RSA-encrypted protection key. The constructor
 * maps the mode arguments from "1"/"2" to "0"/"1". getCommand (as bytes) and getCommand1 (as text)
 * emit the same field sequence. getToken and getCommand2 are empty.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

/**
 * GS 指令（CSSS_GenPINPADKey）
 * RSA 填充模式与加密算法模式的输入值 "1"/"2" 在组帧时分别转换为 "0"/"1"，
 * 加密算法模式为 "1" 时附加 IV。
 */
public class Concrete_GS extends HSMCommandIC{

	private String rsaPriKeyLen;

	private String rsaPriKey;

	private String rsaPadMode;

	private final String keyIndex = "99";

	private String keyLen;

	private String proAlgMode;

	private String IV;

	private String proKeyLen;

	private String proKeyByRsa;

	public Concrete_GS(String rsaPriKeyLen, String rsaPriKey, String rsaPadMode,
			String proKeyLen, String proKeyByRsa, String appID, String nodeID,
			String algFlag, String keyLen, String proAlgMode, String IV)
			throws Exception {
		this.rsaPriKeyLen = rsaPriKeyLen;
		// Both modes are stored already translated ("1" becomes "0", "2" becomes "1"), so later
		// code tests the translated value.
		if (null == proAlgMode) {
			throw new Exception("proAlgMode \u503c\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (proAlgMode.equals("1") || proAlgMode.equals("2")) {
			this.proAlgMode = proAlgMode.equals("1") ? "0" : "1";
		} else {
			throw new Exception("proAlgMode \u503c\u4e0d\u6b63\u786e\uff1a" + proAlgMode);
		}
		if (null == rsaPadMode) {
			throw new Exception("rsaPadMode \u503c\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (rsaPadMode.equals("1") || rsaPadMode.equals("2")) {
			this.rsaPadMode = rsaPadMode.equals("1") ? "0" : "1";
		} else {
			throw new Exception("rsaPadMode \u503c\u4e0d\u6b63\u786e\uff1a" + rsaPadMode);
		}
		// algFlag, appID and nodeID are only checked here. None of them is stored or sent.
		if (null == algFlag) {
			throw new Exception("algFlag \u503c\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (algFlag.equals("1") || algFlag.equals("2")) {
		} else {
			throw new Exception("algFlag \u503c\u4e0d\u6b63\u786e\uff1a" + algFlag);
		}

		this.keyLen = keyLen;
		this.rsaPriKey = rsaPriKey;
		this.proKeyLen = proKeyLen;
		this.proKeyByRsa = proKeyByRsa;

		checkNotNull("nodeApp", appID);
		checkNotNull("nodeID", appID);

		this.IV = IV;

	}

	public Concrete_GS() {

	}

	/**
	 * The field order is code, padding mode, the fixed index "99", keyLen, protection mode, IV if
	 * present, key length, key, protection key length, protection key. The fields apart from the
	 * modes are not checked, so a null among them throws a NullPointerException here. More than
	 * 2048 bytes overflow the buffer.
	 */
	public byte[] getCommand() {
		// 设置指令码
		ByteBuffer command = ByteBuffer.allocate(ShareVar.BUFFER_2048);
		command.put("GS".getBytes());
		// 设置RSA填充模式
		command.put(rsaPadMode.getBytes());
		// 密钥索引号
		command.put(keyIndex.getBytes());
		// 设置keyLen
		command.put(keyLen.getBytes());
		// 设置加密算法模式
		command.put(proAlgMode.getBytes());
		// 加密算法模式为 "1" 时附加 IV
		if (proAlgMode.equals("1")) {
			command.put(IV.getBytes());
		}
		// RSA 私钥长度
		command.put(rsaPriKeyLen.getBytes());
		// RSA 私钥
		command.put(rsaPriKey.getBytes());
		// 保护密钥长度
		command.put(proKeyLen.getBytes());
		// RSA 加密的保护密钥
		command.put(proKeyByRsa.getBytes());
		command.flip();
		// 将命令区数据返回
		byte[] cmd = new byte[command.limit()];
		command.get(cmd);
		command.clear();
		return cmd;

	}

	public byte[] getAuth() {
		return getAuth("CSSS_GenPINPADKey");
	}

	/**
	 * Same sequence as getCommand, built as a string and converted with the default charset.
	 */
	@Override
	public byte[] getCommand1() {
		 StringBuilder cmdCode = new StringBuilder();
		 cmdCode.append("GS");
		 cmdCode.append(rsaPadMode);
		 cmdCode.append(keyIndex);
		 cmdCode.append(keyLen);
		 cmdCode.append(proAlgMode);
		 if(proAlgMode.equals("1")){
			 cmdCode.append(IV);
		 }
		 cmdCode.append(rsaPriKeyLen);
		 cmdCode.append(rsaPriKey);
		 cmdCode.append(proKeyLen);
		 cmdCode.append(proKeyByRsa);
		 return cmdCode.toString().getBytes();
	}

	@Override
	public byte[] getToken() {
		return new byte[0];
	}

	@Override
	public byte[] getCommand2() {
		return new byte[0];
	}

}
