/*
 * Builds the B4 single-key command. The constructor checks the algorithm, direction and mode
 * flags, requires a fixed-length IV in CBC mode, and when encrypting pads the data to the block
 * size. getCommand lays the stored fields out in a fixed order and sends the data as hex text.
 * main shows the intended sequence: encrypt, cut the cipher hex out of the reply, and send it back
 * with cryptMode "0" to decrypt.
 */
package com.brineza.pboc.hsm.command;

import cn.com.brineza.common.FormatString;
import cn.com.brineza.common.array.ByteArrayUtil;

import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

/**
 * B4 单密钥加解密
 */
public class Concrete_B4 extends HSMCommandIC {
	private final static Logger logger = Logger.getLogger(Concrete_B4.class);
	private String keyType;
	private byte[] key;
	private String algoType;
	private String cryptMode;
	private String algoMode;
	private byte[] iv;
	private byte[] data;

	public Concrete_B4(String keyType, byte[] key, String algoType, String cryptMode,
			String algoMode, byte[] iv, byte[] data) throws Exception {

		logger.debug("Concrete_B4用户输入数据[len:" + data.length + "]：\n"
				+ FormatString.format(ByteArrayUtil.toHexString(data), 32));

		this.keyType = keyType;
		this.key = key;
		this.null2byte0(this.key);

		// Only "1", "2" and "7" are accepted. "1" alone selects a 16-byte IV and 8-byte blocks
		// below; the others use 32 and 16.
		if (algoType.equals("1") || algoType.equals("2") || algoType.equals("7")) {
			this.algoType = algoType;
		} else {
			throw new Exception("不是标准的算法标识(RSA, SM1, SM4)：" + algoType);
		}

		if (cryptMode.equals("0") || cryptMode.equals("1")) {
			this.cryptMode = cryptMode;
		} else {
			throw new Exception("是否加密(1-加密，0-解密)， 未知标志：" + cryptMode);
		}

		if (algoMode.equals("0") || algoMode.equals("1")) {
			this.algoMode = algoMode;
		} else {
			throw new Exception("0－ECB模式,1－CBC模式, 未知模式：" + algoMode);
		}

		// The IV is checked and stored only in CBC mode ("1"). In ECB mode this.iv stays null and
		// getCommand does not write it.
		if (algoMode.equals("1")) {
			if (algoType.equals("1")) {
				if (iv.length == 16) {
					this.iv = iv;
				} else {
					throw new Exception("iv的长度必须为16：但当前IV的长度为: " + iv.length);
				}
			} else {
				if (iv.length == 32) {
					this.iv = iv;
				} else {
					throw new Exception("iv的长度必须为32：但当前IV的长度为: " + iv.length);
				}
			}
		}

		// Padding applies only when encrypting; input for decryption is sent as given. Worked: 12
		// bytes with algoType "7" are not a multiple of 16, so they go through paddingToByteArray,
		// while 16 bytes are kept unchanged.
		int blockLen = 8;
		this.data = data;
		if (cryptMode.equals("1")) {
			if (algoType.equals("1")) { // 数据长度补齐为8的整数倍
				if (data.length % blockLen != 0) {
					this.data = paddingToByteArray(data, blockLen);
				}
			} else {
				blockLen = 16;
				if (data.length % blockLen != 0) {
					this.data = paddingToByteArray(data, blockLen);
				}
			}
		}

		this.null2byte0(this.iv);
		this.null2byte0(this.data);
	}

	@Override
	public boolean isExistKeyWord() {
		return true;
	}

	@Override
	public byte[] getCommand() {
		// A command past 2048 bytes makes put throw BufferOverflowException, and because the hex
		// text doubles the data, data near 1000 bytes is already enough.
		ByteBuffer allocate = ByteBuffer.allocate(2048);

		allocate.put("B4".getBytes());
		allocate.put(keyType.getBytes());
		
		// 按密钥长度加密钥方案标识
		if (key.length == 32) {
			allocate.put("X".getBytes());
		} else if (key.length == 48) {
			allocate.put("Y".getBytes());
		}
		allocate.put(key);
		
		allocate.put(algoType.getBytes());
		allocate.put(cryptMode.getBytes());
		allocate.put(algoMode.getBytes());
		if (algoMode.equals("1")) {
			allocate.put(iv);
		}
		// The length field comes from the byte count of the data, while the next line writes the
		// data as hex text twice that long: 8 bytes become 16 characters.
		allocate.put(paddingToByteArray(data.length, 4));
		allocate.put(ByteArrayUtil.toHexString(data).getBytes());
		
		// flip sets the limit to the bytes written, so param holds exactly the command rather than
		// the whole buffer.
		allocate.flip();
		byte[] param = new byte[allocate.limit()];
		allocate.get(param);
		allocate.clear();

		return param;
	}

	public Concrete_B4() {
	}

	public static void main(String[] args) {
		String hsmIP = "192.168.1.1";
		int hsmPort = 6666;
		int sockTimeout = 100;
		int maxWaitTime = 30;
		int maxSize = 1;

		String key = "11111111111111111111111111111111";
		String data = "12345678";
		try {
			HSMCommandIC command = new Concrete_B4("000", key.getBytes(), "1", "1", "0", "".getBytes(), data.getBytes());
			
			System.out.println(FormatString.format(ByteArrayUtil.toHexString(command.getCommand()), 32));
			System.out.println(FormatString.format(new String(command.getCommand()), 32));
			HSMResponseData respData = command.getResponseData(hsmIP, hsmPort, sockTimeout, maxWaitTime, maxSize);
			byte[] result = respData.getData();
			System.out.println("返回数据：\n" + FormatString.format(ByteArrayUtil.toHexString(result), 32));
			System.out.println("00返回数据: " + new String(result));
			
			// 取出密文
			byte[] cipherHex = new byte[result.length - 6];
			System.arraycopy(result, 6, cipherHex, 0, cipherHex.length);
			String cipher = new String(cipherHex);
			byte[] cipherByte = ByteArrayUtil.hexString2Bytes(cipher);
			
			// 解密
			HSMCommandIC command1 = new Concrete_B4("000", key.getBytes(), "1", "0", "0", "".getBytes(), cipherByte);
			HSMResponseData plainData = command1.getResponseData(hsmIP, hsmPort, sockTimeout, maxWaitTime, maxSize);
			byte[] plain = plainData.getData();
			// Here the whole reply, with no bytes skipped, is decoded from hex to show the
			// original characters.
			System.out.println("11返回数据：\n" + new String(ByteArrayUtil.hexString2Bytes(new String(plain))));
			
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
