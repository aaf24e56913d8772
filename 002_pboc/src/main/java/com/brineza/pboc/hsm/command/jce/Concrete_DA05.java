/*
 * Builds the DA05 request that writes data into a file at an offset. checkParam must run first,
 * because it rejects names over 128 bytes and prepares the padded name that getCommand sends.
 * getCommand writes the code, the user password, the padded name, the name length, the offset, the
 * data length and the data itself.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * 向文件中写入数据
 */
public class Concrete_DA05 extends HSMCommandIC {
	private String userPassword;
	private String fileName;
	private int fileNameLength;
	private int writeOffSet;
	private int fileDataLength;
	private byte[] fileData;
	private byte[] paddingFileName = null;


	public Concrete_DA05(String userPassword,String fileName,int fileNameLength,int writeOffSet,int fileDataLength,byte[] fileData) {
		this.userPassword=userPassword;
		this.fileName=fileName;
		this.fileNameLength=fileNameLength;
		this.writeOffSet=writeOffSet;
		this.fileDataLength=fileDataLength;
		this.fileData=fileData;
	}

	public Concrete_DA05() {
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
		// Capacity is 128 for the name plus 22 plus fileDataLength. After the 2 code bytes and
		// three two-byte fields, 14 of the 22 remain for the password, so 100 data bytes give 250,
		// and writing more than that throws BufferOverflowException.
		int lensum=128+22+this.fileDataLength;
		// 获得字节数组
		ByteBuffer bf = ByteBuffer.allocate(lensum);
		bf.put(ByteArrayUtil.hexString2Bytes("DA05"));
		bf.put(userPassword.getBytes());
		bf.put(paddingFileName);
		bf.put(ByteArrayUtil.BigEndian.toByteArray(fileNameLength, 2));
		bf.put(ByteArrayUtil.BigEndian.toByteArray(writeOffSet, 2));
		bf.put(ByteArrayUtil.BigEndian.toByteArray(fileDataLength, 2));
		// fileData is written in full; only fileDataLength sizes the buffer.
		bf.put(fileData);
      
		bf.flip();
		byte[] result = new byte[bf.limit()];
		bf.get(result);
		bf.clear();

		return result;
	}

}
