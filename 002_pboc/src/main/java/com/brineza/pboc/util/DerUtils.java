/*
 * Converts SM2 ciphertexts, SM2 signatures and SM2 private keys between raw byte layouts and ASN.1
 * DER structures. The cipher pair is symmetric: encodeSm2Cipher2Asn1 takes the flat
 * x|y|ciphertext|hash layout and emits a DER SEQUENCE of x, y, hash and ciphertext, and
 * decodeSm2Cipher reverses it. Signatures are handled as a fixed 64-byte r|s block on one side and
 * a DER SEQUENCE of two INTEGERs on the other. CommonUtil performs the conversion between the two
 * raw cipher layouts that is applied at each end.
 */
package com.brineza.pboc.util;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.bouncycastle.asn1.ASN1EncodableVector;
import com.brineza.bouncycastle.asn1.ASN1Integer;
import com.brineza.bouncycastle.asn1.DEROctetString;
import com.brineza.bouncycastle.asn1.DERSequence;
import com.brineza.bouncycastle.asn1.DLSequence;
import com.brineza.bouncycastle.util.BigIntegerUitl;
import com.brineza.pboc.hsm.HSMException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SignatureException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

public class DerUtils {
    private static final Logger logger = LoggerFactory.getLogger(DerUtils.class);

    public static byte[] encodeSm2Cipher2Asn1(byte[] cipher) throws IOException {
        try {
            // If the conversion throws, the original array is kept and treated as already being in
            // the x|y|ciphertext|hash layout.
            cipher = CommonUtil.SM2CipherGBtoWST(cipher);
        }catch (Exception e){
            //非国标,不处理
        }
        byte[] x = new byte[32];
        System.arraycopy(cipher, 0, x, 0, 32);
        byte[] y = new byte[32];
        System.arraycopy(cipher, 32, y, 0, 32);

        // The 96 bytes are the two 32-byte coordinates plus the 32-byte hash, so whatever remains
        // is ciphertext. For a 112-byte input, the ciphertext is 16 bytes taken from offsets 64 to
        // 80, and the hash comes from offsets 80 to 112. An input shorter than 96 bytes gives a
        // negative size and throws.
        byte[] cipherText = new byte[cipher.length - 96];
        System.arraycopy(cipher, 64, cipherText, 0, cipherText.length);
        byte[] hash = new byte[32];
        System.arraycopy(cipher, 64+cipherText.length, hash, 0, 32);

        // Coordinates are read as unsigned, so a leading byte of 0x80 or higher does not make the
        // INTEGER negative.
        ASN1Integer xCoordinate = new ASN1Integer(BigIntegerUitl.toPositiveInteger(x));
        ASN1Integer yCoordinate = new ASN1Integer(BigIntegerUitl.toPositiveInteger(y));
        DEROctetString hashString = new DEROctetString(hash);
        DEROctetString cipherTextString = new DEROctetString(cipherText);

        // Element order is x, y, hash, ciphertext, which puts the hash before the ciphertext,
        // unlike the flat input layout; decodeSm2Cipher depends on this exact order.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(xCoordinate);
        v.add(yCoordinate);
        v.add(hashString);
        v.add(cipherTextString);
        return new DERSequence(v).getEncoded("DER");
    }

    /**
     * Reads the four sequence elements by fixed position and rebuilds the flat layout with the
     * ciphertext before the hash. A sequence with fewer than four elements, or with other element
     * types, fails on the index or the cast.
     */
    public static byte[] decodeSm2Cipher(byte[] derCipherData) throws IOException {
        DLSequence seq = (DLSequence) DERSequence.fromByteArray(derCipherData);
        byte[] x = CommonUtil.asUnsigned32ByteArray(((ASN1Integer) seq.getObjectAt(0)).getValue());
        byte[] y = CommonUtil.asUnsigned32ByteArray(((ASN1Integer) seq.getObjectAt(1)).getValue());
        byte[] hash = ((DEROctetString) seq.getObjectAt(2)).getOctets();
        byte[] cipherText = ((DEROctetString) seq.getObjectAt(3)).getOctets();
        byte[] result = new byte[y.length + x.length + hash.length + cipherText.length];
        System.arraycopy(x, 0, result, 0, x.length);
        System.arraycopy(y, 0, result, x.length, y.length);
        System.arraycopy(cipherText, 0, result, y.length + x.length, cipherText.length);
        System.arraycopy(hash, 0, result, y.length + x.length + cipherText.length, hash.length);
        return CommonUtil.SM2CipherWSTtoGB(result);
    }

    /**
     * Expects at least 64 bytes, with r in the first 32 and s in the next 32; any bytes after
     * offset 64 are ignored.
     */
    public static byte[] encodeSm2Signature(byte[] signature) throws IOException{
        byte[] R = new byte[32];
        byte[] S = new byte[32];
        System.arraycopy(signature,0,R,0,32);
        System.arraycopy(signature,32,S,0,32);

        BigInteger r = BigIntegerUtil.toPositiveInteger(R);
        BigInteger s = BigIntegerUtil.toPositiveInteger(S);

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(r));
        v.add(new ASN1Integer(s));
        return new DERSequence(v).getEncoded();
    }

    /**
     * Produces exactly 64 bytes, r then s, each right-aligned in its 32-byte half. Every failure,
     * including a malformed structure, is logged and rethrown as SignatureException.
     */
    public static byte[] decodeSignature(byte[] signature) throws SignatureException{
        try {
            DerInputStream signatureDerInput = new DerInputStream(signature);
            // no need to call signatureDerInput.close() to close an
            // in-memory input stream.
            DerValue[] derList = signatureDerInput.getSequence(2);
            // Rejects sequences that do not have exactly two elements, as well as any bytes left
            // over after the sequence.
            if (derList.length != 2 || signatureDerInput.available() != 0) {
                throw new IOException("Invalid encoding for signature");
            }
            BigInteger r = derList[0].getPositiveBigInteger();
            BigInteger s = derList[1].getPositiveBigInteger();

            // toByteArray can return 33 bytes when the top bit is set, because it adds a 0x00 sign
            // byte, or fewer than 32 bytes when the value has leading zeros.
            byte[] rValue = r.toByteArray();
            byte[] sValue = s.toByteArray();
            byte[] result = new byte[64];
            byte[] rValue32 = new byte[32];
            byte[] sValue32 = new byte[32];
            // Shorter values are left-padded with zeros, so a 31-byte r lands at offset 1. Longer
            // values keep only their last 32 bytes, which drops a 33-byte value's leading sign
            // byte.
            if (rValue.length<32){
                System.arraycopy(rValue,0,rValue32,32-rValue.length,rValue.length);
            }else {
                System.arraycopy(rValue,rValue.length-32,rValue32,0,32);
            }
            if (sValue.length<32){
                System.arraycopy(sValue,0,sValue32,32-sValue.length,sValue.length);
            }else {
                System.arraycopy(sValue,sValue.length-32,sValue32,0,32);
            }

            System.arraycopy(rValue32,0,result,0,32);
            System.arraycopy(sValue32,0,result,32,32);
            return result;
        }catch (Exception e){
            logger.error("Decode Signature failed",e);
            throw new SignatureException("Decode Signature failed",e);
        }
    }

    /**
     * Strips leading zero bytes but always keeps at least one byte. For example, {0,0,5} becomes
     * {5} and {0,0} becomes {0}. When nothing is stripped, the same array instance is returned.
     */
    private static byte[] trimZeroes(byte[] value) {
        int result = 0;
        while (result < value.length - 1 && value[result] == 0) {
            result += 1;
        }
        if(result ==0){
            return value;
        }
        byte[] valueResult = new byte[value.length - result];
        System.arraycopy(value, result, valueResult, 0, valueResult.length);
        return valueResult;
    }

    /**
     * Takes the INTEGER at sequence index 1 as the private scalar. The returned length is not
     * fixed: it may carry a leading 0x00 byte or be shorter than 32 bytes. Only IOException is
     * mapped to HSMException; a cast failure propagates unchanged.
     */
    public static byte[] decodeSm2PrivateKey(byte[] privateKeyDer){
        try{
            DLSequence seq = (DLSequence) DERSequence.fromByteArray(privateKeyDer);
            ASN1Integer sk = (ASN1Integer) seq.getObjectAt(1);
            return sk.getPositiveValue().toByteArray();
        } catch (IOException e) {
            throw new HSMException("decode sk fail");
        }
    }

    /**
     * Demonstrates a cipher decode-then-encode round trip, followed by a signature decode,
     * printing each result in hex.
     */
    public static void main(String[] args) throws Exception {
        //decode sm2Cipher
        byte[] sm2Cipher = ByteArrayUtil.hexString2Bytes("307a022100f6a687ab5744d5cbba1cf93d8436416f75c3aec3d762814d565314aff57a89f9022100f1b8ee0541740565491e44043de53cf5bbedd61333071260dfc5783f47a7b98104208f968a34cc2c6331ca295d924383a057cc819ae4b76d86ec12ec14e0b6dd1672041074209599313e210f8066baeb31d7fa5f");
        byte[] cipher = DerUtils.decodeSm2Cipher(sm2Cipher);
        byte[] cipherAsn1 = DerUtils.encodeSm2Cipher2Asn1(cipher);
        System.out.println(ByteArrayUtil.toHexString(cipher));
        System.out.println(ByteArrayUtil.toHexString(cipherAsn1));
        //decode sm2Signature
        byte[] signatureDer = ByteArrayUtil.hexString2Bytes("3046022100f9427fec2fd14f74e1d49c8bf1b3fcff55b1a16802d3fd05586a1ade73d1a860022100a3973daf45842b7696a9437cad71fb85bf7bfe8e2ea99f3e2e3bec9097fd820b");
        System.out.println(ByteArrayUtil.toHexString(signatureDer));
        byte[] signature = DerUtils.decodeSignature(signatureDer);
        System.out.println(ByteArrayUtil.toHexString(signature));

    }
}
