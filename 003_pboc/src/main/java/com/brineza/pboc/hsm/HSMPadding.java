/*
 * Wraps data in a fixed-length block and strips such a block back off. dataPadding writes the
 * character bytes of "02", a run of '0' characters, one more '0' separator and then the data, so
 * the data always ends on the last byte. unPadding instead scans from index 2 for a run of
 * zero-valued bytes and returns what follows it. main prints both results as hex for a manual
 * check.
 */
package com.brineza.pboc.hsm;

import cn.com.brineza.common.FormatString;
import cn.com.brineza.common.array.ByteArrayUtil;

public class HSMPadding {

	/**
	 * 数据填充成加密机需要的格式
	 * 
	 * @param data
	 *            需要填充的原始数据
	 * @param newArrayLength
	 *            生产新数组的长度
	 */
	public static byte[] dataPadding(byte[] data, int newArrayLength) throws Exception {

		// At least four spare bytes are needed. With exactly 4, the loop writes one '0' at index
		// 2, the separator lands at 3 and the data starts at 4.
		if (newArrayLength - data.length < 4) {
			throw new Exception("需要生成的数组长度过小");
		}

		byte[] newData = new byte[newArrayLength];
		byte[] header = "02".getBytes();
		byte[] jobSeparator = "0".getBytes();
		byte[] userSeparator = "0".getBytes();

		int start = 0;

		System.arraycopy(header, 0, newData, start, header.length);

		// 填充"0"
		start += header.length;
		// The bound newArrayLength - data.length - 1 stops the filler one byte before the data
		// slot, leaving room for the separator. Worked: 12 data bytes into 128 fill indexes
		// 2..114, the separator goes to 115 and the data to 116..127.
		for (int i = start; i < newArrayLength - data.length - header.length / 2; i++) {
			System.arraycopy(jobSeparator, 0, newData, i, jobSeparator.length);
			// start always points just past the last filler written, so it is already correct when
			// the loop ends.
			start = i + 1;
		}

		// 填充用户分隔符
		System.arraycopy(userSeparator, 0, newData, start, userSeparator.length);
		start += userSeparator.length;

		// 将原始数据按规则加入新的byte数组
		System.arraycopy(data, 0, newData, start, data.length);

		return newData;

	}

	/**
	 * test
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		String s = "哈哈哈哈";

		try {
			byte[] b = dataPadding(s.getBytes(), 128);
			System.out.println(b.length);

			System.out.println(FormatString.format(ByteArrayUtil.toHexString(b), 32));

			String s2 = "0200000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000012345678876543211234567887654321";

			byte[] b2 = unPadding(ByteArrayUtil.hexString2Bytes(s2));
			System.out.println("-----------");
			System.out.println(FormatString.format(ByteArrayUtil.toHexString(b2), 32));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static byte[] unPadding(byte[] data) throws Exception {
		int dataLen = data.length;
		if (dataLen < 4) {
			throw new Exception("需要减填充的数组长度过小");
		}

		int dataIndex = 2; // 因为为了判断是否为"00"，所以dataIndex的变量是从2开始判断，这样不会有边际问题；
		// The loop advances while both the current and the next byte are 0, so it stops on the
		// last zero of the run. Worked: [02,00,00,00,AB,CD] stops at index 3 and returns AB CD,
		// and index 1 is never examined.
		while (dataIndex < dataLen - 1) {
			String a = String.valueOf(data[dataIndex]);
			String b = String.valueOf(data[dataIndex + 1]);
			if ("0".equals(a) && "0".equals(b)) {
				dataIndex += 1;
				continue;
			} else {
				break;
			}
		}

		// If the zeros run to the end, dataIndex is dataLen - 1, which gives length 0 and the
		// exception below.
		int newArrayLen = dataLen - (dataIndex + 1); // 减去填充的"000...000"之后的新数组的长度
		if (newArrayLen < 1) {
			throw new Exception("需要减填充的数据错误");
		}

		byte[] result = new byte[newArrayLen];
		System.arraycopy(data, dataIndex + 1, result, 0, newArrayLen);
		return result;
	}
}
