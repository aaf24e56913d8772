/*
 * Builds an "RW" request that has the security module encrypt a plain PIN under the type-4 key
 * held for appID and nodeID, in DES or SM4 form. The constructor validates and normalises the
 * inputs. getCommand then lays out the whole request with the key token, while getCommand1,
 * getToken and getCommand2 return the same content split into head, token and tail. getAuth names
 * the EncryptPIN operation.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_RW extends HSMCommandIC {

	private String algFlag;

	private final String keyType = "4";

	// 加密PIN程序编码
	private String pinfmt;

	// pin加密的appid
	private String appID;

	// pin加密的node
	private String nodeID;

	// 明文PIN及其长度
	private String pinlen;

	private String PIN;

	private String accnum;

	/**
	 * appID and nodeID must be non-null and at most 20 characters, and algFlag must be 1 or 2.
	 * algFlag 1 accepts pinfmt 01 or 06 as given; algFlag 2 accepts only 07, which is stored as
	 * 00.
	 */
	public Concrete_RW(String appID, String nodeID, String algFlag,
			String pinfmt, String pinlen, String PIN, String accnum,
			String weakPinCheckFlag) throws Exception {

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

			if (algFlag.equals("1")) {
				if (pinfmt.equals("01")
						|| pinfmt.equals("06")) {
					this.pinfmt = pinfmt;
				} else {
					throw new Exception("algFlag 为1时，pinfmt只能为01 06");
				}
			} else {
				if (pinfmt.equals("07")) {
					this.pinfmt = "00";
				} else {
					throw new Exception("algFlag 为2时，pinfmt只能为07");
				}
			}
		} else
			throw new Exception("pinfmt 值不正确：" + pinfmt);

		// From here the stored algFlag is 7 for SM4, so the code written by getCommand and
		// getCommand1 is RW1 or RW7. The token lookup still selects SM4 because it only tests for
		// 1.
		if (algFlag.equals("2")) {
			this.algFlag = "7";
		}

		// 明文PIN长度
		CommandUtil.CheckDigit("pinlen", pinlen, 2);
		// pinlen is checked by CheckDigit with length 2 and must later equal the PIN length, for
		// example 06 for a six-digit PIN.
		this.pinlen = pinlen;

		// 加密pin主账号
		if (pinfmt.equals("06")) {

			accnum = new String(paddingToByteArray("0", 12));
		} else {
			// Outside format 06, accnum needs 13 to 40 digits and keeps the 12 before the last:
			// the 19-digit 6222021234567890123 gives substring(6, 18), which is 123456789012.
			CommandUtil.CheckDigit("accnum", accnum, 13, 40);
			accnum = accnum.substring(accnum.length() - 13,
					accnum.length() - 1);
		}
		this.accnum = accnum;

		// 明文PIN
		CommandUtil.CheckDigit("PIN", PIN, 4, 12);
		this.PIN = PIN;

		// Integer.valueOf parses pinlen as decimal, so 06 matches a six-character PIN; the PIN
		// itself must pass CheckDigit with 4 to 12 digits.
		if (Integer.valueOf(pinlen) != PIN.length()) {
			throw new Exception("pinlen 值与PIN 长度不一致");
		}

		// 弱密码检查标识
		if (null == weakPinCheckFlag) {
			throw new Exception("weakPinCheckFlag 值不能为空");
		}
		// weakPinCheckFlag must be 0 or 1; any other value stops construction.
		if (weakPinCheckFlag.equals("0") || weakPinCheckFlag.equals("1")) {
		} else {
			throw new Exception("weakPinCheckFlag 类型不正确：" + weakPinCheckFlag);
		}
	}

	public Concrete_RW() {
		super();
	}

	@Override
	public byte[] getCommand() {
		ByteBuffer buffer = ByteBuffer.allocate(ShareVar.BUFFER_2048);
		// Exactly 12 bytes are taken from accnum, matching the 12 characters the constructor keeps
		// from a card number.
		byte[] accnumBuffer = new byte[12];
		// accnum already holds the 12 digits used for the PIN block
		System.arraycopy(this.accnum.getBytes(), 0,
				accnumBuffer, 0, 12);

		String algName = this.algFlag.equals("1") ? "DES" : "SM4";
		byte[] tokenBuffer = CommandUtil.readKeyToken(this.appID, this.nodeID,
				this.keyType, algName);
		// Layout: RW, the algorithm digit (1 or 7), 001, a 0x00 byte, the key token, the format
		// digit, pinlen, the PIN, then the 12 account bytes.
		buffer.put("RW".getBytes());
		buffer.put(this.algFlag.getBytes());
		// 補0
		buffer.put("001".getBytes());
		buffer.put((byte) 0x00);
		buffer.put(tokenBuffer);
		// substring(1) sends 1 for 01, 6 for 06 and 0 for the SM4 format stored as 00.
		buffer.put(this.pinfmt.substring(1).getBytes());
		buffer.put(this.pinlen.getBytes());
		buffer.put(this.PIN.getBytes());
		buffer.put(accnumBuffer);
		buffer.flip();
		byte[] commandBuffer = new byte[buffer.limit()];
		buffer.get(commandBuffer);
		buffer.clear();
		return commandBuffer;
	}

	@Override
	public byte[] getAuth() {
		return getAuth("EncryptPIN");
	}

	@Override
	public byte[] getCommand1() {
		StringBuilder builder = new StringBuilder();
		builder.append("RW");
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

	/**
	 * Tail of the split request: the same fields getCommand writes after the token, in the same
	 * order.
	 */
	@Override
	public byte[] getCommand2() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.pinfmt.substring(1));
		builder.append(this.pinlen);
		builder.append(this.PIN);
		builder.append(this.accnum);
		return builder.toString().getBytes();
	}

}
