/*
 * Signs a fixed hex message through HSMApiService and then verifies the same message against the
 * returned signature, printing both results. setUp builds a fresh HSMApiServiceImpl before each
 * test. The two tests differ only in the mode value and the length of userId. No assertions are
 * made, so a test fails only when a call throws or returns an empty list.
 */
package com.brineza.pboc.test.everbright;

import com.brineza.pboc.service.HSMApiService;
import com.brineza.pboc.service.imp.HSMApiServiceImpl;

import java.util.List;

import junit.framework.TestCase;

import org.junit.Test;

public class TestSm2Sign extends TestCase
{
    
    /**
     * Recreated in setUp before every test, so no service state carries between tests.
     */
    private HSMApiService csmpApi;
    
    /**
     * nodeApp and nodeID are passed unchanged as the first two arguments of every sign and verify
     * call.
     */
    private String nodeApp="001";
    private String nodeID ="0101";
    
    @Override
    protected void setUp()
        throws Exception
    {
        super.setUp();
        csmpApi = new HSMApiServiceImpl();
        
    }
    
    @Test
    public void testHSM_SM2SignAndVerify()
        throws Exception
    {
        
        // Message and userId are hex strings of 64 characters each, that is 32 bytes.
        String message = "3132333435363738313233343536373831323334353637383132333435363738";
        String userId = "3132333435363738313233343536373831323334353637383132333435363738";
        
        int mode = 1;
        
        //签名 
        List<String> signData = csmpApi.HSM_SM2Sign(nodeApp,
            nodeID, 
            mode,
            userId,
            message);
        // Only element 0 is read; an empty list throws IndexOutOfBoundsException here.
        System.out.println("signData is " + signData.get(0));
        
        //验签
        List<String> result = csmpApi.HSM_SM2Verify(nodeApp, 
            nodeID, 
            mode, 
            userId, 
            message, 
            signData.get(0));
        
        // The verification outcome is only printed, so a negative result still lets the test pass.
        System.out.println("verify result is " + result.get(0));
        
    }
    
    @Test
    public void testHSM_SM2SignAndVerifyDoHash()
        throws Exception
    {
        
        String message = "3132333435363738313233343536373831323334353637383132333435363738";
        // userId here is 32 hex characters, half the length used in the first test.
        String userId = "31323334353637383132333435363738";
        
        // The same mode value must reach both the sign and the verify call below.
        int mode = 2;
        
        //签名 
        List<String> signData = csmpApi.HSM_SM2Sign(nodeApp,
            nodeID, 
            mode,
            userId,
            message);
        
        System.out.println("signData is " + signData.get(0));
        
        //验签
        List<String> result = csmpApi.HSM_SM2Verify(nodeApp, 
            nodeID, 
            mode, 
            userId, 
            message, 
            signData.get(0));
        
        System.out.println("verify result is " + result.get(0));
    }
    
}
