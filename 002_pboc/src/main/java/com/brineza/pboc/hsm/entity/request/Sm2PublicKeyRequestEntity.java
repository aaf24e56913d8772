/*
 * Holds SM2 public key bytes together with a value from Sm2PublicKeyFormatEnum that gives their
 * format; both are set only by the constructor, and the getter returns the array without copying.
 */
package com.brineza.pboc.hsm.entity.request;

import com.brineza.pboc.hsm.constants.sm2.Sm2PublicKeyFormatEnum;

public class Sm2PublicKeyRequestEntity {
    private byte[] publicKey;
    private Sm2PublicKeyFormatEnum pkFormat;

    public Sm2PublicKeyRequestEntity(byte[] publicKey, Sm2PublicKeyFormatEnum pkFormat) {
        this.publicKey = publicKey;
        this.pkFormat = pkFormat;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public Sm2PublicKeyFormatEnum getPkFormat() {
        return pkFormat;
    }
}
