/*
 * Generates a 1024-bit RSA key pair through the HSM service and logs the encoded public and
 * private keys in hex. It then converts each key with DataConverUtil into the RSARef structures
 * and logs their byte forms. The test asserts nothing, so it fails only if a call throws, and the
 * client is released in finally either way.
 */
package com.brineza.pboc.test.concrete;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.entity.KeyPairs;
import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.hsm.entity.RSARefPublicKey;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.HSMJCEApiService;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;
import com.brineza.pboc.util.DataConverUtil;

import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestContrete_EC {
	private static Logger logger = LoggerFactory.getLogger(TestContrete_EC.class);
	private static HSMJCEApiService service;
	static {
		service =  new HSMJCEApiServiceImp();
	}
	@Test
	public void testEC_OK_RSA() throws Exception{
		Client client = null;
		try {
			client = service.getClient();
			
			KeyPairs keyPairs = service.hsmRSAGenerateKeyPair(1024, client);
			logger.debug("publicKey is {}",ByteArrayUtil.toHexString(keyPairs.getPubkey().getEncoded()));
			logger.debug("privateKey is {}",ByteArrayUtil.toHexString(keyPairs.getPrikey().getEncoded()));
			
			// The Ref conversions take the keys returned by the generation above, and their
			// getBytes output is what the next two lines log.
			RSARefPublicKey rsaRefPublicKey = DataConverUtil.RSAPublicKey2Refrel(keyPairs.getPubkey());
			RSARefPrivateKey rsaRefPrivateKey = DataConverUtil.RSAPrivateKey2Ref(keyPairs.getPrikey());

			logger.debug("rsaRefPublicKey is {}",ByteArrayUtil.toHexString(rsaRefPublicKey.getBytes()));
			logger.debug("rsaRefPrivateKey is {}",ByteArrayUtil.toHexString(rsaRefPrivateKey.getBytes()));
		
		}  catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			service.releaseClient(client);
		}
		
	}
}
