/*
 * Builds the request for checking an IC-card application cryptogram (ARQC), with an authorisation
 * response code added for some modes. The constructor validates and stores the inputs. getCommand
 * reads the key token for the fixed key type "A" and emits a "VM" message for DES (algFlag "1") or
 * a "64" message for SM4. getCommand1, getToken and getCommand2 give the leading fields, the token
 * and the trailing fields separately, and getAuth picks the service name from mode.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_VM extends HSMCommandIC {

	/**
	 * 数据加密算法标识
	 */
	private String algFlag;
	/**
	 * IC卡类型
	 */
	private String icCardType;
	/**
	 * EMV应用密文数据校验的模式标志
	 */
	private String mode = "1";
	/**
	 * 卡片生成因子
	 */
	private String cardFactor;
	/**
	 * 终端生成因子
	 */
	private String sessionFactor;
	/**
	 * 交易多方数据长度
	 */
	private String arqcDataLen;
	/**
	 * 交易多方数据
	 */
	private String arqcData;
	/**
	 * IC卡提供的应用密文
	 */
	private String ARQC;
	/**
	 * 授权响应码
	 */
	private String ARC;
	/**
	 * 应用ID
	 */
	private String nodeApp;
	/**
	 * 节点ID
	 */
	private String nodeID;

	/**
	 * The key type is fixed at "A" for every token lookup and header, unlike Concrete_VI where the
	 * caller supplies it.
	 */
	private final String keyType = "A";

	/**
	 * @brief VM报文多个ARQC数据校验
	 * @param mode [In] 模式标志
	 * @param nodeApp [In] 应用ID
	 * @param nodeID [In] 节点ID
	 * @param algFlag [In] 算法标识
	 * @param icCardType [In] 卡类型
	 * @param cardFactor [In] 卡片生成因子
	 * @param sessionFactor [In] 终端生成因子
	 * @param arqcDataLen [In] 交易多方数据长度
	 * @param arqcData [In] 交易多方数据
	 * @param arqc [In] 应用密文
	 * @param arc [In] 授权响应码
	 * @throws Exception 
	 */
	public Concrete_VM(String mode, String nodeApp, String nodeID, String algFlag, String icCardType, String cardFactor, String sessionFactor, String arqcDataLen, String arqcData, String arqc,
			String arc) throws Exception {
		// mode is stored before any check and is never validated. The ARC step calls endsWith on
		// it, so a null mode throws a NullPointerException there.
		this.mode = mode;
		if (null == algFlag) {
			throw new Exception("algFlag 值不能为空");
		}
		if (!(algFlag.equals("1") || algFlag.equals("2"))) {
			throw new Exception("algFlag 值不正确：" + algFlag);
		}
		this.algFlag = algFlag;
		if (null == icCardType) {
			throw new Exception("icCardType 值不能为空");
		}
		if (!(icCardType.equals("1") || icCardType.equals("2") || icCardType.equals("3"))) {
			throw new Exception("icCardType 值不正确：" + icCardType);
		}
		// SM4 ("2") excludes card type "3"; DES allows all three.
		if (algFlag.equals("2") && icCardType.equals("3")) {
			throw new Exception("algFlag 值为2时，icCardType只能为1或者2");
		}
		this.icCardType = icCardType;
		CommandUtil.CheckHexStrLen("cardFactor", cardFactor, 16);
		CommandUtil.CheckHexStrLen("sessionFactor", sessionFactor, 4);
		// arqcDataLen gets no cap here beyond CheckDigit with bounds 1 and 4. arqcData must be hex
		// of twice that length; for example, "37" requires 74 characters.
		CommandUtil.CheckDigit("arqcDataLen", arqcDataLen, 1, 4);
		CommandUtil.CheckHexStr("arqcData", arqcData);
		if (Integer.valueOf(arqcDataLen) * 2 != arqcData.length()) {
			throw new Exception("arqcData 值长度应为arqcDataLen对应数值的两倍");
		}
		CommandUtil.CheckHexStrLen("ARQC", arqc, 16);
		// 模式标志以1结尾或为2时需要ARC，用于生成ARPC
		if (mode.endsWith("1") || mode.equals("2")) {
			// ARC must be 4 hex characters; for other modes it stays null. A mode such as "11"
			// passes this check, but the builders append ARC only when mode is exactly "1" or "2".
			CommandUtil.CheckHexStrLen("ARC", arc, 4);
			this.ARC = arc;
		}
		this.cardFactor = cardFactor;
		this.sessionFactor = sessionFactor;
		this.arqcDataLen = arqcDataLen;
		this.arqcData = arqcData;
		this.ARQC = arqc;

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
	 * The no-argument form leaves mode at "1" and every other field null, so the builders fail on
	 * algFlag.
	 */
	public Concrete_VM() {

	}

	@Override
	public byte[] getCommand() {
		String algName = algFlag.equals("1") ? "DES" : "SM4";
		byte[] token = CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algName);
		if (algFlag.equals("1")) {
			return getCommandVM(token);
		} else {
			return getCommand64(token);
		}
	}

	private byte[] getCommandVM(byte[] token) {
		byte[] result = null;
              // All fields, including the token and arqcData, must fit in ShareVar.BUFFER_9704
              // bytes, or ByteBuffer.put throws BufferOverflowException.
              int len = ShareVar.BUFFER_9704;
		ByteBuffer b = ByteBuffer.allocate(len);
		b.put("VM".getBytes()); // 命令标识
		b.put(icCardType.getBytes()); // IC卡类型
		b.put(mode.getBytes()); // 属性标识符
		b.put(CommandUtil.getKeyTypeCode(keyType)); // 密钥种类编号
		b.put((byte) 0); // 密钥标识
		b.put(token); // 密钥令牌
		b.put(cardFactor.getBytes()); // 卡片生成因子
		
		// On the DES path, card type "2" omits the terminal factor, so the ARQC follows cardFactor
		// directly. The SM4 "64" path always sends it.
		if (!icCardType.equals("2")) {
			b.put(sessionFactor.getBytes()); // 银行终端生成因子
		}
		b.put(this.ARQC.getBytes()); // 应用密文
		b.put(paddingToByteArray(arqcDataLen, 4)); // 交易多方数据长度
		b.put(this.arqcData.getBytes()); // 交易多方数据
		// 因为 VM 和 64 都一样。所以不需要修改 mode;
		if (mode.equals("1") || mode.equals("2")) {
			b.put(this.ARC.getBytes());
		}
		// flip limits the buffer to the bytes written, so result excludes unused capacity.
		b.flip();
		result = new byte[b.limit()];
		b.get(result);
		b.clear();
		return result;
	}

	private byte[] getCommand64(byte[] token) {
		byte[] result = null;
		int len = ShareVar.BUFFER_9704;
		ByteBuffer b = ByteBuffer.allocate(len);
		b.put("64".getBytes()); // 命令标识
		b.put(icCardType.getBytes()); // IC卡类型
		b.put(this.mode.getBytes()); // 属性标识符
		b.put(CommandUtil.getKeyTypeCode(keyType)); // 密钥种类编号
		b.put((byte) 0
				// 密钥标识
		);
		b.put(token); // 密钥令牌
		b.put(cardFactor.getBytes()); // 卡片生成因子
		b.put(this.sessionFactor.getBytes()); // 银行终端生成因子
		b.put(this.ARQC.getBytes()); // 应用密文
		b.put(paddingToByteArray(arqcDataLen, 4)); // 交易多方数据长度
		b.put(arqcData.getBytes()); // 交易多方数据
		// 因为 VM 和 64 都一样。所以不需要修改 mode;
		if (mode.equals("1") || mode.equals("2")) {
			b.put(ARC.getBytes());
		}
		b.flip();
		result = new byte[b.limit()];
		b.get(result);
		b.clear();
		return result;
	}

	@Override
	public byte[] getAuth() {
		String serviceMethodName = "VerifyARQC";
		// Only mode "1" maps to GenARPC. Mode "2", although it also sends ARC, and every other
		// mode use VerifyARQC.
		if (mode.equals("1")) {
			serviceMethodName = "GenARPC";
		}
		return getAuth(nodeApp, serviceMethodName);
	}

	@Override
	public byte[] getCommand1() {
		// These are the leading fields of getCommand's message, without the zero key-flag byte.
		// Both branches call getKeyTypeCode for "A", whereas Concrete_VI hardcodes "00A" for SM4.
		if (algFlag.equals("1")) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("VM");
			buffer.append(icCardType);
			buffer.append(mode);
			buffer.append(new String(CommandUtil.getKeyTypeCode(keyType)));
			return buffer.toString().getBytes();
		} else {
			StringBuilder buffer = new StringBuilder();
			buffer.append("64");
			buffer.append(icCardType);
			buffer.append(mode);
			buffer.append(new String(CommandUtil.getKeyTypeCode(keyType)));
			return buffer.toString().getBytes();
		}
	}

	@Override
	public byte[] getToken() {
		String algName = algFlag.equals("1") ? "DES" : "SM4";
		return CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algName);
	}

	@Override
	public byte[] getCommand2() {
		if (algFlag.equals("1")) {
			StringBuilder buffer = new StringBuilder();

			buffer.append(cardFactor);
			// icCardType为2时不附加sessionFactor
			if (!icCardType.equals("2")) {
				buffer.append(sessionFactor);
			}
			buffer.append(ARQC);
			buffer.append(new String(paddingToByteArray(arqcDataLen, 4)));
			buffer.append(arqcData);
			// 因为 VM 和 64 都一样。所以不需要修改 mode;
			if (mode.equals("1") || mode.equals("2")) {
				buffer.append(ARC);
			}
			return buffer.toString().getBytes();
		} else {
			// The SM4 trailer keeps sessionFactor for every card type, matching getCommand64.
			StringBuilder buffer = new StringBuilder();
			buffer.append(cardFactor);
			buffer.append(sessionFactor);
			buffer.append(ARQC);
			buffer.append(new String(paddingToByteArray(arqcDataLen, 4)));
			buffer.append(arqcData);
			// 因为 VM 和 64 都一样。所以不需要修改 mode;
			if (mode.equals("1") || mode.equals("2")) {
				buffer.append(ARC);
			}
			return buffer.toString().getBytes();
		}
	}

}
