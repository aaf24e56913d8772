/*
 * A short example, not a stand-in: one job of each service called the way a user of the library
 * calls it, against the stand-ins that StandIns starts.
 */
package com.brineza.pboc.standin;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.HSMApiService;
import com.brineza.pboc.service.HSMJCEApiService;
import com.brineza.pboc.service.imp.HSMApiServiceImpl;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;
import com.brineza.pboc.service.imp.HSMZCBSApiServiceImp;

public class Example {

    public static void main(String[] args) throws Exception {
        HSMApiService service = new HSMApiServiceImpl(); // reads ini/csmpapi.ini and ini/csmplog4j.properties
        System.out.println("SM3(\"abc\") = " + service.HSM_SM3Digest("616263").get(0));

        HSMJCEApiService hsm = new HSMJCEApiServiceImp(); // reads conf/hsminfo.properties
        Client client = hsm.getClient();
        byte[] key = hsm.hsmGenerateRandom(16, client);
        hsm.hsmSM4ImportKey("11111111", 1, 0, 0, key, client); // stored as key 1
        hsm.releaseClient(client);
        System.out.println("key 1 = " + ByteArrayUtil.toHexString(key));
        String mac = new HSMZCBSApiServiceImp().hsmGenerateMAC9_9(1, "00112233445566778899aabbccddeeff", 8, "12345678");
        System.out.println("9-9 MAC of \"12345678\" = " + mac);
        System.exit(0); // the pool's connections stay open
    }
}
