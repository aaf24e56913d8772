package com.brineza.pboc.hsm.entity;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Carries a private key, a curve OID and public key bits. Only the three-argument constructor sets
 * everything toASN1Object writes.
 */
public class SubjectEcPrivateKeyInfo extends ASN1Encodable {

    private DERBitString pubKeyData;
    private DERInteger priKeyData;
    private DERObjectIdentifier derOID;
    private AlgorithmIdentifier algId;

    public static SubjectEcPrivateKeyInfo getInstance(
            ASN1TaggedObject obj,
            boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static SubjectEcPrivateKeyInfo getInstance(
            Object obj) {
        if (obj instanceof SubjectEcPrivateKeyInfo) {
            return (SubjectEcPrivateKeyInfo) obj;
        }

        if (obj instanceof ASN1Sequence) {
            return new SubjectEcPrivateKeyInfo((ASN1Sequence) obj);
        }

        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    /**
     * Create a subject public key info object from a public key and the
     * corresponding algorithm details.
     */
    public SubjectEcPrivateKeyInfo(
            AlgorithmIdentifier algId,
            DEREncodable publicKey) {
        // Leaves priKeyData and derOID null, which toASN1Object still adds to the sequence.
        this.pubKeyData = new DERBitString(publicKey);
        this.algId = algId;
    }

    /**
     * Create a subject public key info object from an ECPrivateKey and the
     * corresponding algorithm details.
     */
    public SubjectEcPrivateKeyInfo(
            DERObjectIdentifier algId,
            byte[] priBytes,
            byte[] pubBytes) {
        this.pubKeyData = new DERBitString(pubBytes);
        // DERInteger keeps priBytes as two's-complement content. A first byte of 0x80 or more
        // gives a negative value.
        this.priKeyData = new DERInteger(priBytes);
        this.derOID = algId;

    }

    public SubjectEcPrivateKeyInfo(ASN1Sequence seq) {
        // Accepts only the two-element form: algorithm identifier, then bit string. priKeyData and
        // derOID stay null.
        if (seq.size() != 2) {
            throw new IllegalArgumentException(
                    "Bad sequence size: "
                            + seq.size());
        }

        Enumeration e = seq.getObjects();

        // Element order is fixed: the algorithm identifier must come before the bit string.
        this.algId = AlgorithmIdentifier.getInstance(e.nextElement());
        this.pubKeyData = DERBitString.getInstance(e.nextElement());

    }

    /**
     * Null for instances built by the three-argument constructor.
     */
    public AlgorithmIdentifier getAlgorithmId() {
        return algId;
    }

    /**
     * for when the public key is an encoded object - if the bitstring
     * can't be decoded this routine throws an IOException.
     *
     * @return the public key as an ASN.1 primitive.
     * @throws IOException - if the bit string doesn't represent a DER
     *                     encoded object.
     */
    public DERObject getPublicKey() throws IOException {
        ASN1InputStream aIn = new ASN1InputStream(pubKeyData.getBytes());

        return aIn.readObject();
    }

    /**
     * for when the public key is raw bits.
     *
     * @return the public key as the raw bit string...
     */
    public DERBitString getPublicKeyData() {
        return pubKeyData;
    }

    /**
     * Produce an object suitable for an ASN1OutputStream.
     * <pre>
     *  SEQUENCE {
     *           version INTEGER (1),
     *           privateKey INTEGER,
     *           [0] parameters OBJECT IDENTIFIER,
     *           [1] publicKey BIT STRING }
     * </pre>
     */
    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // Order and tags define the encoding. Version 1 comes first, then the key, then [0] OID
        // and [1] public key. DERTaggedObject(int, ...) tags explicitly.
        v.add(new DERInteger(1));
        v.add(priKeyData);
        v.add(new DERTaggedObject(0, derOID));
        v.add(new DERTaggedObject(1, pubKeyData));

        return new DERSequence(v);
    }
}
