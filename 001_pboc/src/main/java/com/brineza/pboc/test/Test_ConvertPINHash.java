/*
 * Chains HSM service calls in one test: a plain PIN is encrypted, index 1 of each returned list is
 * fed in as the PIN for the next call, and the converted PIN is then hashed under several flag
 * values. Each call's returned strings are printed, and exceptions are printed rather than failing
 * the test. Two further tests call HSM_ConvertPINHash directly with fixed key, PIN and data
 * strings and flag 4. setUp creates a new HSMApiServiceImpl before each test method.
 */
package com.brineza.pboc.test;

import com.brineza.pboc.service.HSMApiService;
import com.brineza.pboc.service.imp.HSMApiServiceImpl;

import java.util.List;

import junit.framework.TestCase;

import org.junit.Test;

public class Test_ConvertPINHash extends TestCase {

  /**
   * Service object set in setUp; every test in this class reaches the HSM only through it.
   */
  private HSMApiService csmpApi;
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    csmpApi = new HSMApiServiceImpl();
  }
  
  /*===============================================================
   * 加密PIN，转换PIN，再按不同的hashFlag计算带散列值的PIN
   ===============================================================*/
  @Test
  public void testHSM_ConvertPINHash() {
    String srcKeyType = "1";
    String dstKeyType = "1";
    String srcKeyKind = "01";
    String srcCardNo = "6276900001060628";

    String dstPinFormat = "08";
    String dstKeyKind = "01";
    String dstCardNo = "6276900001060628";
    String inPin = "123456";
    String nDataType = "1";
    
    String appId = "001";
    String nodeId = "0101";
    String srcAppId = "001";
    String srcNodeId = "0101";
    String dstAppId = "001";
    String dstNodeId = "0101";
    
    // Reused by every step: each call overwrites it, and the following step reads element 1 from
    // whatever the previous call returned.
    List result = null;
    
    try {
      // The literal "06" is the PIN format for this first encryption, kept separate from
      // dstPinFormat, which is used only by the conversions.
      result = csmpApi.HSM_EncryptPIN(appId, nodeId, srcKeyType, srcKeyKind, "06", inPin, srcCardNo, nDataType);
      System.out.println("HSM_EncryptPIN 测试案例1 返回值：");
      for (String string : (List<String>) result) {
        System.out.println(string);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Index 1 of the encrypt result is read once and kept, because both HSM_ConvertPIN calls below
    // take it as their source PIN.
    String srcPin = (String) result.get(1);
    
    try {
      // Source and destination here use the same key type, key kind, app ID and node ID.
      result = csmpApi.HSM_ConvertPIN(srcAppId, srcNodeId, srcKeyType, srcKeyKind, srcCardNo, dstPinFormat, srcPin, 
          dstAppId, dstNodeId, dstKeyType, dstKeyKind, dstCardNo);
      System.out.println("HSM_ConvertPIN 测试案例 1返回值：");
      for (String string : (List<String>) result) {
        System.out.println(string);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    String flag = "1";
    String pinFormat = "08";
    // The hash steps take index 1 of the conversion result, so they work on the converted PIN
    // rather than on srcPin.
    String pin = (String) result.get(1);
    String data = "466943713846";
    try {
      // This call has the same arguments as the next one except the flag, so their printed outputs
      // differ only by hashFlag 1 versus 2.
      result = csmpApi.HSM_ConvertPINHash(appId, nodeId, srcKeyType, srcKeyKind, srcCardNo, pinFormat, pin, flag, data);
      System.out.println("HSM_ConvertPINHash 测试案例  hashFlag=1   返回值：");
      for (String string : (List<String>) result) {
        System.out.println(string);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    String flag2 = "2";
    try {
      result = csmpApi.HSM_ConvertPINHash(appId, nodeId, srcKeyType, srcKeyKind, srcCardNo, pinFormat, pin, flag2, data);
      System.out.println("HSM_ConvertPINHash 测试案例  hashFlag=2   返回值：");
      for (String string : (List<String>) result) {
        System.out.println(string);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    
    // The destination switches to key type 2 and kind 07 to get a PIN under a second key for the
    // third hash run; dstNodeId is reassigned its existing value.
    dstKeyType = "2";
    String dstKeyKind2 = "07";
    dstNodeId = "0101";
    try {
      result = csmpApi.HSM_ConvertPIN(srcAppId, srcNodeId, srcKeyType, srcKeyKind, srcCardNo, dstPinFormat, srcPin, 
          dstAppId, dstNodeId, dstKeyType, dstKeyKind2, dstCardNo);
      System.out.println("HSM_ConvertPIN 测试案例 1返回值：");
      for (String string : (List<String>) result) {
        System.out.println(string);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // pin now holds the output of the second conversion, replacing the PIN hashed above.
    pin = (String) result.get(1);
    String pinFormat2 = "16";
    String keyType2 = "2";
    String flag3 = "3";
    String keyKind2 = "07";
    dstAppId = "001";
    dstNodeId = "0101";
    try {
      // Key type and kind match the second conversion's destination, and the PIN format is 16
      // instead of 08.
      result = csmpApi.HSM_ConvertPINHash(dstAppId, dstNodeId, keyType2, keyKind2, srcCardNo, pinFormat2, pin, flag3, data);
      System.out.println("HSM_ConvertPINHash 测试案例  hashFlag=2   返回值：");
      for (String string : (List<String>) result) {
        System.out.println(string);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
   /**
    * Skips the encrypt and convert chain and hashes a fixed 32-hex-character PIN with flag 4, so
    * the result depends only on the literals below.
    */
   @Test
   public void testHSM_ConvertPINHash19() {
     String keyType = "2";
     String keyKind = "07";
     // Passed in the card-number position of HSM_ConvertPINHash.
     String keyStr = "6212345678906543210";
     
     String appId = "001";
     String nodeId = "0101";

     String flag = "4";
     String pinFormat = "16";
     String pin = "D8D6929DEA1B15C531D02D0E24373102";
     String data = "3132333435363738";
     
     List result = null;
     try {
         result = csmpApi.HSM_ConvertPINHash(appId, nodeId, keyType, keyKind, keyStr, pinFormat, pin, flag, data);
         System.out.println("HSM_ConvertPINHash 测试案例19 返回值：");
         for (String string : (List<String>) result) {
           System.out.println(string);
         }
     } catch (Exception e) {
       e.printStackTrace();
     }
   }

    /**
     * Same flow as the flag 4 test above, but with key kind E1, PIN format 32, and
     * 64-hex-character strings for both the card-number argument and the PIN.
     */
    @Test
    public void testHSM_ConvertPINHash20() {
      String keyType = "2";
      String keyKind = "E1";
      String keyStr = "3132333435363738393041424344454631323334353637383930414243444546";
      
      String appId = "001";
      String nodeId = "0101";

      String flag = "4";
      String pinFormat = "32";
      String pin = "19C9235305A9ACC148EE72B095782F3E765E326F36B379E8AD276C16B212B879";
      String data = "11";
      
      List result = null;
      try {
          result = csmpApi.HSM_ConvertPINHash(appId, nodeId, keyType, keyKind, keyStr, pinFormat, pin, flag, data);
          System.out.println("HSM_ConvertPINHash 测试案例20 返回值：");
          for (String string : (List<String>) result) {
            System.out.println(string);
          }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
}
