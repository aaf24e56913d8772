/*
 * Builds the parts of an HSM request that verifies a PIN block against an offset. The constructor
 * checks the two key locations and limits algFlag to "1", pinfmt to "01", "06" or "07", and
 * pinBlock to 16 characters. It reduces the account to 12 digits and the offset to 12 characters.
 * getToken joins the PIN key token and the type "6" key token, getCommand2 builds a fixed 72-byte
 * data area, and getAuth labels the request "VerifyPIN".
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

/**
 * 校验 PIN（VerifyPIN）
 */

public class Concrete_EA extends HSMCommandIC {

	/* 源终端PIN 密钥密钥组件索引号或二代库节点号 */
	private String appID;

	private String nodeID;

	/* 终端PIN 密钥密钥组件索引号或二代库节点号 */
	private String pkNodeApp;
	private String pkNodeID;

	/* 算法标识 1:DES */
	private String algFlag;

	/* 账户账号 信息 */
	private String accnum;

	/* 终端PIN 密文PIN 密文 */
	private String pinBlock;

	/** PIN块格式 */
	private String pinfmt;

	private final String keyType = "4";

	private String offset;

	/** 构造函数 */
	public Concrete_EA(String appID, String nodeID, String pkNodeApp,
			String pkNodeID, String algFlag, String accnum, String pinBlock,
			String pinfmt, String offset) throws Exception {
		// 检查非空字符串的合法性
		checkNotNull("appID", appID);
		checkNotNull("nodeID", nodeID);
		checkNotNull("pkNodeApp", pkNodeApp);
		checkNotNull("pkNodeID", pkNodeID);
		this.appID = appID;
		this.nodeID = nodeID;
		this.pkNodeApp = pkNodeApp;
		this.pkNodeID = pkNodeID;

		// 检查algFlag的合法性
		if (null == algFlag) {
			throw new Exception("algFlag \u503c\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (algFlag.equals("1")) {
			this.algFlag = algFlag;
		} else {
			throw new Exception("algFlag \u7c7b\u578b\u4e0d\u6b63\u786e\uff1a" + algFlag);
		}

		if (pinfmt == null) {
			throw new Exception("pinfmt \u503c\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (pinfmt.equals("01") || pinfmt.equals("06")
				|| pinfmt.equals("07")) {
			this.pinfmt = pinfmt;
		} else {
			throw new Exception("pinfmt \u503c\u4e0d\u6b63\u786e\uff1a" + pinfmt);
		}

		// 检查 pinBlock 的合法性
		if (pinBlock == null) {
			throw new Exception("pinBlock \u503c\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (!algFlag.equals("1") || pinBlock.length() == 16) {
			this.pinBlock = pinBlock;
		} else {
			throw new Exception("algFlag \u4e3a1,pinBlock \u7684\u957f\u5ea6\u5fc5\u987b\u4e3a16");
		}
		// Format "06" replaces the account with 13 bytes from paddingToByteArray. The substring
		// below keeps characters length-13 through length-2: a 19-digit account keeps digits 7 to
		// 18 and loses its final check digit.
		if (pinfmt.equals("06")) {
			accnum = new String(paddingToByteArray("0", 13));
		} else {
			CommandUtil.CheckDigit("accnum", accnum, 13, 40);
		}
		// 取去掉最后一位校验位后的右边12位账号
		this.accnum = accnum.substring(accnum.length() - 13, accnum.length() - 1);
		// 检查offset
		String temp = "";
		// An offset of up to 12 characters goes to paddingLeft with "F" and width 12, and a longer
		// one is cut to its first 12. A null offset throws a NullPointerException here.
		if (offset.length() <= 12) {
			temp = CommandUtil.paddingLeft(offset, "F", 12);
		} else {
			temp = offset.substring(0, 12);
		}
		this.offset = temp;

		return;
	}

	public byte[] getCommand() {
		return null;
	}

	/**
	 * 用于设置EA指令的指令码
	 */
	public byte[] getCommand1() {
		String cmdCode = "EA";
		return (algFlag.equals("1") ? cmdCode : "3A").getBytes();
	}

	/**
	 * 用于设置EA指令的密钥令牌
	 */
	public byte[] getToken() {
		byte[] allKeyTokens = null;
		String algName = algFlag.equals("1") ? "DES" : "SM4";
		// The first token is the PIN key at appID/nodeID with type "4". The second comes from
		// pkNodeApp/pkNodeID with type "6".
		byte[] appKey = CommandUtil.readKeyToken(appID, nodeID, "4", algName);
		byte[] pkKey = CommandUtil.readKeyToken(pkNodeApp, pkNodeID, "6",
				algName);

		// The layout is appKey, two 0x00 separator bytes, then pkKey. flip sets the limit to the
		// bytes written, so the returned array has their exact length. Tokens totalling more than
		// 1022 bytes overflow the 1024-byte buffer.
		ByteBuffer keyToken = ByteBuffer.allocate(1024);
		keyToken.put(appKey);
		keyToken.put((byte) 0x0);
		keyToken.put((byte) 0x0);
		keyToken.put(pkKey);

		keyToken.flip();
		allKeyTokens = new byte[keyToken.limit()];
		keyToken.get(allKeyTokens);
		keyToken.clear();
		return allKeyTokens;
	}

	/**
	 * 用于设置EA指令的指令数据区
	 */

	public byte[] getCommand2() {

		// The 72 bytes are "12", pinBlock (16), pinfmt (2), "04", account (12), the 16- and
		// 12-character constants, and the offset (12). i is the running write position.
		byte[] command = new byte[2 + 16 + 2 + 2 + 12 + 16 + 12 + 12];
		int i = 0;
		// 固定标识 12
		System.arraycopy("12".getBytes(), 0, command, i, 2);
		i += 2;

		// PIN块
		System.arraycopy(pinBlock.getBytes(), 0, command, i, 16);
		i += 16;

		// 设置pinfmt
		System.arraycopy(pinfmt.getBytes(), 0, command, i, 2);
		i += 2;

		System.arraycopy("04".getBytes(), 0, command, i, 2);
		i += 2;
		// 设置account
		System.arraycopy(accnum.getBytes(), accnum.length() - 12, command, i, 12);
		i += 12;
		// 设置最小分组
		System.arraycopy("0123456789012345".getBytes(), 0, command, i, 16);
		i += 16;
		// 设置Offset校验
		System.arraycopy("0123456N2222".getBytes(), 0, command, i, 12);
		i += 12;
		System.arraycopy(offset.getBytes(), 0, command, i, 12);

		return command;
	}

	/**
	 * 用于设置EA指令的鉴别数据区
	 */
	public byte[] getAuth() {
		return getAuth("VerifyPIN");
	}

}
