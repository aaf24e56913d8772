/*
 * Builds the DA06 request that acts on a file by name. checkParam must run before getCommand,
 * because it rejects names longer than 128 bytes and prepares the zero-padded name of size 128.
 * getCommand writes the code bytes, the raw user-password bytes, that padded name and the two-byte
 * fileNameLength.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 按文件名操作文件
 */
public class Concrete_DA06 extends HSMCommandIC {
	private String userPassword;
	private String fileName;
	private int fileNameLength;
	private byte[] paddingFileName = null;


	public Concrete_DA06(String userPassword,String fileName,int fileNameLength) {
		this.userPassword=userPassword;
		this.fileName=fileName;
		this.fileNameLength=fileNameLength;
	}

	public Concrete_DA06() {
		super();
	}

	@Override
	public boolean checkParam() throws Exception {
		byte padding = 0;
		// 文件名数组用0补位
		byte[] fileNameByte = fileName.getBytes();
		// The limit counts encoded bytes, so in a charset with three bytes per character a name of
		// 43 characters (129 bytes) fails even though it has fewer than 128 characters.
		int dataLen = fileNameByte.length;
		if (dataLen > 128) {
			throw new Exception("输入参数错误,文件名长度超过128!");
		}
		paddingFileName = paddingToByteArray(fileNameByte, 128, padding);

		return true;
	}

	@Override
	public boolean isExistKeyWord() {
		return false;
	}

	@Override
	public byte[] getCommand() {
		// 获得字节数组
		ByteBuffer bf = ByteBuffer.allocate(2 << 10);
		bf.put(ByteArrayUtil.hexString2Bytes("DA06"));
		bf.put(userPassword.getBytes());
		bf.put(paddingFileName);
		bf.put(ByteArrayUtil.BigEndian.toByteArray(fileNameLength, 2));
      
		bf.flip();
		byte[] result = new byte[bf.limit()];
		bf.get(result);
		bf.clear();

		return result;
	}

}
