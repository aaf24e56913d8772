/*
 * Hashes a fixed ASCII string on the HSM in three steps. Init returns an id, update feeds the data
 * under that id, and final returns the digest, which is logged in hex.
 */
package com.brineza.pboc.test.concrete;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.HSMJCEApiService;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;

import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestHash {
	private static Logger logger = LoggerFactory.getLogger(TestHash.class);
	private static HSMJCEApiService service;
	static {
		service =  new HSMJCEApiServiceImp();
	}
	
	@Test
	public void test() throws Exception{
		
		// The client comes from a separate service instance, not the static one used for the hash
		// calls.
		Client client  = new HSMJCEApiServiceImp().getClient();
	
		int pid = service.hsmHashInit(client);
		
		byte[] data = "1122334455667788".getBytes();
		service.hsmHashUpdate(client, pid, data);
		
		byte[] hashBytes = service.hsmHashFinal(client, pid);
		
		logger.debug(ByteArrayUtil.toHexString(hashBytes) );
	}
	

}
