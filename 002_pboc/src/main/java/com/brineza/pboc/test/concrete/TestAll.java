/*
 * Bundles five function-number test classes into one JUnit suite. It also holds the config path
 * and keystore passwords those classes read, plus a helper that logs the calling test's name
 * inside a banner of '=' signs.
 */
package com.brineza.pboc.test.concrete;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RunWith(Suite.class)
@Suite.SuiteClasses({ TestContrete_D80F.class,
	TestContrete_D810.class,
	TestContrete_D81E.class,
	TestContrete_D80E.class,
	TestContrete_D81D.class
})
public class TestAll {
    
  private static Logger logger = LoggerFactory.getLogger(TestAll.class);

  private static final boolean PRINT_METHOD_NAME = true;
  public static final String CONFIG_PATH = "D:\\devuser\\workspace\\workspace_jce_huawei\\Hsm_Api\\conf\\hsminfo.properties";
  public static final String KEYSTORE_PASSWORD = "123456";
  public static final String TRUST_KEYSTORE_PASSWORD = "123456";  

  public static void printMethodName() {
    if (!PRINT_METHOD_NAME) {
      return;
    }

    int len = 20;
    String symbol = "=";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < len * 2; i++) {
      sb.append(symbol);
    }
    
    // Stack index 0 is getStackTrace, 1 is this method and 2 is the test that called it.
    String methodName = " " + Thread.currentThread().getStackTrace()[2].getMethodName() + " ";
    // Offset 21 lands just past the middle of the 40 signs. For example, testD80E_OK yields 21
    // '=', then " testD80E_OK ", then 19 '='.
    sb.insert(len + 1, methodName);
    logger.info(sb.toString());
  }
}
