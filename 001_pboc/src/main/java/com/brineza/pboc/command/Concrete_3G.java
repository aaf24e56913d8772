/*
 * Validates key-generation options and builds a split request. getCommand1 gives "3G", the digit
 * 1, the code getKeyTypeCode returns for keyType, and a key-length letter. getToken supplies the
 * token of the key under zmkNodeApp and zmkNodeID, and getCommand2 repeats the length letter.
 * getCommand returns an empty array, so only the split form carries content, and getAuth passes
 * zmkNodeApp with the name GenSymKey.
 */
package com.brineza.pboc.command;

public class Concrete_3G extends HSMCommandIC {

	private String zmkNodeApp;
	private String zmkNodeID;
	private String keyType;
	private String storeflag;
	private String keyLen;
	private String algFlag;

	public Concrete_3G(String zmkNodeApp, String zmkNodeID, String nodeApp,
			String nodeID, String keyType, String keyLen, String storeflag,
			String algFlag, String winOpt) throws Exception {

		if (null == keyType) {
			throw new Exception("keyType 值不能为空");
		}
		// keyType must be exactly one character whose code from getKeyTypeCode is not "FFF"; a
		// longer or empty value is rejected.
		if (keyType.length() == 1) {
			byte[] keytypecode = CommandUtil
					.getKeyTypeCode(keyType);
			if (new String(keytypecode).equals("FFF")) {
				throw new Exception("keyType 值不正确：" + keyType);
			}
			this.keyType = keyType;
		} else {
			throw new Exception("keyType 值长度不正确：" + keyType);
		}
		if (null == storeflag) {
			throw new Exception("storeFlag 值不能为空");
		}

		if (storeflag.equals("1") || storeflag.equals("2")) {
			this.storeflag = storeflag;
		} else {
			throw new Exception("storeflag 值不正确：" + storeflag);
		}

		if (null == algFlag) {
			throw new Exception("algFlag 值不能为空");
		}

		if (algFlag.equals("1") || algFlag.equals("2")) {
			this.algFlag = algFlag;
		} else {
			throw new Exception("algFlag 值不正确：" + algFlag);
		}

		if (null == keyLen) {
			throw new Exception("keyLen 值不能为空");
		}

		if (keyLen.equals("1") || keyLen.equals("2") || keyLen.equals("3")) {
			this.keyLen = keyLen;
		} else {
			throw new Exception("keyLen 值不正确：" + keyLen);
		}
		// With algFlag "2", only keyLen "2" is accepted, and the letter sent later becomes "S"
		// whatever keyLen holds.
		if (algFlag.equals("2")) {
			if (!keyLen.equals("2")) {
				throw new Exception("algFlag 为2时，keyLen 必须为2");
			}
		}
		// nodeApp, nodeID and winOpt are checked only when storeflag is "2": each ID must be at
		// most 20 characters and winOpt must be "0" or "1".
		if (this.storeflag.equals("2")) {
			checkNotNull("nodeApp", nodeApp);
			if (nodeApp.length() > 20) {
				throw new Exception("nodeApp 长度不能超过20个字符！");
			}
			checkNotNull("nodeID", nodeID);
			if (nodeID.length() > 20) {
				throw new Exception("nodeID 长度不能超过20个字符！");
			}
			if (null == winOpt) {
				throw new Exception("winOpt 值不能为空");
			}

			if (!winOpt.equals("0") && !winOpt.equals("1")) {
				throw new Exception("winOpt 值不正确：" + winOpt);
			}
		}
		checkNotNull("zmkNodeApp", zmkNodeApp);
		if (zmkNodeApp.length() > 20) {
			throw new Exception("zmkNodeApp 长度不能超过20个字符！");
		}
		checkNotNull("zmkNodeID", zmkNodeID);
		if (zmkNodeID.length() > 20) {
			throw new Exception("zmkNodeID 长度不能超过20个字符！");
		}
		this.zmkNodeApp = zmkNodeApp;
		this.zmkNodeID = zmkNodeID;
	}

	public Concrete_3G() {

	}

	@Override
	public byte[] getCommand() {
		return new byte[] {};
	}

	@Override
	public byte[] getAuth() {

		return this.getAuth(this.zmkNodeApp,
				"GenSymKey");
	}

	@Override
	public byte[] getCommand1() {
		// keyLen "1" maps to Z, "2" to X and "3" keeps Y, and algFlag "2" then overrides the
		// letter with S. So keyLen "2" with algFlag "1" ends as "X", and the command reads "3G1"
		// plus the key-type code plus "X".
		String keylen = "Y";
		if (this.keyLen.equals("1")) {
			keylen = "Z";
		} else if (this.keyLen.equals("2")) {
			keylen = "X";
		}
		if (this.algFlag.equals("2")) {
			keylen = "S";
		}
		StringBuilder builder = new StringBuilder();
		builder.append("3G");
		builder.append("1");
		builder.append(new String(CommandUtil.getKeyTypeCode(this.keyType)));
		builder.append(keylen);
		return builder.toString().getBytes();
	}

	@Override
	public byte[] getToken() {
		// The token is read with key type "2"; algFlag "1" selects DES and algFlag "2" keeps SM4.
		String algName = "SM4";
		if (this.algFlag.equals("1")) {
			algName = "DES";
		}
		return CommandUtil.readKeyToken(this.zmkNodeApp,
				this.zmkNodeID, "2", algName);
	}

	@Override
	public byte[] getCommand2() {
		// Recomputes the same letter as getCommand1, so any change to the mapping must be made in
		// both methods.
		String keylen = "Y";
		if (this.keyLen.equals("1")) {
			keylen = "Z";
		} else if (this.keyLen.equals("2")) {
			keylen = "X";
		}
		if (this.algFlag.equals("2")) {
			keylen = "S";
		}
		StringBuilder builder = new StringBuilder();
		builder.append(keylen);

		return builder.toString().getBytes();
	}

}
