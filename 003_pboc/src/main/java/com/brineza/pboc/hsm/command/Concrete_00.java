/*
 * Defines the HSM command that is a single 0x00 byte and reports that it uses a keyword. main
 * sends it through the inherited getResponseData with fixed socket settings and prints the reply
 * as hex and as text.
 */
package com.brineza.pboc.hsm.command;

import cn.com.brineza.common.FormatString;
import cn.com.brineza.common.array.ByteArrayUtil;

public class Concrete_00 extends HSMCommandIC {

	@Override
	public boolean isExistKeyWord() {
		return true;
	}

	@Override
	public byte[] getCommand() {
		return new byte[] {0x00};
	}

	public static void main(String[] args) {
		try {
			String hsmIP = "192.168.2.201";
			int hsmPort = 6666;
			int sockTimeout = 100;
			int maxWaitTime = 30;
			int maxSize = 1;
			HSMCommandIC command = new Concrete_00();
			HSMResponseData respData = command.getResponseData(hsmIP, hsmPort, sockTimeout, maxWaitTime, maxSize);
			byte[] data = respData.getData();
			System.out.println("返回数据：\n" + FormatString.format(ByteArrayUtil.toHexString(data), 32));
			System.out.println("00返回数据: " + new String(data));
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
