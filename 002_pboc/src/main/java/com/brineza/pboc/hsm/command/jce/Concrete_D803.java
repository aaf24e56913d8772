/*
 * Builds the D803 request that verifies an SM2 signature, optionally against a supplied public
 * key. checkParam converts the key with DataConverUtil and stores its length, and getCommand reads
 * both, so checkParam must run first or the key is left out. The three lengths go in the order
 * key, data, signature. The key bytes, data and signature then follow in that same order.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.hsm.entity.SM2RefPublicKey;
import com.brineza.pboc.util.DataConverUtil;

import java.nio.ByteBuffer;
import java.security.PublicKey;

/**
 * 数据SM2验签，指定SM2公钥
 *
 */
public class Concrete_D803 extends HSMCommandIC {
	private PublicKey pubkey;
	private byte[] data;
	private byte[] signdata;
	private int pubKeyLen;
	private SM2RefPublicKey refPublic;

	public Concrete_D803(PublicKey pubkey, byte[] signdata, byte[] data) {
		this.pubkey = pubkey;
		this.signdata = signdata;
		this.data = data;
	}

	public Concrete_D803() {

	}

	@Override
	public boolean checkParam() throws Exception {
		if (null != pubkey) {
			refPublic = DataConverUtil.PublicKey2Ref(pubkey);
			pubKeyLen = refPublic.length;
		} else {
			// No key means a zero key length in the request and no key block.
			pubKeyLen = 0;
		}
		return true;
	}

	@Override
	public byte[] getCommand() {
		int signLen = signdata.length;
		int dataLen = data.length;
		int capacity = 5 * 2 + signLen + pubKeyLen + dataLen;
		ByteBuffer b = ByteBuffer.allocate(capacity);

		b.put(ByteArrayUtil.hexString2Bytes("D803"));

		b.put(ByteArrayUtil.BigEndian.toByteArray(pubKeyLen, 2));
		b.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));
		b.put(ByteArrayUtil.BigEndian.toByteArray(signLen, 2));

		if (pubKeyLen > 0) {
			b.put(refPublic.getBytes());
		}

		b.put(data);
		b.put(signdata);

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
