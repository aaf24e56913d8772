/*
 * Exercises the HSM service's root CA lookup through JUnit. One test generates a root CA under an
 * alias, reads it back by alias and key password, and deletes it. The other tests pass a wrong
 * password or out-of-range alias and password values, then check the exception message. Every test
 * borrows a client from the shared static service and returns it in a finally block. The
 * per-method hooks time each test. The success test and the wrong-password test use the same
 * alias, and both delete the CA after use.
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

public class TestContrete_D81E {
	private static Logger logger = LoggerFactory.getLogger(TestAll.class);
	
	/**
	 * Start time in milliseconds per thread, set by beforeMethod before each test and read by
	 * afterMethod after it.
	 */
	private ThreadLocal<Long> start = new ThreadLocal<Long>();
	private static HSMJCEApiService service;
	static {
		service =  new HSMJCEApiServiceImp();
	}
	@BeforeClass
	public static void setUp(){
		// Runs once before any test and sets the keystore and trust keystore password entries on
		// the PropertyUtils it opens.
		PropertyUtils propertyUtils = new PropertyUtils("D:\\user\\workspace\\workspace_jce_example\\Hsm_Api\\conf\\hsminfo.properties");
		propertyUtils.setValue("KEYSTORE_PASSWORD", "123456");
		propertyUtils.setValue("TRUST_KEYSTORE_PASSWORD", "123456");
	}
	@Before
	public void beforeMethod(){
		start.set(System.currentTimeMillis());
	}
	@After
	public void afterMethod(){
		// Elapsed milliseconds, logged as seconds: 1500 ms prints 1.5.
		long cost = System.currentTimeMillis() - start.get();
		logger.info("[COST] {}", cost/1000.0);
	}
	

	
	@Test 
	public void testD81E_OK() throws Exception{
		Client client = null;
		
		try {
			
			TestAll.printMethodName();
			
			client = service.getClient();
			
			String alias = "brineza";
			String keyPassword = "12345678";
			int algoFlag = 2;
			int keyBits = 256;
			int validDays = 365;
			String dn = "CN=China, OU=Development, O=vendor.example, L=Chenngdu, S=SiChuan, C=CN";
			
			// Creates the root CA under the alias. The search below must then find it with the
			// same key password, and the returned bytes are logged as text.
			boolean genResult = service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
			Assert.assertTrue(genResult);
			byte[] searchResult = service.hsmSearchRootCA(alias, keyPassword, client);
			Assert.assertNotNull(searchResult);
			logger.debug("Certificate content: {}", new String(searchResult));
			// Removes the CA so the alias is free for the wrong-password test, which generates
			// under the same alias.
			service.hsmDeleteRootCA(alias, client);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			// Returns the client on both the success and the failure path; client is still null
			// here if getClient itself threw.
			service.releaseClient(client);
		}
		
	}
	
	/**
	 * Passes only if an Exception escapes. The catch checks the message and rethrows; a mismatch
	 * raises AssertionError, which is not an Exception, so the test fails.
	 */
	@Test(expected=Exception.class)
	public void testD81E_FAIL_WrongKeyPassword() throws Exception{
		
		TestAll.printMethodName();
		
		Client client = null;
		
		String alias = "brineza";
		int algoFlag = 2;
		int keyBits = 256;
		String keyPassword = "12345678";
		int validDays = 365;
		String dn = "CN=China, OU=Development, O=vendor.example, L=Chenngdu, S=SiChuan, C=CN";
		
		try {
			
			client = service.getClient();
			
			boolean result = service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);
			Assert.assertTrue(result);
			
			// Differs from the generating password, so the search should fail with the
			// password-error message carrying code 4120.
			keyPassword = "22222222";
		
			service.hsmSearchRootCA(alias, keyPassword, client);
			
		}  catch (Exception e) {
			Assert.assertEquals(
				"Received data FAILED:SDR_PASSWORDERR(口令错误)              错误码：4120"
				, e.getMessage()
			);
			throw e;
		}finally{
			// Deletes the CA even after the expected failure, so later runs can generate the same
			// alias again.
			service.hsmDeleteRootCA(alias, client);
			service.releaseClient(client);
		}
		
	}
	
	@Test(expected=Exception.class)
	public void testD81E_FAIL_IllegalAlias_Null() throws Exception{
		
		TestAll.printMethodName();
		Client client = null;
		// A null alias must be rejected with the empty-alias message checked below.
		String alias = null;
		String keyPassword = "12345678";
		
		try {
			
			client = service.getClient();
			
			service.hsmSearchRootCA(alias, keyPassword, client);
		
		}  catch (Exception e) {
			Assert.assertEquals(
				"别名为空"
				, e.getMessage()
			);
			throw e;
		}finally{
			service.releaseClient(client);
		}
		
	}
	
	@Test(expected=Exception.class)
	public void testD81E_FAIL_IllegalAlias_EmptyString() throws Exception{
		
		TestAll.printMethodName();
		Client client = null;
		// Length 0 falls below the [1,128] range named in the expected message.
		String alias = "";
		String keyPassword = "12345678";
		try {
			
			client = service.getClient();
			
			service.hsmSearchRootCA(alias, keyPassword, client);
		
		}  catch (Exception e) {
			Assert.assertEquals(
				"别名有效长度为[1,128]"
				, e.getMessage()
			);
			throw e;
		}finally{
			service.releaseClient(client);
		}
		
	}
	
	@Test(expected=Exception.class)
	public void testD81E_FAIL_IllegalAlias_OverLong() throws Exception{
		
		TestAll.printMethodName();
		Client client = null;
		// 129 zero bytes decode to 129 characters, one past the upper bound of 128.
		String alias = new String(new byte[129]);
		String keyPassword = "12345678";
		try {
			
			client = service.getClient();
			
			service.hsmSearchRootCA(alias, keyPassword, client);
		
		}  catch (Exception e) {
			Assert.assertEquals(
				"别名有效长度为[1,128]"
				, e.getMessage()
			);
			throw e;
		}finally{
			service.releaseClient(client);
		}
		
	}

	
	@Test(expected=Exception.class)
	public void testD81E_FAIL_IllegalKeyPassword_Null() throws Exception{
		
		TestAll.printMethodName();
		Client client = null;
		String alias = "brineza";
		// A null password must be rejected with the empty-password message checked below.
		String keyPassword = null;
		try {
			
			client = service.getClient();
			
			service.hsmSearchRootCA(alias, keyPassword, client);
		
		}  catch (Exception e) {
			Assert.assertEquals(
				"密钥口令为空"
				, e.getMessage()
			);
			throw e;
		}finally{
			service.releaseClient(client);
		}
		
	}
	
	@Test(expected=Exception.class)
	public void testD81E_FAIL_IllegalKeyPassword_EmptyString() throws Exception{
		
		TestAll.printMethodName();
		Client client = null;
		String alias = "brineza";
		// Length 0 falls below the minimum of 7 in the [7,255] range.
		String keyPassword = "";
		try {
			
			client = service.getClient();
			
			service.hsmSearchRootCA(alias, keyPassword, client);
		
		}  catch (Exception e) {
			Assert.assertEquals(
				"密钥口令有效长度为[7,255]"
				, e.getMessage()
			);
			throw e;
		}finally{
			service.releaseClient(client);
		}
		
	}
	
	@Test(expected=Exception.class)
	public void testD81E_FAIL_IllegalKeyPassword_OverLong() throws Exception{
		
		TestAll.printMethodName();
		Client client = null;
		String alias = "brineza";
		// 256 characters, one past the maximum of 255.
		String keyPassword = new String(new byte[256]);
		try {
			
			client = service.getClient();
			
			service.hsmSearchRootCA(alias, keyPassword, client);
		
		}  catch (Exception e) {
			Assert.assertEquals(
				"密钥口令有效长度为[7,255]"
				, e.getMessage()
			);
			throw e;
		}finally{
			service.releaseClient(client);
		}
		
	}
}
