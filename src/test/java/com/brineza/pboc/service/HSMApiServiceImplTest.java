/*
 * Exercises HSMApiService end to end over short links, against KeyServiceStandIn configured from
 * ini/csmpapi.ini. A zone master key, ZMK, is created once before all tests. key() then makes and
 * stores each working key under it. Most tests round-trip a value: generate then verify, encrypt
 * then decrypt, or convert then convert back. Each test uses its own node names, because a second
 * store on the same node returns the key already held. Tests that point HSMCommandIC at another
 * port restore it in finally, so later tests still reach the shared service.
 */
package com.brineza.pboc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.com.brineza.common.array.ByteArrayUtil;
import com.brineza.pboc.command.HSMCommandIC;
import com.brineza.pboc.exception.CSMPResultException;
import com.brineza.pboc.exception.InputDataException;
import com.brineza.pboc.service.imp.HSMApiServiceImpl;
import com.brineza.pboc.standin.KeyServiceStandIn;
import com.brineza.pboc.standin.StandIns;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs A1-A22 through the service, on short links, against the key service stand-in. */
public class HSMApiServiceImplTest {

    /**
     * Expected SM3 digest of the hex input 616263; BackupAddressTest reuses it.
     */
    static final String SM3_ABC = "66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0";
    /**
     * IV16 is 16 hex digits (8 bytes) and IV32 doubles it. ACC is a 19-digit account number, and
     * CF and SF are fixed hex values passed to the card jobs.
     */
    private static final String APP = "TESTAPP", ACC = "6212345678901234567", IV16 = "0011223344556677",
            IV32 = IV16 + IV16, CF = "0123456789ABCDEF", SF = "0042";
    /**
     * Shared by every test; start() sets both before any test runs and stop() closes the listener.
     */
    private static KeyServiceStandIn standIn;
    private static HSMApiService svc;

    @BeforeClass
    public static void start() throws Exception {
        standIn = StandIns.keyService("ini/csmpapi.ini");
        svc = new HSMApiServiceImpl();
        // Every later key() call needs this key to exist first.
        svc.HSM_GenTKAndStore(APP, "ZMK", "2", "2"); // the zone master key the other keys travel under
    }

    @AfterClass
    public static void stop() throws IOException {
        standIn.close();
    }

    /** A double-length key of the type, made under the ZMK and stored on the node: [under LMK, under ZMK, check value]. */
    private static List<String> key(String node, String type, String alg) throws Exception {
        // A second call for a node that already holds a key returns only two values: the stored
        // key under the ZMK and its check value, as a1 shows.
        return svc.HSM_GenSymKey(APP, "ZMK", APP, node, type, "2", "2", alg, "0");
    }

    private static String hexOf(int bytes) {
        // Builds 2 * bytes hex digits whose byte values cycle through 0 to 250; for example,
        // hexOf(3) is 000102. The result is the same on every run.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            s.append(String.format("%02X", i % 251));
        }
        return s.toString();
    }

    @Test
    public void a1GeneratesAndStoresAKeyOnce() throws Exception {
        List<String> k = key("A1", "9", "2");
        // The LMK form is S plus 32 hex digits, and the check value is 32 hex digits.
        assertTrue(k.get(0).matches("S[0-9A-F]{32}") && k.get(2).length() == 32);
        // stored once: a second store is refused, and the stored key comes back under the ZMK (3.2)
        assertEquals(Arrays.asList(k.get(1), k.get(2)), key("A1", "9", "2"));
    }

    @Test
    public void a2ImportsAKeyAndStoresIt() throws Exception {
        List<String> k = key("A2", "9", "1");
        // Importing the ZMK form under a new node must give back the original LMK form and check
        // value.
        assertEquals(Arrays.asList(k.get(0), k.get(2)), svc.HSM_ImportSymKey(APP, "ZMK", APP, "A2-COPY", "9", k.get(1), k.get(2), "1", "2", "0"));
        // Exporting the copy must show the same check value at index 1.
        assertEquals(k.get(2), svc.HSM_ExportSymKey(APP, "ZMK", APP, "A2-COPY", "9", "1", "X").get(1));
    }

    @Test
    public void a3ExportsAStoredKey() throws Exception {
        List<String> k = key("A3", "3", "1");
        // Export returns the same pair that generation returned: the key under the ZMK and its
        // check value.
        assertEquals(Arrays.asList(k.get(1), k.get(2)), svc.HSM_ExportSymKey(APP, "ZMK", APP, "A3", "3", "1", "X"));
    }

    @Test
    public void a4MacOfChainedBlocksVerifies() throws Exception {
        key("A4", "3", "1");
        // 2500 bytes, sent with their byte count as a decimal string. The count must equal the hex
        // length / 2, or the input check refuses the call.
        String data = hexOf(2500), mac = svc.HSM_GenMAC(APP, "A4", "1", "1", "3", IV16, "2500", data).get(0);
        assertEquals(16, mac.length());
        assertEquals("0", svc.HSM_VerifyMAC(APP, "A4", "1", "1", "3", IV16, "2500", data, mac).get(0));
        // Dropping the first byte and appending 00 keeps the length but changes the content, so
        // verify answers 1.
        assertEquals("1", svc.HSM_VerifyMAC(APP, "A4", "1", "1", "3", IV16, "2500", data.substring(2) + "00", mac).get(0));
    }

    @Test
    public void a5EncryptsAPin() throws Exception {
        key("A5", "4", "1");
        List<String> r = svc.HSM_EncryptPIN(APP, "A5", "1", "01", "06", "135790", ACC, "1");
        assertEquals(Arrays.asList("8", "0"), Arrays.asList(r.get(0), r.get(2))); // 8 bytes, not weak
        // Index 1 of the decrypt reply holds the clear PIN.
        assertEquals("135790", svc.HSM_DecryptPIN(APP, "A5", "1", r.get(1), ACC, "01").get(1));
    }

    @Test
    public void a6ConvertsAPinToAnotherKeyAndFormat() throws Exception {
        key("A6-IN", "4", "1");
        key("A6-OUT", "4", "2");
        String block = svc.HSM_EncryptPIN(APP, "A6-IN", "1", "01", "06", "246813", ACC, "0").get(1);
        // 8 is the incoming block's byte length. The reply gives the new block's length first,
        // then the block.
        List<String> out = svc.HSM_ConvertPIN(APP, "A6-IN", "1", "01", ACC, "8", block, APP, "A6-OUT", "2", "07", ACC);
        assertEquals("16", out.get(0));
        assertEquals("246813", svc.HSM_DecryptPIN(APP, "A6-OUT", "2", out.get(1), ACC, "07").get(1));
        // and back: each request carries its own block's length, 16 bytes here (3.11)
        assertEquals(Arrays.asList("08", block), svc.HSM_ConvertPIN(APP, "A6-OUT", "2", "07", ACC, "16", out.get(1), APP, "A6-IN", "1", "01", ACC));
    }

    @Test
    public void a7ConvertsAPinThroughSoftwareMode() throws Exception {
        key("A7-IN", "4", "1");
        key("A7-OUT", "4", "1");
        String block = svc.HSM_EncryptPIN(APP, "A7-IN", "1", "01", "06", "975310", ACC, "0").get(1);
        // The same call is made twice, with second argument 1 and then 2, and the first result
        // feeds the second. Only the final block decrypts under A7-OUT.
        String soft = svc.HSM_SoftConvertPIN("1", "1", APP, "A7-IN", "01", ACC, block, APP, "A7-OUT", "01", ACC).get(1); // 3.4
        String out = svc.HSM_SoftConvertPIN("1", "2", APP, "A7-IN", "01", ACC, soft, APP, "A7-OUT", "01", ACC).get(1);
        assertEquals("975310", svc.HSM_DecryptPIN(APP, "A7-OUT", "1", out, ACC, "01").get(1));
    }

    @Test
    public void a8HashesThePinNotItsBlock() throws Exception {
        key("A8", "4", "1");
        String b01 = svc.HSM_EncryptPIN(APP, "A8", "1", "01", "06", "112358", ACC, "0").get(1);
        // Format 06 block of the same PIN under the same key.
        String b06 = svc.HSM_EncryptPIN(APP, "A8", "1", "06", "06", "112358", ACC, "0").get(1);
        // The reply leads with the hash length, 32.
        List<String> hash = svc.HSM_ConvertPINHash(APP, "A8", "1", "01", ACC, "8", b01, "1", "A1B2");
        assertEquals("32", hash.get(0));
        // Blocks in formats 01 and 06 for one PIN must give the same hash. Changing the last
        // argument from A1B2 to C3D4 must change it.
        assertEquals(hash, svc.HSM_ConvertPINHash(APP, "A8", "1", "06", ACC, "8", b06, "1", "A1B2"));
        assertNotEquals(hash, svc.HSM_ConvertPINHash(APP, "A8", "1", "01", ACC, "8", b01, "1", "C3D4"));
    }

    @Test
    public void a9CvnVerifies() throws Exception {
        key("A9", "5", "1");
        String cvn = svc.HSM_GenCVN(APP, "A9", "1", ACC, "101", "2812").get(0);
        assertTrue(cvn.matches("[0-9]{3}"));
        assertEquals("0", svc.HSM_VerifyCVN(APP, "A9", "1", ACC, "101", "2812", cvn).get(0));
        // Adding one modulo 1000 and padding to three digits always gives a different valid CVN;
        // for example, 999 becomes 000.
        assertEquals("1", svc.HSM_VerifyCVN(APP, "A9", "1", ACC, "101", "2812", String.format("%03d", (Integer.parseInt(cvn) + 1) % 1000)).get(0));
    }

    @Test
    public void a10DerivesAKeyByItsFactors() throws Exception {
        List<String> master = key("A10", "E", "1");
        key("A10", "A", "1");
        // With the sixth argument 0 and no factor, the result's check value equals the master's.
        assertEquals(master.get(2), svc.HSM_GenDvsKey("1", APP, "A10", "E", "1", "0", null, APP, "A10", "A", "1", "0", null).get(1));
        // With one factor, CF, the check value differs from the master's. Repeating the call gives
        // the same list.
        List<String> derived = svc.HSM_GenDvsKey("1", APP, "A10", "E", "1", "1", CF, APP, "A10", "A", "1", "0", null);
        assertNotEquals(master.get(2), derived.get(1));
        assertEquals(derived, svc.HSM_GenDvsKey("1", APP, "A10", "E", "1", "1", CF, APP, "A10", "A", "1", "0", null));
    }

    /** What the card computes with its key: the first 8 bytes of HMAC-SHA256 over the data. */
    private static String card(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        // %064X keeps leading zero bytes of the 32-byte HMAC before the first 16 digits are cut.
        // The hex text itself, as ISO-8859-1 bytes, is what gets MACed.
        return String.format("%064X", new BigInteger(1, mac.doFinal(data.getBytes("ISO-8859-1")))).substring(0, 16);
    }

    @Test
    public void a11VerifiesTheCardsArqcAndAnswersWithArpc() throws Exception {
        // The stored transport key comes back in clear at index 0, so the test can compute the
        // card side itself.
        byte[] zek = ByteArrayUtil.hexString2Bytes(svc.HSM_GenTKAndStore(APP, "A11", "1", "A").get(0));
        // The ARQC covers CF, SF and the data, joined as text.
        String data = hexOf(10), arqc = card(zek, CF + SF + data);
        assertEquals("0", svc.HSM_VerifyARQC(APP, "A11", "1", "1", CF, SF, "10", data, arqc).get(0));
        // The expected ARPC is the card MAC over the ARQC followed by 3030.
        assertEquals(card(zek, arqc + "3030"), svc.HSM_GenARPC(APP, "A11", "1", "1", CF, SF, "10", data, arqc, "3030").get(0));
        // A wrong ARQC surfaces as CSMPResultException rather than a verify answer of 1.
        assertThrows(CSMPResultException.class, () -> svc.HSM_VerifyARQC(APP, "A11", "1", "1", CF, SF, "10", data, IV16));
    }

    @Test
    public void a12IcCardMacAndEncryption() throws Exception {
        key("A12", "D", "1");
        key("A12", "C", "2");
        String data = hexOf(32), mac = svc.HSM_GenICardMAC(APP, "A12", "D", "1", "1", CF, SF, "32", data).get(0);
        assertEquals(mac, svc.HSM_GenICardMAC(APP, "A12", "D", "1", "1", CF, SF, "32", data).get(0));
        // The same key and data with SF changed to 0043 must give a different MAC.
        assertNotEquals(mac, svc.HSM_GenICardMAC(APP, "A12", "D", "1", "1", CF, "0043", "32", data).get(0));
        // First argument 1 encrypts and 2 decrypts, with the same key, IV and factors; the text is
        // at index 1.
        String enc = svc.HSM_EncryptDecryptICard("1", APP, "A12", "C", "2", "2", "1", CF, SF, IV32, "32", data).get(1);
        assertNotEquals(data, enc);
        assertEquals(data, svc.HSM_EncryptDecryptICard("2", APP, "A12", "C", "2", "2", "1", CF, SF, IV32, "32", enc).get(1));
    }

    @Test
    public void a13RandomDataOfTheAskedLength() throws Exception {
        String r = svc.HSM_GenRandomData("24").get(0);
        // 24 bytes come back as 48 uppercase hex digits, and two draws must differ.
        assertTrue(r.matches("[0-9A-F]{48}"));
        assertNotEquals(r, svc.HSM_GenRandomData("24").get(0));
    }

    @Test
    public void a14EncryptsAndDecryptsDataOver1024BytesInBothForms() throws Exception {
        key("A14", "A", "2");
        String data = hexOf(2080);
        // 2080 bytes, over 1024, encrypted by a key found by app and node. The reply echoes the
        // length, then the data.
        List<String> enc = svc.HSM_EncryptDecryptData("A", "1", APP, "A14", "2", "2", IV32, "2080", data);
        assertEquals("2080", enc.get(0));
        assertNotEquals(data, enc.get(1));
        assertEquals(data, svc.HSM_EncryptDecryptData("A", "2", APP, "A14", "2", "2", IV32, "2080", enc.get(1)).get(1));
        // With no app or node the key is not stored; its LMK form goes straight to the overload
        // that takes a key instead of a node.
        String lmkKey = svc.HSM_GenSymKey(APP, "ZMK", null, null, "9", "2", "1", "2", "0").get(0); // 3.3
        String enc7 = svc.HSM_EncryptDecryptData("1", lmkKey, "2", "2", IV32, "2080", data).get(1);
        assertNotEquals(data, enc7);
        assertEquals(data, svc.HSM_EncryptDecryptData("2", lmkKey, "2", "2", IV32, "2080", enc7).get(1));
    }

    @Test
    public void a15ReEncryptsDataUnderAnotherKey() throws Exception {
        key("A15-IN", "A", "1");
        key("A15-OUT", "9", "2");
        String data = hexOf(32), enc = svc.HSM_EncryptDecryptData("A", "1", APP, "A15-IN", "1", "1", null, "32", data).get(1);
        // The input key takes a null IV and the output key takes IV32. The re-encrypted text at
        // index 1 must decrypt to the original.
        String out = svc.HSM_EncryptConvertData(APP, "A15-IN", "A", "1", "1", APP, "A15-OUT", "9", "2", "2", null, "32", enc, IV32).get(1);
        assertEquals(data, svc.HSM_EncryptDecryptData("9", "2", APP, "A15-OUT", "2", "2", IV32, "32", out).get(1));
    }

    @Test
    public void a16PinOffsetIsGeneratedVerifiedAndChanged() throws Exception {
        key("A16-PIK", "4", "1");
        key("A16-PVK", "6", "1");
        String old = svc.HSM_EncryptPIN(APP, "A16-PIK", "1", "06", "04", "4321", ACC, "0").get(1);
        String neu = svc.HSM_EncryptPIN(APP, "A16-PIK", "1", "06", "04", "8765", ACC, "0").get(1);
        // The offset is made from the old PIN's block.
        String offset = svc.HSM_GenerateOffset(APP, "A16-PIK", APP, "A16-PVK", "1", ACC, old, "06").get(0); // 3.5
        assertEquals("0", svc.HSM_VerifyPIN(APP, "A16-PIK", APP, "A16-PVK", "1", ACC, old, "06", offset).get(0));
        // A PIN that does not match the offset raises CSMPResultException rather than returning 1.
        assertThrows(CSMPResultException.class, () -> svc.HSM_VerifyPIN(APP, "A16-PIK", APP, "A16-PVK", "1", ACC, neu, "06", offset));
        // ChangePIN returns a new offset that matches the new PIN.
        String changed = svc.HSM_ChangePIN(APP, "A16-PIK", APP, "A16-PVK", "1", ACC, old, neu, "06", offset).get(0);
        assertEquals("0", svc.HSM_VerifyPIN(APP, "A16-PIK", APP, "A16-PVK", "1", ACC, neu, "06", changed).get(0));
        // SM4, with the same roles: the PIK on the in node, the PVK on the out node (3.9)
        key("A16-SPIK", "4", "2");
        key("A16-SPVK", "6", "2");
        // Format 07 is used for the SM4 keys.
        String sm4 = svc.HSM_EncryptPIN(APP, "A16-SPIK", "2", "07", "04", "4321", ACC, "0").get(1);
        String sm4Offset = svc.HSM_GenerateOffset(APP, "A16-SPIK", APP, "A16-SPVK", "2", ACC, sm4, "07").get(0);
        assertEquals("0", svc.HSM_VerifyPIN(APP, "A16-SPIK", APP, "A16-SPVK", "2", ACC, sm4, "07", sm4Offset).get(0));
    }

    @Test
    public void a17GeneratesAPinAndDecryptsIt() throws Exception {
        key("A17", "4", "1");
        String block = svc.HSM_GenPIN(APP, "A17", "1", ACC, "01", "06").get(0); // a 19-digit account: 12 digits sent (3.10)
        List<String> pin = svc.HSM_DecryptPIN(APP, "A17", "1", block, ACC, "01");
        assertEquals("06", pin.get(0));
        // Encrypting the decrypted PIN with last argument 0 reproduces the generated block
        // exactly.
        assertEquals(block, svc.HSM_EncryptPIN(APP, "A17", "1", "01", "06", pin.get(1), ACC, "0").get(1));
    }

    @Test
    public void a18StoresATransportKeyThatLaterCallsFind() throws Exception {
        assertTrue(svc.HSM_GenTKAndStore(APP, "A18", "2", "2").get(0).matches("[0-9A-F]{32}"));
        // The stored A18 key serves as the transport key for an unstored key, which comes back as
        // three values.
        assertEquals(3, svc.HSM_GenSymKey(APP, "A18", null, null, "9", "2", "1", "2", "0").size());
    }

    @Test
    public void a19Sm2EncryptThenDecrypt() throws Exception {
        String enc = svc.HSM_SM2PubKeyEncryptData(APP, "A19", "Abcd12345678").get(0);
        // The reply is hex, two digits per byte. The 6 is the input's byte length, twelve hex
        // digits.
        assertEquals(2 * (65 + 32 + 6), enc.length());
        // Decryption returns the input hex in uppercase.
        assertEquals("ABCD12345678", svc.HSM_SM2PriKeyDecryptData(APP, "A19", enc).get(0));
    }

    @Test
    public void repliesSplitInTheirLengthAreReadAndSm2CallsCarryTheLabel() throws Exception {
        // Saved so finally can restore the port for the tests that follow.
        int port = HSMCommandIC.getUCSSPORT();
        try (SplitReplies link = new SplitReplies(port)) {
            // Routes calls through SplitReplies, which records each request in requests.
            HSMCommandIC.setUCSSPORT(link.port());
            assertEquals(SM3_ABC, svc.HSM_SM3Digest("616263").get(0));
            svc.HSM_SM2PubKeyEncryptData(APP, "A19", "Abcd12345678");
            // client address, SYSLABEL and AUTHCODE as in any other call's auth block
            assertEquals(link.requests.get(0).substring(0, 39), link.requests.get(1).substring(0, 39));
        } finally {
            HSMCommandIC.setUCSSPORT(port);
        }
    }

    @Test
    public void a20RsaEncryptThenDecrypt() throws Exception {
        String enc = svc.HSM_RSAPubKeyDecryptData("1", APP, "A20", "Abcd12345678").get(0);
        // 256 hex digits, a 128-byte result.
        assertEquals(256, enc.length());
        assertEquals("ABCD12345678", svc.HSM_RSAPriKeyDecryptData("1", APP, "A20", enc).get(0));
    }

    @Test
    public void a21Sm3Digest() throws Exception {
        assertEquals(SM3_ABC, svc.HSM_SM3Digest("616263").get(0));
    }

    @Test
    public void a22Sm2SignThenVerify() throws Exception {
        String id = "31323334353637383132333435363738", msg = "6D657373616765";
        // 128 hex digits, a 64-byte signature.
        String sig = svc.HSM_SM2Sign(APP, "A22", 2, id, msg).get(0);
        assertEquals(128, sig.length());
        // Here 1 means valid, unlike the MAC and CVN checks, where 0 does.
        assertEquals("1", svc.HSM_SM2Verify(APP, "A22", 2, id, msg, sig).get(0));
        // Flipping the first digit between 0 and 1 alters the signature, so verify answers 0.
        assertEquals("0", svc.HSM_SM2Verify(APP, "A22", 2, id, msg, (sig.startsWith("0") ? "1" : "0") + sig.substring(1)).get(0));
    }

    @Test
    public void inputChecksFailBeforeAnyIO() throws Exception {
        // The connection count taken first lets the last assertion show that no call reached the
        // service.
        int links = standIn.connections();
        assertEquals("nodeID 值不能为空",
                assertThrows(InputDataException.class, () -> svc.HSM_GenMAC(APP, "", "1", "1", "3", IV16, "2", "0102")).getMessage());
        assertEquals("macdatalen 值与macdata 长度不一致",
                assertThrows(InputDataException.class, () -> svc.HSM_GenMAC(APP, "A4", "1", "1", "3", IV16, "3", "0102")).getMessage());
        assertTrue(assertThrows(InputDataException.class, () -> svc.HSM_GenMAC(APP, "A4", "1", "1", "3", IV16, "2", "0:;?"))
                .getMessage().startsWith("macData 为非法16进制字符串")); // 3.8
        assertTrue(assertThrows(InputDataException.class, () -> svc.HSM_SM2PubKeyEncryptData(APP, "A19", "12G4"))
                .getMessage().startsWith("data 为非法16进制字符串"));
        // An unchanged count means every check above failed on the client side.
        assertEquals(links, standIn.connections());
    }

    @Test
    public void aKeyTheServiceDoesNotHoldIsReportedByItsCode() throws Exception {
        // The service's not-found answer arrives as CSMPResultException carrying its text.
        assertEquals("数据库中未找到该密钥",
                assertThrows(CSMPResultException.class, () -> svc.HSM_GenMAC(APP, "NO-KEY", "1", "1", "3", IV16, "2", "0102")).getMessage());
    }

    @Test
    public void aReplyTooShortIsRefused() throws Exception {
        int port = HSMCommandIC.getUCSSPORT();
        // Started with 0 instead of 8 as its last argument; the client refuses its replies with
        // IOException.
        try (KeyServiceStandIn noHead = KeyServiceStandIn.start("127.0.0.1", 0, 0)) { // a service set up with HEAD 0
            HSMCommandIC.setUCSSPORT(noHead.port());
            assertTrue(assertThrows(IOException.class, () -> svc.HSM_GenRandomData("8")).getMessage().startsWith("服务端返回数据异常"));
        } finally {
            HSMCommandIC.setUCSSPORT(port);
        }
    }
}
