/*
 * Exercises the HSM service's certificate-from-request call through JUnit. One case sends
 * CERT_REQ_DATA with valid arguments and expects certificate bytes back. Each other case moves a
 * single argument out of range and expects an IllegalArgumentException carrying an exact message.
 * Every test borrows a Client from the shared static service and hands it back in a finally block,
 * and the before and after hooks time each test through a thread-local start value.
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

public class TestContrete_D811 {
	private static Logger logger = LoggerFactory.getLogger(TestAll.class);
	/**
	 * Holds each test's start time for the thread running it; afterMethod reads what beforeMethod
	 * stored, so it relies on beforeMethod having run first on the same thread.
	 */
	private ThreadLocal<Long> start = new ThreadLocal<Long>();
	private static HSMJCEApiService service = new HSMJCEApiServiceImp();

	/**
	 * Passed as the bytes of its characters via getBytes with the platform default charset, not as
	 * decoded binary; every test here except the two bad-data cases sends it unchanged.
	 */
	private final static String CERT_REQ_DATA = "MIIB4DCCAUkCAQAwcDELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB1NpQ2h1YW4xETAPBgNVBAcTCENoZW5uZ2R1MRQwEgYDVQQKEwtXZXN0b25lLmNvbTEUMBIGA1UECxMLRGV2ZWxvcG1lbnQxEDAOBgNVBAMTB0NoZW5HdW8wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKVijtI/n7U7DjlbS9gRUoGk+scBX0xsmsb+h+zn7CfvaFceUh1h1DtEieI4Glh6zVxtG/cuDVdBrDnGWQwTA0Zlhr+8ZlDgiowHJ9dMGGZAqBvTA4lVFdqguDJJ0PohBOW4/CxfKhIpn2TYjOQNc/d6T+dt7IyXJgHuxTlCIiIfAgMBAAGgMDAuBgkqhkiG9w0BCQ4xITAfMB0GA1UdDgQWBBS7wHa1rbZSedKYVmM0upMHlLL2izANBgkqhkiG9w0BAQsFAAOBgQCAAgj1WiUMJOzKqPZuHeAjjKFrFbRzGRWpo4BK60sxZV5r0AVr5B/s86vEkh0ezttVGacnVrjzlreTBVFX/p4bpcE63TQnOliH5OLoBtEhHL327QkmTPZv3mJdHH0ovkKhExb0HOEbc0lWdg/6SFtt5ad8Edc1aW5w7aQjflXWoQ==";

	@BeforeClass
	public static void setUp() {
		// Runs once before any test and writes both keystore password entries through
		// PropertyUtils into the properties file at this absolute path.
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
		// Elapsed milliseconds over 1000.0 logs seconds as a fraction, e.g. 1500 ms is logged as
		// 1.5.
		long end = System.currentTimeMillis() - start.get();
		logger.info("[COST] {}", end / 1000.0);
	}

	@Test
	public void testD811_OK_RSA() throws Exception {
		Client client = null;
		try {
			TestAll.printMethodName();
			client = service.getClient();

			int algoFlag = 1;
			int keyIndex = 1;
			String keyPassword = "12345678";
			int validDays = 365;
			byte[] certData = CERT_REQ_DATA.getBytes();

			// Per the service's own error text, algoFlag 1 means RSA, and keyIndex 1 is the bottom
			// of the RSA range [1,19] that the failure cases probe.
			byte[] signCertData = service.hsmGetCertByReqestData(algoFlag, keyIndex, keyPassword, validDays, certData, client);

			Assert.assertNotNull(signCertData);
			logger.debug("Length: " + signCertData.length + " Sign certificate file content: " + new String(signCertData));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Runs on success and failure alike, so the borrowed client is handed back even when
			// the call or an assertion throws.
			service.releaseClient(client);
		}
	}

	/**
	 * The expected attribute checks the exception type while the catch block checks its message
	 * and rethrows, so both must match; an exception from getClient with another message fails the
	 * assertion instead.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testD811_FAIL_IllegalAlgoFlag() throws Exception {
		TestAll.printMethodName();

		Client client = null;
		// 3 lies outside the two flags, 1 and 2, that the expected message lists.
		int algoFlag = 3;
		int keyIndex = 1;
		String keyPassword = "12345678";
		int validDays = 365;
		byte[] certData = CERT_REQ_DATA.getBytes();
		try {
			client = service.getClient();
			service.hsmGetCertByReqestData(algoFlag, keyIndex, keyPassword, validDays, certData, client);
		} catch (Exception e) {
			Assert.assertEquals("算法标识不正确，可选项：1–RSA, 2–SM2", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void testD811_FAIL_IllegalKeyIndex_OverLowerLimit() throws Exception {
		TestAll.printMethodName();

		Client client = null;
		int algoFlag = 1;
		// 0 is one below the lowest RSA index, 1.
		int keyIndex = 0;
		String keyPassword = "12345678";
		int validDays = 365;
		byte[] certData = CERT_REQ_DATA.getBytes();

		try {
			client = service.getClient();
			service.hsmGetCertByReqestData(algoFlag, keyIndex, keyPassword, validDays, certData, client);
		} catch (Exception e) {
			Assert.assertEquals("索引号不正确，RSA索引号范围：[1,19]", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void testD811_FAIL_IllegalKeyIndex_OverUpperLimit() throws Exception {
		TestAll.printMethodName();

		Client client = null;
		int algoFlag = 1;
		// 20 is one above the highest RSA index, 19, so this case and the previous one pin both
		// edges of [1,19].
		int keyIndex = 20;
		String keyPassword = "12345678";
		int validDays = 365;
		byte[] certData = CERT_REQ_DATA.getBytes();

		try {
			client = service.getClient();
			service.hsmGetCertByReqestData(algoFlag, keyIndex, keyPassword, validDays, certData, client);
		} catch (Exception e) {
			Assert.assertEquals("索引号不正确，RSA索引号范围：[1,19]", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void testD811_FAIL_IllegalValidDays() throws Exception {
		TestAll.printMethodName();

		Client client = null;
		// With algoFlag 2, keyIndex 1 and validDays 0, the test only passes if the zero validity
		// period is the failure the service reports for these arguments.
		int algoFlag = 2;
		int keyIndex = 1;
		String keyPassword = "12345678";
		int validDays = 0;
		byte[] certData = CERT_REQ_DATA.getBytes();

		try {
			client = service.getClient();
			service.hsmGetCertByReqestData(algoFlag, keyIndex, keyPassword, validDays, certData, client);
		} catch (Exception e) {
			Assert.assertEquals("有效期（以天为单位）不正确", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void testD811_FAIL_IllegalCertData_Null() throws Exception {
		TestAll.printMethodName();

		Client client = null;
		int algoFlag = 2;
		int keyIndex = 1;
		String keyPassword = "12345678";
		int validDays = 365;
		// This null case and the empty-array case below both require the same message, so the
		// service must treat missing and zero-length data alike.
		byte[] certData = null;

		try {
			client = service.getClient();
			service.hsmGetCertByReqestData(algoFlag, keyIndex, keyPassword, validDays, certData, client);
		} catch (Exception e) {
			Assert.assertEquals("证书数据为空或长度不正确", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void testD811_FAIL_IllegalCertData_EmptyBytes() throws Exception {
		TestAll.printMethodName();

		Client client = null;
		int algoFlag = 2;
		int keyIndex = 1;
		String keyPassword = "12345678";
		int validDays = 365;
		byte[] certData = new byte[0];

		try {
			client = service.getClient();
			service.hsmGetCertByReqestData(algoFlag, keyIndex, keyPassword, validDays, certData, client);
		} catch (Exception e) {
			Assert.assertEquals("证书数据为空或长度不正确", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
	}

}
