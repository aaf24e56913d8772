package com.brineza.pboc.service;

import com.brineza.pboc.standin.HsmStandIn;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

/** The stand-in HSM at the address of conf/hsminfo.properties, started once for the tests of a JVM. */
final class Hsm {

    private static HsmStandIn standIn;

    static synchronized void start() throws IOException {
        if (standIn == null) {
            standIn = HsmStandIn.start("127.0.0.1", 6666);
        }
    }

    /** Stops the stand-in; the port takes connections until its accepting thread has gone. */
    static synchronized void stop() throws Exception {
        standIn.close();
        standIn = null;
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", 6666)) {
                Thread.sleep(10);
            } catch (ConnectException refused) {
                return;
            }
        }
    }
}
