/*
 * Pads a byte array to a fixed length behind the characters "02" and a run of '0' characters, and
 * strips a leading two-byte header plus zero-valued filler from an array. dataPadding and
 * unPadding are separate static helpers that share no state. unPadding compares byte values with
 * numeric zero, as in the 02 00 00 … hex sample that main unpads.
 */
package com.brineza.pboc.hsm;

import cn.com.brineza.common.FormatString;
import cn.com.brineza.common.array.ByteArrayUtil;

import org.apache.log4j.Logger;

public class HSMPadding {
	private static final Logger logger = Logger.getLogger(HSMPadding.class);
	
	/**
	 * 补齐算法补齐数据
	 * @param data  数据
	 * @param newArrayLength  需要补齐数据长度
	 * @return 补齐后的数据
	 * @throws Exception 需要生成的数组长度过小时
	 */
	public static byte[] dataPadding(byte[] data,int newArrayLength)throws Exception{
		int dataLength = data.length ;
		// At least four spare bytes let the header, one loop-written '0' and the final '0' all
		// fit. With only three, the loop would not run, index would stay 0, and the last filler
		// would overwrite the header's second byte.
		if((newArrayLength-dataLength)<4){
			throw new Exception("需要生成的数组长度过小");
		}
		int index = 0;
		byte[] source = new byte[newArrayLength];
		/**
		 * 通用补齐算法：数据头为字符串"02"
		 */
		byte[] header = "02".getBytes();
		/**
		 * 补齐值：字符'0'
		 */
		byte[] padChar = "0".getBytes();
		/**
		 * 最后一个补齐值：字符'0'
		 */
		byte[] lastPadChar = "0".getBytes();
		  //数据头设置为"02"
		  System.arraycopy(header, 0, source, 0, header.length);
		  //填充'0'
		   for(int i = 2; i<newArrayLength-dataLength-1;i++){
			  System.arraycopy(padChar, 0, source, i, padChar.length);
			  index = i;
		   }
		   //设置最后一个填充值
		   index++;
		   // The last filler sits just before the data, so the data ends at the array's end: 4
		   // bytes into 8 land at positions 4 to 7.
		   System.arraycopy(lastPadChar, 0, source, index, lastPadChar.length);
		   index++;
		   //保存数据
		   System.arraycopy(data, 0, source, index , data.length);
		   return source;
	}
	
	public static void main(String[] args) {
		String str = "哈哈哈哈";
		try {
			byte[] source = dataPadding(str.getBytes(), 128);
			logger.debug(source.length);
			logger.debug(FormatString.format(ByteArrayUtil.toHexString(source),32));
			
			String hexStr = "0200000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000012345678876543211234567887654321";
			byte[] d = unPadding(ByteArrayUtil.hexString2Bytes(hexStr));
			logger.debug("-----------");
			logger.debug(FormatString.format(ByteArrayUtil.toHexString(d),32));
		} catch (Exception e) {
			logger.error(e);
		} 
	}
	
	public static byte[] unPadding(byte[] data) throws Exception{
		int dataLen = data.length;
		int length = 2;
		if(dataLen<4){
			throw new Exception("需要减填充的数组长度过小");
		}
		// length advances while both the current and the next byte are zero, so it stops on the
		// last zero of the run; for 02 00 00 00 12 34 it reaches 3.
		for(int i = 2;i<dataLen-1;i++){
			String str = String.valueOf(data[i]);
			String nextStr = String.valueOf(data[i+1]);
			if(!"0".equals(str) || !"0".equals(nextStr))
				break;
			length = i+1;
			
		}
		// Skips one more byte as the separator, making 4 in that example so 12 34 is returned; if
		// byte 2 is non-zero, length stays 2 and byte 2 is dropped anyway.
		length++;
		int arrayLength = dataLen-length;
		// If everything after the header is zero, nothing is left: 02 00 00 00 gives length 4 and
		// is rejected.
		if(arrayLength<1){
			throw new Exception("需要减填充的数据错误");
		}
		byte[] by = new byte[arrayLength];
		System.arraycopy(data, length, by, 0, arrayLength);
		return by;
	}
	
}
