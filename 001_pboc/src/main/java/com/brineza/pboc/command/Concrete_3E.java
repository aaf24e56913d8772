/*
 * Validates a clear PIN and an account number in the constructor, then emits a request beginning
 * with "3E". getCommand returns it whole, and getCommand1, getToken and getCommand2 return it as
 * three pieces carrying the same fields. Both forms read a key token for nodeApp and nodeID with
 * key type "4" and algorithm SM4. Format "0" sends a 12-byte account slice, while format "E1"
 * sends 32 bytes parsed from 64 hex characters. The argument constructor must have run before any
 * getter, because the no-argument one leaves every string null.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Concrete_3E extends HSMCommandIC {

	private String nodeApp;
	private String nodeID;
	private final String keyType = "4";
	private String pinfmt;
	private String pinLen;
	private String PIN;
	/**
	 * Filled only for format "0", with 12 digits taken from the account number.
	 */
	private byte[] PAN = new byte[12];
	/**
	 * Filled only for format "E1", where the 64 hex characters decode two per byte into these 32
	 * bytes.
	 */
	private byte[] accnum = new byte[32];

	public Concrete_3E(String nodeApp, String nodeID, String pinfmt,
			String pinlen, String PIN, String accnum) throws Exception {

		CommandUtil.CheckDigit("pinlen", pinlen, 1, 2);
		this.pinLen = pinlen;
		if (null == pinfmt) {
			throw new Exception("pinFmt 值不能为空");
		}
		if (!pinfmt.equals("0") && !pinfmt.equals("E1")) {
			throw new Exception("algFlag为2时  pinFmt必须为07或者E1");
		}
		this.pinfmt = pinfmt;

		if (pinfmt.equals("E1")) {
			if (accnum.length() != 64) {
				throw new Exception("pinFmt为E1 时  主账号值长度必须为64");
			}
		}
		if (pinfmt.equals("0")) {
			CommandUtil.CheckDigit("accnum", accnum, 13, 40);
			CommandUtil
					.CheckDigit("PIN", PIN, 4, 12);
			// Copies the 12 digits before the last digit: "6222020000001234" has length 16, so the
			// copy starts at index 3 and yields "202000000123".
			System.arraycopy(accnum.getBytes(), accnum.length() - 13, this.PAN,
					0, 12);
		} else {
			CommandUtil.CheckHexStrLen("accnum", accnum, 64);
			CommandUtil.CheckStrLen("PIN", PIN, 6, 28);
			DataConvert.str2Hex(accnum.getBytes(), 64, this.accnum);
		}
		this.PIN = PIN;
		// The declared length must equal the PIN's real length, so "123456" needs pinlen "6". This
		// runs after the format-specific PIN bounds.
		if (Integer.valueOf(pinlen) != PIN.length()) {
			throw new Exception("pinlen 值与PIN 长度不一致");
		}
		checkNotNull("nodeApp", nodeApp);
		checkNotNull("nodeID", nodeID);
		this.nodeApp = nodeApp;
		this.nodeID = nodeID;
	}

	public Concrete_3E() {

	}

	@Override
	public byte[] getCommand() {
		ByteBuffer bb = ByteBuffer.allocate(ShareVar.BUFFER_2048);
		byte[] keyinfo = CommandUtil.readKeyToken(this.nodeApp,
				this.nodeID, this.keyType, "SM4");
		bb.put("3E".getBytes());
		bb.put((byte) 0);
		bb.put(keyinfo);
		// The fields after the token must stay in the order getCommand2 uses: length, PIN, format
		// code, then the account bytes.
		bb.put(paddingToByteArray(this.pinLen, 2));
		bb.put(this.PIN.getBytes());
		bb.put(this.pinfmt.getBytes());
		if (this.pinfmt.equals("0")) {
			bb.put(this.PAN);
		} else {
			bb.put(this.accnum);
		}
		// flip sets the limit to the bytes written, so txMsg gets exactly the message length
		// rather than the whole buffer.
		bb.flip();
		byte[] txMsg = new byte[bb.limit()];
		bb.get(txMsg);
		bb.clear();
		return txMsg;
	}

	@Override
	public byte[] getAuth() {

		return this.getAuth(this.nodeApp, "EncryptPIN");
	}

	@Override
	public byte[] getCommand1() {
		StringBuilder builder = new StringBuilder();
		builder.append("3E");
		return builder.toString().getBytes();
	}

	@Override
	public byte[] getToken() {
		return CommandUtil.readKeyToken(this.nodeApp, this.nodeID,
				this.keyType, "SM4");
	}

	@Override
	public byte[] getCommand2() {
		// Holds the same fields that follow the key token in getCommand, for the split form
		// getCommand1 + getToken + getCommand2. ISO-8859-1 keeps the binary E1 account byte for byte.
		StringBuilder builder = new StringBuilder();
		builder.append(new String(this.paddingToByteArray(this.pinLen, 2)));
		builder.append(this.PIN);
		builder.append(this.pinfmt);
		if (this.pinfmt.equals("0")) {
			builder.append(new String(this.PAN));
		} else {
			builder.append(new String(this.accnum, StandardCharsets.ISO_8859_1));
		}
		return builder.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

}
