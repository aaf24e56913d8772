/*
 * Computes a MAC on the hardware security module. A client is taken from ClientThreadPool, and a
 * Concrete_84 command carries the key index, the key ciphertext bytes and the data; the reply is
 * then parsed. If the first byte is "A", the 8-byte MAC follows it; any other first byte is
 * followed by a 2-byte error code that the response object turns into text.
 */
package com.brineza.pboc.service.imp;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.zcbs.Concrete_84;
import com.brineza.pboc.hsm.command.zcbs.HSMCommandIC;
import com.brineza.pboc.hsm.command.zcbs.HSMResponseData;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.mina.client.ClientThreadPool;
import com.brineza.pboc.service.HSMZCBSApiService;

import org.apache.log4j.Logger;

/** 
 * @ClassName: HSMZCBSApiServiceImp 
 * @Description: 密码机接口实现
 *  
 */
public class HSMZCBSApiServiceImp implements HSMZCBSApiService{

	private final static Logger logger = Logger.getLogger(HSMZCBSApiServiceImp.class);
	
	private String hsmIP = "192.168.6.100"; //密码机IP地址
	
	private int hsmPort = 6666;          //密码机端口
	
	private int sockTimeout = 30;        //socket连接超时时间
	
	private int maxWaitTime = 60;        //最大等待超时时间
	
	private int maxSize = 1;             //客户端连接数
	
	@Override
	public String hsmGenerateMAC9_9(int MKindex, String MAK, int datalen, String plaindata) throws Exception {

		String mac = null;
		int macflag = 0;
		
		ClientThreadPool pool = ClientThreadPool.getInstance();
		Client client = null;
		try {
			byte[] mak = ByteArrayUtil.hexString2Bytes(MAK);
			
			client = pool.getClient();
			HSMCommandIC command = new Concrete_84(MKindex, macflag, mak, datalen, plaindata);
			// The host comes from the borrowed client, while the port and timeouts come from this
			// object's fields.
			HSMResponseData respData = command.getResponseData(client.getIp(), hsmPort, sockTimeout, maxWaitTime, maxSize);
			
			byte[] byteRcv = respData.getData();
			byte[] statusCode = new byte[1];
			System.arraycopy(byteRcv, 0, statusCode, 0, statusCode.length);
			String statusStr = new String(statusCode);
			if (!"A".equals(statusStr)) { // 判断是否获取数据成功,A表示成功
				byte[] errorCode = new byte[2];
				System.arraycopy(byteRcv, statusCode.length, errorCode, 0, errorCode.length);
				// 错误码转成int类型
				int intCode = ByteArrayUtil.BigEndian.toInt(errorCode);
				throw new Exception("Received data FAILED:" + respData.getErrorInfo(intCode));
			}
			byte[] macData = new byte[8];
			// The MAC occupies bytes 1 to 8, so a success reply must be at least 9 bytes long.
			System.arraycopy(byteRcv, statusCode.length, macData, 0, macData.length);
			mac = ByteArrayUtil.toHexString(macData);
			return mac;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			// Only the message survives the rethrow; the original exception's type and stack are
			// printed here, not passed on.
			throw new Exception(e.getMessage());
		}finally{
			// Runs on success and failure alike; client is still null only if getClient itself
			// failed.
			if(client!=null)pool.release(client.getIp(), client);
		}
	}
	
}
