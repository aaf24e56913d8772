package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * Destroy a pair
 */
public class Concrete_D81E extends HSMCommandIC {
	/**
	 * alias and keyPassword must be set through the two-argument constructor; checkParam rejects
	 * the nulls that the no-argument constructor leaves.
	 */
	private String alias;
	private String keyPassword;

	public Concrete_D81E(String alias,String keyPassword) {
		this.alias = alias;
		this.keyPassword = keyPassword;
	}

	public Concrete_D81E() {
		super();
	}

	@Override
	public boolean checkParam() throws Exception {
		if (alias == null) {
			throw new IllegalArgumentException("别名为空");
		}
		if (alias.length()<=0 || alias.length()>128) {
			throw new IllegalArgumentException("别名有效长度为[1,128]");
		}
		
		if (keyPassword == null) {
			throw new IllegalArgumentException("密钥口令为空");
		}
		// Lengths are counted in characters, so 7 to 255 characters pass and 6 fail.
		if(keyPassword.length()<7 || keyPassword.length() > 255){
			throw new IllegalArgumentException("密钥口令有效长度为[7,255]");
		}

		return true;
	}

	@Override
	public boolean isExistKeyWord() {
		return false;
	}

	@Override
	public byte[] getCommand() {
		// 2048 bytes hold the longest alias and password (383 characters of up to 4 bytes each)
		// and the three fields.
		ByteBuffer bf = ByteBuffer.allocate(2048);
		bf.put(ByteArrayUtil.hexString2Bytes("D81E"));
		bf.put(ByteArrayUtil.BigEndian.toByteArray(alias.getBytes().length, 2));
		bf.put(alias.getBytes());
		bf.put(ByteArrayUtil.BigEndian.toByteArray(keyPassword.getBytes().length, 2));
		bf.put(keyPassword.getBytes());
		// flip sets the limit to the bytes written, so result holds only the filled part of the
		// buffer.
		bf.flip();
		byte[] result = new byte[bf.limit()];
		bf.get(result);
		bf.clear();
		return result;
	}

}
