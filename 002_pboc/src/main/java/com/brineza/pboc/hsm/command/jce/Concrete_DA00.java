/*
 * Builds the DA00 request that adds an SM2 key pair. The constructor stores the passwords,
 * indexes, flag and key bytes. checkParam rejects an empty key password, empty private data or a
 * public key other than 64 bytes. getCommand then writes the fields in a fixed order after the
 * DA00 code bytes and returns only the filled part of a 4096-byte buffer.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 添加SM2密钥
 */
public class Concrete_DA00 extends HSMCommandIC {
	private String userPassword;
	private int sm2Index;
	private String pucPassword;//SM2密钥口令
	private int kekIndex;//加密SM2私钥的keIndex
	private int encFlag;//pvk是否是密文，为1表示密文，为0表示明文
	private byte[] sm2PrivData;
	private byte[] sm2PubKeyData;

	public Concrete_DA00(String userPassword,int sm2Index,String pucPassword,int kekIndex,int encFlag,byte[] sm2PrivData,byte[] sm2PubKeyData) {
		this.userPassword=userPassword;
		this.sm2Index=sm2Index;
		this.pucPassword=pucPassword;
		this.kekIndex=kekIndex;
		this.encFlag=encFlag;
		this.sm2PrivData=sm2PrivData;
		this.sm2PubKeyData=sm2PubKeyData;
	}

	public Concrete_DA00() {
		super();
	}

	@Override
	public boolean checkParam() throws Exception {
		if (pucPassword == null || "".equals(pucPassword)) {
			throw new Exception("pucPassword is null");
		}
		
		if(sm2PrivData == null || sm2PrivData.length <=0){
			throw new Exception("SM2私钥数据不能为空!");
		}
		
		if(sm2PubKeyData == null){
			throw new Exception("SM2公钥数据不能为空!");
		}
		
		if(sm2PubKeyData.length != 64){
			throw new Exception("SM2公钥数据长度错误!");
		}

		return true;
	}

	@Override
	public boolean isExistKeyWord() {
		return false;
	}

	@Override
	public byte[] getCommand() {
		int priDataLen = sm2PrivData.length;
		int pubDataLen = sm2PubKeyData.length;
		
		// 获得字节数组
		ByteBuffer bf = ByteBuffer.allocate(4 << 10);
		bf.put(ByteArrayUtil.hexString2Bytes("DA00"));
		// Both passwords are written as raw default-charset bytes with no length field before
		// them, unlike the two key blocks.
		bf.put(userPassword.getBytes());
		bf.put(ByteArrayUtil.BigEndian.toByteArray(sm2Index, 2));
		bf.put(pucPassword.getBytes());
		bf.put(ByteArrayUtil.BigEndian.toByteArray(kekIndex, 2));
		bf.put(ByteArrayUtil.BigEndian.toByteArray(encFlag, 2));
		// Each key block is a two-byte length followed by the bytes, so a 64-byte public key is
		// sent as 0x0040 and then its data; input that does not fit the 4096 bytes throws
		// BufferOverflowException.
		bf.put(ByteArrayUtil.BigEndian.toByteArray(priDataLen, 2));
		if(priDataLen > 0){
			bf.put(sm2PrivData);
		}
		bf.put(ByteArrayUtil.BigEndian.toByteArray(pubDataLen, 2));
		bf.put(sm2PubKeyData);
		

		bf.flip();
		byte[] result = new byte[bf.limit()];
		bf.get(result);
		bf.clear();
		
		return result;
	}

}
