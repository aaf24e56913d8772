/*
 * Runs HSMJCEApiService calls against the HSM that Hsm.start brings up. One pooled Client is taken
 * before each test and returned after it. Most tests check a result against an independent
 * computation or the service's own inverse call: JCE digests, software AES, X.509 parsing. Keys go
 * into the HSM at per-test indexes through storeSm2 and storeSm4, with USER and KEY_PASSWORD.
 * Failures are matched by message text through assertFails.
 */
package com.brineza.pboc.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.entity.KeyPairs;
import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.hsm.entity.SM2RefPublicKey;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;
import com.brineza.pboc.util.DataConverUtil;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The HSM calls of HSMJCEApiService against the stand-in HSM, on the pool (conf/hsminfo.properties). */
public class HSMJCEApiServiceTest {

    /**
     * User and key password passed to every store, delete and private-key call.
     */
    static final String USER = "11111111", KEY_PASSWORD = "12345678";

    private static HSMJCEApiService service;
    private Client client;

    @BeforeClass
    public static void startHsm() throws Exception {
        Hsm.start();
        service = new HSMJCEApiServiceImp();
    }

    @Before
    public void getClient() throws Exception {
        client = service.getClient();
    }

    @After
    public void releaseClient() throws Exception {
        service.releaseClient(client);
    }

    /** Generates an SM2 key pair and stores it at index with KEY_PASSWORD. */
    private KeyPairs storeSm2(int index) throws Exception {
        // The SM2 structure's X and Y are rejoined into a 64-byte X||Y array, the form
        // hsmSM2ImportKey takes beside the 32-byte d.
        KeyPairs pair = service.hsmSM2GenerateKeyPair(256, client);
        SM2RefPublicKey pub = DataConverUtil.PublicKey2Ref(pair.getPubkey());
        byte[] d = DataConverUtil.PrivateKey2Ref(pair.getPrikey()).getD();
        // copyOf pads X to 64 bytes, leaving zeros that the Y copy then fills.
        byte[] xy = Arrays.copyOf(pub.getX(), 64);
        System.arraycopy(pub.getY(), 0, xy, 32, 32);
        assertTrue(service.hsmSM2ImportKey(USER, index, KEY_PASSWORD, 0, 0, d, xy, client));
        return pair;
    }

    private byte[] storeSm4(int index) throws Exception {
        // A random 16-byte key, kept in the test so HSM results can be checked in software.
        byte[] key = service.hsmGenerateRandom(16, client);
        assertTrue(service.hsmSM4ImportKey(USER, index, 0, 0, key, client));
        return key;
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        // ECB with no padding, so data must be a multiple of 16 bytes; tests compare it with
        // hsmEncrypt under 0x401.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    interface Call {
        Object run() throws Exception;
    }

    static void assertFails(String message, Call call) {
        try {
            call.run();
            // fail throws AssertionError, which is not an Exception, so a call that succeeds still
            // fails the test instead of being caught below.
            fail("no failure");
        } catch (Exception e) {
            // The thrown message doubles as the assertion message, so a mismatch shows what was
            // actually thrown.
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void poolHandsOutConnectedClientsAndTakesThemBack() throws Exception {
        // Three rounds of take and return; each client handed out must have a connected session.
        for (int i = 0; i < 3; i++) {
            Client other = service.getClient();
            assertTrue(other.getIoSession().isConnected());
            service.releaseClient(other);
        }
    }

    @Test
    public void connectionThatCannotReconnectIsNotHandedOut() throws Exception {
        Client other = service.getClient();
        // Both pooled clients lose their connectors, then the HSM stops, so no client can
        // reconnect and getClient must fail.
        client.disposeConnector();
        other.disposeConnector();
        service.releaseClient(other);
        Hsm.stop();
        try {
            assertFails("所有密码机连接都不可用", () -> service.getClient());
        } finally {
            // Restarts the HSM so later tests can get clients again.
            Hsm.start();
        }
    }

    @Test
    public void randomBytesOfTheAskedLength() throws Exception {
        byte[] first = service.hsmGenerateRandom(32, client);
        assertEquals(32, first.length);
        assertFalse(Arrays.equals(first, service.hsmGenerateRandom(32, client)));
    }

    @Test
    public void sm2KeyPairAndStoredPublicKey() throws Exception {
        KeyPairs pair = storeSm2(1);
        PublicKey stored = service.hsmSM2GetPublicKey(1, client);
        // The point read back from index 1 must equal the generated public point.
        assertEquals(((ECPublicKey) pair.getPubkey()).getW(), ((ECPublicKey) stored).getW());
    }

    @Test
    public void sm2ExternalKeys() throws Exception {
        KeyPairs pair = service.hsmSM2GenerateKeyPair(256, client);
        byte[] data = "external sm2".getBytes();
        byte[] cipher = service.hsmSM2ExternalPublicKeyEnc(pair.getPubkey(), data, client);
        assertArrayEquals(data, service.hsmSM2ExternalPrivateKeyDec(0, pair.getPrikey(), cipher, client));
        byte[] sig = service.hsmSM2ExternalSign(pair.getPrikey(), data, client);
        assertTrue(service.hsmSM2ExternalVerify(pair.getPubkey(), sig, data, client));
        // Flipping one bit makes SM2 verify return false rather than throw.
        sig[10] ^= 1;
        assertFalse(service.hsmSM2ExternalVerify(pair.getPubkey(), sig, data, client));
    }

    @Test
    public void sm2StoredKeys() throws Exception {
        KeyPairs pair = storeSm2(2);
        byte[] data = "internal sm2".getBytes();
        byte[] cipher = service.hsmSM2ExternalPublicKeyEnc(pair.getPubkey(), data, client);
        assertArrayEquals(data, service.hsmSM2InternalPrivateKeyDec(0, 2, KEY_PASSWORD, cipher, client));
        byte[] sig = service.hsmSM2InternalSign(2, data, KEY_PASSWORD, client);
        assertTrue(service.hsmSM2ExternalVerify(pair.getPubkey(), sig, data, client));
        // A wrong password is refused with the no-access message.
        assertFails("无私钥使用权限", () -> service.hsmSM2InternalSign(2, "x".getBytes(), "87654321", client));
    }

    @Test
    public void hashInOneCallAndInPackets() throws Exception {
        byte[] data = new byte[100000];
        new java.util.Random(1).nextBytes(data);
        // 100000 bytes from a fixed seed; algorithm 1 must match JCE SHA-256.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), service.hsmHash(1, data, client));
        byte[] small = Arrays.copyOf(data, 100);
        byte[] key = new byte[16];
        // Algorithm 5 with a zero key must equal the ZUC hash with an empty third argument.
        assertArrayEquals(service.hsmHash(5, 0, key, small, client), service.hsmZUCHash(0, key, "", small, client));
        byte[] sm3 = service.hsmSM3Hash(0, new byte[64], "id".getBytes(), small, client);
        assertArrayEquals(sm3, service.hsmSM3Hash(0, new byte[64], "id".getBytes(), small, client));
        // SM3 with a key and an ID is repeatable and changes when the ID changes.
        assertFalse(Arrays.equals(sm3, service.hsmSM3Hash(0, new byte[64], "other".getBytes(), small, client)));
    }

    @Test
    public void hashInSteps() throws Exception {
        int id = service.hsmHashInit(client);
        service.hsmHashUpdate(client, id, "1122".getBytes());
        service.hsmHashUpdate(client, id, "334455667788".getBytes());
        // The id from init goes with every update and the final; two updates must equal one
        // algorithm-1 hash of the joined text.
        assertArrayEquals(service.hsmHash(1, "1122334455667788".getBytes(), client), service.hsmHashFinal(client, id));
    }

    @Test
    public void kekExportedUnderSm2Key() throws Exception {
        KeyPairs pair = storeSm2(3);
        byte[] kek = storeSm4(3);
        byte[] blob = service.hsmExportKEKWithSM2(3, 3, client);
        // The SM4 key at index 3 is exported under the SM2 key at index 3. Decrypting with the
        // private key in software gives back the stored key.
        assertArrayEquals(kek, service.hsmSM2ExternalPrivateKeyDec(0, pair.getPrikey(), blob, client));
    }

    @Test
    public void rootCaLifeCycle() throws Exception {
        // Three sets: ASCII, Chinese text, and a 128-character alias with a 255-character
        // password.
        String[][] names = {{"rootca", KEY_PASSWORD, "CN=Root CA"}, {"根证书一", "口令abc1234", "CN=测试根证书,O=示例银行,C=CN"},
                {new String(new char[128]).replace('\0', '根'), new String(new char[255]).replace('\0', '口'), "CN=Long"}};
        for (String[] name : names) {
            String alias = name[0], password = name[1];
            assertTrue(service.hsmGenerateRootCA(1, 1024, alias, password, 365, name[2], client));
            byte[] exported = service.hsmExportRootCA(alias, client);
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(ByteArrayUtil.hexString2Bytes(new String(exported))));
            assertEquals(new X500Principal(name[2]), cert.getSubjectX500Principal());
            // Searching with the password returns the same bytes as export.
            assertArrayEquals(exported, service.hsmSearchRootCA(alias, password, client));
            RSARefPrivateKey key = service.hsmExportPrivateKey(alias, password, client);
            // The exported private key must share the certificate's modulus.
            assertEquals(((RSAPublicKey) cert.getPublicKey()).getModulus(),
                    ((RSAPrivateCrtKey) DataConverUtil.RSARef2PrivateKey(key)).getModulus());
            service.hsmDeleteRootCA(alias, client);
            // After delete, export reports error code 260.
            assertFails("cert not exist 错误码：260", () -> service.hsmExportRootCA(alias, client));
        }
    }

    @Test
    public void certificateFromRequest() throws Exception {
        KeyPairs issuer = storeSm2(4);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair subject = generator.generateKeyPair();
        PKCS10CertificationRequest request = new PKCS10CertificationRequest("SHA256withRSA",
                new X500Principal("CN=Subject"), subject.getPublic(), null, subject.getPrivate());
        // The SM2 key at index 4 issues a 30-day certificate for a Base64-encoded request, and
        // returns it as hex text.
        byte[] hex = service.hsmGetCertByReqestData(2, 4, KEY_PASSWORD, 30, Base64.encode(request.getEncoded()), client);
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(ByteArrayUtil.hexString2Bytes(new String(hex))));
        assertEquals(subject.getPublic(), cert.getPublicKey());
        // The certificate must carry the subject's RSA key and verify under the issuer's SM2
        // public key.
        cert.verify(issuer.getPubkey(), "BC");
    }

    @Test
    public void sessionKeyImportedAndDestroyed() throws Exception {
        byte[] key = service.hsmGenerateRandom(16, client);
        byte[] handle = service.hsmImportKey(key, client);
        byte[] data = new byte[16];
        // A handle from a clear key must encrypt zeros under 0x401 exactly as software AES does.
        assertArrayEquals(aes(Cipher.ENCRYPT_MODE, key, data), service.hsmEncrypt(handle, 0x401, null, data, client));
        byte[] kek = storeSm4(6);
        // The same key, now sent encrypted under the SM4 key at index 6 with software AES, must
        // encrypt alike.
        byte[] wrapped = service.hsmImportKey(6, 1, aes(Cipher.ENCRYPT_MODE, kek, key), client);
        assertArrayEquals(aes(Cipher.ENCRYPT_MODE, key, data), service.hsmEncrypt(wrapped, 0x401, null, data, client));
        assertTrue(service.hsmDestoryKey(handle, client));
        // A destroyed handle fails with code 8.
        assertFails("不存在的密钥调用 错误码：8", () -> service.hsmEncrypt(handle, 0x401, null, new byte[16], client));
    }

    @Test
    public void sm2AndSm4KeysStoredAndDeleted() throws Exception {
        storeSm2(7);
        assertTrue(service.hsmSM2DeleteKey(USER, 7, client));
        // Deleting an empty index returns false rather than throwing.
        assertFalse(service.hsmSM2DeleteKey(USER, 7, client));
        storeSm4(7);
        assertEquals(16, service.hsmKeySearch(7, client));
        assertTrue(service.hsmSM4DeleteKey(USER, 7, client));
        // The search gives the key length, 16 while stored and 0 after delete.
        assertEquals(0, service.hsmKeySearch(7, client));
    }

    @Test
    public void keyStoredIsNotWrittenToTheLog() throws Exception {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getRootLogger().addAppender(appender);
        byte[] key = ByteArrayUtil.hexString2Bytes("0123456789abcdeffedcba9876543210");
        try {
            assertTrue(service.hsmSM4ImportKey(USER, 11, 0, 0, key, client));
        } finally {
            Logger.getRootLogger().removeAppender(appender);
        }
        String text = log.toString();
        // The key must appear neither as Java's byte list nor as hex. The byte list has its
        // brackets stripped, so 0x01, 0x23 reads 1, 35. Whitespace and case are ignored for the
        // hex check.
        assertFalse(text, text.contains(Arrays.toString(key).replaceAll("[\\[\\]]", ""))
                || text.replaceAll("\\s", "").toUpperCase().contains("0123456789ABCDEFFEDCBA9876543210"));
    }

    @Test
    public void streamEncryptThenDecrypt() throws Exception {
        byte[] key = new byte[16];
        byte[] data = "0123456789abcdef0123456789abcdef".getBytes();
        // One context from init serves both encrypt and decrypt, with a 16-byte IV given as hex.
        byte[] context = service.hsmEncryptInit(0x402, 0, key, "000102030405060708090a0b0c0d0e0f", client);
        List<byte[]> encrypted = service.hsmEncryptUpdate(data, context, client);
        assertFalse(Arrays.equals(data, encrypted.get(0)));
        assertArrayEquals(data, service.hsmDecryptUpdate(encrypted.get(0), context, client).get(0));
    }

    @Test
    public void fileLifeCycle() throws Exception {
        byte[] data = "sixteen bytes!!!".getBytes();
        assertTrue(service.hsmCreateFile(USER, "f1", 2, 16, client));
        assertTrue(service.hsmWriteFile(USER, "f1", 2, 0, 16, data, client));
        // A 16-byte file written at offset 0 reads back unchanged.
        assertArrayEquals(data, service.hsmReadFile("f1", 2, 0, 16, client));
        assertTrue(service.hsmReadFileNames(client).contains("f1"));
        assertTrue(service.hsmDeleteFile(USER, "f1", 2, client));
        // After delete, reading reports the file missing.
        assertFails("指定的文件不存在", () -> service.hsmReadFile("f1", 2, 0, 16, client));
    }

    @Test
    public void rsaKeyPair() throws Exception {
        KeyPairs pair = service.hsmRSAGenerateKeyPair(1024, client);
        BigInteger modulus = ((RSAPublicKey) pair.getPubkey()).getModulus();
        assertEquals(1024, modulus.bitLength());
        // Both halves of the pair must share one 1024-bit modulus.
        assertEquals(modulus, ((RSAPrivateCrtKey) pair.getPrikey()).getModulus());
    }

    @Test
    public void rsaExternalKeys() throws Exception {
        KeyPairs pair = service.hsmRSAGenerateKeyPair(1024, client);
        byte[] data = "external rsa".getBytes();
        byte[] cipher = service.hsmRSAExternalPublicKeyEnc(0, pair.getPubkey(), data, client);
        assertArrayEquals(data, service.hsmRSAExternalPrivateKeyDec(0, pair.getPrikey(), cipher, client));
        byte[] sig = service.hsmRSAPrivateKeySign(12, 0, pair.getPrikey(), data, client);
        assertTrue(service.hsmRSAPublicKeyVersign(12, 0, pair.getPubkey(), sig, data, client));
        sig[5] ^= 1;
        // Unlike SM2 verify, a bad RSA signature throws 验证签名失败 instead of returning false.
        assertFails("验证签名失败", () -> service.hsmRSAPublicKeyVersign(12, 0, pair.getPubkey(), sig, "external rsa".getBytes(), client));
        // 1500 zero bytes, far more than the 128-byte modulus, must still sign and verify.
        byte[] longData = new byte[1500];
        assertTrue(service.hsmRSAPublicKeyVersign(12, 0, pair.getPubkey(),
                service.hsmRSAPrivateKeySign(12, 0, pair.getPrikey(), longData, client), longData, client));
    }

    @Test
    public void sessionKeyUnderKek() throws Exception {
        byte[] kek = storeSm4(8);
        List<byte[]> session = service.hsmGenerateSessionKey(8, 1, 0x401, 16, null, client);
        // The second element, read as a big-endian int, is the key length.
        assertEquals(16, ByteArrayUtil.BigEndian.toInt(session.get(1)));
        // The third element is the key under the KEK; decrypting it in software gives the clear
        // key.
        byte[] key = aes(Cipher.DECRYPT_MODE, kek, session.get(2));
        byte[] data = new byte[16];
        assertArrayEquals(aes(Cipher.ENCRYPT_MODE, key, data), service.hsmEncrypt(session.get(0), 0x401, null, data, client));
    }

    @Test
    public void keyHandles() throws Exception {
        String src = service.hsmKeyGenerateSymKey(1, 9, 16, client);
        // The key made with 1 and 9 is found at index 9 with length 16.
        assertEquals(16, service.hsmKeySearch(9, client));
        String kek = service.hsmKeyGenerateSymKey(0, 0, 16, client);
        // Exporting src under kek and importing it back must give a handle that encrypts zeros the
        // same as src.
        byte[] exported = service.hsmKeyTransEnc(kek, src, 0x401, new byte[0], client);
        String imported = service.hsmKeyDec(kek, exported, 0x401, new byte[0], client);
        byte[] data = new byte[16];
        assertArrayEquals(service.hsmEncrypt(ByteArrayUtil.hexString2Bytes(src), 0x401, null, data, client),
                service.hsmEncrypt(ByteArrayUtil.hexString2Bytes(imported), 0x401, null, data, client));
        assertTrue(service.hsmKeyDel(imported, client));
        // A second delete of the same handle throws rather than returning false.
        assertFails("不存在的密钥调用", () -> service.hsmKeyDel(imported, client));
    }

    @Test
    public void encryptDecryptWithHandle() throws Exception {
        byte[] handle = service.hsmImportKey(service.hsmGenerateRandom(16, client), client);
        byte[] iv = new byte[16];
        byte[] data = "0123456789abcdef0123456789abcdef".getBytes();
        byte[] cipher = service.hsmEncrypt(handle, 0x402, iv, data, client);
        assertFalse(Arrays.equals(data, cipher));
        // 0x402 with a zero IV round-trips 32 bytes.
        assertArrayEquals(data, service.hsmDecrypt(handle, 0x402, iv, cipher, client));
    }

    @Test
    public void privateKeyAccessRight() throws Exception {
        storeSm2(10);
        assertTrue(service.getPrivateKeyAccessRight(10, KEY_PASSWORD, client));
        // A wrong password returns false rather than throwing.
        assertFalse(service.getPrivateKeyAccessRight(10, "87654321", client));
        assertTrue(service.getPrivateKeyAccessRight(10, KEY_PASSWORD, 2, client));
        assertTrue(service.releasePrivateKeyAccessRight(10, client));
    }

    @Test
    public void checksBeforeSending() throws Exception {
        // Each bad argument fails with its own message: a random request of 16385 bytes, an empty
        // alias, a 129-character file name, and a 15-byte block with a 2-byte handle.
        assertFails("数据长度过大!", () -> service.hsmGenerateRandom(16385, client));
        assertFails("别名有效长度为[1,128]", () -> service.hsmExportRootCA("", client));
        assertFails("文件名长度超过128", () -> service.hsmCreateFile(USER, new String(new char[129]).replace('\0', 'f'), 129, 1, client));
        assertFails("pucData字段参数校验失败", () -> service.hsmEncrypt(new byte[2], 0x401, null, new byte[15], client));
    }

    @Test
    public void failureReplyMappedToMessage() throws Exception {
        // Index 99 holds no key; the HSM's failure reply becomes a message with the prefix, the
        // text and code 8.
        assertFails("Received data FAILED:不存在的密钥调用 错误码：8", () -> service.hsmSM2GetPublicKey(99, client));
    }
}
