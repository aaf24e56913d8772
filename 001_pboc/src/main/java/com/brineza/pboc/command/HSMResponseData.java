/*
 * Wraps a UCSS reply by dropping its two-byte prefix and the HEAD-length filler after it, keeping
 * the rest as data. It also maps known status bytes to messages.
 */
package com.brineza.pboc.command;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HSMResponseData {
	private static final Map<Integer, String> errorCodes = new HashMap<Integer, String>();
	static {
		errorCodes.put(0xE0, "认证授权失败");
		errorCodes.put(0xF0, "数据库中未找到该密钥");
		errorCodes.put(0xD3, "数据库中未找到对应WWK密钥");
		errorCodes.put(0xF1, "数据库中未找到对应ZMK密钥");
		errorCodes.put(0xF2, "数据库中未找到对应PIK密钥");
		errorCodes.put(0xF3, "数据库中未找到对应MAK密钥");
		errorCodes.put(0xF7, "数据库中未找到对应ZEK密钥");
		errorCodes.put(0xFA, "保存密钥到数据库失败");
		errorCodes.put(0xFF, "加密机连接失败");
	}
	
	private String errorInfo;
	
	private final byte[] data;
	
	/**
	 * The reply needs at least the HEAD length plus four bytes: with HEAD of 8, a 20-byte reply
	 * yields 10 data bytes copied from offset 10.
	 */
	public HSMResponseData(byte[] res, boolean secFlag ) throws Exception {
		if (null == res || res.length == 0){
			throw new IOException("服务端返回数据为空");
		}
		
		int headLength = HSMCommandIC.getHEAD().length();
		int dataLength = res.length - headLength - 2;
		if (dataLength < 2) {
			throw new IOException("服务端返回数据异常：" + CommandUtil.binary2hex(res));
		}
		data = new byte[dataLength];
		System.arraycopy(res, headLength + 2, data, 0, data.length);
	}
	
	public byte[] getData() {
		return data;
	}
	
	public String getErrorInfo() {
		return errorInfo;
	}
	
	/**
	 * Unknown codes get a generic hex message, which is also stored for getErrorInfo().
	 */
	public String getErrorInfo(int errno) {
		if (errorCodes.containsKey(errno)) {
			return errorCodes.get(errno);
		} else {
			String errInfo = Integer.toHexString(errno);
			 errorInfo= "交易失败，密码服务系统返回错误码为[0x" + errInfo + "]";
			return errorInfo;
		}
	}
}
