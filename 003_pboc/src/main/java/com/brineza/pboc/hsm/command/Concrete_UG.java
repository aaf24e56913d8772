/*
 * Builds the UG command bytes from an algorithm flag, an IC card type, a key type, a master key
 * ciphertext, card and session scattering factors, and a data block. The constructor rejects
 * out-of-range values with an Exception. getCommand writes the fields in that order into a
 * 2048-byte buffer.
 */
package com.brineza.pboc.hsm.command;

import java.nio.ByteBuffer;

public class Concrete_UG extends HSMCommandIC {
	private String algoType; // 算法标识
	private int ICCardType;
	private String keyType;
	private byte[] securityMsgAuthMasterKey;
	private String cardKeyScatteringFactor;
	private String sessionKeyScatteringFactor;
	private byte[] data;

	public Concrete_UG(String algoType, int ICCardType, String keyType, byte[] securityMsgAuthMasterKey, String cardKeyScatteringFactor,
			String sessionKeyScatteringFactor, byte[] data) throws Exception {
		// 判断算法标识是否是标准算法 RSA 或者 SM4 算法
		if (algoType.equals("1") | algoType.equals("7")) {
			this.algoType = algoType;
		} else {
			throw new Exception("不是标准的算法标识(1-RSA, 7-SM4)：" + algoType);
		}
		// ICCardType accepts only 1 or 2, and getCommand writes it as a one-wide field.
		if (ICCardType == 1 | ICCardType == 2) {
			this.ICCardType = ICCardType;
		} else {
			throw new Exception("解密算法模式(0：ECB,1：CBC)：当前算法模式为：" + ICCardType);
		}
		if (keyType.length() == 3) {
			this.keyType = keyType;
		} else {
			throw new Exception("不是标准的密钥类型：" + keyType);
		}
		this.securityMsgAuthMasterKey = securityMsgAuthMasterKey;
		
		// 卡片密钥分散因子
		if (cardKeyScatteringFactor.length() == 16) {
			this.cardKeyScatteringFactor = cardKeyScatteringFactor;
		} else {
			throw new Exception("卡片密钥分散因子长度为16，但当前长度为：" + cardKeyScatteringFactor.length());
		}
		// 会话密钥分散因子
		if (sessionKeyScatteringFactor.length() == 4) {
			this.sessionKeyScatteringFactor = sessionKeyScatteringFactor;
		} else {
			throw new Exception("会话密钥分散因子长度为4，但当前长度为：" + sessionKeyScatteringFactor.length());
		}
		
		this.data = data;
	}
	public Concrete_UG(){}

	@Override
	public boolean isExistKeyWord() {
		return true;
	}
	
	@Override
	public byte[] getCommand() {
		ByteBuffer bb = ByteBuffer.allocate(2048);
		bb.put("UG".getBytes());
		bb.put(algoType.getBytes());
		bb.put(paddingToByteArray(ICCardType, 1));
		bb.put(keyType.getBytes());
		// 安全报文验证主密钥LMK的长度
		if (securityMsgAuthMasterKey.length == 32) {
			bb.put("X".getBytes());
		} else if (securityMsgAuthMasterKey.length == 48) {
			bb.put("Y".getBytes());
		}
		bb.put(securityMsgAuthMasterKey);
		
		bb.put(cardKeyScatteringFactor.getBytes());
		bb.put(sessionKeyScatteringFactor.getBytes());
		
		// 待加密数据长度
		int dataLen = data.length / 2;
		bb.put(paddingToByteArray(dataLen, 4));
		bb.put(data);
		
		bb.flip();
        byte[] result = new byte[bb.limit()];
        bb.get(result);
        bb.clear();
        
		return result;
	}
}
