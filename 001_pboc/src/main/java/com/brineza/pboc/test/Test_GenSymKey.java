/*
 * Asks the HSM service to generate a symmetric key for each keyType from 2 through 9, keeping
 * every other argument fixed, and prints each returned string.
 */
package com.brineza.pboc.test;

import com.brineza.pboc.service.HSMApiService;
import com.brineza.pboc.service.imp.HSMApiServiceImpl;

import java.util.List;

import junit.framework.TestCase;

import org.junit.Test;

public class Test_GenSymKey extends TestCase {
  
  private HSMApiService csmpApi;
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    csmpApi = new HSMApiServiceImpl();
  }
  /*===============================================================
   * 对keyType 2 到 9 逐一生成对称密钥
   ===============================================================*/
  @Test
  public void testHSM_GenSymKey() {
    String keyUsage = "2";
    String keyLength = "2";
    String spareFlag = "2";
    String flag = "2";
    String padding = "0"; 
    String appId = "001";
    String nodeId = "0101";
    String nextAppId = "001";
    String nextNodeId = "0101";
    List result = null;
    // i runs from 2 to 9 and is turned into a string key type; the try sits inside the loop, so a
    // failure for one type is printed and the remaining types still run.
    for (int i = 2; i < 10; i++) {
      String keyType= i+"";
      try {
        // nextAppId and nextNodeId equal appId and nodeId, so the same app and node pair fills
        // both positions.
        result = csmpApi.HSM_GenSymKey(appId, nodeId, nextAppId, nextNodeId, keyType, keyUsage, keyLength, flag, padding);
        System.out.println("HSM_GenSymKey keyType= "+keyType+" 测试案例 返回值：");
        for (String string : (List<String>) result) {
          System.out.println(string);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
}
