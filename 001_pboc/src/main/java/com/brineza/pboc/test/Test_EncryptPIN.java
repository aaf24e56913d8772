/*
 * Encrypts one plain PIN through the HSM service over and over with identical inputs and prints
 * element 1 of each result, so the successive outputs can be compared with each other.
 */
package com.brineza.pboc.test;

import com.brineza.pboc.service.HSMApiService;
import com.brineza.pboc.service.imp.HSMApiServiceImpl;

import java.util.List;

import junit.framework.TestCase;

import org.junit.Test;

public class Test_EncryptPIN extends TestCase {
  
  private HSMApiService csmpApi;
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    csmpApi = new HSMApiServiceImpl();
  }
  /*===============================================================
   * 反复加密同一个明文PIN，并输出密文
   ===============================================================*/
  @Test
  public void testHSM_EncryptPIN0() {
    String keyType = "1";
    String keyUsage = "01";
    String pinFormat1 = "06";
    String pin = "123456";
    String cardNo = "6212345678901234567";
    String nDataType = "1";
    
    String appId = "001";
    String nodeId = "0101";
    
    List result = null;
    try {
      // The loop runs up to 100000000 passes; because the try encloses the whole loop, an
      // exception on any pass ends every remaining pass.
      for (int i = 0; i < 100000000; i++) {
        result = csmpApi.HSM_EncryptPIN(appId, nodeId, keyType, keyUsage, pinFormat1, pin, cardNo, nDataType);
        System.out.println("HSM_EncryptPIN pinfmt=07 返回值：\n"+result.get(1));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
}
