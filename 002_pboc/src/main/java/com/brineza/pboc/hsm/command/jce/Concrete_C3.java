/*
 * Builds command C3 for a file request: the opcode, the file name padded to 128 bytes, then the
 * name length, an offset and a data length in two bytes each. checkParam prepares the padded name
 * and must run before getCommand. Otherwise put receives a null array and throws
 * NullPointerException.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

public class Concrete_C3 extends HSMCommandIC {
	
	private String fileName;
	/**
	 * Sent as given; it is not derived from fileName's byte length.
	 */
	private int fileNameLength;
	private int offset;
	private int fileDataLength;
	private byte[] paddingFileName = null;

	public Concrete_C3(String fileName,int fileNameLength, int offset,int fileDataLength) {
		this.fileName = fileName;
		this.fileNameLength = fileNameLength;
		this.offset = offset;
		this.fileDataLength = fileDataLength;
	}

	public Concrete_C3() {
		
	}

	@Override
	public boolean checkParam() throws Exception {
		// 文件名补齐到128字节，不足部分以0x00填充
		byte[] fileNameByte = fileName.getBytes();
		int filebyteLength = 128;
		int fileLength = fileNameByte.length ;
		int byteLength = filebyteLength-fileLength;
		// Names longer than 128 encoded bytes in the default charset are rejected; exactly 128
		// passes with no filler.
		if(byteLength<0){
			throw new Exception("输入参数错误,文件名长度超过128!");
		}
		// The 0x00 filler byte.
		byte padding = 0;
		paddingFileName = paddingToByteArray(fileNameByte, filebyteLength, padding);

		return true;
	}

	@Override
	public boolean isExistKeyWord() {
		return false;
	}

	@Override
	public byte[] getCommand() {

		/**
		 * command:
		 * (1B)c3 
		 * (128B)fileName 
		 * (2B)FileNameLen
		 * (2B)offset
		 * (2B)dataLength
		 */
		ByteBuffer buffer  = ByteBuffer.allocate(2048);
		buffer.put(ByteArrayUtil.hexString2Bytes("C3"));
		buffer.put(paddingFileName);
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(fileNameLength, 2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(offset, 2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(fileDataLength, 2));
		// With a 128-byte padded name the command is 135 bytes: 1 + 128 + 2 + 2 + 2.
		buffer.flip();
		byte [] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;

	}

}
