/*
 * Stand-in for the key service (UCSS), a device that can't be had here: a plain TCP server for
 * 001_pboc's HSMApiServiceImpl, on short links (one request a connection) and long links (many).
 *
 * It reads L | auth(70) | L | HEAD | code ... (notes/part001.md §0, §6), and answers
 * L | HEAD | code | "00" payload in the layout the client parses, or a failure code:
 * E0 an auth block without SYSLABEL or AUTHCODE, F0 a key it does not hold, FA a key already
 * stored, 01 a value that does not verify, 15 a request it cannot read.
 *
 * Everything is computed from the request. Symmetric keys are kept by node id, node app and key
 * type: 3G makes one, RS takes one from the caller, WK stores one (once). A key travels wrapped under
 * the stand-in's own random LMK or under a ZMK (XORed with SHA-256 of the wrapping key). DES keys
 * encipher with DESede, SM4 keys with AES in its place; a check value enciphers zeros. MACs, CVNs,
 * derived keys and PIN offsets are HMAC-SHA256 of the key over the request's fields; PIN blocks are
 * ISO format 0 under the PIK. A card's ARQC is the first 8 bytes of HMAC-SHA256(ZEK, card factor +
 * session factor + data), its ARPC the same over ARQC + ARC. SM2 (with SM3) and RSA key pairs are
 * made for a node the first time a call names it, as this service has no call that makes one.
 */
package com.brineza.pboc.standin;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.util.DataConverUtil;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public class KeyServiceStandIn implements Closeable {

    private static final Charset RAW = StandardCharsets.ISO_8859_1;
    private static final SecureRandom RND = new SecureRandom();
    private static final String F32 = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", Z32 = F32.replace('F', '0');
    // the SM2 curve, as DataConverUtil holds it
    private static final java.security.spec.ECParameterSpec SM2 = DataConverUtil.SM2_SPEC;
    private static final BigInteger P = ((java.security.spec.ECFieldFp) SM2.getCurve().getField()).getP(),
            A = SM2.getCurve().getA(), B = SM2.getCurve().getB(), N = SM2.getOrder();
    private static final ECCurve CURVE = new ECCurve.Fp(P, A, B);
    private static final ECPoint G = CURVE.createPoint(SM2.getGenerator().getAffineX(), SM2.getGenerator().getAffineY(), false);

    private final ServerSocket server;
    private final int head;
    private final byte[] lmk = rnd(16);
    private final Map<String, byte[]> keys = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Object> pairs = new HashMap<String, Object>();
    private final AtomicInteger connections = new AtomicInteger();

    private KeyServiceStandIn(ServerSocket server, int head) {
        this.server = server;
        this.head = head;
    }

    /** Serves on host:port (0 takes a free port) from background threads; head is the ini's HEAD. */
    public static KeyServiceStandIn start(String host, int port, int head) throws IOException {
        final KeyServiceStandIn s = new KeyServiceStandIn(new ServerSocket(port, 50, InetAddress.getByName(host)), head);
        daemon(() -> {
            try {
                while (true) {
                    Socket c = s.server.accept();
                    s.connections.incrementAndGet();
                    daemon(() -> s.serve(c));
                }
            } catch (IOException closed) {
                // closed
            }
        });
        return s;
    }

    /** Arguments: host port [head, 8 if left out]. */
    public static void main(String[] args) throws Exception {
        KeyServiceStandIn s = start(args[0], Integer.parseInt(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 8);
        System.out.println("key service stand-in on " + args[0] + ":" + s.port());
        Thread.currentThread().join();
    }

    public int port() { return server.getLocalPort(); }

    /** Connections accepted so far. */
    public int connections() { return connections.get(); }

    @Override
    public void close() throws IOException { server.close(); }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream())) {
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] body = new byte[in.readUnsignedShort()];
                in.readFully(body);
                byte[] r = (String.join("", Collections.nCopies(head, "B")) + answer(new String(body, RAW))).getBytes(RAW);
                out.write(ByteBuffer.allocate(2 + r.length).putShort((short) r.length).put(r).array());
            }
        } catch (IOException gone) {
            // the client closed the link
        }
    }

    private static class Fail extends RuntimeException {
        Fail(String code) {
            super(code);
        }
    }

    /** The code and payload for one request body. */
    String answer(String b) {
        String code = "??";
        try {
            // the 7-argument B4 comes with the code right after the auth block, no length or HEAD
            boolean fb4 = b.startsWith("B4", 70) && u(b, 70) > b.length() - 72;
            code = fb4 ? "B4" : b.substring(72 + head, 74 + head);
            if (b.charAt(17) == 0 || b.charAt(22) == 0) return code + "E0"; // no SYSLABEL or AUTHCODE
            return code + "00" + (fb4 ? b4(b.substring(75)) : handle(code, b));
        } catch (Fail f) {
            return code + f.getMessage();
        } catch (Exception e) {
            return code + "15";
        }
    }

    private String handle(String code, String b) throws Exception {
        int t = "A8 RA 3I EA".contains(code) ? 498 : "UU UW UK UM".contains(code) ? 55
                : "UI GM RS XA 3M QA".contains(code) ? 0 : 248; // token bytes
        int q = 72 + u(b, 70);
        String c1 = b.substring(72 + head, q), tok = b.substring(q, q += t), c2 = "", tok2 = "", c3 = "";
        if (t > 0) {
            c2 = b.substring(q + 2, q += 2 + u(b, q));
        }
        if (code.equals("UC") || code.equals("WO")) {
            tok2 = b.substring(q, q += 248);
            c3 = b.substring(q + 2, q += 2 + u(b, q));
        }
        if (q != b.length()) throw new Fail("15");
        boolean s = tok.startsWith("SM4", 54);
        switch (code) {
            case "3G": {
                byte[] zmk = key(tok), k = rnd(c2.equals("Z") ? 8 : c2.equals("Y") ? 24 : 16);
                String z = k.length == 8 ? "Z" : "";
                return z + wrap(lmk, k, s) + z + wrap(zmk, k, s) + cv(k, s);
            }
            case "WK":
                byte[] stored = keys.putIfAbsent(tok.substring(1, 54), unwrap(lmk, tok.substring(58, 108).replace("\0", "")));
                if (stored != null) throw new Fail("FA");
                return "";
            case "A6": case "RO": {
                byte[] k = unwrap(key(tok), c2.substring(0, c2.length() - 1));
                return wrap(lmk, k, s) + cv(k, s);
            }
            case "A8": case "RA": {
                byte[] k = key(tok.substring(250));
                if (!c2.equals(s ? "S" : k.length == 8 ? "Z" : k.length == 16 ? "X" : "Y")) throw new Fail("15");
                return wrap(key(tok), k, s) + cv(k, s);
            }
            case "MU": case "MM": {
                int iv = code.equals("MU") ? 16 : c1.charAt(2) == '2' || c1.charAt(2) == '3' ? 32 : 0;
                return hex(mac(key(tok), c2.substring(0, iv), data(c2.substring(iv)))).substring(0, s ? 32 : 16);
            }
            case "RW":
                return pinBlock(key(tok), s, c2.substring(3, 3 + Integer.parseInt(c2.substring(1, 3))), last12(c2));
            case "RU": {
                String pin = pinOf(key(tok), s, c2.substring(1, c2.length() - 12), last12(c2));
                return String.format("%02d", pin.length()) + pin;
            }
            case "34": { // format(2), then the account digits after their length(2)
                StringBuilder pin = new StringBuilder();
                while (pin.length() < Integer.parseInt(c1.substring(2, 4))) {
                    pin.append(RND.nextInt(10));
                }
                if (c2.length() != 4 + Integer.parseInt(c2.substring(2, 4))) throw new Fail("15");
                return pinBlock(key(tok), s, pin.toString(), c2.substring(4));
            }
            case "3I": {
                String in = tok.substring(0, 248), out = tok.substring(250);
                int n = 2 * Integer.parseInt(c2.substring(0, 2)); // the PIN block's length in bytes
                String pin = pinOf(key(in), in.startsWith("SM4", 54), c2.substring(4, 4 + n), c2.substring(4 + n, 16 + n));
                String blk = pinBlock(key(out), out.startsWith("SM4", 54), pin, c2.substring(18 + n));
                return String.format("%02d", blk.length() / 2) + blk + String.format("%02d", pin.length());
            }
            case "QA": // the software mode: the stand-in's own LMK as a DES PIN key
                return c1.charAt(2) == '0' ? pinBlock(lmk, false, c1.substring(19), c1.substring(5, 17))
                        : pinOf(lmk, false, c1.substring(19), c1.substring(5, 17));
            case "B0": {
                int n = s ? 32 : 16;
                String pin = pinOf(key(tok), s, c2.substring(0, n), c2.substring(n + 2, n + 14));
                return new String(sha((c2.substring(n + 14, n + 16) + pin + c2.substring(n + 20)).getBytes(RAW)), RAW);
            }
            case "CW": case "3K":
                return String.format("%03d", new BigInteger(1, mac(key(tok), c2)).mod(BigInteger.valueOf(1000)));
            case "VM": case "64": {
                int f = code.equals("VM") && c1.charAt(2) == '2' ? 16 : 20; // DES card type 2 has no session factor
                String arqc = c2.substring(f, f + 16), rest = c2.substring(f + 16);
                String arc = c1.charAt(3) == '0' ? "" : rest.substring(rest.length() - 4);
                byte[] k = key(tok);
                String data = data(rest.substring(0, rest.length() - arc.length()));
                verify(hex(mac(k, c2.substring(0, f), data)).substring(0, 16), arqc.toUpperCase());
                return arc.isEmpty() ? "" : hex(mac(k, arqc, arc)).substring(0, 16);
            }
            case "UG":
                return hex(mac(key(tok), c2.substring(0, 20), data(c2.substring(20)))).substring(0, s ? 32 : 16);
            case "VI": case "42": { // the card and session factors make the session key
                boolean cbc = c1.charAt(4) == '1';
                int iv = cbc ? (s ? 32 : 16) : 0;
                String r = c2.substring(20);
                return crypt(Arrays.copyOf(mac(key(tok), c2.substring(0, 20)), 16), s, c1.charAt(2) == '1', cbc,
                        r.substring(4, 4 + iv) + r.substring(0, 4) + r.substring(4 + iv));
            }
            case "B4":
                return crypt(key(tok), c2.charAt(0) == '7', c2.charAt(1) == '1', c2.charAt(2) == '1', c2.substring(3));
            case "WO": {
                boolean ds = c1.charAt(2) == '7', dc = c2.charAt(0) == '1', ec = c3.charAt(0) == '1';
                int div = dc ? (ds ? 32 : 16) : 0;
                boolean es = c2.charAt(1 + div) == '7';
                int eiv = ec ? (es ? 32 : 16) : 0;
                String plain = crypt(key(tok), ds, false, dc, c2.substring(1, 1 + div) + c3.substring(1 + eiv));
                return crypt(key(tok2), es, true, ec, c3.substring(1, 1 + eiv) + plain);
            }
            case "UC": { // a derived key, sent under the (derived) protection key; no factor leaves the key as is
                byte[] k = c2.startsWith("0") ? key(tok) : Arrays.copyOf(mac(key(tok), c2.substring(0, c2.length() - 3)), 16);
                byte[] pk = c3.startsWith("0") ? key(tok2) : Arrays.copyOf(mac(key(tok2), c3), 16);
                boolean sm4 = c1.charAt(2) == '7';
                return String.format("%02d", k.length) + wrap(pk, k, sm4) + cv(k, sm4);
            }
            case "UI":
                return new String(rnd(Integer.parseInt(c1.substring(2, 6))), RAW);
            case "GM":
                return new String(sm3(c1.substring(9).getBytes(RAW)), RAW);
            case "RS": {
                byte[] k = unwrap(null, c1.substring(7));
                return wrap(lmk, k, c1.charAt(2) == '7') + cv(k, c1.charAt(2) == '7');
            }
            case "XA": case "3M": // the PIN under the LMK, digit by digit
                return lmkPin(c1.substring(2, 15), 1);
            case "DE": case "3E": {
                int p = c2.length() - 43;
                return offset(key(tok), lmkPin(c2.substring(0, p), -1).replace("F", ""), c2.substring(p + 3, p + 15));
            }
            case "EA": {
                String acct = c2.substring(22, 34);
                verify(offset(key(tok.substring(250)), pinOf(key(tok.substring(0, 248)), false, c2.substring(2, 18), acct), acct),
                        c2.substring(62).replaceAll("^F+", ""));
                return "";
            }
            case "3A":
                verify(offset(key(tok), lmkPin(c2.substring(0, 12), -1).replace("F", ""), c2.substring(15, 27)),
                        c2.substring(55).replaceAll("^F+", ""));
                return "";
            case "UU":
                return vlen(sm2Encrypt(G.multiply((BigInteger) pair(tok, false)), raw(c2)));
            case "UW":
                return vlen(sm2Decrypt((BigInteger) pair(tok, false), raw(c2)));
            case "UK": case "UM": {
                KeyPair kp = (KeyPair) pair(tok, true);
                Cipher c = Cipher.getInstance("RSA/ECB/" + (c1.charAt(3) == '0' ? "NoPadding" : "PKCS1Padding"));
                boolean enc = code.equals("UK");
                c.init(enc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, enc ? kp.getPublic() : kp.getPrivate());
                return vlen(c.doFinal(raw(c2)));
            }
            case "UQ": case "US": {
                BigInteger d = (BigInteger) pair(tok, false);
                ECPoint pub = G.multiply(d);
                String r = code.equals("US") ? c2.substring(64) : c2;
                byte[] e;
                if (r.charAt(0) == '1') {
                    e = raw(r.substring(1));
                } else {
                    int n = Integer.parseInt(r.substring(1, 5));
                    e = sm3(cat(z(pub, r.substring(5, 5 + n).getBytes(RAW)), raw(r.substring(5 + n))));
                }
                if (code.equals("UQ")) {
                    return new String(sign(d, e), RAW);
                }
                if (!verify(pub, e, c2.substring(0, 64).getBytes(RAW))) throw new Fail("01");
                return "";
            }
            default:
                throw new Fail("15");
        }
    }

    /** The 7-argument B4: key under the LMK, alg, flag, padding, [IV] len4 data; an IV there means CBC. */
    private String b4(String r) throws Exception {
        int n = Character.digit(r.charAt(0), 16) >= 0 ? 16 : "YT".indexOf(r.charAt(0)) >= 0 ? 49 : 33;
        String x = r.substring(n + 3);
        boolean ecb = x.matches("[0-9]{4}.*") && x.length() == 4 + 2 * Integer.parseInt(x.substring(0, 4));
        return crypt(unwrap(lmk, r.substring(0, n)), r.charAt(n) == '7', r.charAt(n + 1) == '1', !ecb, x);
    }

    private byte[] key(String tok) {
        byte[] k = keys.get(tok.substring(1, 54));
        if (k == null) throw new Fail("F0");
        return k;
    }

    /** The node's RSA key pair, or its SM2 private key, made the first time a call names the node. */
    private synchronized Object pair(String tok, boolean rsa) throws Exception {
        String id = (rsa ? "RSA" : "SM2") + tok.substring(1, 43);
        if (!pairs.containsKey(id)) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            pairs.put(id, rsa ? g.generateKeyPair() : new BigInteger(255, RND).add(BigInteger.ONE));
        }
        return pairs.get(id);
    }

    private static void verify(String computed, String given) {
        if (!computed.equals(given)) throw new Fail("01");
    }

    private static int u(String b, int at) { return b.charAt(at) * 256 + b.charAt(at + 1); }

    private static String last12(String s) { return s.substring(s.length() - 12); }

    /** The hex data after a 4-digit byte count, which must match it. */
    private static String data(String s) {
        String d = s.substring(4);
        if (d.length() != 2 * Integer.parseInt(s.substring(0, 4))) throw new Fail("15");
        return d;
    }

    /** The raw bytes after a 4-digit byte count, which must match it. */
    private static byte[] raw(String s) {
        if (s.length() - 4 != Integer.parseInt(s.substring(0, 4))) throw new Fail("15");
        return s.substring(4).getBytes(RAW);
    }

    private static String vlen(byte[] b) { return String.format("%04d", b.length) + new String(b, RAW); }

    /** [IV] len4 data enciphered or deciphered, as len4 + hex. */
    private static String crypt(byte[] k, boolean sm4, boolean enc, boolean cbc, String r) throws Exception {
        int iv = cbc ? (sm4 ? 32 : 16) : 0;
        byte[] out = cipher(k, sm4, enc, cbc ? ByteArrayUtil.hexString2Bytes(r.substring(0, iv)) : null, ByteArrayUtil.hexString2Bytes(data(r.substring(iv))));
        return String.format("%04d", out.length) + hex(out);
    }

    private static byte[] cipher(byte[] k, boolean sm4, boolean enc, byte[] iv, byte[] d) throws Exception {
        byte[] k3 = new byte[24]; // single DES as K K K, double as K1 K2 K1
        for (int i = 0; i < 24; i++) {
            k3[i] = k[i % k.length];
        }
        Cipher c = Cipher.getInstance((sm4 ? "AES" : "DESede") + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
        SecretKeySpec spec = new SecretKeySpec(sm4 ? Arrays.copyOf(k, 16) : k3, sm4 ? "AES" : "DESede");
        c.init(enc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec, iv == null ? null : new IvParameterSpec(iv));
        return c.doFinal(d);
    }

    private static String cv(byte[] k, boolean sm4) throws Exception {
        return hex(cipher(k, sm4, true, null, new byte[sm4 ? 16 : 8]));
    }

    private static String wrap(byte[] kek, byte[] k, boolean sm4) {
        return (k.length == 8 ? "" : sm4 ? "S" : k.length == 16 ? "X" : "Y") + hex(xor(k, sha(kek)));
    }

    /** A wrapped key back; with no kek, the key as given. A leading scheme letter is dropped. */
    private static byte[] unwrap(byte[] kek, String c) {
        byte[] k = ByteArrayUtil.hexString2Bytes(Character.digit(c.charAt(0), 16) < 0 ? c.substring(1) : c);
        return kek == null ? k : xor(k, sha(kek));
    }

    private static String pinBlock(byte[] k, boolean sm4, String pin, String acct) throws Exception {
        int n = sm4 ? 32 : 16;
        byte[] clear = ByteArrayUtil.hexString2Bytes(("0" + Integer.toHexString(pin.length()) + pin + F32).substring(0, n));
        return hex(cipher(k, sm4, true, null, xor(clear, ByteArrayUtil.hexString2Bytes(("0000" + acct + Z32).substring(0, n)))));
    }

    private static String pinOf(byte[] k, boolean sm4, String block, String acct) throws Exception {
        String c = hex(xor(cipher(k, sm4, false, null, ByteArrayUtil.hexString2Bytes(block)), ByteArrayUtil.hexString2Bytes(("0000" + acct + Z32).substring(0, block.length()))));
        int n = Integer.parseInt(c.substring(1, 2), 16);
        if (c.charAt(0) != '0' || n < 4 || n > 12 || !c.substring(2, 2 + n).matches("[0-9]+")) throw new Fail("15");
        return c.substring(2, 2 + n);
    }

    private String lmkPin(String v, int sign) {
        byte[] p = sha(lmk);
        StringBuilder r = new StringBuilder();
        for (int i = 0; i < v.length(); i++) {
            r.append(Character.forDigit((Character.digit(v.charAt(i), 16) + sign * p[i]) & 15, 16));
        }
        return r.toString().toUpperCase();
    }

    /** The PIN's offset from the natural PIN that the PVK makes from the account. */
    private static String offset(byte[] pvk, String pin, String acct) throws Exception {
        byte[] m = mac(pvk, acct);
        StringBuilder o = new StringBuilder();
        for (int i = 0; i < pin.length(); i++) {
            o.append((pin.charAt(i) - '0' + 10 - (m[i] & 0xFF) % 10) % 10);
        }
        return o.toString();
    }

    private static byte[] sign(BigInteger d, byte[] e) {
        BigInteger r, s;
        do {
            BigInteger k = new BigInteger(255, RND).add(BigInteger.ONE);
            r = new BigInteger(1, e).add(G.multiply(k).getX().toBigInteger()).mod(N);
            s = d.add(BigInteger.ONE).modInverse(N).multiply(k.subtract(r.multiply(d))).mod(N);
        } while (r.signum() == 0 || s.signum() == 0);
        return cat(DataConverUtil.toBytes(r, 32), DataConverUtil.toBytes(s, 32));
    }

    private static boolean verify(ECPoint pub, byte[] e, byte[] sig) {
        BigInteger r = new BigInteger(1, Arrays.copyOf(sig, 32)), s = new BigInteger(1, Arrays.copyOfRange(sig, 32, 64));
        BigInteger t = r.add(s).mod(N);
        BigInteger x = G.multiply(s).add(pub.multiply(t)).getX().toBigInteger();
        return t.signum() != 0 && r.equals(new BigInteger(1, e).add(x).mod(N));
    }

    /** Z = SM3(ENTL | ID | a | b | G | public key). */
    private static byte[] z(ECPoint pub, byte[] id) {
        return sm3(cat(new byte[] {(byte) (id.length >> 5), (byte) (id.length << 3)}, id,
                DataConverUtil.toBytes(A, 32), DataConverUtil.toBytes(B, 32),
                DataConverUtil.toBytes(G.getX().toBigInteger(), 32), DataConverUtil.toBytes(G.getY().toBigInteger(), 32),
                DataConverUtil.toBytes(pub.getX().toBigInteger(), 32), DataConverUtil.toBytes(pub.getY().toBigInteger(), 32)));
    }

    /** C1 | C3 | C2. */
    private static byte[] sm2Encrypt(ECPoint pub, byte[] m) {
        BigInteger k = new BigInteger(255, RND).add(BigInteger.ONE);
        ECPoint s = pub.multiply(k);
        byte[] x = DataConverUtil.toBytes(s.getX().toBigInteger(), 32), y = DataConverUtil.toBytes(s.getY().toBigInteger(), 32);
        return cat(G.multiply(k).getEncoded(), sm3(cat(x, m, y)), xor(m, kdf(cat(x, y), m.length)));
    }

    private static byte[] sm2Decrypt(BigInteger d, byte[] c) {
        ECPoint s = CURVE.decodePoint(Arrays.copyOf(c, 65)).multiply(d);
        byte[] x = DataConverUtil.toBytes(s.getX().toBigInteger(), 32), y = DataConverUtil.toBytes(s.getY().toBigInteger(), 32);
        byte[] m = xor(Arrays.copyOfRange(c, 97, c.length), kdf(cat(x, y), c.length - 97));
        if (!Arrays.equals(sm3(cat(x, m, y)), Arrays.copyOfRange(c, 65, 97))) throw new Fail("01");
        return m;
    }

    private static byte[] kdf(byte[] z, int n) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int ct = 1; o.size() < n; ct++) {
            o.write(sm3(cat(z, ByteBuffer.allocate(4).putInt(ct).array())), 0, 32);
        }
        return Arrays.copyOf(o.toByteArray(), n);
    }

    /** SM3 (GB/T 32905). */
    static byte[] sm3(byte[] m) {
        int[] v = {0x7380166f, 0x4914b2b9, 0x172442d7, 0xda8a0600, 0xa96f30bc, 0x163138aa, 0xe38dee4d, 0xb0fb0e4e};
        int n = (m.length + 72) / 64 * 64;
        byte[] p = Arrays.copyOf(m, n);
        p[m.length] = (byte) 0x80;
        ByteBuffer.wrap(p, n - 8, 8).putLong(m.length * 8L);
        for (int o = 0; o < n; o += 64) {
            int[] w = new int[68];
            for (int j = 0; j < 68; j++) {
                int x = j < 16 ? 0 : w[j - 16] ^ w[j - 9] ^ Integer.rotateLeft(w[j - 3], 15);
                w[j] = j < 16 ? ByteBuffer.wrap(p, o + 4 * j, 4).getInt()
                        : x ^ Integer.rotateLeft(x, 15) ^ Integer.rotateLeft(x, 23) ^ Integer.rotateLeft(w[j - 13], 7) ^ w[j - 6];
            }
            int[] r = v.clone();
            for (int j = 0; j < 64; j++) {
                int a12 = Integer.rotateLeft(r[0], 12);
                int ss1 = Integer.rotateLeft(a12 + r[4] + Integer.rotateLeft(j < 16 ? 0x79cc4519 : 0x7a879d8a, j), 7);
                int tt1 = (j < 16 ? r[0] ^ r[1] ^ r[2] : (r[0] & r[1]) | (r[0] & r[2]) | (r[1] & r[2])) + r[3] + (ss1 ^ a12)
                        + (w[j] ^ w[j + 4]);
                int tt2 = (j < 16 ? r[4] ^ r[5] ^ r[6] : (r[4] & r[5]) | (~r[4] & r[6])) + r[7] + ss1 + w[j];
                r = new int[] {tt1, r[0], Integer.rotateLeft(r[1], 9), r[2],
                    tt2 ^ Integer.rotateLeft(tt2, 9) ^ Integer.rotateLeft(tt2, 17), r[4], Integer.rotateLeft(r[5], 19), r[6]};
            }
            for (int j = 0; j < 8; j++) {
                v[j] ^= r[j];
            }
        }
        ByteBuffer out = ByteBuffer.allocate(32);
        for (int x : v) {
            out.putInt(x);
        }
        return out.array();
    }

    private static byte[] mac(byte[] k, String... parts) throws Exception {
        Mac m = Mac.getInstance("HmacSHA256");
        m.init(new SecretKeySpec(k, "HmacSHA256"));
        return m.doFinal(String.join("", parts).getBytes(RAW));
    }

    private static byte[] sha(byte[] d) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = (byte) (a[i] ^ b[i % b.length]);
        }
        return r;
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            o.write(p, 0, p.length);
        }
        return o.toByteArray();
    }

    private static byte[] rnd(int n) {
        byte[] b = new byte[n];
        RND.nextBytes(b);
        return b;
    }


    private static String hex(byte[] b) {
        return ByteArrayUtil.toHexString(b).toUpperCase();
    }
}
