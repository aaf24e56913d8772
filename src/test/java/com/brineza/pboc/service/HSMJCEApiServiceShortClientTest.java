/*
 * Checks that, with CONNECTTYPE=1, getClient opens a connection and releaseClient closes it. After
 * one random-number call it waits up to a second on the session's close future.
 */
package com.brineza.pboc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;

import org.junit.Test;

/** CONNECTTYPE=1: run by its own surefire execution, with HSMAPI_INFO at hsminfo-short.properties. */
public class HSMJCEApiServiceShortClientTest {

    @Test
    public void eachClientIsANewConnectionClosedOnRelease() throws Exception {
        // The HSM must be up before the service is built.
        Hsm.start();
        HSMJCEApiService service = new HSMJCEApiServiceImp();
        Client client = service.getClient();
        assertEquals(8, service.hsmGenerateRandom(8, client).length);
        service.releaseClient(client);
        assertTrue(client.getIoSession().getCloseFuture().awaitUninterruptibly(1000));
    }
}
