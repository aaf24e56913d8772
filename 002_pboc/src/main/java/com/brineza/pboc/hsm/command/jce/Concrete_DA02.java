/*
 * Builds the DA02 request that outputs an ECC key pair by index. getCommand writes the code bytes,
 * the user password, the key index and encMod, then the protection key index only when encMod is
 * nonzero, then the key password and a length-prefixed keyData block. checkParam does no checks,
 * so keyData must be non-null before getCommand runs.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 通过密钥索引，输出ECC公私钥对
 */
public class Concrete_DA02 extends HSMCommandIC {
	private String userPassword;
	private int keyIndex;
	private int encMod;
	private int protectKeyIndex;
	private String keyPassword;
	private byte[] keyData;
	
	
	public Concrete_DA02(){
		super();
	}

	public Concrete_DA02(String userPassword,int keyIndex,int encMod,int protectKeyIndex,String keyPassword,byte[] keyData) {
		this.userPassword=userPassword;
		this.keyIndex=keyIndex;
		this.encMod=encMod;
		this.protectKeyIndex=protectKeyIndex;
		this.keyPassword=keyPassword;
		this.keyData=keyData;
	}

	@Override
	public boolean checkParam() throws Exception {

		return true;
	}

	@Override
	public boolean isExistKeyWord() {
		return false;
	}

	@Override
	public byte[] getCommand() {
		int keyDataLen=keyData.length;
		
		// 获得字节数组
		ByteBuffer bf = ByteBuffer.allocate(2 << 10);
		bf.put(ByteArrayUtil.hexString2Bytes("DA02"));
		bf.put(userPassword.getBytes());
		bf.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
		bf.put(ByteArrayUtil.BigEndian.toByteArray(encMod, 2));
		// With encMod 0 the protectKeyIndex field is left out entirely, so the request is two
		// bytes shorter and every later field moves forward.
		if(encMod!=0){
			bf.put(ByteArrayUtil.BigEndian.toByteArray(protectKeyIndex, 2));
		}
		bf.put(keyPassword.getBytes());
		bf.put(ByteArrayUtil.BigEndian.toByteArray(keyDataLen, 2));
		bf.put(keyData);

		bf.flip();
		byte[] result = new byte[bf.limit()];
		bf.get(result);
		bf.clear();

		return result;
	}

}
