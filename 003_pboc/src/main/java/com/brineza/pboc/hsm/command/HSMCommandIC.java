/*
 * Base class for HSM commands. A subclass supplies the body through getCommand, and the
 * getResponseData variants frame that body, send it and wrap the reply in HSMResponseData. The
 * variants that take an address put KEYWORD in front of the body and a two-byte big-endian length
 * in front of that. One variant sends through the pool and the other through a new Socket for each
 * call. getResponseDataNoHead sends the bare body through the default pool.
 * getResponseData(Client) adds only the length, and on a timeout or IO failure it reconnects and
 * sends the same frame once more. The helpers check input lengths, map key types and pad numbers
 * and data.
 */
package com.brineza.pboc.hsm.command;

import cn.com.brineza.common.FormatString;
import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.mina.client.ClientThreadPool;
import com.brineza.pboc.mina.client.TimeOutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import org.apache.log4j.Logger;

/*
 * 密码机命令超类
 */
public abstract class HSMCommandIC {
	private static final Logger logger = Logger.getLogger(HSMCommandIC.class);
	private static final int IVLEN = 8;
	/**
	 * KEYWORD is the prefix that both address-taking send methods copy in front of the body.
	 * HSMResponseData uses its length to know how many reply bytes to skip.
	 */
	public static final byte[] KEYWORD = new byte[8];
	/**
	 * 获取与HSM通讯的字节数组
	 * 
	 * @return
	 */
	public abstract byte[] getCommand();
	public abstract boolean isExistKeyWord();


	/**
	 * 通过连接池调用加密机，报文带关键字<br/>
	 * 
	 * @return 返回的结果
	 * @throws Exception
	 */
	public HSMResponseData getResponseData(String svrIp,int svrPort,int sockTimeout,int maxWaitTime,int maxSize) throws Exception {
		HSMResponseData data = null;
		ClientThreadPool pool = ClientThreadPool.getInstance(sockTimeout,maxWaitTime,maxSize);
		Client client = null;
		byte[] headLen = new byte[2];
		try {
			client = pool.getClient(svrIp, svrPort);
			byte[] command = getCommand();
			// The body is KEYWORD followed by the command, and this is what the length header
			// counts.
			byte[] body = new byte[command.length+KEYWORD.length];
			//设置命令关键字
			System.arraycopy(KEYWORD, 0, body, 0, KEYWORD.length);
			System.arraycopy(command, 0, body, KEYWORD.length, command.length);
			//设置报文头   大端
			headLen = ByteArrayUtil.BigEndian.toByteArray(body.length, 2);
			byte[] frame = new byte[headLen.length+body.length];
			System.arraycopy(headLen, 0, frame, 0, headLen.length);
			System.arraycopy(body, 0, frame, headLen.length, body.length);
			
			// 报文可含密钥，只记长度
			logger.debug("发送到HSM报文：" + frame.length + "字节");
			byte[] receiveData = client.receiveResult(frame);
			logger.debug("HSM返回数据：\n" + FormatString.format(ByteArrayUtil.toHexString(receiveData), 32));
			// true makes HSMResponseData strip the header plus KEYWORD.length bytes when
			// DATAHASLENGTH is "1".
			data = new HSMResponseData(receiveData,true);
		} catch (Exception e) {
			// Any failure, from the pool or the exchange, is rethrown as a plain Exception that
			// carries only the message text.
			throw new Exception("调用HSM 出错：" + e.getMessage());
		}finally{
			// The client goes back to the pool under svrIp whether the call succeeded or failed.
			// It is null only when getClient itself failed.
			if(client!=null)pool.release(svrIp, client);
		}
		return data;
	}
	
	/**
	 * Opens a new connection for each call, without the pool, and frames the request the same way
	 * as the pooled variant.
	 */
	public HSMResponseData getResponseData(String svrIp,int svrPort,int sockTimeout) throws Exception {
		HSMResponseData data = null;
		InetSocketAddress addr = new InetSocketAddress(svrIp,svrPort);
		Socket socket = new Socket();
		byte[] headLen = new byte[2];
		try {
			// sockTimeout is in seconds, as in the pool; it bounds the connect and the read.
			socket.connect(addr, sockTimeout * 1000);
			socket.setSoTimeout(sockTimeout * 1000);
			OutputStream output = socket.getOutputStream();
			byte[] command = getCommand();
			byte[] body = new byte[command.length+KEYWORD.length];
			//设置命令关键字
			System.arraycopy(KEYWORD, 0, body, 0, KEYWORD.length);
			System.arraycopy(command, 0, body, KEYWORD.length, command.length);
			//设置报文头   大端
			headLen = ByteArrayUtil.BigEndian.toByteArray(body.length, 2);
			byte[] frame = new byte[headLen.length+body.length];
			System.arraycopy(headLen, 0, frame, 0, headLen.length);
			System.arraycopy(body, 0, frame, headLen.length, body.length);
			// 报文可含密钥，只记长度
			logger.debug("发送到HSM报文：" + frame.length + "字节");
			output.write(frame);
			output.flush();
			InputStream is = socket.getInputStream();
			int i = 0;
			byte[] cache = new byte[1024*2];
			// Takes whatever one read returns, at most 2048 bytes. If the stream is already at
			// end, data stays null.
			if((i=is.read(cache)) != -1){
				byte[] buf = new byte[i];
				System.arraycopy(cache, 0, buf, 0, buf.length);
				System.out.println(ByteArrayUtil.toHexString(buf));
				data = new HSMResponseData(buf,true);
				logger.debug("HSM返回数据：\n" + FormatString.format(ByteArrayUtil.toHexString(buf), 32));
			}
			System.out.println(ByteArrayUtil.toHexString(data.getData()));
			is.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The socket is closed on every path. Closing a socket that is already closed has no
			// effect.
			socket.close();
		}
		
		return data;
	}
	
	/**
	 * 通过连接池调用加密机，报文不带长度头<br/>
	 * 
	 * @return 返回的结果
	 * @throws Exception
	 */
	public HSMResponseData getResponseDataNoHead() throws Exception {
		// When checkParam returns false, the HSM is never contacted and null is returned.
		HSMResponseData data = null;
		boolean checkParam = checkParam();
		ClientThreadPool pool = ClientThreadPool.getInstance();
		Client client = null;
		if (checkParam) {
			try {
				client = pool.getClient();
				byte[] command = getCommand();
				logger.debug("发送到HSM报文：" + command.length + "字节");
				byte[] receiveData = client.receiveResult(command);
				// false means only the two-byte header is stripped when DATAHASLENGTH is "1", even
				// though this request was sent without one.
				data = new HSMResponseData(receiveData,false);
			} catch (Exception e) {
				throw new Exception("调用HSM 出错：" + e.getMessage());
			}finally{
				if(client!=null)pool.release(client.getIp(), client);
			}

		}
		return data;

	}

	/**
	 * 通过指定连接调用加密机，连接超时或异常时重连后重发<br/>
	 * 
	 * @param client
	 *            使用的连接
	 * @return 返回的结果
	 * @throws Exception
	 */
	public HSMResponseData getResponseData(Client client) throws Exception {
		// Only the length header is added, with no KEYWORD. frame is declared outside the try so
		// that the retry can send exactly the same bytes.
		HSMResponseData data = null;
		byte[] frame = null;
		boolean checkParam = checkParam();
		if (checkParam) {
			byte[] headLen = new byte[2];
			try {
				byte[] command = getCommand();
				//设置报文头   大端
				headLen = ByteArrayUtil.BigEndian.toByteArray(command.length, 2);
				frame = new byte[headLen.length+command.length];
				System.arraycopy(headLen, 0, frame, 0, headLen.length);
				System.arraycopy(command, 0, frame, headLen.length, command.length);
				byte[] receiveData = client.receiveResult(frame);
				data = new HSMResponseData(receiveData,false);
	        } catch (Exception e) {
	            // Only TimeOutException and IOException lead to a resend. The resend path does not
	            // retry again, so there is at most one extra attempt.
	            if (e instanceof TimeOutException || e instanceof IOException) {
	                // 连接超时重连,或连接异常
	                data = getResponseDataReSend(client, frame);
	            } else {
	                throw new Exception("调用HSM 出错：" + e.getMessage());
	            }
	        }
    	}
		return data;
	}
	
	/**
	 * The pool reconnects the same Client object, and the frame is then sent over it again. A
	 * second failure is wrapped the same way as the first.
	 */
	private HSMResponseData getResponseDataReSend(Client client, byte[] frame)
            throws Exception {
        HSMResponseData data = null;
        ClientThreadPool pool = ClientThreadPool.getInstance();
        pool.reConnect(client);
        System.err.println("#######################重连 ip:" + client.getIp());
        try {
            logger.error("连接异常时，重新发送到HSM报文：" + frame.length + "字节");
            byte[] receiveData = client.receiveResult(frame);
            data = new HSMResponseData(receiveData,false);
        } catch (Exception e) {
            throw new Exception("调用HSM 出错：" + e.getMessage());
        }
        return data;
    }
	
	protected void null2byte0(byte[] byteArray) {
		// 为空时，就表示长度为0
		if (byteArray == null) {
			byteArray = new byte[0];
		}
	}

	/**
	 * The data must be dvsNum groups of groupLen bytes. For example, 2 groups of 8 need exactly 16
	 * bytes. null is rejected.
	 */
	protected boolean checkedDvsData(int dvsNum, byte[] dvsData, int groupLen) {
		if (dvsData == null) {
			return false;
		}
		if (dvsData.length != dvsNum * groupLen) {
			return false;
		}
		return true;
	}

	/**
	 * The MAC IV must be exactly IVLEN (8) bytes.
	 */
	protected boolean checkedMacIv(byte[] MacIv) {
		if (MacIv == null || MacIv.length != IVLEN) {
			return false;
		}
		return true;
	}

	/**
	 * Maps "01" to "01", "02" to "11", "03" to "12" and "04" to "13". Any other value, including
	 * null, throws.
	 */
	protected String turnKeyType(String keyType) throws Exception {
		String retType = "01";
		if ("01".equals(keyType)) {
			retType = "01";
		} else if ("02".equals(keyType)) {
			retType = "11";
		} else if ("03".equals(keyType)) {
			retType = "12";
		} else if ("04".equals(keyType)) {
			retType = "13";
		} else {
			throw new Exception("密钥类型[KEYTYPE]值非法，请输入以下值[01、02、03、04]");
		}
		return retType;
	}

	/**
	 * A flag of 0 requires an empty key, and any other flag requires exactly 8 bytes. A null
	 * processKey throws NullPointerException.
	 */
	protected boolean checkedProcessKey(int flag, byte[] processKey) {
		if (flag == 0 && processKey.length == 0) {
			return true;
		}
		if (flag != 0 && processKey.length == 8) {
			return true;
		}
		return false;
	}

	/**
	 * This uses integer division. 3 seeds with 48 bytes and keyLength 16 pass, and so do 50 bytes,
	 * since 50/3 is 16. A zero count or empty data returns false before the division.
	 */
	protected boolean checkedKeySeed(int seedNum, byte[] seedData, int keyLength) {
		int seedDataLength = seedData.length;
		if (seedNum == 0 || seedDataLength == 0) {
			return false;
		}
		if (seedDataLength / seedNum != keyLength) {
			return false;
		}
		return true;
	}

	public static void main(String[] args) {

	}
	
	/**
	 * A subclass can override this to make getResponseDataNoHead and getResponseData(Client)
	 * return null without sending.
	 */
	public boolean checkParam() throws Exception{
		return true;
	}
	
	/**
	 * @Title: paddingToByteArray(填充int前面加0，不足至指定长度)
	 * @Description:如输入src=123456,length=8,输出"00123456"的byte[]
	 * @param src
	 * @param length
	 * @return
	 * @throws NumberFormatException
	 */
	public byte[] paddingToByteArray(int src, int length)throws NumberFormatException {
		byte[] dest = null;
		int len = String.valueOf(src).length();
		if(len<length){
			String head = "";
			for(int i=len;i<length;i++){
				head+="0";
			}
			dest = (head+String.valueOf(src)).getBytes();
		}else{
			dest = String.valueOf(src).getBytes();
		}
		return dest;
	}
	
	/**
	 * Same padding as the byte[] overload, but returns the String.
	 */
	public String paddingToString(int src, int length)throws NumberFormatException {
		String dest = null;
		int len = String.valueOf(src).length();
		if(len<length){
			String head = "";
			for(int i=len;i<length;i++){
				head+="0";
			}
			dest = (head+String.valueOf(src));
		}else{
			dest = String.valueOf(src);
		}
		return dest;
	}
	/**
	 * Gives lowercase hex with at least two digits: 10 gives "0a", 255 gives "ff" and 256 gives
	 * "100". A negative value gives eight digits.
	 */
	public static String getHexStringValue(int intValue){
		String hexValue = Integer.toHexString(intValue);
		if(hexValue.length()<2){
			return "0"+hexValue;
		}
		return hexValue;
	}
	/**
	 * 右补 padding 至 length 字节，如文件名不足部分以0x00填充
	 */
	public byte[] paddingToByteArray(byte[] src, int length, byte padding) {
		// length must be at least src.length, otherwise Arrays.fill rejects the range.
		byte[] dest = ByteArrayUtil.copyOf(src, length);
		Arrays.fill(dest, src.length, length, padding);
		return dest;
	}

	/*
	 * 按分组长度填充，每个填充字节的值等于填充长度；数据已对齐时填充一整组
	 */
	public byte[] paddingToByteArray(byte[] pucData,int groupLength) throws Exception {
		logger.debug("填充前数据：\n"+ FormatString.format(ByteArrayUtil.toHexString(pucData), 32));
		if((groupLength!=8 && groupLength!=16)){
			throw new Exception("分组长度有误，应该为8或16");
		}
		// For 13 bytes with a group of 8, the remainder is 5 and paddingLen is 3, so three bytes
		// of 0x03 are added. For 16 bytes, the remainder is 0 and eight bytes of 0x08 are added.
		int remainder = pucData.length % groupLength;
		int paddingLen = groupLength;
		if(0!=remainder)paddingLen = groupLength-remainder;
		byte[] padding = ByteArrayUtil.copyOf(pucData, pucData.length + paddingLen);

		for(int i=0;i<paddingLen;i++){
			// Byte.valueOf parses the decimal string, so each pad byte equals paddingLen, which is
			// from 1 to 16.
			padding[pucData.length+i] = Byte.valueOf(String.valueOf(paddingLen));
		}
		logger.debug("填充后数据：\n"+ FormatString.format(ByteArrayUtil.toHexString(padding), 32));
		return padding;
	}

}
