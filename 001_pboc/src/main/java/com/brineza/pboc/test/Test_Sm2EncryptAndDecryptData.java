/*
 * Encrypts a fixed string with the HSM service's SM2 public-key call. The second test then hands
 * element 0 of that result to the private-key decrypt call and prints both the ciphertext and the
 * decrypted text.
 */
package com.brineza.pboc.test;

import com.brineza.pboc.service.HSMApiService;
import com.brineza.pboc.service.imp.HSMApiServiceImpl;

import java.util.List;

import junit.framework.TestCase;

import org.junit.Test;

public class Test_Sm2EncryptAndDecryptData extends TestCase {

  private HSMApiService hsmApiService;
  String nodeApp = "001";
	String nodeID = "0101";
	String inData = "Abcd12345678";
	List<String> result;
	/**
	 * Holds the last decrypted element, and stays null if the decrypt call returns an empty list.
	 */
	String msg = null;
	
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    hsmApiService = new HSMApiServiceImpl();
  }
  
  @Test
  public void testHSM_SM2PubKeyEncryptData(){
		try {
		  result = hsmApiService.HSM_SM2PubKeyEncryptData(nodeApp, nodeID, inData);
      System.out.println("======>SM2公钥加密密文："+result.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Test
	public void testHSM_SM2PriKeyDecryptData() {
		try {
      result = hsmApiService.HSM_SM2PubKeyEncryptData(nodeApp, nodeID, inData);
      System.out.println("======>SM2公钥加密密文："+result.get(0));
      List list = hsmApiService.HSM_SM2PriKeyDecryptData(nodeApp, nodeID, result.get(0));
      // Each pass overwrites msg, so only the list's final element is printed after the loop.
      for (int i = 0; i < list.size(); i++) {
        msg = (String)list.get(i);
      }
      System.out.println("======>SM2私钥解密明文："+msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
