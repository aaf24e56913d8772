/*
 * Holds the payload of a raw HSM reply. The constructor reads DATAHASLENGTH through PropertyUtils.
 * When it is "1", the constructor strips a two-byte length header, plus KEYWORD.length bytes if
 * the keyword flag is set. When it is "0", the reply is kept whole. With any other setting, a
 * reply too short to strip, or an exception, data stays null and isError stays true.
 * getErrorInfo(int) turns a numeric code into a message from a static table.
 */
package com.brineza.pboc.hsm.command;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.util.PropertyUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *加密机返回的数据，若成功，则包含要返回的数据，若不成功，则可以获取错误信息、错误码等
 */
public class HSMResponseData {
	/**
	 * The table is filled once when the class loads and is only read afterwards. Codes that are
	 * not in it become "unknown error".
	 */
	private static final Map<Integer, String> errorCodes = new HashMap<Integer, String>();
	static {
		errorCodes.put(0x01, "未知错误 ");
		errorCodes.put(0x02, "不支持的接口调用  ");
		errorCodes.put(0x03, "与设备通信失败");
		errorCodes.put(0x04, "运算模块无响应");
		errorCodes.put(0x05, "打开设备失败");
		errorCodes.put(0x06, "创建会话失败");
		errorCodes.put(0x07, "无私钥使用权限");
		errorCodes.put(0x08, "不存在的密钥调用");
		errorCodes.put(0x09, "不支持的算法调用");
		errorCodes.put(0x0A, "不支持的算法模式调用");
		errorCodes.put(0x0B, "公钥运算失败");
		errorCodes.put(0x0C, "私钥运算失败");
		errorCodes.put(0x0D, "签名运算失败");
		errorCodes.put(0x0E, "验证签名失败");
		errorCodes.put(0x0F, "对称算法运算失败");
		errorCodes.put(0x10, "多步运算步骤错误");
		errorCodes.put(0x11, "文件长度超出限制");
		errorCodes.put(0x12, "指定的文件不存在");
		errorCodes.put(0x13, "文件起始位置错误");
		errorCodes.put(0x14, "密钥类型错误");
		errorCodes.put(0x15, "密钥错误");
		errorCodes.put(0x18, "输入数据错误");
		errorCodes.put(0x101, "get cert from dn error");
		errorCodes.put(0x102, "write cert data into hsm error");
		errorCodes.put(0x103, "open cert file error");
		errorCodes.put(0x104, "cert not exist");
		errorCodes.put(0x105, "cert data err");
		errorCodes.put(0x110, "SDR_CERTINCRL_ERR");
		errorCodes.put(0x111, "SDR_P7SIGNINDEX_ERR");
	}

	/**
	 * 返回的数据，已去掉长度头（及关键字）
	 */
	private byte[] data;
	/**
	 * 是否发生错误
	 */
	private boolean isError = true;
	/**
	 * 错误信息
	 */
	private String errorInfo;
	private static final int SDR_BASE = 0x00000000;

	/**
	 * 构造方法<br/>
	 * 根据配置项DATAHASLENGTH决定是否去掉返回数据的长度头（及关键字）<br/>
	 * 
	 * @param responseData
	 *            要返回的数据
	 * @param isExistKeyWord
	 *            返回数据中是否带关键字
	 */
	public HSMResponseData(byte[] responseData,boolean isExistKeyWord) {
		try {
			String hasLength = PropertyUtils.getValue("DATAHASLENGTH");
			if("1".equals(hasLength)){
				int keywordLength = HSMCommandIC.KEYWORD.length;
				
				if(isExistKeyWord){
					// With the keyword, the reply must hold at least KEYWORD.length + 2 bytes,
					// which is 10. A 15-byte reply then yields its last 5 bytes.
					if (responseData.length < keywordLength + 2) {
						System.out.println("密码机返回数据不正确"+ByteArrayUtil.toHexString(responseData));
					} else {
						this.data = ByteArrayUtil.getSubArray(responseData,
								keywordLength + 2, responseData.length -keywordLength- 2);
					}
				}else{
					if (responseData.length < 2) {
						System.out.println("密码机返回数据不正确"+ByteArrayUtil.toHexString(responseData));
					} else {
						this.data = ByteArrayUtil.getSubArray(responseData,2, responseData.length- 2);
					}
				}
			}else if("0".equals(hasLength)){
				this.data = responseData;
			}
			// 解析出data域即调用成功
			this.isError = this.data == null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] getData() {
		return data;
	}

	public boolean isError() {
		return isError;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	/**
	 * The code is appended in decimal. For example, 0x0F gives its message followed by " 错误码：15".
	 */
	public String getErrorInfo(int errorCode) {
		String errorInfo = errorCodes.get(errorCode);
		if (errorInfo == null || "".equals(errorInfo))
			errorInfo = "unknown error";
		errorInfo += " 错误码：" + errorCode;
		return errorInfo;
	}
}
