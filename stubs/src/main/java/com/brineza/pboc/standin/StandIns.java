/*
 * Starts the stand-ins of the devices that can't be had here, on 127.0.0.1, and keeps them
 * running: the key service stand-in at the PORT (and HEAD) of ini/csmpapi.ini, the HSM stand-in
 * at the PORT of conf/hsminfo.properties.
 */
package com.brineza.pboc.standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class StandIns {

    public static void main(String[] args) throws Exception {
        KeyServiceStandIn keyService = keyService("ini/csmpapi.ini");
        System.out.println("key service stand-in on 127.0.0.1:" + keyService.port());
        int hsmPort = Integer.parseInt(load("conf/hsminfo.properties").getProperty("PORT").trim());
        HsmStandIn.start("127.0.0.1", hsmPort);
        System.out.println("HSM stand-in on 127.0.0.1:" + hsmPort);
        Thread.currentThread().join();
    }

    /** The key service stand-in on 127.0.0.1, at the PORT and HEAD of the given ini file. */
    public static KeyServiceStandIn keyService(String ini) throws IOException {
        Properties p = load(ini);
        return KeyServiceStandIn.start("127.0.0.1", Integer.parseInt(p.getProperty("PORT").trim()),
                Integer.parseInt(p.getProperty("HEAD").trim()));
    }

    private static Properties load(String file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return p;
    }
}
