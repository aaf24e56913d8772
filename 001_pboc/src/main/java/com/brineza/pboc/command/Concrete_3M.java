/*
 * Validates a key node, an algorithm flag, a PIN format, an account number and a PIN block, and
 * keeps them in fields. Every command, auth and token getter returns null, so no request is built
 * from these fields.
 */
package com.brineza.pboc.command;

public class Concrete_3M extends HSMCommandIC {

	@Override
	public byte[] getCommand() {
		return null;
	}

	public Concrete_3M(String nodeApp, String nodeID, String pinfmt,
			String accnum, String algFlag, String accNum, String pinBlock,
			String ksn, String bdk) throws Exception {

		checkNotNull("nodeApp", nodeApp);
		checkNotNull("nodeID", nodeID);
		this.nodeApp = nodeApp;
		this.nodeID = nodeID;

		if (null == algFlag) {
			throw new Exception("algFlag 值不能为空");
		}
		if (algFlag.equals("1") || algFlag.equals("2")) {
			this.algFlag = algFlag;
		} else {
			throw new Exception("algFlag 类型不正确：" + algFlag);
		}

		// Only formats "1" and "6" are accepted, and null is rejected first.
		if (pinfmt == null) {
			throw new Exception("pinfmt 值不能为空");
		} else if (pinfmt.equals("1") || pinfmt.equals("6")) {
			this.pinfmt = pinfmt;

		} else {
			throw new Exception("pinfmt 值不正确：" + pinfmt);
		}

		// Format "6" uses a value padded from "0" to 13 in place of the account, while format "1"
		// requires 13 to 40 digits.
		if (pinfmt.equals("6")) {
			accNum = new String(this.paddingToByteArray("0", 13));
		} else {
			if (pinfmt.equals("1")) {
				CommandUtil.CheckDigit("accnum", accNum, 13, 40);
			}

		}
		// Keeps the 12 characters before the last one; for a 16-digit account these are indices 3
		// to 14.
		this.accnum = accNum.substring(accNum.length() - 13, accNum.length()
				- 1);

		if (null == pinBlock) {
			throw new Exception("inPinBlock 值不能为空");
		}

		// Both accepted formats need a 16-character PIN block.
		if (!(pinfmt.equals("1") || pinfmt.equals("6"))) {

		} else if (pinBlock.length() != 16) {
			throw new Exception("inPinFormat 为01 06时，inPinBlock长度必须为16");
		}

		if (pinfmt.equals("0")) {
			if (pinBlock.length() != 32) {
				throw new Exception("inPinFormat 为07时，inPinBlock长度必须为32");
			}
		}

		if (pinfmt.equals("E0")) {
			if (pinBlock.length() != 48) {
				throw new Exception("inPinFormat 为E0时，inPinBlock长度必须为48");
			}
		}

		if (pinfmt.equals("E1")) {
			if (pinBlock.length() != 64) {
				throw new Exception("inPinFormat 为E1时，inPinBlock长度必须为64");
			}
		}
		this.pinBlock = pinBlock;

	}

	private String nodeApp;
	private String nodeID;
	private final String keyType = "4";
	private String algFlag;
	private String pinfmt;
	private String accnum;
	private String pinBlock;
	private String pinlen;

	@Override
	public byte[] getCommand1() {
		return null;
	}

	@Override
	public byte[] getAuth() {
		return null;
	}

	@Override
	public byte[] getToken() {
		return null;
	}

	@Override
	public byte[] getCommand2() {
		return null;
	}

}
