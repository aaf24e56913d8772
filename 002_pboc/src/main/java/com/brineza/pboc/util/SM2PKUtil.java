/*
 * Turns SM2 public keys from several raw, certificate and DER forms into Java PublicKey objects,
 * and back into bytes. Raw keys are normalised to a 64-byte x|y block, each 32-byte coordinate is
 * widened through CommonUtil, and the result is wrapped in an SM2RefPublicKey with a 256-bit
 * length before DataConverUtil turns it into a PublicKey. SM2PublicKey2Bytes performs the reverse
 * path, narrowing the reference key before serialising it. Certificate parsing registers the WST
 * provider each time and requests an X.509 factory from it by name.
 */
package com.brineza.pboc.util;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.bouncycastle.asn1.DERBitString;
import com.brineza.bouncycastle.asn1.DERSequence;
import com.brineza.bouncycastle.asn1.DLSequence;
import com.brineza.bouncycastle.jce.provider.WstBouncyCastleProvider;
import com.brineza.pboc.hsm.HSMException;
import com.brineza.pboc.hsm.entity.SM2RefPublicKey;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SM2PKUtil {
    /**
     * Assumes pk holds at least 64 bytes, with x in bytes 0 to 31 and y in bytes 32 to 63.
     */
    private static PublicKey build64PublicKey(byte[] pk) {
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        System.arraycopy(pk, 0, x, 0, 32);
        System.arraycopy(pk, 32, y, 0, 32);
        SM2RefPublicKey sm2RefPublicKey = new SM2RefPublicKey();
        //256->512
        sm2RefPublicKey.SetValue(256, CommonUtil.SM2Key256to512(x), CommonUtil.SM2Key256to512(y));
        return DataConverUtil.Ref2PublicKey(sm2RefPublicKey);
    }

    /**
     * Accepts exactly three lengths: 64 bytes of raw x|y, 65 bytes with one leading byte skipped,
     * or 68 bytes with a 4-byte header skipped. Any other length throws IllegalArgumentException.
     */
    public static PublicKey buildPublicKey(byte[] pk) {
        byte[] pkBytes = new byte[64];
        if (pk.length == 64) {
            System.arraycopy(pk, 0, pkBytes, 0, 64);
        } else if (pk.length == 65) {
            System.arraycopy(pk, 1, pkBytes, 0, 64);
        } else if (pk.length == 68) {
            System.arraycopy(pk, 4, pkBytes, 0, 64);
        } else {
            throw new IllegalArgumentException("Illegal param with publicKey");
        }
        return build64PublicKey(pkBytes);
    }

    public static PublicKey getPublicKeyForCer(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                throw new IOException("file is not exist");
            }
            FileInputStream in = new FileInputStream(file);
            // Security.addProvider returns -1 and changes nothing when a provider with the same
            // name is already installed, so repeated calls add no duplicates.
            Security.addProvider(new WstBouncyCastleProvider());
            // read an X509 certificate, BC provider may be specified as appropriate
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "WST");
            X509Certificate certificate = (X509Certificate) cf.generateCertificate(in);
            PublicKey publicKey = certificate.getPublicKey();
            return publicKey;
        } catch (Exception e) {
            // A missing file and any parse error both surface as HSMException, whereas the
            // byte-array overload below reports the same problems as IllegalArgumentException.
            throw new HSMException("format PublicKey object error", e);
        }
    }

    public static PublicKey getPublicKeyForCer(byte[] cert) {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(cert);
            Security.addProvider(new WstBouncyCastleProvider());
            // read an X509 certificate, BC provider may be specified as appropriate
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "WST");
            X509Certificate certificate = (X509Certificate) cf.generateCertificate(in);
            PublicKey publicKey = certificate.getPublicKey();
            return publicKey;
        } catch (Exception e) {
            throw new IllegalArgumentException("can not parse the publicKey with the cert", e);
        }
    }

    /**
     * The null check catches only a null result from the narrowing step; a failure inside
     * PublicKey2Ref propagates as is.
     */
    public static byte[] SM2PublicKey2Bytes(PublicKey publicKey) {
        SM2RefPublicKey pubKey = DataConverUtil.PublicKey2Ref(publicKey);
        //512-> 256
        pubKey = CommonUtil.SM2Key512to256(pubKey);
        if (null == pubKey) {
            throw new HSMException("format PublicKey object error");
        }
        return pubKey.getBytes();
    }

    /**
     * Takes the BIT STRING at sequence index 1, skips its first byte, and splits the remainder in
     * half into x and y. For a 65-byte content, x is bytes 1 to 32 and y is bytes 33 to 64.
     */
    public static byte[] decodePublicKeyDer(byte[] pkEncode) {
        try {
            DLSequence seq = (DLSequence) DERSequence.fromByteArray(pkEncode);
            DERBitString pk = (DERBitString) seq.getObjectAt(1);
            byte[] context = pk.getBytes();
            byte[] x = ByteArrayUtil.copyOfRange(context, 1, context.length / 2 + 1);
            byte[] y = ByteArrayUtil.copyOfRange(context, context.length / 2 + 1, context.length);
            int moduleLen = 256;
            // The 256-bit modulus divided by 4 gives a 64-byte buffer, which holds the two 32-byte
            // coordinates. A shorter content leaves trailing zero bytes, because array returns the
            // whole backing buffer, while a longer content throws BufferOverflowException.
            ByteBuffer bf = ByteBuffer.allocate(moduleLen / 4);
            bf.put(x);
            bf.put(y);
            bf.flip();
            byte[] result = bf.array();
            return result;
        } catch (IOException e) {
            throw new HSMException("decode pk fail,pk:[" + ByteArrayUtil.toHexString(pkEncode) + "]");
        }

    }
}
