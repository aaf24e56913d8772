package com.brineza.pboc.service;

import static org.junit.Assert.assertEquals;

import com.brineza.pboc.service.imp.HSMApiServiceImpl;
import com.brineza.pboc.standin.KeyServiceStandIn;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import org.junit.Test;

/** Long links: LONGLINK=1 with a pool of LINKCOUNT=2 connections. */
public class LongLinkTest {

    /** The shipped ini on long links, at the port given and with UCSSIP1 as given. */
    static HSMApiService service(int port, String mainIp) throws Exception {
        Properties ini = new Properties();
        try (InputStream in = new FileInputStream("ini/csmpapi.ini")) {
            ini.load(in);
        }
        ini.setProperty("PORT", String.valueOf(port));
        ini.setProperty("UCSSIP1", mainIp);
        ini.setProperty("LONGLINK", "1");
        ini.setProperty("LINKCOUNT", "2");
        File file = File.createTempFile("csmpapi", ".ini");
        // The temporary ini is removed when the JVM exits, so each call of service() leaves no
        // file behind.
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            ini.store(out, null);
        }
        return new HSMApiServiceImpl(file.getPath(), "ini/csmplog4j.properties");
    }

    @Test
    public void callsShareThePoolsLinks() throws Exception {
        try (KeyServiceStandIn standIn = KeyServiceStandIn.start("127.0.0.1", 0, 8);
                SplitReplies link = new SplitReplies(standIn.port())) { // replies split in their length
            HSMApiService svc = service(link.port(), "127.0.0.1");
            for (int i = 0; i < 5; i++) {
                assertEquals(HSMApiServiceImplTest.SM3_ABC, svc.HSM_SM3Digest("616263").get(0));
            }
            // Five calls over two connections means each link is opened once and then reused,
            // rather than one connection per call.
            assertEquals(2, standIn.connections());
        }
    }
}
