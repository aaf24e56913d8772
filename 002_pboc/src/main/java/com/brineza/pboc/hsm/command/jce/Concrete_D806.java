/*
 * Builds the D806 request that decrypts with a private key held by the device, chosen by index and
 * unlocked by a password. checkParam admits only non-empty ciphertext and copies it into
 * cipherData, which getCommand reads. The request is the code, the cipher format, the key index,
 * the password bytes, the ciphertext length and then the ciphertext.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * SM2私钥解密(指定私钥)
 *
 */
public class Concrete_D806 extends HSMCommandIC {

	private int cipherFormat;
	private int prikeyIndex;
	private String priPassword;
	private byte[] encData;
	private byte[] cipherData;

	public Concrete_D806(int cipherFormat, int prikeyIndex, String priPassword,
			byte[] encData) {
		this.cipherFormat = cipherFormat;
		this.prikeyIndex = prikeyIndex;
		this.priPassword = priPassword;
		this.encData = encData;
	}

	public Concrete_D806() {

	}

	@Override
	public boolean checkParam() throws Exception {
		if (encData != null && encData.length > 0) {
			this.cipherData = encData;
		} else {
			throw new Exception("待解密数据不能为空!");
		}
		return true;
	}

	@Override
	public byte[] getCommand() {
		int dataLen = cipherData.length;
		int capacity = 20 + dataLen;
		ByteBuffer b = ByteBuffer.allocate(capacity);

		b.put(ByteArrayUtil.hexString2Bytes("D806"));

		b.put(ByteArrayUtil.BigEndian.toByteArray(cipherFormat, 2));

		b.put(ByteArrayUtil.BigEndian.toByteArray(prikeyIndex, 2));

		// The password is encoded with the platform default charset and has no length prefix. It
		// sits directly between the key index and the data length.
		b.put(priPassword.getBytes());

		b.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));

		b.put(cipherData);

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
