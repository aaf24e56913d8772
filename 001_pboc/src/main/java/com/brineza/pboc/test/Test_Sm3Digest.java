/*
 * Sends a fixed string of repeated 'a' characters to the HSM service's SM3 digest call and prints
 * element 0 of the result. A separate main prints a hex string and does not use the service.
 */
package com.brineza.pboc.test;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.service.HSMApiService;
import com.brineza.pboc.service.imp.HSMApiServiceImpl;

import java.util.List;

import junit.framework.TestCase;

import org.junit.Test;

public class Test_Sm3Digest extends TestCase {

  private HSMApiService hsmApiService;
  String inData = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
	List<String> result;
	String msg = null;
	
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    hsmApiService = new HSMApiServiceImpl();
  }
  
  @Test
  public void testHSM_SM3Digest(){
		try {
		  result = hsmApiService.HSM_SM3Digest(inData);
      System.out.println("======>SM3摘要计算结果："+result.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String [] args) {
	  // Prints the hex form of the bytes of "M", encoded with the platform default charset.
	  System.out.println(ByteArrayUtil.toHexString("M".getBytes()));
	  
	}
}
