/*
 * JUnit 4 tests drive HSMJCEApiService.hsmGenerateRootCA through one success path for each
 * algorithm flag and through failure cases that each break one argument. A static service is built
 * once, and setUp writes the two keystore password keys through PropertyUtils before any test
 * runs. Each test borrows a Client with getClient, calls the service, and returns the Client in a
 * finally block with releaseClient. Failure tests check the exception message and rethrow it, so
 * the expected IllegalArgumentException on the @Test annotation decides the result. Per-test wall
 * time is measured through a ThreadLocal set before and read after each test.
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

public class TestContrete_D80F {

	/**
	 * Shared by every test. The only use is the cost line written after each test.
	 */
	private static Logger logger = LoggerFactory.getLogger(TestAll.class);
	
	/**
	 * Per-thread start time, so concurrently running test methods do not overwrite each other's
	 * timestamp.
	 */
	private ThreadLocal<Long> start = new ThreadLocal<Long>();
	private static HSMJCEApiService service;
	
	static{
		service = new HSMJCEApiServiceImp();
	}
	
	@BeforeClass
	public static void setUp() {
		
		// Runs once before any test, which stores both password entries through PropertyUtils
		// before the first getClient call.
		PropertyUtils propertyUtils = new PropertyUtils("D:\\devuser\\workspace\\workspace_jce_client\\Hsm_Api\\conf\\hsminfo.properties");
		propertyUtils.setValue("KEYSTORE_PASSWORD","<keystore-password>");
		propertyUtils.setValue("TRUST_KEYSTORE_PASSWORD","<truststore-password>");
	}
	
	/**
	 * Records the start time that afterMethod subtracts from the current time.
	 */
	@Before
	public void beforeMethod(){
		start.set(System.currentTimeMillis());
		
	}
	
	@After
	public void afterMethod(){
		// Elapsed milliseconds for the test that just finished, using the value beforeMethod
		// stored on this thread.
		Long r = System.currentTimeMillis()-start.get();
		// Converts to seconds with a fractional part. For example, 1500 ms is logged as 1.5.
		logger.info("[COST] {}", r/1000.0);
	}
	
	/** RSA + OK
	 */
	@Test
	public void testD80F_OK_RSA() throws Exception{
		
		// Starts as null so the finally block can call releaseClient even when getClient itself
		// throws.
		Client client = null;
		
		try {
			TestAll.printMethodName();
			client = service.getClient();
			
			// Flag 1 takes the RSA path here. Flag 2 is used for SM2 below, and flag 3 is rejected
			// by the service in the failure test.
			int algoFlag = 1;
			// The same six sizes appear in the message asserted by the RSA key-size failure test,
			// so this loop covers every accepted RSA size.
			int[] keyBits = new int[] {512,1024,1152,1408,1984,2048};
			String alias = "acme";
			String keyPassword = "12345678";
			int validDays = 365;
			String dn = "CN=China, OU=Development, O=Acme.example, L=Chenngdu, S=SiChuan, C=CN";
			
			// Every size reuses the alias "acme". A false result at any size stops the loop
			// through the assertion.
			for(int keyBit : keyBits){
				boolean result = service.hsmGenerateRootCA(algoFlag, keyBit, alias, keyPassword, validDays, dn, client);
				Assert.assertTrue(result);
				// Deletes the root CA under this alias before the next iteration generates one
				// under the same alias again.
				service.hsmDeleteRootCA(alias, client);
			}
		} catch (Exception e) {
			// Prints the trace and rethrows, so the test still fails while the finally block
			// returns the client.
			e.printStackTrace();
			throw e;
		}finally {
			// Returns the Client on every exit path, including assertion failures and service
			// exceptions.
			service.releaseClient(client);
		}
		
	}

	/** SM2 + OK
	 */
	@Test
	public void testD80F_OK_SM2() throws Exception{
		
		Client client = null;
		
		try {
			TestAll.printMethodName();
			client = service.getClient();
			
			int algoFlag = 2;
			int keyBits = 256;
			String alias = "acme";
			String keyPassword = "12345678";
			int validDays = 365;
			String dn = "CN=China, OU=Development, O=Acme.example, L=Chenngdu, S=SiChuan, C=CN";
			
			// SM2 is tried with 256 bits only. The SM2 failure message below states 256 as its
			// modulus length.
			boolean result = service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
			Assert.assertTrue(result);
			// Removes the generated root CA so the alias "acme" can be used again by later runs.
			service.hsmDeleteRootCA(alias, client);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally {
			service.releaseClient(client);
		}
		
	}
	
	/** 算法标识不正确
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testD80F_FAIL_IllegalAlgoFlag() throws Exception{
		
		TestAll.printMethodName();
		
		// The only argument out of range here is the flag. Every other value matches the passing
		// tests, so the flag check must be the one that rejects the call.
		int algoFlag = 3;                  // 算法标识（可选项：1--RSA, 2--SM2）
		int keyBits = 256;
		String alias = "acme";
		String keyPassword = "12345678";
		int validDays = 365;
		String dn = "CN=China, OU=Development, O=Acme.example, L=Chenngdu, S=SiChuan, C=CN";
		
		Client client = null;
		
		// If hsmGenerateRootCA returns without throwing, the annotation's expected exception is
		// missing and JUnit fails the test.
		try {
			client = service.getClient();
			service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
		} catch (Exception e) {
			// A different message makes assertEquals throw an AssertionError instead of
			// rethrowing. That is not the expected IllegalArgumentException, so the test fails.
			Assert.assertEquals("算法标识不正确，可选项：1–RSA, 2–SM2", e.getMessage());
			// Rethrowing lets JUnit match the exception type against the annotation after the
			// message check passes.
			throw e;
		} finally {
			// Runs after the catch block, so the client is returned whether the assertion passes
			// or fails.
			service.releaseClient(client);
		}
		
	}
	
	/** RSA 密钥模长不正确
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testD80F_FAIL_RSA_IllegalKeyBits() throws Exception{
		
		TestAll.printMethodName();
		
		int algoFlag = 1;
		// 256 is valid for SM2 but is not among the RSA sizes listed in the expected message, so
		// only the RSA size rule fails.
		int keyBits = 256;
		String alias = "acme";
		String keyPassword = "12345678";
		int validDays = 365;
		String dn = "CN=China, OU=Development, O=Acme.example, L=Chenngdu, S=SiChuan, C=CN";
		
		Client client = null;
		
		try {
			client = service.getClient();
			service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
		} catch (Exception e) {
			Assert.assertEquals("密钥模长不正确，RSA算法模长可选值为：512,1024,1152,1408,1984,2048", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
		
	}
	
	/** SM2 密钥长度不正确
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testD80F_FAIL_SM2_IllegalKeyBits() throws Exception{
		
		TestAll.printMethodName();
		
		int algoFlag = 2;
		// 128 bits with flag 2 differs from the single SM2 length of 256.
		int keyBits = 128;
		String alias = "acme";
		String keyPassword = "12345678";
		int validDays = 365;
		String dn = "CN=China, OU=Development, O=Acme.example, L=Chenngdu, S=SiChuan, C=CN";
		
		Client client = null;
		
		try {
			client = service.getClient();
			service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
		} catch (Exception e) {
			Assert.assertEquals("密钥模长不正确，SM2算法模长为256", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
		
	}
	
	/** 别名为空字符串
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testD80F_FAIL_IllegalAlias_Empty() throws Exception{
		
		TestAll.printMethodName();
		
		int algoFlag = 1;
		int keyBits = 512;
		// A zero-length alias falls below the lower bound of 1 in the expected message. A null
		// alias gets a separate message in the next test.
		String alias = "";
		String keyPassword = "12345678";
		int validDays = 365;
		String dn = "CN=China, OU=Development, O=Acme.example, L=Chenngdu, S=SiChuan, C=CN";
		
		Client client = null;
		
		try {
			client = service.getClient();
			service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
		} catch (Exception e) {
			Assert.assertEquals("别名有效长度为[1,128]", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
		
	}
	
	/** 别名为null
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testD80F_FAIL_IllegalAlias_Null() throws Exception{
		
		TestAll.printMethodName();

		int algoFlag = 2;
		int keyBits = 256;
		// Null is checked apart from the empty string and produces a different message from the
		// length check.
		String alias = null;
		String keyPassword = "12345678";
		int validDays = 365;
		String dn = "CN=China, OU=Development, O=Acme.example, L=Chenngdu, S=SiChuan, C=CN";
		
		Client client = null;
		
		try {
			client = service.getClient();
			service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
		} catch (Exception e) {
			Assert.assertEquals("别名为空", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
		
	}
	
	/** 别名超长
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testD80F_FAIL_IllegalAlias_OverLong() throws Exception{
		
		TestAll.printMethodName();

		int algoFlag = 2;
		int keyBits = 256;
		// Built from a 129-element byte array, one element past the upper bound of 128 in the
		// expected message.
		String alias = new String(new byte[129]);
		String keyPassword = "12345678";
		int validDays = 365;
		String dn = "CN=China, OU=Development, O=Acme.example, L=Chenngdu, S=SiChuan, C=CN";
		
		Client client = null;
		
		try {
			client = service.getClient();
			service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
		} catch (Exception e) {
			Assert.assertEquals("别名有效长度为[1,128]", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
		
	}
	
	/** 有效期不正确
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testD80F_FAIL_IllegalValidDays() throws Exception{
		
		TestAll.printMethodName();

		int algoFlag = 2;
		int keyBits = 256;
		String alias = "acme";
		String keyPassword = "12345678";
		// Zero days is the invalid value. All other arguments equal those of the passing SM2 test.
		int validDays = 0;
		String dn = "CN=China, OU=Development, O=Acme.example, L=Chenngdu, S=SiChuan, C=CN";
		
		Client client = null;
		
		try {
			client = service.getClient();
			service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
		} catch (Exception e) {
			Assert.assertEquals("有效期（以天为单位）不正确", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
		
	}
	
	/** DN为空字符串
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testD80F_FAIL_IllegalDN_EmptyString() throws Exception{
		
		TestAll.printMethodName();
		
		int algoFlag = 2;
		int keyBits = 256;
		String alias = "acme";
		String keyPassword = "12345678";
		int validDays = 365;
		// The empty DN and the null DN in the next test both expect the same message, so both
		// inputs share one check.
		String dn = "";
		
		Client client = null;
		
		try {
			client = service.getClient();
			service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
		} catch (Exception e) {
			Assert.assertEquals("DN数据为空或长度不正确", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
		
	}
	
	/** DN为null
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testD80F_FAIL_IllegalDN_Null() throws Exception{
		
		TestAll.printMethodName();
		
		int algoFlag = 2;
		int keyBits = 256;
		String alias = "acme";
		String keyPassword = "12345678";
		int validDays = 365;
		// Null DN, expected to produce the same message as the empty DN case.
		String dn = null;
		
		Client client = null;
		
		try {
			client = service.getClient();
			service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
		} catch (Exception e) {
			Assert.assertEquals("DN数据为空或长度不正确", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
		
	}
	
	/** 密钥口令为null
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testD80F_FAIL_IllegalKeyPassword_Null() throws Exception{
		
		TestAll.printMethodName();
		
		int algoFlag = 2;
		int keyBits = 256;
		String alias = "acme";
		// A null password has its own message, separate from the length check used by the next two
		// tests.
		String keyPassword = null;
		int validDays = 365;
		String dn = "CN=China, OU=Development, O=Acme.example, L=Chenngdu, S=SiChuan, C=CN";
		
		Client client = null;
		
		try {
			client = service.getClient();
			service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
		} catch (Exception e) {
			Assert.assertEquals("密钥口令为空", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
		
	}
	
	/** 密钥口令过短
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testD80F_FAIL_IllegalKeyPassword_OverShort() throws Exception{
		
		TestAll.printMethodName();
		
		int algoFlag = 2;
		int keyBits = 256;
		String alias = "acme";
		// Four characters, below the lower bound of 7 in the expected message.
		String keyPassword = "1234";
		int validDays = 365;
		String dn = "CN=China, OU=Development, O=Acme.example, L=Chenngdu, S=SiChuan, C=CN";
		
		Client client = null;
		
		try {
			client = service.getClient();
			service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
		} catch (Exception e) {
			Assert.assertEquals("密钥口令有效长度为[7,255]", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
		
	}
	
	/** 密钥口令过长
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testD80F_FAIL_IllegalKeyPassword_OverLong() throws Exception{
		
		TestAll.printMethodName();
		
		int algoFlag = 2;
		int keyBits = 256;
		String alias = "acme";
		// Built from a 256-element byte array, one element past the upper bound of 255 in the
		// expected message.
		String keyPassword = new String(new byte[256]);
		int validDays = 365;
		String dn = "CN=China, OU=Development, O=Acme.example, L=Chenngdu, S=SiChuan, C=CN";
		
		Client client = null;
		
		try {
			client = service.getClient();
			service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
		} catch (Exception e) {
			Assert.assertEquals("密钥口令有效长度为[7,255]", e.getMessage());
			throw e;
		} finally {
			service.releaseClient(client);
		}
		
	}
	
}
