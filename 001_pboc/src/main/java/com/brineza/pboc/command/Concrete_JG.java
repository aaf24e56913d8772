/*
 * Builds the parts of an HSM request that encrypts a PIN under a terminal PIN key of type "4". The
 * constructor validates algFlag and the key location and reduces the account to its 12 digits
 * before the last. getCommand returns a full "JG" frame with the key token inline. getCommand1,
 * getToken and getCommand2 give the code, token and data separately.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

/**
 * JG 指令：加密 PIN（EncryptPIN）
 * 用户账号取去掉最后一位校验位后的右边12位。
 */

public class Concrete_JG extends HSMCommandIC {

	/* 算法标识 1:DES 2:SM4 */
	private String algFlag;

	/* 账户账号 信息 */
	private String accnum;
	/* 源终端PIN 密钥密钥密钥组件索引号或二代库节点号 */
	private String nodeApp;

	private String nodeID;

	/* 源终端PIN密钥加密的PIN */
	private String PIN;

	/** PIN块格式 */
	private String pinfmt;

	private final String keyType = "4";

	/**
	 * 构造函数
	 */
	public Concrete_JG(String nodeApp, String nodeID, String algFlag,
			String pinfmt, String filler, String PIN, String accnum, String mac)
			throws Exception {
		if (null == algFlag) {
			throw new Exception("algFlag \u503c\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (algFlag.equals("1") || algFlag.equals("2")) {
			this.algFlag = algFlag;
		} else {
			throw new Exception("algFlag \u7c7b\u578b\u4e0d\u6b63\u786e\uff1a" + algFlag);

		}
		this.pinfmt = pinfmt;
		// The format is compared with the one-character "6", and a null pinfmt throws a
		// NullPointerException. In that case the account becomes 13 bytes from paddingToByteArray
		// before the digit check.
		if (pinfmt.equals("6")) {
			accnum = new String(paddingToByteArray("0", 13));
		}
		CommandUtil.CheckDigit("accnum", accnum, 13, 40);
		// The account keeps characters length-13 through length-2. A 16-digit account keeps digits
		// 4 to 15.
		this.accnum = accnum.substring(accnum.length() - 13, accnum.length() - 1);
		this.PIN = PIN;

		checkNotNull("nodeApp", nodeApp);
		checkNotNull("nodeID", nodeID);

		this.nodeApp = nodeApp;
		this.nodeID = nodeID;

	}

	public Concrete_JG() {

	}

	public byte[] getCommand() {
		// The frame is "JG", one 0x00 byte, the key token, pinfmt, 12 account digits and the PIN
		// text, written into a 2048-byte buffer.
		ByteBuffer command = ByteBuffer.allocate(ShareVar.BUFFER_2048);
		String algName = algFlag.equals("1") ? "DES" : "SM4";
		byte[] keyJGToken = CommandUtil.readKeyToken(nodeApp, nodeID, "4",
				algName);
		// accnum already holds 12 characters, so the copy takes all of it.
		byte[] accNumberBuffer = new byte[12];
		System.arraycopy(accnum.getBytes(), accnum.length() - 12,
				accNumberBuffer, 0, 12);

		command.put("JG".getBytes());
		command.put((byte) 0x00);
		// 设置KeyTokenJG
		command.put(keyJGToken);
		// 设置pinfmt
		command.put(pinfmt.getBytes());
		command.put(accNumberBuffer);
		command.put(PIN.getBytes());
		command.flip();
		byte[] cmd = new byte[command.limit()];
		command.get(cmd);
		command.clear();
		return cmd;
	}

	/**
	 * Unlike the other commands, the key application id is passed along with the operation name.
	 */
	public byte[] getAuth() {
		return getAuth(nodeApp, "EncryptPIN");
	}

	@Override
	public byte[] getCommand1() {
		 StringBuilder cmdCode = new StringBuilder();
		 cmdCode.append("JG");
		 return cmdCode.toString().getBytes();
	}

	@Override
	public byte[] getToken() {
		String algName = algFlag.equals("1") ? "DES" : "SM4";
		return CommandUtil.readKeyToken(nodeApp, nodeID, "4", algName);
	}

	/**
	 * Returns the same tail as getCommand (pinfmt, account, PIN) as text, without the code,
	 * separator or token.
	 */
	@Override
	public byte[] getCommand2() {
		byte[] accNumberBuffer = new byte[12];
		System.arraycopy(accnum.getBytes(), accnum.length() - 12,
				accNumberBuffer, 0, 12);
		StringBuilder cmdData = new StringBuilder();
		cmdData.append(pinfmt);
		cmdData.append(new String(accNumberBuffer));
		cmdData.append(PIN);
		return cmdData.toString().getBytes();
	}

}
