/*
 * Tells MINA's keep-alive filter which decoded byte arrays are heartbeats. The outgoing request is
 * the send data of a Concrete_02 command, built on first use and kept in a static field. An
 * incoming message equal to that request counts as a heartbeat request. A 101-byte message
 * starting with 'T' whose next 40 bytes carry a known marker counts as a response. getResponse
 * returns null, so heartbeat requests are never answered.
 */
package com.brineza.pboc.mina.iofilter.factory;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.hsm.command.wst.Concrete_02;

import java.util.Arrays;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

public class ApiKeepAliveMessageFactory implements KeepAliveMessageFactory {

	private static byte[] HEART_COMMAND_MESSAGE = null;

	private static final String HEART_MESSAGE_OLD_VERSION_HEX = "b3c9b6bccec0cabfcda8d0c5cfa2b2fad2b5b9abcbbe";

	@Override
	public boolean isRequest(IoSession session, Object message) {
		return Arrays.equals((byte[]) message, getMessage()); // 收到的心跳包的请求
	}

	@Override
	public boolean isResponse(IoSession session, Object message) {
		return isKeepAlive(message); // 收到的心跳包的响应 
	}

	@Override
	public Object getRequest(IoSession session) {
		return getMessage(); // 发送的个心跳包的请求
	}

	@Override
	public Object getResponse(IoSession session, Object request) {
		return null; // 不发送心跳响应

	}

	private boolean isKeepAlive(Object message) { // 判断是否为心跳响应
		byte[] data = (byte[]) message;
		try {
			// Any other first byte or length fails here. The catch also turns an empty array,
			// which throws at data[0], into false.
			if (!(data[0]=='T' && data.length == 101))
				return false;
			byte[] issuerName = new byte[40];
			System.arraycopy(data, 1, issuerName, 0, issuerName.length);
			String issuerNameStr = new String(issuerName);
			// Bytes 1-40 are decoded with the platform charset and searched for a fixed text
			// marker. Failing that, their hex form is compared with HEART_MESSAGE_OLD_VERSION_HEX.
			return issuerNameStr.contains("brineza") || checkIsHeartWithOldVersion(issuerName);
		} catch (Exception e) {
			return false;
		}
	}
	
	private boolean checkIsHeartWithOldVersion(byte[] issuerName){ 
		String issuerNameHexStr = ByteArrayUtil.toHexString(issuerName);
		return issuerNameHexStr.contains(HEART_MESSAGE_OLD_VERSION_HEX);
	}
	
	private byte[] getMessage(){
		if(null == HEART_COMMAND_MESSAGE){
			HSMCommandIC command = new Concrete_02();
			HEART_COMMAND_MESSAGE = command.getSendData();
		}
		return HEART_COMMAND_MESSAGE;
	}

}
