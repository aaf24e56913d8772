/*
 * Builds the D807 SM2 signing request, which uses a private key held by the device and chosen by
 * index and password. checkParam checks nothing, so data and priPassword must be non-null when
 * getCommand runs.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * SM2私钥签名
 *
 */
public class Concrete_D807 extends HSMCommandIC {
	private int prikeyIndex;
	private String priPassword;
	private byte[] data;

	public Concrete_D807(int prikeyIndex, String priPassword, byte[] data) {
		this.prikeyIndex = prikeyIndex;
		this.priPassword = priPassword;
		this.data = data;
	}

	public Concrete_D807() {

	}

	@Override
	public boolean checkParam() throws Exception {
		return true;
	}

	@Override
	public byte[] getCommand() {
		int dataLen = data.length;
		int capacity = 20 + dataLen;
		ByteBuffer b = ByteBuffer.allocate(capacity);

		b.put(ByteArrayUtil.hexString2Bytes("D807"));

		b.put(ByteArrayUtil.BigEndian.toByteArray(prikeyIndex, 2));
		// The password bytes use the platform default charset and go in with no length field, just
		// before the data length.
		b.put(priPassword.getBytes());
		b.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));
		b.put(data);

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
