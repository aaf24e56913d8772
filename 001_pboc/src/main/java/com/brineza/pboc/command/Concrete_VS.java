/*
 * Builds a request that moves data encrypted under a source key to encryption under a destination
 * key. Each side has its own application, node, key type, algorithm, mode and IV. The constructor
 * validates both sides and the data. getCommand then reads two key tokens through
 * CommandUtil.readKeyToken and always emits a "66" message, whatever the algorithms. getCommand66
 * rewrites the stored modes for SM4 sides, so those fields change after the first build. getAuth
 * covers both the source and destination applications, while getCommand1, getToken and getCommand2
 * return null.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_VS extends HSMCommandIC {

	/**
	 * 数据源密钥算法标识
	 */
	private String decAlgFlag;
	/**
	 * 数据源加密算法模式标识
	 */
	private String decAlgMode;
	/**
	 * 目标源密钥算法标识
	 */
	private String encAlgFlag;
	/**
	 * 目标源加密算法模式标识
	 */
	private String encAlgMode;
	/**
	 * 源数据的初始向量
	 */
	private String decIV;
	/**
	 * 被转加密的数据长度
	 */
	private String dataLen;
	/**
	 * 源数据密文
	 */
	private String data;
	/**
	 * 目标数据的初始向量
	 */
	private String encIV;
	/**
	 * 源密钥应用id
	 */
	private String decNodeApp;
	/**
	 * 源密钥节点id
	 */
	private String decNodeID;
	/**
	 * 目标密钥应用id
	 */
	private String encNodeApp;
	/**
	 * 目标密钥节点id
	 */
	private String encNodeID;
	/**
	 * 源密钥种类
	 */
	private String decKeyType;
	/**
	 * 目标密钥种类
	 */
	private String encKeyType;

	/**
	 * @brief /VS 报文加密转换
	 * @param decNodeApp [In] 源数据密钥的应用ID
	 * @param decNodeID [In] 源密钥的节点ID
	 * @param decKeyType [In] 源密钥种类
	 * @param decAlgFlag [In] 源数据密钥的算法标识
	 * @param decAlgMode [In] 源数据加解密模式
	 * @param encNodeApp [In] 目标数据加密密钥的应用ID
	 * @param encNodeID [In] 目标数据加密密钥的节点ID
	 * @param encKeyType [In] 目标密钥种类
	 * @param encAlgFlag [In] 目标数据密钥的算法标识
	 * @param encAlgMode [In] 目标数据加解密模式
	 * @param decIV [In] 源数据的初始向量 16/32个字符
	 * @param dataLen [In] 被转加密的数据长度
	 * @param data [In] 源数据密文
	 * @param encIV [In] 目标数据的初始向量 16/32个字符
	 * @throws Exception 
	 */
	public Concrete_VS(String decNodeApp, String decNodeID, String decKeyType, String decAlgFlag, String decAlgMode, String encNodeApp, String encNodeID, String encKeyType, String encAlgFlag,
			String encAlgMode, String decIV, String dataLen, String data, String encIV) throws Exception {
		if (null == decKeyType) {
			throw new Exception("decKeyType 值不能为空");
		}
		// Source and destination accept the same six key types: "7", "9", "A", "B", "C" and "E".
		// Anything else, including lowercase letters, is rejected.
		if (!(decKeyType.equals("7") || decKeyType.equals("9") || decKeyType.equals("A") || decKeyType.equals("B") || decKeyType.equals("C") || decKeyType.equals("E"))) {
			throw new Exception("decKeyType 值不正确：" + decKeyType);
		}
		this.decKeyType = decKeyType;
		if (null == decAlgFlag) {
			throw new Exception("decAlgFlag 值不能为空");
		}
		if (!(decAlgFlag.equals("1") || decAlgFlag.equals("2"))) {
			throw new Exception("decAlgFlag 值不正确：" + decAlgFlag);
		}
		this.decAlgFlag = decAlgFlag;
		if (null == decAlgMode) {
			throw new Exception("decAlgMode 值不能为空");
		}
		if (!(decAlgMode.equals("1") || decAlgMode.equals("2"))) {
			throw new Exception("decAlgMode 值不正确：" + decAlgMode);
		}
		this.decAlgMode = decAlgMode;
		if (null == encKeyType) {
			throw new Exception("encKeyType 值不能为空");
		}
		if (!(encKeyType.equals("7") || encKeyType.equals("9") || encKeyType.equals("A") || encKeyType.equals("B") || encKeyType.equals("C") || encKeyType.equals("E"))) {
			throw new Exception("encKeyType 值不正确：" + encKeyType);
		}
		this.encKeyType = encKeyType;
		if (null == encAlgFlag) {
			throw new Exception("encAlgFlag 值不能为空");
		}
		if (!(encAlgFlag.equals("1") || encAlgFlag.equals("2"))) {
			throw new Exception("encAlgFlag 值不正确：" + encAlgFlag);
		}
		this.encAlgFlag = encAlgFlag;
		if (null == encAlgMode) {
			throw new Exception("encAlgMode 值不能为空");
		}
		if (!(encAlgMode.equals("1") || encAlgMode.equals("2"))) {
			throw new Exception("encAlgMode 值不正确：" + encAlgMode);
		}
		this.encAlgMode = encAlgMode;

		// dataLen is given bounds 1 and 4 for CheckDigit with no further cap. data must be hex
		// holding that many bytes; for example, "16" needs 32 characters.
		CommandUtil.CheckDigit("dataLen", dataLen, 1, 4);
		CommandUtil.CheckHexStr("data", data);
		if (Integer.valueOf(dataLen) * 2 != data.length()) {
			throw new Exception("data 值长度应为dataLen对应数值的两倍");
		}
		// IV length is 16 × the algorithm flag: 16 hex characters for DES ("1") and 32 for SM4
		// ("2"). Each side is computed independently.
		int decLen = 16 * Integer.valueOf(decAlgFlag);
		int encLen = 16 * Integer.valueOf(encAlgFlag);
		// An IV is checked and stored only for CBC ("2"); for ECB the field stays null. The
		// builder writes an IV only for the CBC mode codes.
		if (decAlgMode.equals("2")) {
			CommandUtil.CheckHexStrLen("decIV", decIV, decLen);
			this.decIV = decIV;
		}
		if (encAlgMode.equals("2")) {
			CommandUtil.CheckHexStrLen("encIV", encIV, encLen);
			this.encIV = encIV;
		}

		this.dataLen = dataLen;
		this.data = data;

		// Each of the four node identifiers goes through checkNotNull; the constructor itself sets
		// no length limit on them.
		checkNotNull("decNodeApp", decNodeApp);
		checkNotNull("decNodeID", decNodeID);
		checkNotNull("encNodeApp", encNodeApp);
		checkNotNull("encNodeID", encNodeID);
		this.decNodeApp = decNodeApp;
		this.decNodeID = decNodeID;
		this.encNodeApp = encNodeApp;
		this.encNodeID = encNodeID;
	}

	public Concrete_VS() {

	}

	@Override
	public byte[] getCommand() {
		// Each side's algorithm name comes from its own flag, so the source and destination keys
		// can be DES and SM4 in any combination within the one "66" layout.
		String decAlgName = decAlgFlag.equals("1") ? "DES" : "SM4";
		String encAlgName = encAlgFlag.equals("1") ? "DES" : "SM4";

		// Tokens are looked up with each side's app, node, key type and algorithm name, and are
		// read again on every call.
		byte[] decToken = CommandUtil.readKeyToken(decNodeApp, decNodeID, decKeyType, decAlgName);
		byte[] encToken = CommandUtil.readKeyToken(encNodeApp, encNodeID, encKeyType, encAlgName);

		return getCommand66(decToken, encToken);
	}

	// 当前未被调用
	private byte[] getCommandVS(byte[] decToken, byte[] encToken) {
		byte[] result = null;
		int len = ShareVar.BUFFER_9704;
		this.decAlgMode = this.decAlgMode.equals("1") ? "0" : "1";
		this.encAlgMode = this.encAlgMode.equals("1") ? "0" : "1";

		ByteBuffer b = ByteBuffer.allocate(len);
		b.put("VS".getBytes()); // 命令标识
		b.put(CommandUtil.getKeyTypeCode(decKeyType)); // 源密钥种类编号
		b.put((byte) 0); // 源密钥标识
		b.put(decToken); // 源密钥令牌
		b.put(decAlgMode.getBytes()); // 源密钥加密模式
		if (decAlgMode.equals("1")) {
			b.put(decIV.getBytes()); // 初始向量
		}
		b.put(CommandUtil.getKeyTypeCode(encKeyType)); // 目的密钥种类编号
		b.put((byte) 0); // 目的密钥标识
		b.put(encToken); // 目的密钥令牌
		b.put(encAlgMode.getBytes()); // 目的密钥加密模式
		if (encAlgMode.equals("1")) {
			b.put(encIV.getBytes()); // 初始向量
		}
		b.put(paddingToByteArray(dataLen, 4)); // 被转数据长度
		b.put(data.getBytes()); // 被转数据
		b.flip();
		result = new byte[b.limit()];
		b.get(result);
		b.clear();
		return result;
	}

	private byte[] getCommand66(byte[] decToken, byte[] encToken) {
		byte[] result = null;
		int len = ShareVar.BUFFER_9704;
		// SM4算法时模式改为3/4; a mode already changed stays, so a second call sends the same
		if (decAlgFlag.equals("2")) {
			// For example, SM4 with ECB ("1") becomes "3" and SM4 with CBC ("2") becomes "4",
			// while DES sides keep "1" or "2".
			this.decAlgMode = decAlgMode.equals("1") || decAlgMode.equals("3") ? "3" : "4";
		}
		if (encAlgFlag.equals("2")) {
			this.encAlgMode = encAlgMode.equals("1") || encAlgMode.equals("3") ? "3" : "4";
		}
		// Both tokens, both IVs and the data must fit in ShareVar.BUFFER_9704 bytes, or
		// ByteBuffer.put throws BufferOverflowException.
		ByteBuffer b = ByteBuffer.allocate(len);
		b.put("66".getBytes()); // 命令标识
		b.put(CommandUtil.getKeyTypeCode(decKeyType)); // 源密钥种类编号
		b.put((byte) 0); // 源密钥标识
		b.put(decToken); // 源密钥令牌
		b.put(decAlgMode.getBytes()); // 源密钥加密模式
		// After the rewrite, "2" (DES CBC) and "4" (SM4 CBC) are the CBC codes. An IV follows the
		// mode only in those cases, carrying the 16 or 32 characters validated earlier.
		if (decAlgMode.equals("2") || decAlgMode.equals("4")) {
			b.put(decIV.getBytes()); // 初始向量
		}
		b.put(CommandUtil.getKeyTypeCode(encKeyType)); // 目的密钥种类编号
		b.put((byte) 0); // 目的密钥标识
		b.put(encToken); // 目的密钥令牌
		b.put(encAlgMode.getBytes()); // 目的密钥加密模式
		if (encAlgMode.equals("2") || encAlgMode.equals("4")) {
			b.put(encIV.getBytes()); // 初始向量
		}
		// The length field counts bytes of data, which follows as hex text of twice that length.
		b.put(paddingToByteArray(dataLen, 4)); // 被转数据长度
		b.put(data.getBytes()); // 被转数据
		// flip limits the buffer to the bytes written, so result excludes unused capacity.
		b.flip();
		result = new byte[b.limit()];
		b.get(result);
		b.clear();
		return result;
	}

	@Override
	public byte[] getAuth() {
		// Authorisation names both applications, since the request uses one key from each.
		return getAuth(decNodeApp, encNodeApp, "EncryptConvertData");
	}

	@Override
	public byte[] getCommand1() {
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
