/*
 * Generates a symmetric key through HSMApiService and then encrypts a fixed hex plaintext under
 * the first returned key. setUp builds a fresh service per test. The test keeps element 0 of the
 * key list, discards the encryption result and asserts nothing, so it fails only on an exception.
 */
package com.brineza.pboc.test.everbright;

import com.brineza.pboc.service.HSMApiService;
import com.brineza.pboc.service.imp.HSMApiServiceImpl;

import java.util.List;

import junit.framework.TestCase;

import org.junit.Test;

/**
 * 生成Key之后再加密
 *
 */
public class TestSymEncDec extends TestCase
{

    private HSMApiService csmpApi;

    @Override
    protected void setUp()
        throws Exception
    {
        super.setUp();
        csmpApi = new HSMApiServiceImpl();
    }

    @Test
    public void testEncDecSm4()
        throws Exception
    {
        // 生成对称密钥并加密
        String key = generateSymKey().get(0);
    }

    /**
     * Returns the full key list; element 0 feeds the encryption and element 1 is only printed.
     */
    private List<String> generateSymKey()
        throws Exception
    {
        // 明文
        String plainText = "31323334353637383132333435363738";
        // 加密
        String mode = "2";
        // 填充方式
        String padding = "1";

        // 生成SM4对称密钥
        List<String> symKey = csmpApi.HSM_GenSymKey("001",
            "0101",
            null,
            null,
            "9",
            "2",
            "1",
            "2",
            "0");
        String sm4KeyByLmk = symKey.get(0);
        System.out.println("sm4KeyByLmk is " + sm4KeyByLmk);
        // The list needs at least two elements, or this throws IndexOutOfBoundsException.
        String sm4KeyByZmk = symKey.get(1);
        System.out.println("sm4KeyByZmk is " + sm4KeyByZmk);

        // 对称密钥加密
        csmpApi.HSM_EncryptDecryptData("1", // 加密
            sm4KeyByLmk, // sm4Key
            mode, // 加密
            padding,
            null,
            String.valueOf(plainText.length() / 2),
            plainText);

        return symKey;
    }

}
