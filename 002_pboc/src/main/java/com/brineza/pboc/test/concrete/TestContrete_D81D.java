/*
 * Tests root CA generation and deletion on the HSM through JUnit. The success case generates a
 * root CA under the alias sampleca and then deletes it. Three failure cases call deletion with a
 * null, empty or overlong alias and expect an IllegalArgumentException with an exact message.
 * Client borrowing, per-test timing and the properties setup follow the same pattern as
 * TestContrete_D811.
 */
package com.brineza.pboc.test.concrete;

import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.HSMJCEApiService;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;
import com.brineza.pboc.util.PropertyUtils;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestContrete_D81D {
	private static Logger logger = LoggerFactory.getLogger(TestAll.class);
	private ThreadLocal<Long> start = new ThreadLocal<Long>();
	private static HSMJCEApiService service = new HSMJCEApiServiceImp();

	@BeforeClass
	public static void setUp() {
		String storePath = "D:\\dev\\workspace\\workspace_jce\\Hsm_Api\\conf\\hsminfo.properties";
		PropertyUtils prop = new PropertyUtils(storePath);
		prop.setValue("KEYSTORE_PASSWORD", "<KEYSTORE_PASSWORD>");
		prop.setValue("TRUST_KEYSTORE_PASSWORD", "<TRUST_KEYSTORE_PASSWORD>");
	}

	@Before
	public void beforeMethod() {
		start.set(System.currentTimeMillis());
	}

	@After
	public void afterMethod() {
		long end = System.currentTimeMillis() - start.get();
		logger.info("[COST] {}", end / 1000.0);
	}

	@Test
	public void testD81D_OK() throws Exception {
		Client client = null;
		try {
			TestAll.printMethodName();
			client = service.getClient();

			String alias = "sampleca";
			// algoFlag 2 with 256-bit keys; the D811 algorithm-flag message names flag 2 as SM2.
			int algoFlag = 2;
			int keyBits = 256;
			String keyPassword = "12345678";
			int validDays = 365;
			String dn = "CN=China, OU=Development, O=Sample.example, L=Chenngdu, S=SiChuan, C=CN";

			boolean result = service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
			Assert.assertTrue(result);
			// Deletion runs only after the true result is asserted, so a failed assertion skips it
			// and this test leaves sampleca in place.
			service.hsmDeleteRootCA(alias, client);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			service.releaseClient(client);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void testD81D_FAIL_IllegalAlias_Null() throws Exception {
		Client client = null;
		TestAll.printMethodName();

		String alias = null;
		try {
			client = service.getClient();
			service.hsmDeleteRootCA(alias, client);
		} catch (Exception e) {
			// A null alias has its own message, separate from the length message that the empty
			// and overlong cases share.
			Assert.assertEquals("别名为空", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void testD81D_FAIL_IllegalAlias_EmptyString() throws Exception {
		TestAll.printMethodName();

		String alias = "";
		Client client = null;
		try {
			client = service.getClient();
			service.hsmDeleteRootCA(alias, client);
		} catch (Exception e) {
			Assert.assertEquals("别名有效长度为[1,128]", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void testD81D_FAIL_IllegalAlias_OverLong() throws Exception {
		TestAll.printMethodName();

		Client client = null;
		// The expected message gives a [1,128] range, and 129 bytes put the decoded string one
		// past its upper bound.
		String alias = new String(new byte[129]);

		try {
			client = service.getClient();
			service.hsmDeleteRootCA(alias, client);
		} catch (Exception e) {
			Assert.assertEquals("别名有效长度为[1,128]", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
	}
}
