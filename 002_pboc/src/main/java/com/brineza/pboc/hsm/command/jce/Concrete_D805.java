/*
 * Builds the D805 SM2 private-key decryption request. checkParam converts an optional private key
 * into refPrivate and copies non-empty ciphertext into cipherData. getCommand reads both fields,
 * so checkParam must succeed first. The request holds the code, the cipher format, the key length,
 * the ciphertext length, the key bytes when a key is present, and then the ciphertext.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.hsm.entity.SM2RefPrivateKey;
import com.brineza.pboc.util.DataConverUtil;

import java.nio.ByteBuffer;
import java.security.PrivateKey;

/**
 * SM2私钥解密
 *
 */
public class Concrete_D805 extends HSMCommandIC {
	private int cipherFormat;
	private PrivateKey prikey;
	private byte[] encData;
	private byte[] cipherData;
	private SM2RefPrivateKey refPrivate;

	public Concrete_D805(int cipherFormat, PrivateKey prikey, byte[] encData) {
		this.cipherFormat = cipherFormat;
		this.prikey = prikey;
		this.encData = encData;
	}

	public Concrete_D805() {

	}

	@Override
	public boolean checkParam() throws Exception {
		// 密钥转换
		if (prikey == null) {
			// A null reference makes getCommand send key length 0 and skip the key block.
			refPrivate = null;
		} else {
			refPrivate = DataConverUtil.PrivateKey2Ref(prikey);
		}
		// 加密数据判断
		if (encData != null && encData.length > 0) {
			this.cipherData = encData;
		} else {
			// Null input and zero-length input are both refused here.
			throw new Exception("待解密数据不能为空!");
		}

		return true;
	}

	@Override
	public byte[] getCommand() {
		int dataLen = cipherData.length;
		int priKeyLen = 0;
		if (refPrivate != null) {
			priKeyLen = refPrivate.getLength();
		}
		int capacity = 5 * 2 + priKeyLen + dataLen;
		ByteBuffer b = ByteBuffer.allocate(capacity);

		b.put(ByteArrayUtil.hexString2Bytes("D805"));
		b.put(ByteArrayUtil.BigEndian.toByteArray(cipherFormat, 2));
		b.put(ByteArrayUtil.BigEndian.toByteArray(priKeyLen, 2));
		b.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));

		if (priKeyLen > 0) {
			b.put(refPrivate.getBytes());
		}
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
