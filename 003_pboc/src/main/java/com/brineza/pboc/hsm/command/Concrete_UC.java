/*
 * Builds the UC command from a master control key and an application master key, each with
 * optional derivation. The constructor accepts algorithm "1" or "7", three-character key types,
 * derivation counts from 0 to 3 and derivation data whose length is a multiple of 8. A
 * derivation's algorithm and data are stored only when its count is nonzero. getCommand writes the
 * fields in that same order, and parsePanAndSN separately forms a 16-character string from a PAN
 * and its serial number.
 */
package com.brineza.pboc.hsm.command;

import java.nio.ByteBuffer;

public class Concrete_UC extends HSMCommandIC {
	private String algoType; // 算法标识
	private String keyType; // 密钥类型
	private byte[] masterControlKey; // 主控密钥
	private int dvsNum; // 分散次数
	private int masterControlKeyDvsAlgo; // 分散密钥算法
	private byte[] masterControlKeyDvsData; // 分散数据
	private String appMasterKeyType; // 应用主密钥类型
	private byte[] appMasterKey; // 应用主密钥
	private int appKeyDvsNum; // 应用密钥分散次数
	private int appKeyDvsAlgo; // 应用密钥分散算法
	private byte[] appKeyDvsData; // 应用密钥分散数据

	/**
	 * UC 指令
	 * 
	 * @param algoType
	 *            算法标识
	 * @param keyType
	 *            密钥类型
	 * @param masterControlKey
	 *            主控密钥
	 * @param dvsNum
	 *            分散次数为0时不传数据
	 * @param appMasterKeyType
	 *            应用主密钥类型
	 * @param appMasterKey
	 *            应用主密钥
	 * @param appKeyDvsNum
	 *            应用密钥分散次数
	 * @param appKeyDvsAlgo
	 *            应用密钥分散算法
	 * @throws Exception
	 *            参数不合法时
	 */
	public Concrete_UC(String algoType, String keyType, byte[] masterControlKey, int dvsNum,
			int masterControlKeyDvsAlgo, byte[] masterControlKeyDvsData, String appMasterKeyType, byte[] appMasterKey,
			int appKeyDvsNum, int appKeyDvsAlgo, byte[] appKeyDvsData) throws Exception {
		if (algoType.equals("1") || algoType.equals("7")) {
			this.algoType = algoType;
		} else {
			throw new Exception("不是标准的算法标识(1-RSA, 7-SM4)：" + algoType);
		}

		if (keyType.length() == 3) {
			this.keyType = keyType;
		} else {
			throw new Exception("不是标准的密钥类型：" + keyType);
		}

		this.masterControlKey = masterControlKey;

		if (dvsNum == 0 || dvsNum == 1 || dvsNum == 2 || dvsNum == 3) {
			this.dvsNum = dvsNum;
		} else {
			throw new Exception("分散次数只能为(0,1,2,3)：当前分散次数为: " + dvsNum);
		}

		// With a count of 0, the algorithm and data stay 0 and null. getCommand tests the same
		// count, so they are never written. An empty data array passes the check, since 0 % 8 is
		// 0.
		if (this.dvsNum != 0) {
			this.masterControlKeyDvsAlgo = masterControlKeyDvsAlgo;
			if (masterControlKeyDvsData.length % 8 == 0) {
				this.masterControlKeyDvsData = masterControlKeyDvsData;
			} else {
				throw new Exception("分散数据和分散次数不匹配: " + dvsNum);
			}
		}

		if (appMasterKeyType.length() == 3) {
			this.appMasterKeyType = appMasterKeyType;
		} else {
			throw new Exception("不是标准的应用主密钥类型：" + appMasterKeyType);
		}

		this.appMasterKey = appMasterKey;

		if (appKeyDvsNum == 0 || appKeyDvsNum == 1 || appKeyDvsNum == 2 || appKeyDvsNum == 3) {
			this.appKeyDvsNum = appKeyDvsNum;
		} else {
			throw new Exception("应用密钥分散次数只能为(0,1,2,3)：当前分散次数为: " + appKeyDvsNum);
		}

		if (this.appKeyDvsNum != 0) {
			this.appKeyDvsAlgo = appKeyDvsAlgo;
			if (appKeyDvsData.length % 8 == 0) {
				this.appKeyDvsData = appKeyDvsData;
			} else {
				throw new Exception("分散数据和分散次数不匹配: " + appKeyDvsNum);
			}
		}
	}

	@Override
	public boolean isExistKeyWord() {
		return true;
	}

	@Override
	public byte[] getCommand() {
		ByteBuffer allocate = ByteBuffer.allocate(2048);

		allocate.put("UC".getBytes());
		allocate.put(algoType.getBytes());
		allocate.put(keyType.getBytes());

		// 按密钥长度加密钥方案标识
		if (masterControlKey.length == 32) {
			allocate.put("X".getBytes());
		} else if (masterControlKey.length == 48) {
			allocate.put("Y".getBytes());
		}

		allocate.put(masterControlKey);

		// The count, and when present the derivation algorithm, each go through paddingToByteArray
		// with width 1. The derivation data is written as raw bytes.
		allocate.put(paddingToByteArray(dvsNum, 1));

		if (dvsNum != 0) {
			allocate.put(paddingToByteArray(masterControlKeyDvsAlgo, 1));
			allocate.put(masterControlKeyDvsData);
		}

		allocate.put(appMasterKeyType.getBytes());

		// 按密钥长度加密钥方案标识
		if (appMasterKey.length == 32) {
			allocate.put("X".getBytes());
		} else if (appMasterKey.length == 48) {
			allocate.put("Y".getBytes());
		}

		allocate.put(appMasterKey);

		allocate.put(paddingToByteArray(appKeyDvsNum, 1));
		if (appKeyDvsNum != 0) {
			allocate.put(paddingToByteArray(appKeyDvsAlgo, 1));
			allocate.put(appKeyDvsData);
		}

		allocate.flip();
		byte[] param = new byte[allocate.limit()];
		allocate.get(param);
		allocate.clear();

		return param;
	}

	public Concrete_UC() {
	}

	/**
	 * Joins pan and serial, with an absent or empty serial counted as "00", and fits the result to
	 * 16 characters. Shorter strings are left-padded with '0'; longer ones keep their last 16.
	 * Worked: "12345678" with no serial gives "0000001234567800". "1234567890123456789" with "01"
	 * has 21 characters and yields "6789012345678901".
	 */
	public static String parsePanAndSN(String pan, String panSerialNum) {
		if (null == panSerialNum || panSerialNum.equals("")) {
			panSerialNum = "00";
		}

		StringBuffer panAndSerial = new StringBuffer(pan + panSerialNum);

		int begin = panAndSerial.toString().length();
		if (begin < 16) {
			StringBuffer add = new StringBuffer();
			for (int i = 0; i < 16 - begin; i++) {
				add.append("0");
			}
			return add.append(panAndSerial).toString();
		} else {
			int start = begin - 16;
			int end = panAndSerial.toString().length();
			String retString = panAndSerial.toString().substring(start, end);
			return retString;
		}

	}

}
