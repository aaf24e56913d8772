package com.brineza.pboc.util;

import cn.com.brineza.common.array.ByteArrayUtil;

/** 
 * @ClassName: PaddingUtil 
 * @Description: 填充工具类，参考PKCS5Padding
 *  
 */
public class PaddingUtil {

	/**
	 * @param data 待填充数据
	 * @param groupLength 分组长度
	 * @return 填充后的数据
	 */
	public static byte[] padding(byte[] data, int groupLength) {
		int remainder = data.length % groupLength;
		// Always adds 1 to groupLength bytes, each equal to the pad count. With groups of 8, 13
		// bytes gain 3 bytes of 3, and 16 bytes gain a full 8 bytes of 8.
		int paddingLen = groupLength;
		if (0 != remainder) {
			paddingLen = groupLength - remainder;
		}
		byte[] padding = ByteArrayUtil.copyOf(data, data.length + paddingLen);
		for (int i = 0; i < paddingLen; i++) {
			// Parsing the count as a byte string throws NumberFormatException for counts above
			// 127.
			padding[data.length + i] = Byte.valueOf(String.valueOf(paddingLen));
		}
		return padding;
	}

	/**
	 * @param data 已填充数据
	 * @return 去除填充后的数据
	 */
	public static byte[] unpadding(byte[] data) {
		// 最后一个字节为填充长度
		byte padLen = data[data.length - 1];
		// The last byte is taken as the pad count, and that many bytes are dropped.
		byte[] pucData = ByteArrayUtil.copyOfRange(data, 0, data.length - padLen);
		return pucData;
	}
	
}
