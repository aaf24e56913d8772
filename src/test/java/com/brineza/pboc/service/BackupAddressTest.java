/*
 * Runs a long-link service against two addresses, only one with a listener. It checks that SM3
 * calls still succeed and that HSMCommandIC then reports the listening address as main.
 */
package com.brineza.pboc.service;

import static org.junit.Assert.assertEquals;

import com.brineza.pboc.command.HSMCommandIC;
import com.brineza.pboc.standin.KeyServiceStandIn;
import org.junit.Test;

/** The main address down (nothing listens on 127.0.0.2), the stand-in at the backup address. */
public class BackupAddressTest {

    @Test
    public void aLongLinkCallSwitchesToTheBackup() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back.
        try (KeyServiceStandIn standIn = KeyServiceStandIn.start("127.0.0.1", 0, 8)) {
            HSMApiService svc = LongLinkTest.service(standIn.port(), "127.0.0.2");
            assertEquals(HSMApiServiceImplTest.SM3_ABC, svc.HSM_SM3Digest("616263").get(0)); // 3.17
            assertEquals("127.0.0.1", HSMCommandIC.getMainIP());
            // A second call on the same service must also succeed after the switch.
            assertEquals(HSMApiServiceImplTest.SM3_ABC, svc.HSM_SM3Digest("616263").get(0));
        }
    }
}
