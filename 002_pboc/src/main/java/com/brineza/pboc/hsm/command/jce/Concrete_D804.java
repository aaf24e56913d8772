/*
 * Builds the D804 SM2 public-key encryption request. checkParam converts the required public key
 * with DataConverUtil into refPublic, and getCommand dereferences that field, so checkParam must
 * run first. The request carries the command code, the key length, the data length, the key bytes
 * and then the plaintext.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.hsm.entity.SM2RefPublicKey;
import com.brineza.pboc.util.DataConverUtil;

import java.nio.ByteBuffer;
import java.security.PublicKey;

/**
 * SM2公钥加密
 *
 */
public class Concrete_D804 extends HSMCommandIC {
	private PublicKey pubkey;
	private byte[] pucData;
	private SM2RefPublicKey refPublic;

	public Concrete_D804(PublicKey pubkey, byte[] pucData) {
		this.pubkey = pubkey;
		this.pucData = pucData;
	}

	public Concrete_D804() {

	}

	@Override
	public boolean checkParam() throws Exception {

		// Unlike D802 and D803 there is no null branch here, and getCommand always writes the key
		// bytes.
		refPublic = DataConverUtil.PublicKey2Ref(pubkey);

		return true;
	}

	@Override
	public byte[] getCommand() {
		int dataLen = pucData.length;
		int pubkLen = refPublic.getLength();
		int capacity = 5 * 2 + pubkLen + dataLen;
		ByteBuffer b = ByteBuffer.allocate(capacity);

		b.put(ByteArrayUtil.hexString2Bytes("D804"));

		b.put(ByteArrayUtil.BigEndian.toByteArray(pubkLen, 2));
		b.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));
		b.put(refPublic.getBytes());
		b.put(pucData);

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
