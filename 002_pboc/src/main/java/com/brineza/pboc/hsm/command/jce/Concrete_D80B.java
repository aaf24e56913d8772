/*
 * Builds the D80B request that sets up a single encryption or decryption operation for the later
 * D80C call. The request holds the algorithm flag, key index, key data length and IV byte length,
 * followed by the key data and the IV decoded from hex. checkParam validates the IV only for
 * algorithm 0x28.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMConstant;
import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 3DES/SMS4加解密初始化 （单个加解密运算）
 *
 */
public class Concrete_D80B extends HSMCommandIC {
	private int algFlag;
	private int keyIndex;
	private byte[] keyData;
	private String IV;

	public Concrete_D80B(int algFlag, int keyIndex, byte[] keyData, String IV) {
		this.algFlag = algFlag;
		this.keyIndex = keyIndex;
		this.keyData = keyData;
		this.IV = IV;

	}

	public Concrete_D80B() {

	}

	@Override
	public boolean checkParam() throws Exception {
		// 算法0x0028 需要IV向量
		if (algFlag == 0x28) {
			if (IV == null) {
				throw new Exception("ZUC算法时，IV向量不能为空!");

			}
			// A 32-character hex IV decodes to 16 bytes, and a 16-character IV decodes to 8.
			if (IV.length() != 32 && IV.length() != 16) {
				throw new Exception("IV向量长度错误!");
			}
		}
		return true;
	}

	@Override
	public byte[] getCommand() {
		// The hex length is halved to give a byte count, so 32 characters give 16. IV is read here
		// for every algorithm, not only 0x28.
		int ivLen = IV.length() / 2;
		int keyDataLen = keyData.length;

		ByteBuffer b = ByteBuffer.allocate(2 * 1024);

		b.put(ByteArrayUtil.hexString2Bytes("D80B"));
		b.put(ByteArrayUtil.BigEndian.toByteArray(algFlag, 2));
		b.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
		b.put(ByteArrayUtil.BigEndian.toByteArray(keyDataLen, 2));
		b.put(ByteArrayUtil.BigEndian.toByteArray(ivLen, 2));

		b.put(keyData);
		// For SGD_SM4_ECB the IV length is still sent, but the IV bytes are left out.
		if (algFlag != HSMConstant.SGD_SM4_ECB) {
			b.put(ByteArrayUtil.hexString2Bytes(IV));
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
