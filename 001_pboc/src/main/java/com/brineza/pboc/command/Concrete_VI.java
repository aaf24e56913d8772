/*
 * Builds the request for an IC-card data encrypt/decrypt call. The constructor validates and
 * normalises every input once, and the getters then assemble bytes from the stored fields.
 * getCommand reads the key token through CommandUtil.readKeyToken and produces a "VI" message for
 * DES (algFlag "1") or a "42" message for SM4 (algFlag "2"). getCommand1, getToken and getCommand2
 * return the leading fields, the token and the trailing fields as separate pieces, and getAuth
 * names the service for nodeApp. getCommand, getCommand1, getToken and getCommand2 read algFlag
 * first, so they throw a NullPointerException on an instance made with the no-argument
 * constructor.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_VI extends HSMCommandIC {

	/**
	 * 数据加密算法标识
	 */
	private String algFlag;
	/**
	 * 密钥类型
	 */
	private String keyType;
	/**
	 * 加解密标识
	 */
	private String flag;
	/**
	 * IC卡类型
	 */
	private String icCardType;
	/**
	 * 报文加解密算法标识
	 */
	private String algMode;
	/**
	 * 卡片生成因子
	 */
	private String cardFactor;
	/**
	 * 终端生成因子
	 */
	private String sessionFactor;
	/**
	 * 初始向量
	 */
	private String IV;
	/**
	 * 报文长度
	 */
	private String dataLen;
	/**
	 * 待加解密字符串
	 */
	private String data;
	/**
	 * 应用ID
	 */
	private String nodeApp;
	/**
	 * 节点ID
	 */
	private String nodeID;

	/**
	 * @brief /VI报文加解密
	 * @param encDecFlag [In] 加解密标志，1-加密，2-解密
	 * @param nodeApp [In] 应用ID
	 * @param nodeID [In] 节点ID
	 * @param keyType [In] 密钥类型
	 * @param algFlag [In] 算法标识，1-DES，2-SM4
	 * @param algModeFlag [In] 加解密模式，1-ECB，2-CBC
	 * @param icCardType [In] IC卡类型，取值1、2、3
	 * @param cardFactor [In] 卡片生成因子 16个字符
	 * @param sessionFactor [In] 终端生成因子 4个字符
	 * @param IV [In] 初始向量 8/16字节(16/32个ASCII字符) 必填值：algModeFlag=‘2’（CBC模式），此处必填；其他情况（如ECB模式），此处不填
	 * @param dataLen [In]报文长度
	 * @param data [In]待加解密字符串
	 * @throws Exception
	 */
	public Concrete_VI(String encDecFlag, String nodeApp, String nodeID, String keyType, String algFlag, String algModeFlag, String icCardType, String cardFactor, String sessionFactor,
			String IV, String dataLen, String data) throws Exception {
		// The checks run in parameter order, so the first bad argument decides the exception
		// message. Later checks, such as the IV length, reuse the validated algFlag as a number.
		if (null == algFlag) {
			throw new Exception("algFlag 值不能为空");
		}
		if (!(algFlag.equals("1") || algFlag.equals("2"))) {
			throw new Exception("algFlag 类型不正确：" + algFlag);
		}
		this.algFlag = algFlag;
		if (null == keyType) {
			throw new Exception("keyType 值不能为空");
		}
		if (keyType.length() != 1) {
			throw new Exception("keyType 值不正确：" + keyType);
		}
		// A single-character keyType is accepted only if CommandUtil.getKeyTypeCode maps it to the
		// code "00A". Any other code is rejected even though the length test passed.
		byte[] keyTypeArr = CommandUtil.getKeyTypeCode(keyType);
		if (new String(keyTypeArr).equals("00A")) {
			this.keyType = keyType;
		} else {
			throw new Exception("keyType 值不正确：" + keyType);
		}
		if (null == encDecFlag) {
			throw new Exception("encDecFlag 值不能为空");
		}
		if (!(encDecFlag.equals("1") || encDecFlag.equals("2"))) {
			throw new Exception("encDecFlag 类型不正确：" + encDecFlag);
		}
		// 加解密标志，'1'-加密，'0'-解密
		if (encDecFlag.equals("1")) {
			this.flag = "1";
		} else {
			this.flag = "0";
		}
		if (null == algModeFlag) {
			throw new Exception("algMode 值不能为空");
		}
		if (!(algModeFlag.equals("1") || algModeFlag.equals("2"))) {
			throw new Exception("algMode 类型不正确：" + algModeFlag);
		}
		if (algModeFlag.equals("2")) {
			// IV is checked only for CBC. The expected length is 16 × algFlag, so 16 hex
			// characters for DES ("1") and 32 for SM4 ("2"). In ECB mode IV is stored unchecked
			// and never sent.
			CommandUtil.CheckHexStrLen("IV", IV, 16 * Integer.valueOf(algFlag));
		}
		// 加解密模式，'0'-ECB，1-CBC
		if (algModeFlag.equals("1")) {
			this.algMode = "0";
		} else {
			this.algMode = "1";
		}
		if (null == icCardType) {
			throw new Exception("icCardType 值不能为空");
		}
		if (!(icCardType.equals("1") || icCardType.equals("2") || icCardType.equals("3"))) {
			throw new Exception("icCardType 值不正确：" + icCardType);
		}
		this.icCardType = icCardType;
		// SM4 requests are limited to card type "1", while DES accepts "1", "2" or "3".
		if (algFlag.equals("2")) {
			if (!icCardType.equals("1")) {
				throw new Exception("algFlag 值为2时，icCardType 值只能为1");
			}
		}

		CommandUtil.CheckHexStrLen("cardFactor", cardFactor, 16);
		CommandUtil.CheckHexStrLen("sessionFactor", sessionFactor, 4);
		// dataLen is passed to CheckDigit with 1 and 4 as bounds, then capped at 2048 here. data
		// must be hex holding dataLen bytes; for example, dataLen "8" requires 16 characters.
		CommandUtil.CheckDigit("dataLen", dataLen, 1, 4);
		if (Integer.valueOf(dataLen) > 2048) {
			throw new Exception("dataLen 取值范围为1~2048");
		}
		CommandUtil.CheckHexStr("data", data);
		if (Integer.valueOf(dataLen) * 2 != data.length()) {
			throw new Exception("data 值长度应为dataLen对应数值的两倍");
		}
		this.cardFactor = cardFactor;
		this.sessionFactor = sessionFactor;
		this.IV = IV;
		this.dataLen = dataLen;
		this.data = data;

		// The node identifiers are validated last. Both must be non-null and at most 20
		// characters.
		checkNotNull("nodeApp", nodeApp);
		if (nodeApp.length() > 20) {
			throw new Exception("nodeApp 长度不能超过20个字符！");
		}
		checkNotNull("nodeID", nodeID);
		if (nodeID.length() > 20) {
			throw new Exception("nodeID 长度不能超过20个字符！");
		}
		this.nodeApp = nodeApp;
		this.nodeID = nodeID;
	}

	/**
	 * Leaves every field null, so the builders need the validating constructor to have run
	 * instead.
	 */
	public Concrete_VI() {

	}

	@Override
	public byte[] getCommand() {
		// The algorithm name used for the token lookup follows algFlag: "DES" for "1", "SM4"
		// otherwise. The token is read on every call, not kept in a field.
		String algName = algFlag.equals("1") ? "DES" : "SM4";
		byte[] token = CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algName);
		if (algFlag.equals("1")) {
			return getCommandVI(token);
		} else {
			return getCommand42(token);
		}
	}

	private byte[] getCommandVI(byte[] token) {
		// Fields are written in order into a buffer of ShareVar.BUFFER_9704 bytes. ByteBuffer.put
		// throws BufferOverflowException if token and data together exceed that capacity.
		int len = ShareVar.BUFFER_9704;
		byte[] result = null;
		ByteBuffer b = ByteBuffer.allocate(len);
		b.put("VI".getBytes()); // 命令标识
		b.put(flag.getBytes()); // 加解密标志，1-加密，0-解密
		b.put(icCardType.getBytes()); // IC卡类型
		b.put(algMode.getBytes()); // 加解密模式
		b.put(CommandUtil.getKeyTypeCode(keyType)); // 密钥种类编号
		b.put((byte) 0); // 密钥标识
		b.put(token); // 访问密钥
		b.put(cardFactor.getBytes()); // 卡片生成因子
		b.put(sessionFactor.getBytes()); // 银行生成因子
		// The length field carries dataLen as a count of bytes, while data follows as hex text of
		// twice that many characters.
		b.put(paddingToByteArray(dataLen, 4));
		// CBC模式时附加初始向量
		if (algMode.equals("1")) {
			b.put(IV.getBytes());
		}
		b.put(data.getBytes());
		// flip sets the limit to the bytes written, so result holds exactly the message and none
		// of the unused capacity.
		b.flip();
		result = new byte[b.limit()];
		b.get(result);
		b.clear();
		return result;
	}

	private byte[] getCommand42(byte[] token) {
		int len = ShareVar.BUFFER_9704;
		byte[] result = null;
		ByteBuffer b = ByteBuffer.allocate(len);
		b.put("42".getBytes()); // 命令标识
		b.put(flag.getBytes()); // 加解密标志，1-加密，0-解密
		b.put(icCardType.getBytes()); // IC卡类型
		b.put(algMode.getBytes()); // 加解密模式
		// SM4 messages send the fixed code "00A" instead of calling getKeyTypeCode. The
		// constructor already required keyType to map to that same code, so both branches send the
		// same three characters.
		b.put("00A".getBytes()); // 算法固定 SM4
		b.put((byte) 0); // 密钥标识
		b.put(token); // 访问密钥
		b.put(cardFactor.getBytes()); // 卡片生成因子
		b.put(sessionFactor.getBytes()); // 银行生成因子
		b.put(paddingToByteArray(dataLen, 4));
		// CBC模式时附加初始向量
		if (algMode.equals("1")) {
			b.put(IV.getBytes());
		}
		b.put(data.getBytes());
		b.flip();
		result = new byte[b.limit()];
		b.get(result);
		b.clear();
		return result;
	}

	@Override
	public byte[] getAuth() {
		// Authorisation is requested for nodeApp only, under the service name EncryptDecryptICard.
		return getAuth(nodeApp, "EncryptDecryptICard");
	}

	@Override
	public byte[] getCommand1() {
		// Returns the fields that precede the key in getCommand's message. The zero key-flag byte
		// that getCommand writes after the key code is not included here.
		if (algFlag.equals("1")) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("VI");
			buffer.append(flag);
			buffer.append(icCardType);
			buffer.append(algMode);
			buffer.append(new String(CommandUtil.getKeyTypeCode(keyType)));
			return buffer.toString().getBytes();
		} else {
			StringBuilder buffer = new StringBuilder();
			buffer.append("42");
			buffer.append(flag);
			buffer.append(icCardType);
			buffer.append(algMode);
			buffer.append("00A"); // 算法
			return buffer.toString().getBytes();
		}
	}

	@Override
	public byte[] getToken() {
		String algName = algFlag.equals("1") ? "DES" : "SM4";
		// Uses the same lookup as getCommand, so this supplies the token that sits between the
		// getCommand1 and getCommand2 pieces.
		return CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algName);
	}

	@Override
	public byte[] getCommand2() {
		// Both branches build the same trailing fields: the factors, the 4-width length, the IV
		// only for CBC, then data. The VI and 42 layouts differ only in their leading fields.
		if (algFlag.equals("1")) {
			StringBuilder buffer = new StringBuilder();
			buffer.append(cardFactor);
			buffer.append(sessionFactor);
			buffer.append(new String(paddingToByteArray(dataLen, 4)));
			// CBC模式时附加初始向量
			if (algMode.equals("1")) {
				buffer.append(IV);
			}
			buffer.append(data);
			return buffer.toString().getBytes();
		} else {
			StringBuilder buffer = new StringBuilder();
			buffer.append(cardFactor);
			buffer.append(sessionFactor);
			buffer.append(new String(paddingToByteArray(dataLen, 4)));
			if (algMode.equals("1")) {
				buffer.append(IV);
			}
			buffer.append(data);
			return buffer.toString().getBytes();
		}
	}

}
