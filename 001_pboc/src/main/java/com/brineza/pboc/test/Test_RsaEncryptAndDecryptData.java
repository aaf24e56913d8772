/*
 * Runs RSA data calls through the HSM service using padding mode 1 and a fixed app ID, node ID and
 * input string held in fields. The second test passes element 0 of its first call's result into
 * HSM_RSAPriKeyDecryptData, so those two calls must run in that order.
 */
package com.brineza.pboc.test;

import com.brineza.pboc.service.HSMApiService;
import com.brineza.pboc.service.imp.HSMApiServiceImpl;

import java.util.List;

import junit.framework.TestCase;

import org.junit.Test;

public class Test_RsaEncryptAndDecryptData extends TestCase {

  private HSMApiService hsmApiService;
  String paddingMode = "1";
  String nodeApp = "001";
	String nodeID = "0101";
	String inData = "Abcd12345678";
	/**
	 * Shared by both tests; each test assigns it before reading element 0.
	 */
	List<String> result;
	
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    hsmApiService = new HSMApiServiceImpl();
  }
  
  @Test
  public void testHSM_RSAPubKeyEncryptData(){
		try {
		  result = hsmApiService.HSM_RSAPubKeyDecryptData(paddingMode, nodeApp, nodeID, inData);
      System.out.println("======>RSA公钥加密密文："+result.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Test
	public void testHSM_RSAPriKeyDecryptData() {
		try {
      result = hsmApiService.HSM_RSAPubKeyDecryptData(paddingMode, nodeApp, nodeID, inData);
      System.out.println("======>RSA公钥加密密文："+result.get(0));
      // Its input is result.get(0) from the call just above.
      List list = hsmApiService.HSM_RSAPriKeyDecryptData(paddingMode, nodeApp, nodeID, result.get(0));
      System.out.println("======>SM2私钥解密明文："+list.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
