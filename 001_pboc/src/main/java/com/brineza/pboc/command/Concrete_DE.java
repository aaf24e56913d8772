/*
 * Builds the parts of an HSM request that derives a PIN offset from an account number and an
 * LMK-encrypted PIN. The constructor checks and normalises its inputs. getCommand1 picks the
 * command code "DE" for DES or "3E" otherwise. getToken reads the key token of type "6", and
 * getCommand2 lays out the data area. getCommand returns null, so the request bytes come from
 * these separate methods, and getAuth labels the request "GenerateOffset".
 */
package com.brineza.pboc.command;

/**
 * 通过用户账号、PIN 密钥、LMK 加密的PIN 计算得出PIN Offset
 */

public class Concrete_DE extends HSMCommandIC {

	/* 算法标识 1:DES 2:SM4 */
	private String algFlag;

	/* PIN块格式 */
	private String pinfmt;

	/* 账户账号 信息 */
	private String accnum;
	/* ZMK转换PIN密钥密钥组件索引号或二代库节点号 */
	private String appID;

	private String nodeID;

	/* PIN(LMK加密格式) */
	private String lmkPIN;

	private final String keyType = "6";
	/* PIN长度 */
	private int padpinLen;

	public Concrete_DE(String appID, String nodeID, String algFlag,
			int padpinLen, String lmkPIN, String accnum, String pinfmt)
			throws Exception {
		// 检查appID nodeID的合法性
		checkNotNull("appID", appID);
		checkNotNull("nodeID", nodeID);
		this.appID = appID;
		this.nodeID = nodeID;

		// 检查algFlag的合法性
		if (null == algFlag) {
			throw new Exception("algFlag \u503c\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (algFlag.equals("1") || algFlag.equals("2")) {
			this.algFlag = algFlag;
		} else {
			throw new Exception("algFlag \u7c7b\u578b\u4e0d\u6b63\u786e\uff1a" + algFlag);
		}

		// 检查pinfmt accnum的合法性
		if (pinfmt == null) {
			throw new Exception("pinfmt \u503c\u4e0d\u80fd\u4e3a\u7a7a");
		}
		this.pinfmt = pinfmt;
		// With format "06" the account argument is ignored and replaced by the 13 bytes from
		// paddingToByteArray("0", 13). Any other format must pass CheckDigit with bounds 13 and
		// 40.
		if (pinfmt.equals("06")) {
			accnum = new String(paddingToByteArray("0", 13));
		} else {
			CommandUtil.CheckDigit("accnum", accnum, 13, 40);
		}
		this.accnum = accnum;

		// 算法标识为2时，padpinLen 固定为12
		this.padpinLen = padpinLen;
		// With SM4 the caller's padpinLen is replaced by 12. The value sizes the data area and
		// sets how many bytes of lmkPIN are copied.
		if (algFlag.equals("2")) {
			this.padpinLen = 12;
		}

		// 检查lmkPIN 的合法性
		CommandUtil.CheckHexStrLen("lmkPIN", lmkPIN, 4, 13);
		this.lmkPIN = lmkPIN;
		return;

	}

	public byte[] getCommand() {
		return null;
	}

	/**
	 * 用于设置DE指令的指令码
	 */
	public byte[] getCommand1() {
		String cmdCode = "DE";
		return (algFlag.equals("1") ? cmdCode : "3E").getBytes();
	}

	/**
	 * 设置allKeyTokens
	 */
	public byte[] getToken() {
		String algName = algFlag.equals("1") ? "DES" : "SM4";
		return CommandUtil.readKeyToken(appID, nodeID, keyType, algName);
	}

	/**
	 * 指令数据区 2
	 */
	public byte[] getCommand2() {
		// The area holds padpinLen PIN bytes, "F", "04", 12 account digits, a 16-character and a
		// 12-character constant, which is padpinLen + 43 bytes (55 when padpinLen is 12). The
		// account copy starts at length - 13 and takes 12 digits, so a 19-digit account yields
		// digits 7 to 18 and drops the last one. lmkPIN needs at least padpinLen bytes, or
		// arraycopy throws.
		byte[] command = new byte[12 + 31 + padpinLen];
		// 设置 PIN(LMK加密格式)
		System.arraycopy(lmkPIN.getBytes(), 0, command, 0, padpinLen);
		// 设置校验分组
		System.arraycopy("F".getBytes(), 0, command, padpinLen, 1);

		// 检验数据
		System.arraycopy("04".getBytes(), 0, command, padpinLen + 1, 2);

		// 设置用户账号（去掉最后一位后的右边12位）
		System.arraycopy(accnum.getBytes(), accnum.length() - 13, command,
				padpinLen + 3, 12);

		// 设置最小分组
		System.arraycopy("0123456789012345".getBytes(), 0, command, padpinLen
				+ 15, 16);
		// 设置Offset校验分组
		System.arraycopy("0123456N2222".getBytes(), 0, command, padpinLen
				+ 15 + 16, 12);

		return command;
	}

	/**
	 * 用于设置DE指令的鉴别数据区
	 */
	public byte[] getAuth() {
		return getAuth("GenerateOffset");
	}
}
