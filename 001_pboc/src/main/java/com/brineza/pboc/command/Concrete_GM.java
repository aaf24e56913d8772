/*
 * Builds a complete SM3 digest request in one call. The data area holds the raw bytes of a hex
 * string. It is wrapped as a 2-byte length, HEAD, the data area and END, and the whole is prefixed
 * with the "Sm3Digest" authentication bytes. getCommand1 gives "GM" plus the hex text, while
 * getToken and getCommand2 are empty.
 */
package com.brineza.pboc.command;

import cn.com.brineza.common.array.ByteArrayUtil;

/**
 * 【GM 计算SM3摘要】 【GM】 【原文数据】
 */
public class Concrete_GM extends HSMCommandIC{
	/** 原文数据     HEX 字符串，长度 1--8000 */
	private String inData;


	public Concrete_GM(String inData) throws Exception {
		// The bound applies to hex characters, not bytes, and a null input throws a
		// NullPointerException. The no-argument constructor leaves inData null, so getCommand
		// would fail on it.
		if(inData.length() < 1 || inData.length() > 8000) {
			throw new Exception("\u8f93\u5165\u539f\u6587\u6570\u636e\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc78000\u5b57\u8282");
		} else {
			this.inData = inData;
		}
	}

	public Concrete_GM() {
		
	}

	@Override
	public byte[] getCommand() {
		// The layout is "GM", "05", a 5-character byte count and the decoded bytes. For "A1B2C3"
		// that is 3 bytes of data and a 12-byte area. With odd-length hex, length / 2 leaves the
		// last character out of the count.
		byte[] dataArea = new byte[2 + 5 + 2 + inData.length() / 2];
		System.arraycopy("GM".getBytes(), 0, dataArea, 0, 2);
		System.arraycopy("05".getBytes(), 0, dataArea, 2, 2);
		System.arraycopy(
				paddingToByteArray(String.valueOf(inData.length() / 2), 5), 0,
				dataArea, 4, 5);
		System.arraycopy(ByteArrayUtil.hexString2Bytes(inData), 0, dataArea, 9,
				inData.length() / 2);
		byte[] auth = getAuth();
		// 指令头总长度
		// The length prefix covers HEAD plus the data area only.
		byte[] commandLength = getCommandLength(HEAD.length() + dataArea.length);
		// 报文为：指令总长度+报文头+数据区+报文尾，前面再加鉴别数据
		byte[] command = new byte[2 + HEAD.length() + dataArea.length
				+ END.length()];
		System.arraycopy(commandLength, 0, command, 0, 2);
		System.arraycopy(HEAD.getBytes(), 0, command, 2, HEAD.length());
		System.arraycopy(dataArea, 0, command, 2 + HEAD.length(),
				dataArea.length);
		// END is copied only when it is non-empty. Its length is still part of the array size.
		if (END.length() != 0) {
			System.arraycopy(END.getBytes(), 0, command,
					2 + HEAD.length() + dataArea.length, END.length());
		}
		// The authentication bytes come first and are not counted in the 2-byte length.
		byte[] msg = new byte[auth.length + command.length];
		System.arraycopy(auth, 0, msg, 0, auth.length);
		System.arraycopy(command, 0, msg, auth.length, command.length);
		return msg;
	}

	@Override
	public byte[] getAuth() {
		return getAuth("Sm3Digest");
	}

	@Override
	public byte[] getCommand1() {
		 StringBuilder cmd = new StringBuilder();
		 cmd.append("GM");
		 cmd.append(inData);
		 return cmd.toString().getBytes();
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
