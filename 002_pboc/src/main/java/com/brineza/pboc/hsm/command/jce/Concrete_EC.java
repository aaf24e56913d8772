/*
 * Builds the byte request for an HSM command coded EC, carrying an algorithm id, a key index, an
 * optional external private key and a data block. checkParam must run before getCommand: it
 * converts a supplied PrivateKey to its reference form and stores that form's length, which the
 * header reports and which decides whether key bytes follow. With no key, or without checkParam,
 * the length stays 0 and only the index is sent.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.util.DataConverUtil;

import java.nio.ByteBuffer;
import java.security.PrivateKey;

/**
 * @description 秘钥解密命令
 **/
public class Concrete_EC extends HSMCommandIC {

	private int nArithmetic;// 算法
	private int keyIndex;// 私钥索引
	private PrivateKey	prikey; // 私钥对象
	private int priKeyLen = 0;// 私钥长度
	private byte[] encData;// 加密数据
	private RSARefPrivateKey refPrivate;

	public Concrete_EC(int nArithmetic, int keyIndex, PrivateKey prikey, byte[] encData){
		this.nArithmetic = nArithmetic;
		this.keyIndex = keyIndex;
		this.prikey = prikey;
		this.encData = encData;
	}

	public Concrete_EC(){}

	@Override
	public boolean isExistKeyWord() {
		return false;
	}

	@Override
	public boolean checkParam() throws Exception {
		if(prikey != null){
			refPrivate = DataConverUtil.RSAPrivateKey2Ref(prikey);
			priKeyLen = refPrivate.getBytes().length;
		}
		return true;
	}

	@Override
	public byte[] getCommand() {
		int dataLen = encData.length;
		// Fixed capacity: put throws BufferOverflowException if header, key and data exceed it;
		// flip and the limit-sized copy return only the bytes written.
		ByteBuffer buffer = ByteBuffer.allocate(82048);
		buffer.put(ByteArrayUtil.hexString2Bytes("EC"));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(nArithmetic,2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex,2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(priKeyLen,2)); // 私钥的长度
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(dataLen,2));
		// 外部私钥时附带私钥数据
		if(priKeyLen > 0){
			buffer.put(refPrivate.getBytes());
		}
		buffer.put(encData);
		buffer.flip();
		byte[] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;
	}
}
