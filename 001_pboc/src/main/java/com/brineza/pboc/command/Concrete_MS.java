/*
 * Builds an HSM request that computes a MAC over hex data, using code "MS" for DES and "3C" for
 * SM4. The constructor validates the flags, requires an IV unless dataBlock is "1", and checks
 * that the stated length matches the data. getCommand emits the full frame with the MAC key token
 * of type "3". getCommand1, getToken and getCommand2 give the header, token and data area
 * separately and in the same order.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

/**
 * MS/3C 指令：计算 MAC（GenMAC）
 * 算法标识 1:DES 使用 MS 指令，2:SM4 使用 3C 指令。
 * 数据块标识不为 1 时需要初始值（8 或 16 个字符）。
 */

public class Concrete_MS extends HSMCommandIC {

	/* 算法标识 1:DES 2:SM4 */
	private String algFlag;

	/* 数据块标识 1:单数据块 2:首数据块 4:中间数据块 8:初始值 */
	private String dataBlock;

	/* 校验方式标识 1/2，组帧时转换为 0/1 */
	private String macFlag;
	/* 源终端PIN 密钥密钥组件索引号或二代库节点号 */
	private String nodeApp;

	private String nodeID;

	private final String keyType = "3";

	/* 初始值 */
	private String iv;

	/* 密文数据 */
	private String macdata;

	public Concrete_MS(String dataBlock, String nodeApp, String nodeID,
			String algFlag, String macFlag, String iv, String macdataLen,
			String macdata, String serialNum) throws Exception {

		this.dataBlock = dataBlock;

		if (null == algFlag) {
			throw new Exception("algFlag \u503c\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (algFlag.equals("1") || algFlag.equals("2")) {
			this.algFlag = algFlag;
		} else {
			throw new Exception("algFlag \u503c\u4e0d\u6b63\u786e\uff1a" + algFlag);
		}

		if (null == macFlag) {
			throw new Exception("macFlag \u503c\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (macFlag.equals("1") || macFlag.equals("2")) {
			this.macFlag = macFlag;
		} else {
			throw new Exception("macFlag \u503c\u4e0d\u6b63\u786e\uff1a" + macFlag);
		}

		// Only a single data block ("1") goes without an IV. Any other value, including unchecked
		// ones, needs 8 or 16 characters. dataBlock itself is not checked, and a null dataBlock
		// throws a NullPointerException here.
		if (!dataBlock.equals("1")) {
			if (null == iv) {
				throw new Exception("iv \u503c\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (iv.length() == 8 || iv.length() == 16) {
				this.iv = iv;
			} else {
				throw new Exception("iv \u503c\u4e0d\u6b63\u786e\uff1a" + iv);
			}
		}

		// The length must be 1 to 4 digits and must count bytes. For example, "8" requires exactly
		// 16 hex characters of macdata, or the check below throws.
		CommandUtil.CheckDigit("macdatalen", macdataLen, 1, 4);
		CommandUtil.CheckHexStr("macdata", macdata);

		if ((Integer.valueOf(macdataLen) * 2) != macdata.length()) {
			throw new Exception("macdatalen \u503c\u4e0emacdata \u957f\u5ea6\u4e0d\u4e00\u81f4");
		}

		this.macdata = macdata;
		checkNotNull("nodeApp", nodeApp);
		checkNotNull("nodeID", nodeID);
		// serialNum is only checked for null; it is never stored or sent.
		checkNotNull("serialNum", serialNum);
		this.nodeApp = nodeApp;
		this.nodeID = nodeID;
	}

	public Concrete_MS() {
	}

	/**
	 * 设置指令码等信息
	 */
	public byte[] getCommand() {
		// The buffer holds 8192 bytes. A 9999-byte length allowed above sends 19998 hex
		// characters, which overflows it.
		ByteBuffer command = ByteBuffer.allocate(8192);
		String cmdCode = algFlag.equals("1") ? "MS" : "3C";

		// 校验方式标识 1 -> "0"，2 -> "1"
		String macFlagCode = macFlag.equals("1") ? "0" : "1";

		String algName = algFlag.equals("1") ? "DES" : "SM4";

		// 读取 MAC 密钥的密钥令牌
		byte[] macKeyToken = CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algName);
		// The length check guarantees macdata has an even length, so data is exactly macdata's hex
		// text.
		int macDataLength = macdata.length() / 2;

		byte[] data = new byte[macDataLength * 2];

		byte[] macDataLen = new byte[4];

		// MAC 数据长度，以4位十六进制字符表示
		macDataLen[0] = (byte) DataConvert.hex2Char((byte) ((macDataLength >> 12) & 0xF));
		macDataLen[1] = (byte) DataConvert.hex2Char((byte) ((macDataLength >> 8) & 0xF));
		macDataLen[2] = (byte) DataConvert.hex2Char((byte) ((macDataLength >> 4) & 0xF));
		macDataLen[3] = (byte) DataConvert.hex2Char((byte) (macDataLength & 0xF));
		// the data as its hex text, two characters a byte
		System.arraycopy(macdata.getBytes(), 0, data, 0, data.length);
		
		// The layout is code, dataBlock, "1", translated MAC flag, "1", a 0x00 separator, the key
		// token, the IV unless dataBlock is "1", the 4-character length and the hex data.
		command.put(cmdCode.getBytes());
		command.put(dataBlock.getBytes());
		command.put("1".getBytes());
		command.put(macFlagCode.getBytes());
		command.put("1".getBytes());
		command.put((byte) 0x00);
		command.put(macKeyToken);
		if (!dataBlock.equals("1")) {
			// The IV goes through getByteData with width 16, so 8- and 16-character values are
			// both sent in that width.
			byte[] ivByte = getByteData(iv, 16);
			command.put(ivByte);
		}
		command.put(macDataLen);
		command.put(data);

		command.flip();
		byte[] commandData = new byte[command.limit()];
		command.get(commandData);
		command.clear();
		return commandData;
	}

	public byte[] getAuth() {
		return getAuth(nodeApp, "GenMAC");

	}

	/**
	 * Same header fields as getCommand, without the separator byte or token.
	 */
	@Override
	public byte[] getCommand1() {
		 StringBuilder cmdCode = new StringBuilder();
		 String macFlagCode = macFlag.equals("1") ? "0" : "1";
		 cmdCode.append(algFlag.equals("1") ? "MS" : "3C");
		 cmdCode.append(dataBlock);
		 cmdCode.append("1");
		 cmdCode.append(macFlagCode);
		 cmdCode.append("1");
		 return cmdCode.toString().getBytes();
	}

	@Override
	public byte[] getToken() {
		String algName = algFlag.equals("1") ? "DES" : "SM4";
		return CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algName);
	}

	/**
	 * Repeats getCommand's data tail (optional IV, 4-character length, hex data) as text.
	 */
	@Override
	public byte[] getCommand2() {
		 StringBuilder cmdData = new StringBuilder();
		 int macDataLength = macdata.length() / 2;
		 byte[] data = new byte[macDataLength * 2];
		 byte[] macDataLen = new byte[4];
		 macDataLen[0] = (byte) DataConvert.hex2Char((byte) ((macDataLength >> 12) & 0xF));
		 macDataLen[1] = (byte) DataConvert.hex2Char((byte) ((macDataLength >> 8) & 0xF));
		 macDataLen[2] = (byte) DataConvert.hex2Char((byte) ((macDataLength >> 4) & 0xF));
		 macDataLen[3] = (byte) DataConvert.hex2Char((byte) (macDataLength & 0xF));
		 System.arraycopy(macdata.getBytes(), 0, data, 0, data.length);
		 if (!dataBlock.equals("1")) {
			 cmdData.append(new String(getByteData(iv, 16)));
		 }
		 cmdData.append(new String(macDataLen));
		 cmdData.append( new String(data));
		 return cmdData.toString().getBytes();
	}

}
