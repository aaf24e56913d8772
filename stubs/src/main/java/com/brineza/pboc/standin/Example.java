/*
 * A short example, not a stand-in: one job of the key service (A21, an SM3 digest) called the way a
 * user of the library calls it, against the stand-in that StandIns starts.
 */
package com.brineza.pboc.standin;

import com.brineza.pboc.service.HSMApiService;
import com.brineza.pboc.service.imp.HSMApiServiceImpl;

public class Example {

    public static void main(String[] args) throws Exception {
        HSMApiService service = new HSMApiServiceImpl(); // reads ini/csmpapi.ini and ini/csmplog4j.properties
        System.out.println("SM3(\"abc\") = " + service.HSM_SM3Digest("616263").get(0));
    }
}
