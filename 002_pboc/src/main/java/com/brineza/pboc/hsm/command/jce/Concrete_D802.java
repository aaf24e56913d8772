/*
 * Builds the D802 SM2 signing request from an optional Java private key and the data to sign.
 * checkParam must run first: it converts the key with DataConverUtil and records its length, and
 * getCommand reads both. Without that call the key length stays 0 and no key bytes are sent. The
 * request is the code, the key length, the data length, the key bytes if any, and then the data.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.hsm.entity.SM2RefPrivateKey;
import com.brineza.pboc.util.DataConverUtil;

import java.nio.ByteBuffer;
import java.security.PrivateKey;

/**
 * 数据SM2签名
 *
 */
public class Concrete_D802 extends HSMCommandIC {
	private PrivateKey prikey;
	private byte[] data;
	private int priKeyLen;
	private SM2RefPrivateKey refPrivate;

	public Concrete_D802(PrivateKey prikey, byte[] data) {
		this.prikey = prikey;
		this.data = data;
	}

	public Concrete_D802() {

	}

	@Override
	public boolean checkParam() throws Exception {
		// 密钥转换
		if (null != prikey) {
			refPrivate = DataConverUtil.PrivateKey2Ref(prikey);
			priKeyLen = refPrivate.length;
		} else {
			// A null key gives length 0, which getCommand sends unchanged and uses to skip the key
			// block.
			priKeyLen = 0;
		}
		return true;
	}

	@Override
	public byte[] getCommand() {
		int dataLen = data.length;
		// The capacity leaves room to spare; flip and the copy of limit bytes return only what was
		// written.
		int capacity = 5 * 2 + priKeyLen + dataLen;
		ByteBuffer b = ByteBuffer.allocate(capacity);

		b.put(ByteArrayUtil.hexString2Bytes("D802"));

		b.put(ByteArrayUtil.BigEndian.toByteArray(priKeyLen, 2));
		b.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));
		if (priKeyLen > 0)
			b.put(refPrivate.getBytes());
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
