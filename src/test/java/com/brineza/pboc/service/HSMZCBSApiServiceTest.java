package com.brineza.pboc.service;

import static com.brineza.pboc.service.HSMJCEApiServiceTest.assertFails;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;
import com.brineza.pboc.service.imp.HSMZCBSApiServiceImp;

import org.junit.BeforeClass;
import org.junit.Test;

public class HSMZCBSApiServiceTest {

    private static final String MAK = "00112233445566778899aabbccddeeff";

    private final HSMZCBSApiService service = new HSMZCBSApiServiceImp();

    @BeforeClass
    public static void storeMacKey() throws Exception {
        // The HSM is not up yet: that call fails, the later ones work.
        assertFails("连接池未初始化", () -> new HSMZCBSApiServiceImp().hsmGenerateMAC9_9(20, MAK, 8, "12345678"));
        Hsm.start();
        HSMJCEApiService hsm = new HSMJCEApiServiceImp();
        Client client = hsm.getClient();
        // Index 20 is the key index that every MAC call below passes, so this import must come
        // before the tests.
        hsm.hsmSM4ImportKey(HSMJCEApiServiceTest.USER, 20, 0, 0, hsm.hsmGenerateRandom(16, client), client);
        hsm.releaseClient(client);
    }

    @Test(timeout = 20000)
    public void macBy99ManyTimesInARow() throws Exception {
        String mac = service.hsmGenerateMAC9_9(20, MAK, 8, "12345678");
        // Only the length is checked, not the value, because the key imported above is random on
        // each run.
        assertEquals(16, mac.length());
        for (int i = 0; i < 4; i++) {
            assertEquals(mac, service.hsmGenerateMAC9_9(20, MAK, 8, "12345678"));
        }
        // Only the last data character differs, and that alone must change the MAC.
        assertNotEquals(mac, service.hsmGenerateMAC9_9(20, MAK, 8, "12345679"));
    }

    @Test(timeout = 20000)
    public void unknownKeyIsRefused() {
        // Index 21 is never imported, so this call must come back as a refusal rather than a MAC.
        assertFails("Received data FAILED:不存在的密钥调用", () -> service.hsmGenerateMAC9_9(21, MAK, 8, "12345678"));
    }
}
