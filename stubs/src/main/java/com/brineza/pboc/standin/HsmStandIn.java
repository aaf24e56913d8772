/*
 * Stand-in for the HSM, a device that can't be had here. A plain TCP server that reads the
 * commands Security sends (a 2-byte big-endian length, then the body) and answers each with a
 * value computed from the request: 'T' and the result, or 'F' and a 2-byte error code. It keeps
 * what it is given or generates (keys by index, key handles, root CAs by alias, files, hash and
 * cipher contexts) for the later commands that use it. It is no HSM: SHA-256 and HMAC-SHA256
 * stand in for SM3 and ZUC, AES for SM1/SM4, ECDSA and an ECDH-based cipher on the SM2 curve for
 * SM2 signatures and encryption. The 9-9 MAC command of 003_pboc (an 8-byte keyword before the
 * command) is answered on the same port.
 */
package com.brineza.pboc.standin;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.hsm.entity.RSARefPublicKey;
import com.brineza.pboc.hsm.entity.SM2RefPrivateKey;
import com.brineza.pboc.hsm.entity.SM2RefPublicKey;
import com.brineza.pboc.util.DataConverUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class HsmStandIn implements Runnable {

    /** Error codes of the client's table. */
    private static final int NO_RIGHT = 0x07, NO_KEY = 0x08, VERIFY_FAILED = 0x0E, NO_FILE = 0x12,
            FILE_OFFSET = 0x13, BAD_INPUT = 0x18, NO_CERT = 0x104;

    private static final byte[] KEYWORD = new byte[8];

    private final ServerSocket server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, KeyPair> sm2Keys = new HashMap<Integer, KeyPair>();
    private final Map<Integer, String> sm2Passwords = new HashMap<Integer, String>();
    private final Map<Integer, byte[]> symKeys = new HashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> handles = new HashMap<Integer, byte[]>();
    private final Map<Integer, Object> contexts = new HashMap<Integer, Object>();
    private final Map<String, Object[]> rootCAs = new HashMap<String, Object[]>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int next = 1;

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    private static class Refused extends Exception {
        final int code;

        Refused(int code) {
            this.code = code;
        }
    }

    private HsmStandIn(ServerSocket server) {
        this.server = server;
    }

    /** Starts the stand-in on host:port in a daemon thread; close() stops it. */
    public static HsmStandIn start(String host, int port) throws IOException {
        HsmStandIn standIn = new HsmStandIn(new ServerSocket(port, 50, InetAddress.getByName(host)));
        Thread thread = new Thread(standIn, "hsm-stand-in");
        thread.setDaemon(true);
        thread.start();
        return standIn;
    }

    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        start("127.0.0.1", Integer.parseInt(args[0]));
        Thread.currentThread().join();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** One reply per request, in order, on a long-lived connection. */
    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] request = new byte[in.readUnsignedShort()];
                in.readFully(request);
                byte[] reply = answer(request);
                socket.getOutputStream().write(join(u16(reply.length), reply));
            }
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    private synchronized byte[] answer(byte[] request) {
        boolean keyword = request.length > 9 && Arrays.equals(Arrays.copyOf(request, 8), KEYWORD);
        try {
            if (keyword) {
                return join(KEYWORD, mac99(ByteBuffer.wrap(request, 8, request.length - 8)));
            }
            return dispatch(ByteBuffer.wrap(request));
        } catch (Refused e) {
            return fail(keyword, e.code);
        } catch (Exception e) {
            return fail(keyword, BAD_INPUT);
        }
    }

    private static byte[] fail(boolean keyword, int code) {
        byte[] reply = join(new byte[] {'F'}, u16(code));
        return keyword ? join(KEYWORD, reply) : reply;
    }

    private byte[] dispatch(ByteBuffer b) throws Exception {
        int op = b.get() & 0xFF;
        if (op == 0x0F || op == 0xD8 || op == 0xDA) {
            op = op << 8 | b.get() & 0xFF;
        }
        switch (op) {
        case 0xD800:
            return ok(lv(randomBytes(u16(b))));
        case 0xD801: {
            if (u16(b) != 256) {
                throw new Refused(BAD_INPUT);
            }
            KeyPair pair = sm2Pair();
            return ok(lv(DataConverUtil.PublicKey2Ref(pair.getPublic()).getBytes()),
                    lv(DataConverUtil.PrivateKey2Ref(pair.getPrivate()).getBytes()));
        }
        case 0x21:
            return ok(lv(DataConverUtil.PublicKey2Ref(sm2Key(u16(b)).getPublic()).getBytes()));
        case 0xD802: {
            int keyLen = u16(b), dataLen = u16(b);
            PrivateKey key = sm2Private(bytes(b, keyLen));
            return ok(lv(sm2Sign(key, bytes(b, dataLen))));
        }
        case 0xD803: {
            int keyLen = u16(b), dataLen = u16(b), sigLen = u16(b);
            PublicKey key = sm2Public(bytes(b, keyLen));
            return sm2Verify(key, bytes(b, dataLen), bytes(b, sigLen)) ? ok() : fail(false, VERIFY_FAILED);
        }
        case 0xD804: {
            int keyLen = u16(b), dataLen = u16(b);
            PublicKey key = sm2Public(bytes(b, keyLen));
            return ok(lv(sm2Encrypt(key, bytes(b, dataLen))));
        }
        case 0xD805: {
            u16(b);
            int keyLen = u16(b), dataLen = u16(b);
            PrivateKey key = sm2Private(bytes(b, keyLen));
            return ok(lv(sm2Decrypt(key, bytes(b, dataLen))));
        }
        case 0xD806: {
            u16(b);
            int index = u16(b);
            PrivateKey key = sm2Private(index, b);
            return ok(lv(sm2Decrypt(key, bytes(b, u16(b)))));
        }
        case 0xD807: {
            PrivateKey key = sm2Private(u16(b), b);
            return ok(lv(sm2Sign(key, bytes(b, u16(b)))));
        }
        case 0xD808:
        case 0xD80D: {
            Object hash = hasher(u16(b), b, op == 0xD80D);
            if (op == 0xD808) {
                return ok(lv(u16(newContext(hash))));
            }
            update(hash, bytes(b, u16(b)));
            return ok(lv(doFinal(hash)));
        }
        case 0xD809: {
            int dataLen = u16(b), contextLen = u16(b);
            byte[] data = bytes(b, dataLen);
            byte[] ctx = bytes(b, contextLen);
            update(context(id(ctx)), data);
            return ok(lv(ctx));
        }
        case 0xD80A:
            return ok(lv(doFinal(take(id(bytes(b, u16(b)))))));
        case 0xE8:
            u16(b);
            return ok(u16(newContext(MessageDigest.getInstance("SHA-256"))));
        case 0xE9: {
            Object hash = context(u16(b));
            update(hash, bytes(b, u16(b)));
            return ok();
        }
        case 0xEA:
            return ok(lv(doFinal(take(u16(b)))));
        case 0x06: {
            byte[] kek = symKey(u16(b));
            return ok(lv(sm2Encrypt(sm2Key(u16(b)).getPublic(), kek)));
        }
        case 0xD80B: {
            u16(b);
            int index = u16(b), keyLen = u16(b), ivLen = u16(b);
            byte[] key = keyLen > 0 ? bytes(b, keyLen) : symKey(index);
            byte[] iv = b.remaining() >= ivLen && ivLen > 0 ? bytes(b, ivLen) : null;
            return ok(lv(u16(newContext(new byte[][] {key, iv}))));
        }
        case 0xD80C: {
            int mode = u16(b), dataLen = u16(b), contextLen = u16(b);
            byte[] data = bytes(b, dataLen);
            byte[][] state = (byte[][]) context(id(bytes(b, contextLen)));
            byte[] out = aes(mode == 1, state[0], state[1], data);
            byte[] source = mode == 1 ? out : data;
            byte[] iv = state[1] == null ? null : Arrays.copyOfRange(source, source.length - 16, source.length);
            return ok(lv(out), lv(u16(newContext(new byte[][] {state[0], iv}))));
        }
        case 0x27: {
            int index = u16(b), mode = u16(b);
            u16(b);
            byte[] key = randomBytes(u16(b));
            byte[] publicKey = bytes(b, u16(b));
            byte[] out;
            if (mode == 1) {
                out = aes(true, symKey(index), null, key);
            } else if (mode == 0) {
                out = rsa(Cipher.ENCRYPT_MODE, rsaPublic(publicKey), key);
            } else {
                out = sm2Encrypt(sm2Point(publicKey, 0), key);
            }
            return ok(newHandle(key), lv(out));
        }
        case 0x28: {
            int index = u16(b), mode = u16(b);
            u16(b);
            int keyLen = u16(b);
            u16(b);
            byte[] key = bytes(b, keyLen);
            return ok(newHandle(mode == 0 ? key : aes(false, symKey(index), null, key)));
        }
        case 0x2A:
            handle(b, true);
            return ok();
        case 0x42:
        case 0x43: {
            byte[] key = handle(b, false);
            u16(b);
            u16(b);
            int dataLen = u16(b);
            byte[] iv = b.remaining() > dataLen ? bytes(b, b.remaining() - dataLen) : null;
            return ok(lv(aes(op == 0x42, key, iv, bytes(b, dataLen))));
        }
        case 0xD812: {
            bytes(b, 8);
            byte[] key = randomBytes(u16(b));
            int store = u16(b), index = u16(b);
            if (store == 1) {
                symKeys.put(index, key);
            }
            return ok(newHandle(key));
        }
        case 0xD813: {
            byte[] key = symKeys.get(u16(b));
            return key == null ? ok(u16(0)) : ok(u16(1), u16(key.length));
        }
        case 0xD814: {
            byte[] kek = handle(b, false), key = handle(b, false);
            u16(b);
            return ok(lv(aes(true, kek, iv(b), key)));
        }
        case 0xD815: {
            byte[] data = bytes(b, u16(b));
            byte[] kek = handle(b, false);
            u16(b);
            return ok(newHandle(aes(false, kek, iv(b), data)));
        }
        case 0xD816:
            bytes(b, 8);
            handle(b, true);
            return ok();
        case 0xDA00: {
            bytes(b, 8);
            int index = u16(b);
            String password = keyPassword(b);
            int kekIndex = u16(b), encrypted = u16(b);
            byte[] d = bytes(b, u16(b));
            byte[] xy = bytes(b, u16(b));
            if (encrypted != 0) {
                d = aes(false, symKey(kekIndex), null, d);
            }
            SM2RefPrivateKey priRef = new SM2RefPrivateKey();
            priRef.SetValue(256, d);
            sm2Keys.put(index, new KeyPair(sm2Point(xy, 0), DataConverUtil.Ref2PrivateKey(priRef)));
            sm2Passwords.put(index, password);
            return ok();
        }
        case 0xDA01:
            bytes(b, 8);
            return remove(sm2Keys, u16(b));
        case 0xDA02: {
            bytes(b, 8);
            int index = u16(b), mode = u16(b);
            int protect = mode != 0 ? u16(b) : 0;
            String password = new String(bytes(b, mode == 2 ? 8 : 0));
            byte[] key = bytes(b, u16(b));
            if (mode == 1) {
                key = aes(false, symKey(protect), null, key);
            } else if (mode == 2) {
                key = sm2Decrypt(sm2Private(protect, password), key);
            }
            symKeys.put(index, key);
            return ok();
        }
        case 0xDA03:
            bytes(b, 8);
            return remove(symKeys, u16(b));
        case 0xDA04: {
            bytes(b, 8);
            String name = fileName(b);
            files.put(name, new byte[u16(b)]);
            return ok();
        }
        case 0xDA05: {
            bytes(b, 8);
            byte[] file = file(fileName(b));
            int offset = u16(b);
            byte[] data = bytes(b, u16(b));
            if (offset + data.length > file.length) {
                throw new Refused(FILE_OFFSET);
            }
            System.arraycopy(data, 0, file, offset, data.length);
            return ok();
        }
        case 0xC3: {
            byte[] file = file(fileName(b));
            int offset = u16(b), length = u16(b);
            if (offset + length > file.length) {
                throw new Refused(FILE_OFFSET);
            }
            return ok(lv(Arrays.copyOfRange(file, offset, offset + length)));
        }
        case 0xDA06:
            bytes(b, 8);
            return remove(files, fileName(b));
        case 0xC5: {
            StringBuilder names = new StringBuilder();
            for (String name : files.keySet()) {
                names.append(names.length() > 0 ? "," : "").append(name);
            }
            return ok(u16(files.size()), new byte[4], lv(names.toString().getBytes()));
        }
        case 0xE3: {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(u16(b));
            KeyPair pair = generator.generateKeyPair();
            byte[] pub = DataConverUtil.RSAPublicKey2Ref(pair.getPublic()).getBytes();
            byte[] pri = DataConverUtil.RSAPrivateKey2Ref(pair.getPrivate()).getBytes();
            return ok(u16(pub.length), u16(pri.length), pub, pri);
        }
        case 0xE4:
        case 0xE5: {
            u16(b);
            int keyLen = u16(b), dataLen = u16(b);
            byte[] key = bytes(b, keyLen);
            Key rsaKey = op == 0xE4 ? rsaPublic(key) : rsaPrivate(key);
            return ok(lv(rsa(op == 0xE4 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, rsaKey, bytes(b, dataLen))));
        }
        case 0xEC: {
            u16(b);
            u16(b);
            int keyLen = u16(b), dataLen = u16(b);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(rsaPrivate(bytes(b, keyLen)));
            signature.update(bytes(b, dataLen));
            return ok(lv(signature.sign()));
        }
        case 0xED: {
            u16(b);
            u16(b);
            int keyLen = u16(b), sigLen = u16(b), dataLen = u16(b);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(rsaPublic(bytes(b, keyLen)));
            byte[] sig = bytes(b, sigLen);
            signature.update(bytes(b, dataLen));
            return signature.verify(sig) ? ok() : fail(false, VERIFY_FAILED);
        }
        case 0xD80F: {
            int alg = u16(b), bits = u16(b);
            String alias = string(b), password = string(b);
            int days = u16(b);
            X500Principal dn = new X500Principal(string(b));
            KeyPair pair;
            if (alg == 2) {
                pair = sm2Pair();
            } else {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(bits);
                pair = generator.generateKeyPair();
            }
            rootCAs.put(alias, new Object[] {pair, password, certificate(dn, pair.getPublic(), dn, pair.getPrivate(), days)});
            return ok();
        }
        case 0xD810:
            return ok(lv(rootCA(string(b), null)));
        case 0xD81E: {
            String alias = string(b);
            return rootCAs.containsKey(alias) ? ok(u16(1), lv(rootCA(alias, string(b)))) : ok(u16(0));
        }
        case 0xD81D:
            return remove(rootCAs, string(b));
        case 0xD80E: {
            String alias = string(b);
            rootCA(alias, string(b));
            PrivateKey key = ((KeyPair) rootCAs.get(alias)[0]).getPrivate();
            if (!key.getAlgorithm().equals("RSA")) {
                throw new Refused(0x14);
            }
            return ok(lv(DataConverUtil.RSAPrivateKey2Ref(key).getBytes()));
        }
        case 0xD811: {
            int alg = u16(b), index = u16(b);
            if (alg != 2) {
                throw new Refused(NO_KEY);
            }
            PrivateKey issuerKey = sm2Private(index, new String(bytes(b, 8)));
            int days = u16(b);
            byte[] request = bytes(b, u16(b));
            PKCS10CertificationRequest csr = new PKCS10CertificationRequest(request[0] == 0x30 ? request : Base64.decode(request));
            X500Principal subject = new X500Principal(csr.getCertificationRequestInfo().getSubject().getEncoded());
            X500Principal issuer = new X500Principal("CN=HSM SM2 key " + index);
            return ok(lv(certificate(subject, csr.getPublicKey(), issuer, issuerKey, days)));
        }
        case 0x03:
        case 0x0F03:
        case 0x04: {
            int index = u16(b);
            if (op == 0x0F03) {
                u16(b);
            }
            if (op == 0x04) {
                sm2Key(index);
            } else {
                sm2Private(index, string(b));
            }
            return ok();
        }
        case 0x0F00:
            return ok();
        default:
            throw new Refused(0x02);
        }
    }

    /** 9-9 MAC: MAC key index, flag, MAK (no length on the wire), data length, data. */
    private byte[] mac99(ByteBuffer b) throws Exception {
        if ((b.get() & 0xFF) != 0x84) {
            throw new Refused(0x02);
        }
        int index = u16(b), flag = b.get();
        int rest = b.remaining();
        for (int makLen = 8; makLen <= 32 && (flag == 0 || flag == 4); makLen += 8) {
            if (makLen + 2 <= rest && (b.getShort(b.position() + makLen) & 0xFFFF) == rest - makLen - 2) {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(join(symKey(index), bytes(b, makLen)), "HmacSHA256"));
                u16(b);
                return join(new byte[] {'A'}, Arrays.copyOf(mac.doFinal(bytes(b, b.remaining())), 8));
            }
        }
        throw new Refused(BAD_INPUT);
    }

    // ---- keys and their stores ----

    private KeyPair sm2Key(int index) throws Refused {
        KeyPair pair = sm2Keys.get(index);
        if (pair == null) {
            throw new Refused(NO_KEY);
        }
        return pair;
    }

    /** A stored SM2 private key, if the password is the one it was stored with. */
    private PrivateKey sm2Private(int index, String password) throws Refused {
        KeyPair pair = sm2Key(index);
        if (!sm2Passwords.get(index).equals(password)) {
            throw new Refused(NO_RIGHT);
        }
        return pair.getPrivate();
    }

    /** A stored SM2 private key whose password comes next on the wire, with no length field. */
    private PrivateKey sm2Private(int index, ByteBuffer b) throws Refused {
        sm2Key(index);
        return sm2Private(index, new String(bytes(b, Math.min(sm2Passwords.get(index).getBytes().length, b.remaining()))));
    }

    private byte[] symKey(int index) throws Refused {
        byte[] key = symKeys.get(index);
        if (key == null) {
            throw new Refused(NO_KEY);
        }
        return key;
    }

    private byte[] newHandle(byte[] key) {
        handles.put(next, key);
        return u16(next++);
    }

    private byte[] handle(ByteBuffer b, boolean remove) throws Refused {
        int handle = u16(b);
        byte[] key = remove ? handles.remove(handle) : handles.get(handle);
        if (key == null) {
            throw new Refused(NO_KEY);
        }
        return key;
    }

    private <K> byte[] remove(Map<K, ?> store, K key) throws Refused {
        if (store.remove(key) == null) {
            throw new Refused(store == rootCAs ? NO_CERT : store == files ? NO_FILE : NO_KEY);
        }
        return ok();
    }

    /** The DA00 key password has no length field: it is as long as the fields after it allow. */
    private static String keyPassword(ByteBuffer b) throws Refused {
        int start = b.position();
        for (int len = 0; start + len + 6 <= b.limit(); len++) {
            int priLen = b.getShort(start + len + 4) & 0xFFFF;
            int pubAt = start + len + 6 + priLen;
            if (pubAt + 2 <= b.limit() && pubAt + 2 + (b.getShort(pubAt) & 0xFFFF) == b.limit()) {
                return new String(bytes(b, len));
            }
        }
        throw new Refused(BAD_INPUT);
    }

    // ---- SM2 on its curve: ECDSA signatures, an ECDH-based cipher C1 (64) | C3 (32) | C2 ----

    private KeyPair sm2Pair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
        generator.initialize(DataConverUtil.SM2_SPEC, random);
        return generator.generateKeyPair();
    }

    private static PublicKey sm2Point(byte[] xy, int offset) throws Exception {
        ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(xy, offset, offset + 32)),
                new BigInteger(1, Arrays.copyOfRange(xy, offset + 32, offset + 64)));
        return KeyFactory.getInstance("EC", "BC").generatePublic(new ECPublicKeySpec(w, DataConverUtil.SM2_SPEC));
    }

    private static PublicKey sm2Public(byte[] ref) throws Exception {
        return sm2Point(ref, 4);
    }

    private static PrivateKey sm2Private(byte[] ref) throws Exception {
        SM2RefPrivateKey key = new SM2RefPrivateKey();
        key.SetValue(256, Arrays.copyOfRange(ref, 4, ref.length));
        return DataConverUtil.Ref2PrivateKey(key);
    }

    private static byte[] sm2Sign(PrivateKey key, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA", "BC");
        signature.initSign(key);
        signature.update(data);
        ASN1Sequence rs = (ASN1Sequence) ASN1Object.fromByteArray(signature.sign());
        return join(DataConverUtil.toBytes(((DERInteger) rs.getObjectAt(0)).getValue(), 32),
                DataConverUtil.toBytes(((DERInteger) rs.getObjectAt(1)).getValue(), 32));
    }

    private static boolean sm2Verify(PublicKey key, byte[] data, byte[] sig) throws Exception {
        ASN1EncodableVector rs = new ASN1EncodableVector();
        rs.add(new DERInteger(new BigInteger(1, Arrays.copyOf(sig, 32))));
        rs.add(new DERInteger(new BigInteger(1, Arrays.copyOfRange(sig, 32, 64))));
        Signature signature = Signature.getInstance("SHA256withECDSA", "BC");
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(new DERSequence(rs).getEncoded());
    }

    private byte[] sm2Encrypt(PublicKey key, byte[] data) throws Exception {
        KeyPair ephemeral = sm2Pair();
        // In SM2 encryption C1 is an encoded point that starts with a format byte, and C3 is SM3
        // over x2, the message and y2. Here C1 is the bare 64 bytes of x and y, and C3 is SHA-256
        // over the ECDH secret (x2 only) and the data.
        byte[] secret = agree(ephemeral.getPrivate(), key);
        ECPoint c1 = ((ECPublicKey) ephemeral.getPublic()).getW();
        return join(DataConverUtil.toBytes(c1.getAffineX(), 32), DataConverUtil.toBytes(c1.getAffineY(), 32), sha256(secret, data),
                xor(secret, data));
    }

    private static byte[] sm2Decrypt(PrivateKey key, byte[] cipher) throws Exception {
        byte[] secret = agree(key, sm2Point(cipher, 0));
        byte[] data = xor(secret, Arrays.copyOfRange(cipher, 96, cipher.length));
        if (!Arrays.equals(sha256(secret, data), Arrays.copyOfRange(cipher, 64, 96))) {
            throw new Refused(0x0C);
        }
        return data;
    }

    private static byte[] agree(PrivateKey mine, PublicKey theirs) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH", "BC");
        agreement.init(mine);
        agreement.doPhase(theirs, true);
        return agreement.generateSecret();
    }

    /** data XOR SHA-256(secret | counter) blocks */
    private static byte[] xor(byte[] secret, byte[] data) throws Exception {
        // SM2's KDF hashes with SM3 and a 4-byte counter that starts at 1. This one uses SHA-256
        // and a 2-byte counter that starts at 0, one 32-byte block for each 32 data bytes.
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            byte[] block = sha256(secret, u16(i / 32));
            out[i] = (byte) (data[i] ^ block[i % 32]);
        }
        return out;
    }

    // ---- RSA keys as the 003_pboc structures carry them ----

    private static PublicKey rsaPublic(byte[] ref) throws Exception {
        RSARefPublicKey key = new RSARefPublicKey();
        if (key.SetValue(ref) != 0) {
            throw new Refused(NO_KEY);
        }
        return DataConverUtil.RSARef2PublicKey(key);
    }

    private static PrivateKey rsaPrivate(byte[] ref) throws Exception {
        RSARefPrivateKey key = new RSARefPrivateKey();
        if (key.SetValue(ref) != 0) {
            throw new Refused(NO_KEY);
        }
        return DataConverUtil.RSARef2PrivateKey(key);
    }

    private static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    // ---- symmetric: AES stands in for the block ciphers; an IV selects CBC ----

    private static byte[] aes(boolean encrypt, byte[] key, byte[] iv, byte[] data) throws Exception {
        // SM4 takes only 16-byte keys, but AES here also takes 24- or 32-byte keys. Any other
        // length fails in init, and answer() turns that into BAD_INPUT.
        Cipher cipher = Cipher.getInstance(iv == null ? "AES/ECB/NoPadding" : "AES/CBC/NoPadding");
        int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        if (iv == null) {
            cipher.init(mode, new SecretKeySpec(key, "AES"));
        } else {
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    private static byte[] iv(ByteBuffer b) {
        byte[] iv = bytes(b, u16(b));
        return iv.length == 0 ? null : iv;
    }

    // ---- hashes: SHA-256, or HMAC-SHA256 for the keyed modes 5, 6 and 7 ----

    private Object hasher(int mode, ByteBuffer b, boolean dataFollows) throws Exception {
        if (mode == 2) {
            u16(b);
            int keyLen = u16(b), idLen = u16(b);
            // For SM3 with a signer ID the standard first hashes Z from the ID length, the ID, the
            // curve parameters and the public key, then hashes Z with the message. Here the raw ID
            // bytes and then the key bytes go straight into SHA-256 ahead of the data.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] key = bytes(b, keyLen);
            digest.update(bytes(b, idLen));
            digest.update(key);
            return digest;
        }
        if (mode == 5 || mode == 6 || mode == 7) {
            int index = u16(b), keyLen = u16(b);
            byte[] key = keyLen > 0 ? bytes(b, keyLen) : symKey(index);
            int ivLen = 0;
            while (mode == 5 && (dataFollows ? (b.getShort(b.position() + ivLen) & 0xFFFF) != b.remaining() - ivLen - 2 : ivLen < b.remaining())) {
                ivLen++;
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(join(key, bytes(b, ivLen)), "HmacSHA256"));
            return mac;
        }
        return MessageDigest.getInstance("SHA-256");
    }

    private static void update(Object hash, byte[] data) {
        if (hash instanceof Mac) {
            ((Mac) hash).update(data);
        } else {
            ((MessageDigest) hash).update(data);
        }
    }

    private static byte[] doFinal(Object hash) {
        return hash instanceof Mac ? ((Mac) hash).doFinal() : ((MessageDigest) hash).digest();
    }

    private int newContext(Object state) {
        contexts.put(next, state);
        return next++;
    }

    private Object context(int id) throws Refused {
        Object state = contexts.get(id);
        if (state == null) {
            throw new Refused(0x10);
        }
        return state;
    }

    /** The context ends with its last step. */
    private Object take(int id) throws Refused {
        context(id);
        return contexts.remove(id);
    }

    private static int id(byte[] context) {
        return new BigInteger(1, context).intValue();
    }

    // ---- root CAs and certificates ----

    private static byte[] certificate(X500Principal subject, PublicKey key, X500Principal issuer, PrivateKey issuerKey,
            int days) throws Exception {
        if (days <= 0) {
            throw new Refused(BAD_INPUT);
        }
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setSubjectDN(subject);
        generator.setIssuerDN(issuer);
        generator.setNotBefore(new Date());
        generator.setNotAfter(new Date(System.currentTimeMillis() + days * 86400000L));
        generator.setPublicKey(key);
        // SM2 certificates are signed with SM3withSM2 under its own algorithm identifier, but
        // these use SHA256WithECDSA, so a verifier that expects SM2 signatures refuses them.
        generator.setSignatureAlgorithm(issuerKey.getAlgorithm().equals("RSA") ? "SHA256WithRSAEncryption" : "SHA256WithECDSA");
        X509Certificate certificate = generator.generate(issuerKey, "BC");
        return ByteArrayUtil.toHexString(certificate.getEncoded()).getBytes();
    }

    /** The certificate of a root CA as hex text; with a password, only if it is the CA's. */
    private byte[] rootCA(String alias, String password) throws Refused {
        Object[] ca = rootCAs.get(alias);
        if (ca == null) {
            throw new Refused(NO_CERT);
        }
        if (password != null && !password.equals(ca[1])) {
            throw new Refused(NO_RIGHT);
        }
        return (byte[]) ca[2];
    }

    // ---- files ----

    private static String fileName(ByteBuffer b) {
        byte[] name = bytes(b, 128);
        return new String(name, 0, Math.min(u16(b), 128));
    }

    private byte[] file(String name) throws Refused {
        byte[] file = files.get(name);
        if (file == null) {
            throw new Refused(NO_FILE);
        }
        return file;
    }

    // ---- bytes ----

    private static int u16(ByteBuffer b) {
        return b.getShort() & 0xFFFF;
    }

    private static byte[] u16(int value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    private static byte[] bytes(ByteBuffer b, int length) {
        byte[] out = new byte[length];
        b.get(out);
        return out;
    }

    private static String string(ByteBuffer b) {
        return new String(bytes(b, u16(b)));
    }

    private static byte[] lv(byte[] value) {
        return join(u16(value.length), value);
    }

    private static byte[] ok(byte[]... parts) {
        return join(new byte[] {'T'}, join(parts));
    }

    private byte[] randomBytes(int length) {
        byte[] out = new byte[length];
        random.nextBytes(out);
        return out;
    }

    private static byte[] sha256(byte[]... parts) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(join(parts));
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
