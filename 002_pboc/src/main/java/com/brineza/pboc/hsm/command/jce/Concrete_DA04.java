/*
 * Builds the DA04 request that creates a file. checkParam must run before getCommand. It rejects
 * file names over 128 bytes in the default charset, and it stores the name passed through
 * paddingToByteArray with size 128 and padding byte 0. getCommand writes that stored name after
 * the code bytes and user password, then the two-byte name and data lengths.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 申请创建文件
 */
public class Concrete_DA04 extends HSMCommandIC {
	private String userPassword;
	private String fileName;
	/**
	 * fileNameLength is sent as given and is not compared with the actual name bytes.
	 */
	private int fileNameLength;
	private int fileDataLength;
	private byte[] paddingFileName = null;


	public Concrete_DA04(String userPassword,String fileName,int fileNameLength,int fileDataLength) {
		this.userPassword=userPassword;
		this.fileName=fileName;
		this.fileNameLength=fileNameLength;
		this.fileDataLength=fileDataLength;
	}

	public Concrete_DA04() {
		super();
	}

	@Override
	public boolean checkParam() throws Exception {
		byte padding = 0;
		// 文件名数组用0补位
		byte[] fileNameByte = fileName.getBytes();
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
		bf.put(ByteArrayUtil.hexString2Bytes("DA04"));
		bf.put(userPassword.getBytes());
		bf.put(paddingFileName);
		bf.put(ByteArrayUtil.BigEndian.toByteArray(fileNameLength, 2));
		bf.put(ByteArrayUtil.BigEndian.toByteArray(fileDataLength, 2));
      
		bf.flip();
		byte[] result = new byte[bf.limit()];
		bf.get(result);
		bf.clear();

		return result;
	}

}
