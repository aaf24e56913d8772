/*
 * Translates a PIN block from one key and format to another. The constructor checks the input and
 * output algorithm flags, PIN formats, block length and key node names, and checkPara3I derives
 * two 12-byte account slices. getCommand reads both key tokens (key type "4", DES for flag 1, SM4
 * for flag 2), and getCommand3I lays out the whole request. getCommand1, getToken and getCommand2
 * give the same data split into prefix, tokens and tail. checkPara3I can rewrite the stored format
 * codes, so every getter sends the rewritten value.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_3I extends HSMCommandIC {

	private String inKeyNodeApp;
	private String inKeyNodeID;
	private String outKeyNodeApp;
	private String outKeyNodeID;
	private String inAlgFlag;
	private String outAlgFlag;
	private String inPinFormat;
	private String outPinFormat;
	private String inPinBlockLen;
	private String inPinBlock;
	private final String keyType = "4";
	/**
	 * pan1 is the account slice for the input side and pan2 the one for the output side. Both hold
	 * the 12 digits before the account's last digit.
	 */
	private byte[] pan1 = new byte[12];
	private byte[] pan2 = new byte[12];

	public Concrete_3I(String inAlgFlag, String outAlgFlag, String inPinFormat,
			String outPinFormat, String inPinBlockLen, String inPinBlock,
			String inAccNum, String outAccNum, String inKeyNodeApp,
			String inKeyNodeID, String outKeyNodeApp, String outKeyNodeID)
			throws Exception {
		if (null == inAlgFlag) {
			throw new Exception("inAlgFlag 值不能为空");
		}
		// Flag "1" accepts formats 01 and 06, flag "2" accepts only 07, and any other flag is
		// rejected.
		if ((inAlgFlag.equals("1"))) {
			if(inPinFormat==null) {
				throw new Exception("pinfmt 值不能为空");
			}
			if (!(inPinFormat.equals("01") || inPinFormat.equals("06"))) {
				throw new Exception("inAlgFlag 为1时,inPinFormat 值必须为01 06");
			}
			this.inPinFormat = inPinFormat;
		} else if (inAlgFlag.equals("2")) {
			if (!inPinFormat.equals("07")) {
				throw new Exception("inAlgFlag 为2时,inPinFormat 值必须为07");
			}
			this.inPinFormat = inPinFormat;
		} else {
			throw new Exception("inAlgFlag 类型不正确：" + inAlgFlag);
		}
		this.inAlgFlag = inAlgFlag;

		if (null == inPinBlock) {
			throw new Exception("inPinBlock 值不能为空");
		}

		// Formats 01 and 06 need a 16-character block and 07 needs 32. The empty branch lets other
		// formats fall through to the next test.
		if (!(inPinFormat.equals("01") || inPinFormat.equals("06"))) {

		} else if (inPinBlock.length() != 16) {
			throw new Exception("inPinFormat 为01 06时，inPinBlock长度必须为16");
		}

		if (inPinFormat.equals("07")) {
			if (inPinBlock.length() != 32) {
				throw new Exception("inPinFormat 为07时，inPinBlock长度必须为32");
			}
		}
		this.inPinBlock = inPinBlock;

		if (null == outAlgFlag) {
			throw new Exception("outAlgFlag 值不能为空");
		}
		if ((outAlgFlag.equals("1"))) {
			if (outPinFormat== null) {
				throw new Exception("outPinFormat 值不能为空");
			}
			if (!(outPinFormat.equals("01") || outPinFormat.equals("06"))) {
				throw new Exception("outAlgFlag 为1时,outPinFormat 值只能为01 06");
			}
			this.outPinFormat = outPinFormat;
		} else if (outAlgFlag.equals("2")) {
			if (!outPinFormat.equals("07")) {
				throw new Exception("outAlgFlag 为2时,outPinFormat 值只能为07");
			}
			this.outPinFormat = outPinFormat;
		} else {
			throw new Exception("outAlgFlag 类型不正确：" + outAlgFlag);
		}
		this.outAlgFlag = outAlgFlag;
		this.outPinFormat = outPinFormat;
		// Runs after both formats are stored, because checkPara3I reads them and may replace 07
		// with 00.
		this.checkPara3I(inAccNum, outAccNum);
		CommandUtil.CheckDigit("inPinBlockLen", inPinBlockLen, 1, 2);
		// The declared length counts bytes while the block is hex text. A 16-character block
		// therefore needs inPinBlockLen "8", and a 32-character block needs "16".
		if (Integer.valueOf(inPinBlockLen) * 2 != inPinBlock.length()) {
			throw new Exception("inPinBlockLen 值与inPinBlock 长度不一致");
		}
		checkNotNull("inKeyNodeApp", inKeyNodeApp);
		if (inKeyNodeApp.length() > 20) {
			throw new Exception("inKeyNodeApp 长度不能超过20个字符！");
		}
		checkNotNull("inKeyNodeID", inKeyNodeID);
		if (inKeyNodeID.length() > 20) {
			throw new Exception("inKeyNodeID 长度不能超过20个字符！");
		}
		checkNotNull("outKeyNodeApp", outKeyNodeApp);
		if (outKeyNodeApp.length() > 20) {
			throw new Exception("outKeyNodeApp 长度不能超过20个字符！");
		}
		checkNotNull("outKeyNodeID", outKeyNodeID);
		if (outKeyNodeID.length() > 20) {
			throw new Exception("outKeyNodeID 长度不能超过20个字符！");
		}

		this.inPinBlockLen = inPinBlockLen;
		this.inKeyNodeApp = inKeyNodeApp;
		this.inKeyNodeID = inKeyNodeID;
		this.outKeyNodeApp = outKeyNodeApp;
		this.outKeyNodeID = outKeyNodeID;

	}

	public Concrete_3I() {

	}

	/**
	 * For format 06, the account argument is replaced by a value padded from "0" to 13, so no
	 * caller account is used. For 07, the stored format field itself becomes "00". Each account,
	 * real or padded, must pass the 13-to-40-digit check before the copy.
	 */
	private void checkPara3I(String inAccNum, String outAccNum) throws Exception {
		if (this.inPinFormat.equals("06")) {
			inAccNum = new String(this.paddingToByteArray("0", 13));
		} else {
			if (this.inPinFormat.equals("07")) {
				inPinFormat = "00";
			}
		}

		CommandUtil
				.CheckDigit("inAccNum", inAccNum, 13, 40);
		// Starting at length minus 13 and copying 12 bytes skips the last digit: a 19-digit
		// account gives zero-based indices 6 to 17.
		System.arraycopy(inAccNum.getBytes(), inAccNum.length() - 13, this.pan1,
				0, 12);

		if (this.outPinFormat.equals("06")) {
			outAccNum = new String(this.paddingToByteArray("0", 13));
		} else {
			if (this.outPinFormat.equals("07")) {
				outPinFormat = "00";
			}
		}

		CommandUtil
				.CheckDigit("outAccNum", outAccNum, 13, 40);
		System.arraycopy(outAccNum.getBytes(), outAccNum.length() - 13,
				this.pan2, 0, 12);

	}

	@Override
	public byte[] getCommand() {
		String inalgName = "SM4";
		if (inAlgFlag.equals("1")) {
			inalgName = "DES";
		}

		String outalgName = "SM4";
		if (outAlgFlag.equals("1")) {
			outalgName = "DES";
		}

		byte[] inkeyinfo = CommandUtil.readKeyToken(
				this.inKeyNodeApp, this.inKeyNodeID, "4", inalgName);

		byte[] outkeyinfo = CommandUtil.readKeyToken(
				this.outKeyNodeApp, this.outKeyNodeID, "4", outalgName);

		return this.getCommand3I(inkeyinfo, outkeyinfo);
	}

	/**
	 * Layout: "3I", a zero byte, the input token, a zero byte, the output token, the block length,
	 * the input format, the block text, pan1, the output format, then pan2.
	 */
	private byte[] getCommand3I(byte[] inKeyToken, byte[] outKeyToken) {
		ByteBuffer bb = ByteBuffer.allocate(ShareVar.BUFFER_2048);
		bb.put("3I".getBytes());
		bb.put((byte) 0);
		bb.put(inKeyToken);
		bb.put((byte) 0);
		bb.put(outKeyToken);
		bb.put(paddingToByteArray(this.inPinBlockLen, 2));
		bb.put(this.inPinFormat.getBytes());
		bb.put(this.inPinBlock.getBytes());
		bb.put(pan1);
		bb.put(this.outPinFormat.getBytes());
		bb.put(pan2);
		bb.flip();
		byte[] txMsg = new byte[bb.limit()];
		bb.get(txMsg);
		bb.clear();
		return txMsg;
	}

	@Override
	public byte[] getAuth() {
		return this.getAuth(this.inKeyNodeApp, this.outKeyNodeApp,
				"ConvertPIN");
	}

	@Override
	public byte[] getCommand1() {
		return "3I".getBytes();
	}

	@Override
	public byte[] getToken() {
		String inalgName = "SM4";
		if (this.inAlgFlag.equals("1")) {
			inalgName = "DES";
		}

		String outalgName = "SM4";
		if (this.outAlgFlag.equals("1")) {
			outalgName = "DES";
		}
		// Uses the keyType field, whose value is "4", the same value getCommand passes as a
		// literal.
		byte[] inkeyinfo = CommandUtil.readKeyToken(
				this.inKeyNodeApp, this.inKeyNodeID, this.keyType, inalgName);

		byte[] outkeyinfo = CommandUtil.readKeyToken(
				this.outKeyNodeApp, this.outKeyNodeID, this.keyType, outalgName);

		ByteBuffer bb = ByteBuffer.allocate(ShareVar.BUFFER_2048);
		// Here both zero bytes sit together between the tokens, unlike getCommand3I, where one
		// zero byte precedes each token.
		bb.put(inkeyinfo);
		bb.put((byte) 0);
		bb.put((byte) 0);
		bb.put(outkeyinfo);
		bb.flip();
		byte[] txMsg = new byte[bb.limit()];
		bb.get(txMsg);
		bb.clear();
		return txMsg;
	}

	@Override
	public byte[] getCommand2() {
		ByteBuffer bb = ByteBuffer.allocate(ShareVar.BUFFER_2048);
		// Matches the tail of getCommand3I byte for byte, so the split form and the whole form
		// carry the same fields.
		bb.put(paddingToByteArray(this.inPinBlockLen, 2));
		bb.put(this.inPinFormat.getBytes());
		bb.put(this.inPinBlock.getBytes());
		bb.put(pan1);
		bb.put(this.outPinFormat.getBytes());
		bb.put(pan2);
		bb.flip();
		byte[] txMsg = new byte[bb.limit()];
		bb.get(txMsg);
		bb.clear();
		return txMsg;
	}

}
