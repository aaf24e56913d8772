/*
 * Runs one RSA round trip against the HSM service. The static block builds the service and takes
 * the pool singleton, and main initializes the pool's clients. The test then borrows one client,
 * generates a 1024-bit key pair, encrypts a fixed string with the public key, decrypts it with the
 * private key and prints both results as hex.
 */
package com.brineza.pboc.test;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.entity.KeyPairs;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.mina.client.ClientThreadPool;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSATest {
	private static Logger logger = LoggerFactory.getLogger(RSATest.class);
	static HSMJCEApiServiceImp imp;
	private static ClientThreadPool connectPool;

	static {
		imp = new HSMJCEApiServiceImp();
		connectPool = ClientThreadPool.getInstance();
	}

	public static void main(String[] args) {
		try {
			// The pool must be initialized before testHsmRSAEncAndDec calls getClient.
			connectPool.initClient();
			testHsmRSAEncAndDec();
			

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void testHsmRSAEncAndDec() {
		logger.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>> 测试RSA加密、解密");
		String src = "1111111111";
		Client client = null;
		try {
			client = imp.getClient();
			int uiKeyBits = 1024;

			KeyPairs keypairs = imp.hsmRSAGenerateKeyPair(uiKeyBits, client);
			PrivateKey privateKey = keypairs.getPrikey();
			PublicKey publicKey = keypairs.getPubkey();

			// The same borrowed client is passed to key generation, encryption and decryption, so
			// all three calls go over one connection.
			byte[] encData = imp.hsmRSAExternalPublicKeyEnc(0, publicKey,
					src.getBytes(), client);
			System.out.println("RSA加密成功,加密内容："
					+ ByteArrayUtil.toHexString(encData));

			byte[] ret = imp.hsmRSAExternalPrivateKeyDec(0, privateKey,
					encData, client);
			System.out.println("RSA验签密成功,结果：" + ByteArrayUtil.toHexString(ret));

		} catch (Exception e1) {
			System.out.println(e1.getMessage() + e1);
		} finally {
			// Returns the borrowed client on every path, including when key generation, encryption
			// or decryption throws.
			imp.releaseClient(client);
		}
	}

}
