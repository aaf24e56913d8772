/*
 * Builds the D808 request that starts an SM3 hash operation, with a body that depends on algMode.
 * Every mode writes the code and algMode. Mode 2 adds the key index, public key and user ID with
 * their lengths. Modes 5 and 6 add the key index and key data, and mode 5 also adds the IV. Mode 7
 * writes the same fields as mode 6, and any other mode sends only the code and mode.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * SM3密码杂凑
 *
 */
public class Concrete_D808 extends HSMCommandIC {
	private int algMode;// 选择密码运算的类型
	private int keyIndex;// 密钥索引
	private byte[] publicKey;
	private byte[] userID;
	private byte[] keyData;
	private String iv;

	public Concrete_D808(int algMode, int keyIndex, byte[] publicKey,
			byte[] userID, byte[] keyData, String iv) {
		this.algMode = algMode;
		this.keyIndex = keyIndex;
		this.publicKey = publicKey;
		this.userID = userID;
		this.keyData = keyData;
		this.iv = iv;
	}

	public Concrete_D808() {

	}

	@Override
	public boolean checkParam() throws Exception {
		return true;
	}

	@Override
	public byte[] getCommand() {
		// These lengths are read before the mode is checked, so userID, publicKey and keyData must
		// be non-null for every mode, even modes that do not send them.
		int userIDLen = userID.length;
		int pubKLen = publicKey.length;
		int keyLen = keyData.length;
		ByteBuffer b = ByteBuffer.allocate(4 * 1024);

		b.put(ByteArrayUtil.hexString2Bytes("D808"));
		b.put(ByteArrayUtil.BigEndian.toByteArray(algMode, 2));
		if (algMode == 2) {
			b.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
			b.put(ByteArrayUtil.BigEndian.toByteArray(pubKLen, 2));
			b.put(ByteArrayUtil.BigEndian.toByteArray(userIDLen, 2));
			if (pubKLen > 0)
				b.put(publicKey);
			b.put(userID);
		}

		else if (algMode == 5 || algMode == 6) {
			b.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
			b.put(ByteArrayUtil.BigEndian.toByteArray(keyLen, 2));
			b.put(keyData);
			if (algMode == 5)
				b.put(iv.getBytes());

		} else if (algMode == 7) {
			b.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
			b.put(ByteArrayUtil.BigEndian.toByteArray(keyLen, 2));
			b.put(keyData);
		}

		b.flip();
		byte[] temp = new byte[b.limit()];
		b.get(temp);
		b.clear();
		return temp;
	}

	@Override
	public boolean isExistKeyWord() {
		return false;
	}

}
