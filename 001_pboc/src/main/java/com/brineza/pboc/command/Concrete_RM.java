/*
 * Builds the byte request that asks the security module to derive a session key from a stored
 * master key. The request takes the DES form ("RM") or the SM4 form ("3U"), chosen by algFlag. The
 * validating constructor sets every field. getCommand then reads the master key token for nodeApp
 * and nodeID and lays out the whole request, while getCommand1, getToken and getCommand2 return
 * the same content split into a head, the token and a tail. The SM4 form differs only by a
 * trailing "S".
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_RM extends HSMCommandIC {

	// 加密算法标识
	private String algFlag;
	// 主密钥密钥类型编码
	private String keyType;
	// 新密钥密钥类型编码
	private String sessionKeyType;
	// 主密钥所属 NodeApp
	private String nodeApp;
	// 主密钥所属 NodeID
	private String nodeID;
	// 待生成会话密钥参数
	private String sessionData;
	// 算法模式
	private String algMode;
	private String IV;

	/**
	 * Any input outside these rules throws an Exception: algFlag and algMode must be "1" or "2",
	 * both key type codes must be one character, sessionData must be exactly 32 characters, and
	 * nodeApp and nodeID must be non-null.
	 */
	public Concrete_RM(String algFlag, String keyType, String nodeApp,
			String nodeID, String algMode, String sessionData, String IV,
			String sessionKeyType) throws Exception {
		if (null == algFlag)
			throw new Exception("algFlag 值不能为空");
		if (algFlag.equals("1") || algFlag.equals("2")) {
		} else {
			throw new Exception("algFlag 类型不正确：" + algFlag);
		}
		this.algFlag = algFlag;

		if (null == keyType)
			throw new Exception("keyType 值不能为空");

		if (keyType.length() != 1)
			throw new Exception("keyType 值不正确：" + keyType);

		this.keyType = keyType;

		if (null == algMode)
			throw new Exception("algMode 值不能为空");

		if (algMode.equals("1") || algMode.equals("2")) {
		} else {
			throw new Exception("algMode 值不正确：" + algMode);
		}
		this.algMode = algMode;

		if (null == sessionData)
			throw new Exception("sessionData 值不能为空");

		if (sessionData.length() != 32)
			throw new Exception("sessionData 值不正确：" + sessionData);

		this.sessionData = sessionData;

		// IV is only read in CBC mode (algMode 2). The length passed to CheckHexStrLen is algFlag
		// times 16, so 16 for DES and 32 for SM4. In mode 1 IV stays null and no builder reads it.
		if (algMode.equals("2")) {
			CommandUtil.CheckHexStrLen("IV", IV, (Integer.valueOf(this.algFlag) * 16));
			this.IV = IV;
		}

		if (null == sessionKeyType)
			throw new Exception("sessionKeyType 值不能为空");

		if (sessionKeyType.length() != 1)
			throw new Exception("sessionKeyType 值不正确：" + sessionKeyType);

		this.sessionKeyType = sessionKeyType;
		checkNotNull("nodeApp",nodeApp);
		checkNotNull("nodeID",nodeID);
		this.nodeApp = nodeApp;
		this.nodeID = nodeID;
	}

	/**
	 * Leaves every field null; the builders dereference algFlag, so only instances from the
	 * validating constructor can produce a command.
	 */
	public Concrete_RM() {
		super();
	}

	@Override
	public byte[] getCommand() {
		// algFlag 1 reads the key token as DES and any other value (only 2 passes the constructor)
		// as SM4; the same flag then picks the RM or 3U layout.
		String algName = (this.algFlag.equals("1")) ? "DES" : "SM4";
		byte[] token = CommandUtil.readKeyToken(this.nodeApp, this.nodeID,
				this.keyType, algName);
		if (this.algFlag.equals("1")) {
			return getCommandRM(token);
		} else {
			return getCommand3U(token);
		}

	}

	private byte[] getCommandRM(byte[] token) {
		// Layout: "RM", master key type code, a 0x00 byte, token, algMode, the 32 session data
		// characters, the IV in CBC mode, then the session key type code. flip sets the limit to
		// the bytes written, so the copied array holds exactly those bytes.
		ByteBuffer buffer = ByteBuffer.allocate(ShareVar.BUFFER_9704);
		buffer.put("RM".getBytes());
		buffer.put(CommandUtil.getKeyTypeCode(this.keyType));
		buffer.put((byte) 0x00);
		buffer.put(token);
		buffer.put(this.algMode.getBytes());
		buffer.put(this.sessionData.getBytes());
		if (this.algMode.equals("2")) {
			buffer.put(this.IV.getBytes());
		}
		buffer.put(CommandUtil.getKeyTypeCode(this.sessionKeyType));
		buffer.flip();
		byte[] commandBuffer = new byte[buffer.limit()];
		buffer.get(commandBuffer);
		buffer.clear();
		return commandBuffer;
	}

	private byte[] getCommand3U(byte[] token) {
		ByteBuffer buffer = ByteBuffer.allocate(ShareVar.BUFFER_9704);
		buffer.put("3U".getBytes());
		buffer.put(CommandUtil.getKeyTypeCode(this.keyType));
		buffer.put((byte) 0x00);
		buffer.put(token);
		buffer.put(this.algMode.getBytes());
		buffer.put(this.sessionData.getBytes());
		// 当算法模式为 2（CBC）时，此字段有效
		if (this.algMode.equals("2")) {
			buffer.put(this.IV.getBytes());
		}
		buffer.put(CommandUtil.getKeyTypeCode(this.sessionKeyType));
		// This trailing S is the only byte that differs from the RM layout.
		buffer.put("S".getBytes());
		buffer.flip();
		byte[] commandBuffer = new byte[buffer.limit()];
		buffer.get(commandBuffer);
		buffer.clear();
		return commandBuffer;
	}

	@Override
	public byte[] getAuth() {
		return getAuth(nodeApp, "GenSessionKey");
	}

	/**
	 * Head of the split request: the command code and the master key type code, without the 0x00
	 * separator that getCommand places before the token.
	 */
	@Override
	public byte[] getCommand1() {
		if (this.algFlag.equals("1")) {
			StringBuilder commandBuilder = new StringBuilder();
			commandBuilder.append("RM");
			commandBuilder.append(new String(CommandUtil
					.getKeyTypeCode(this.keyType)));
			return commandBuilder.toString().getBytes();
		} else {
			StringBuilder commandBuilder = new StringBuilder();
			commandBuilder.append("3U");
			commandBuilder.append(new String(CommandUtil
					.getKeyTypeCode(this.keyType)));
			return commandBuilder.toString().getBytes();
		}
	}

	@Override
	public byte[] getToken() {
		String algName = (this.algFlag.equals("1")) ? "DES" : "SM4";
		return CommandUtil.readKeyToken(this.nodeApp, this.nodeID, this.keyType,
				algName);
	}

	/**
	 * Tail of the split request, with the same fields getCommand writes after the token: mode,
	 * session data, IV in CBC mode, session key type code, and S for SM4.
	 */
	@Override
	public byte[] getCommand2() {
		if (this.algFlag.equals("1")) {
			StringBuilder commandBuilder = new StringBuilder();
			commandBuilder.append(this.algMode);
			commandBuilder.append(this.sessionData);
			// 当算法模式为 2（CBC）时，此字段有效
			if (this.algMode.equals("2")) {
				commandBuilder.append(this.IV);
			}
			commandBuilder.append(new String(CommandUtil
					.getKeyTypeCode(this.sessionKeyType)));
			return commandBuilder.toString().getBytes();
		} else {
			StringBuilder commandBuilder = new StringBuilder();
			commandBuilder.append(this.algMode);
			commandBuilder.append(this.sessionData);
			// 当算法模式为 2（CBC）时，此字段有效
			if (this.algMode.equals("2")) {
				commandBuilder.append(this.IV);
			}
			commandBuilder.append(new String(CommandUtil
					.getKeyTypeCode(this.sessionKeyType)));
			commandBuilder.append("S");
			return commandBuilder.toString().getBytes();
		}
	}

}
