/*
 * Checks the export of a root certificate's private key. setUp writes TestAll's keystore passwords
 * into the config file once. Each test borrows a client from the shared service and releases it in
 * finally, and a per-thread start time lets afterMethod log each test's cost. The success test
 * generates a root CA, exports its key and deletes it. The failure tests pass bad aliases or key
 * passwords and expect an IllegalArgumentException with a specific message.
 */
package com.brineza.pboc.test.concrete;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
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

/**
 * 测试功能号 0xD80E：生成根证书后导出私钥
 */
public class TestContrete_D80E {
    
    /**
     * Logs under TestAll's logger, so output from this class shares that category.
     */
    private static Logger logger = LoggerFactory.getLogger(TestAll.class);
    /**
     * Kept per thread so beforeMethod and afterMethod pair up even if tests run on different
     * threads.
     */
    private ThreadLocal<Long> start = new ThreadLocal<Long>();
    private static HSMJCEApiService service = new HSMJCEApiServiceImp();

    @BeforeClass
    public static void setUp() {
        // Runs once before any test in this class, so every service call sees the passwords
        // already written.
        PropertyUtils propertyUtils = new PropertyUtils(TestAll.CONFIG_PATH);
        propertyUtils.setValue("KEYSTORE_PASSWORD", TestAll.KEYSTORE_PASSWORD);
        propertyUtils.setValue("TRUST_KEYSTORE_PASSWORD", TestAll.TRUST_KEYSTORE_PASSWORD);
    }

    @Before
    public void beforeMethod() {
        start.set(System.currentTimeMillis());
    }

    @After
    public void afterMethod() {
        long cost = System.currentTimeMillis() - start.get();
        // Converts milliseconds to seconds, e.g. a cost of 1530 ms logs as 1.53.
        logger.info("[COST] {}", cost / 1000.0);
    }

    @Test
    public void testD80E_OK() throws Exception {
        Client client = null;
        try {
            TestAll.printMethodName();
            
            client = service.getClient();
            
            String alias = "brineza";
            String keyPassword = "12345678";
            int algoFlag = 1;
            int keyBits = 2048;
            int validDays = 365;
            String dn = "CN=China, OU=Development, O=Acme.example, L=Chenngdu, S=SiChuan, C=CN";
            // The alias and password given here are the ones hsmExportPrivateKey and
            // hsmDeleteRootCA use below, so they must match.
            boolean genResult = service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, 
                    validDays, dn, client);
            Assert.assertTrue(genResult);
            
            // 获取私钥，用于测试
            RSARefPrivateKey result = service.hsmExportPrivateKey(alias, keyPassword, client);
            Assert.assertNotNull(result);
            logger.debug("Private key: " + ByteArrayUtil.toHexString(result.getBytes()));
            
            // 删除生成的根证书
            service.hsmDeleteRootCA(alias, client);
            
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrows so JUnit reports the original failure after the stack trace.
            throw e;
        } finally {
            service.releaseClient(client);
        }
    }
    
    
    /**
     * hsmExportPrivateKey - 别名为null
     */
    @Test(expected = IllegalArgumentException.class)
    public void testD80E_FAIL_IllegalAlias_Null() throws Exception {
        TestAll.printMethodName();
        // getClient sits outside the try, so if it throws there is nothing to release and the test
        // fails with that exception instead of the expected one.
        Client client = service.getClient();
        
        String alias = null;
        String keyPassword = "12345678";
        
        try {
            service.hsmExportPrivateKey(alias, keyPassword, client);
        } catch (Exception e) {
            // Checks the message before rethrowing. The rethrow lets @Test(expected) match the
            // type, and if the message differs, the AssertionError replaces it and the test fails.
            Assert.assertEquals("别名为空", e.getMessage());
            throw e;
        } finally {
            service.releaseClient(client);
        }
    }
    
    /**
     * hsmExportPrivateKey - 别名为空串
     */
    @Test(expected = IllegalArgumentException.class)
    public void testD80E_FAIL_IllegalAlias_EmptyString() throws Exception {
        TestAll.printMethodName();
        Client client = service.getClient();
        
        String alias = "";
        String keyPassword = "12345678";
        
        try {
            service.hsmExportPrivateKey(alias, keyPassword, client);
        } catch (Exception e) {
            // An empty alias has length 0, below the [1,128] range, so the length message is
            // expected here rather than the null message.
            Assert.assertEquals("别名有效长度为[1,128]", e.getMessage());
            throw e;
        } finally {
            service.releaseClient(client);
        }
    }
    
    /**
     * hsmExportPrivateKey - 别名长度为129
     */
    @Test(expected = IllegalArgumentException.class)
    public void testD80E_FAIL_IllegalAlias_OverLong() throws Exception {
        TestAll.printMethodName();
        Client client = service.getClient();
        
        // 129 zero bytes decode to a 129-character string, one past the 128 limit.
        String alias = new String(new byte[129]);
        String keyPassword = "12345678";
        
        try {
            service.hsmExportPrivateKey(alias, keyPassword, client);
        } catch (Exception e) {
            Assert.assertEquals("别名有效长度为[1,128]", e.getMessage());
            throw e;
        } finally {
            service.releaseClient(client);
        }
    }
    
    /**
     * hsmExportPrivateKey - 密钥口令为null
     */
    @Test(expected = IllegalArgumentException.class)
    public void testD80E_FAIL_IllegalKeyPassword_Null() throws Exception {
        TestAll.printMethodName();
        Client client = service.getClient();
        
        String alias = "brineza";
        String keyPassword = null;
        
        try {
            // The alias is valid here, so the null password is the only check that can fail.
            service.hsmExportPrivateKey(alias, keyPassword, client);
        } catch (Exception e) {
            Assert.assertEquals("密钥口令为空", e.getMessage());
            throw e;
        } finally {
            service.releaseClient(client);
        }
    }
    
    /**
     * hsmExportPrivateKey - 密钥口令为空串
     */
    @Test(expected = IllegalArgumentException.class)
    public void testD80E_FAIL_IllegalKeyPassword_EmptyString() throws Exception {
        TestAll.printMethodName();
        Client client = service.getClient();
        
        String alias = "brineza";
        // Length 0 is below the minimum of 7, so the length message is expected rather than the
        // null one.
        String keyPassword = "";
        
        try {
            service.hsmExportPrivateKey(alias, keyPassword, client);
        } catch (Exception e) {
            Assert.assertEquals("密钥口令有效长度为[7,255]", e.getMessage());
            throw e;
        } finally {
            service.releaseClient(client);
        }
    }
    
    /**
     * hsmExportPrivateKey - 密钥口令长度为256
     */
    @Test(expected = IllegalArgumentException.class)
    public void testD80E_FAIL_IllegalKeyPassword_OverLong() throws Exception {
        TestAll.printMethodName();
        Client client = service.getClient();
        
        String alias = "brineza";
        // 256 zero bytes give a 256-character password, one past the 255 limit.
        String keyPassword = new String(new byte[256]);
        
        try {
            service.hsmExportPrivateKey(alias, keyPassword, client);
        } catch (Exception e) {
            Assert.assertEquals("密钥口令有效长度为[7,255]", e.getMessage());
            throw e;
        } finally {
            service.releaseClient(client);
        }
    }
}
