/*
 * Prepares an "RU" request for the security module to handle a PIN block encrypted under the
 * type-4 key held for appID and nodeID. The constructor validates and normalises the inputs.
 * getCommand1, getToken and getCommand2 then give the head, the key token and the tail of the
 * request, and getAuth names the DecryptPIN operation.
 */
package com.brineza.pboc.command;

public class Concrete_RU extends HSMCommandIC {

	private String algFlag;

	private final String keyType = "4";

	// 加密PIN程序编码
	private String pinfmt;

	// pin加密的appid
	private String appID;

	// pin加密的node
	private String nodeID;

	// 密文pin值
	private String pinBlock;

	private String accnum;

	/**
	 * appID and nodeID must be non-null and at most 20 characters. algFlag must be 1 or 2, and
	 * pinfmt one of 01, 06 or 07; with algFlag 2 only 07 is accepted, and it is rewritten to 00.
	 */
	public Concrete_RU(String appID, String nodeID, String algFlag,
			String pinBlock, String accnum, String pinfmt) throws Exception {

		this.checkNotNull("appID", appID);

		if (appID.length() > 20) {
			throw new Exception("appID 长度不能超过20个字符！");
		}

		this.checkNotNull("nodeID", nodeID);
		if (nodeID.length() > 20) {
			throw new Exception("nodeID 长度不能超过20个字符！");
		}
		this.appID = appID;
		this.nodeID = nodeID;

		// 加密算法标识
		if (null == algFlag)
			throw new Exception("algFlag 值不能为空");
		if (algFlag.equals("1") || algFlag.equals("2")) {
		} else {
			throw new Exception("algFlag 类型不正确：" + algFlag);
		}
		this.algFlag = algFlag;

		// 加密PIN程序编码
		if (pinfmt == null) {
			throw new Exception("pinfmt 值不能为空");
		}
		if (pinfmt.equals("01")
				|| pinfmt.equals("06")
				|| pinfmt.equals("07")) {
			if (algFlag.equals("2")) {
				if (!pinfmt.equals("07"))
					throw new Exception("algFlag 为2,pinfmt 只能为07");
				pinfmt = "00";
			}
		} else
			throw new Exception("pinfmt 值不正确：" + pinfmt);
		this.pinfmt = pinfmt;

		// 密文pin值
		CommandUtil.CheckHexStr("pinBlock", pinBlock);
		if (pinBlock == null) {
			throw new Exception("pinBlock 值不能为空");
		}

		// pinBlock length depends on the algorithm: 16 characters for algFlag 1 and 32 for algFlag
		// 2.
		if (algFlag.equals("1") && pinBlock.length() != 16) {
			throw new Exception("algFlag 为1,pinBlock 的长度必须为16");
		}

		if (algFlag.equals("2") && pinBlock.length() != 32) {
			throw new Exception("algFlag 为2,pinBlock 的长度必须为32");
		}

		this.pinBlock = pinBlock;

		// 加密pin主账号
		if (pinfmt.equals("06")) {

			// With pinfmt 06 the accnum argument is ignored and replaced by the result of
			// paddingToByteArray("0", 12).
			accnum = new String(paddingToByteArray("0", 12));
		} else {
			// Otherwise accnum must pass CheckDigit with 13 to 40 digits, and only the 12 digits
			// before its last one are kept: 1234567890123 becomes 123456789012.
			CommandUtil.CheckDigit("accnum", accnum, 13, 40);
			accnum = accnum.substring(accnum.length() - 13,
					accnum.length() - 1);
		}

		this.accnum = accnum;

	}

	@Override
	public byte[] getCommand() {
		return null;
	}

	@Override
	public byte[] getCommand1() {

		// Changes the stored algFlag from 2 to 7 so the code sent is RU7. getToken still selects
		// SM4 afterwards because it only tests for 1.
		if (this.algFlag.equals("2")) {
			this.algFlag = "7";
		}
		StringBuilder builder = new StringBuilder();
		builder.append("RU");
		builder.append(this.algFlag);
		// 補0
		builder.append("001");
		return builder.toString().getBytes();

	}

	@Override
	public byte[] getToken() {
		// DES SM4
		String algName = (algFlag.equals("1")) ? "DES" : "SM4";

		return CommandUtil.readKeyToken(appID, nodeID, keyType, algName);
	}

	@Override
	public byte[] getCommand2() {
		StringBuilder builder = new StringBuilder();
		// substring(1) keeps the second character of pinfmt, so 01 sends 1, 06 sends 6 and the
		// rewritten 00 sends 0.
		builder.append(this.pinfmt.substring(1));
		builder.append(this.pinBlock);
		builder.append(this.accnum);
		return builder.toString().getBytes();
	}

	@Override
	public byte[] getAuth() {
		return getAuth("DecryptPIN");
	}

}
