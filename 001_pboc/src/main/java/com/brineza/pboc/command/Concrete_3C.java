/*
 * Validates and formats a MAC request. The constructor checks the IV, the decimal data length and
 * the hex data, then getCommand and getCommand1 each lay out the opcode, four fixed flag
 * characters, key value, IV, four-character length and data in the same order. No key token or
 * second part is built, so getToken and getCommand2 return empty arrays.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_3C  extends HSMCommandIC {
	private String keyValue;
	private String IV;
	private String macDataLen;
	private String macData;
	
	public Concrete_3C(String keyValue, String IV, String macDataLen, String macData) throws Exception {
		//IV <HEX: 16 Un-BCD>
		CommandUtil.CheckHexStrLen("IV", IV, 32);
		
		//数据总长度（被MAC数据区）<DEC: 4>
		CommandUtil.CheckDigit("macDataLen", macDataLen, 1, 4);
		
		//数据（被MAC数据区）<Un-BCD>
		CommandUtil.CheckHexStr("macData", macData);
		
		// "0" passes CheckDigit but would need empty macData, which CheckHexStr has already
		// rejected, so the usable range is 1–2048; for example, "8" requires exactly 16 hex
		// characters.
		if(Integer.valueOf(macDataLen)>2048)
			throw new Exception("macDataLen 取值范围为1~2048");
		if(Integer.valueOf(macDataLen)*2 != macData.length())
			throw new Exception("macData 值长度应为macDataLen对应数值的两倍");
		
		this.IV = IV;
		this.macDataLen = macDataLen;
		this.macData = macData;
		this.keyValue = keyValue;
	}
	/**
	 * Leaves every field null, so getCommand and getCommand1 throw NullPointerException on an
	 * instance built this way.
	 */
	public Concrete_3C() {
	}

	@Override
	public byte[] getCommand() {
		ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_9704);
		buf.put("3C".getBytes());
		buf.put("3".getBytes());
		buf.put("1".getBytes());
		buf.put("2".getBytes());
		buf.put("1".getBytes());
		buf.put(keyValue.getBytes());
		buf.put(IV.getBytes());
		buf.put(paddingToByteArray(macDataLen, 4));
		buf.put(macData.getBytes());

		// flip sets the limit to the bytes written, so cmd receives exactly those; a request
		// larger than BUFFER_9704 throws BufferOverflowException on put.
		buf.flip();
		byte[] cmd = new byte[buf.limit()];
		buf.get(cmd);
		buf.clear();
		return cmd;
	}

	@Override
	public byte[] getAuth() {
		return getAuth("GenMACBySessionKey");
	}

	@Override
	public byte[] getCommand1() {
		StringBuilder cmd = new StringBuilder();
		cmd.append("3C");
		cmd.append("3");
		cmd.append("1");
		cmd.append("2");
		cmd.append("1");
		cmd.append(keyValue);
		cmd.append(IV);
		cmd.append(new String(paddingToByteArray(macDataLen, 4)));
		cmd.append(macData);
		return cmd.toString().getBytes();
	}
	@Override
	public byte[] getToken() {
		return new byte[0];
	}
	@Override
	public byte[] getCommand2() {
		return new byte[0];
	}
}
