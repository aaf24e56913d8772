package com.brineza.pboc.service;

import com.brineza.pboc.standin.HsmStandIn;

import java.io.IOException;

/** The stand-in HSM at the address of conf/hsminfo.properties, started once for the tests of a JVM. */
final class Hsm {

    private static HsmStandIn standIn;

    static synchronized void start() throws IOException {
        if (standIn == null) {
            standIn = HsmStandIn.start("127.0.0.1", 6666);
        }
    }
}
