/*
 * Asks the HSM service for a session key with fixed index, mode, algorithm and length arguments,
 * then logs the returned handle, length and key bytes.
 */
package com.brineza.pboc.test.concrete;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.HSMJCEApiService;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;

import java.util.List;

import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestGenerateSessionKey {
	private static Logger logger = LoggerFactory.getLogger(TestGenerateSessionKey.class);
	private static HSMJCEApiService service ;
	static {
		service =  new HSMJCEApiServiceImp();
	}
	
	@Test
	public void test() throws Exception{
		
		int keyIndex = 1;
		int encMod = 1;
		int algMod = 0x0101;
		int keyLength = 32;
		byte[] publicKey = null;
		Client client = service.getClient();
		
		// result: key handle, key length, key bytes
		List<byte[]> result = service.hsmGenerateSessionKey(keyIndex, encMod ,algMod , keyLength ,publicKey ,client);
		
		byte[] keyHandleBytes = result.get(0);
		// The first two entries decode as big-endian ints, so bytes 00 00 00 20 give 32.
		int keyHandle = ByteArrayUtil.BigEndian.toInt(keyHandleBytes);
		logger.debug("Key handle: {}",keyHandle );
		
		byte[] keyLengthBytes = result.get(1);
		int keyLen = ByteArrayUtil.BigEndian.toInt(keyLengthBytes);
		logger.debug("Key length: {}",keyLen );
		
		// The key is logged as hex and nothing is asserted, so the test fails only if a call or a
		// list access throws.
		byte[] key = result.get(2);
		logger.debug("Key: {}",ByteArrayUtil.toHexString(key) );
		
		
		
	}
	
	

}
