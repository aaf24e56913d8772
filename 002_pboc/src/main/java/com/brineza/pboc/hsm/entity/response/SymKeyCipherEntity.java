/*
 * Response bean for one symmetric key returned in several wrapped forms (under a KEK, an SM2
 * public key or an RSA public key, plus a dispersed form), along with its check value and length.
 * Any form the producer does not set stays null, so consumers must check which fields are present
 * before using them.
 */
package com.brineza.pboc.hsm.entity.response;

public class SymKeyCipherEntity {
    // 用kek加密的对称密钥
    private byte[] keyByKek;
    // 对称密钥校验值
    private byte[] checkValue;
    // 对称密钥长度
    private int keyLen;
    // 分散密钥
    private byte[] keyByKdk;
    // 用公钥加密的对称密钥
    private byte[] keyBySm2Pk;
    // rsa加密的对称密钥
    private byte[] keyByRsaPk;

    public byte[] getKeyByKek() {
        return keyByKek;
    }

    public void setKeyByKek(byte[] keyByKek) {
        this.keyByKek = keyByKek;
    }

    public byte[] getCheckValue() {
        return checkValue;
    }

    public void setCheckValue(byte[] checkValue) {
        this.checkValue = checkValue;
    }

    public byte[] getKeyByKdk() {
        return keyByKdk;
    }

    public void setKeyByKdk(byte[] keyByKdk) {
        this.keyByKdk = keyByKdk;
    }

    public byte[] getKeyBySm2Pk() {
        return keyBySm2Pk;
    }

    public void setKeyBySm2Pk(byte[] keyBySm2Pk) {
        this.keyBySm2Pk = keyBySm2Pk;
    }

    public byte[] getKeyByRsaPk() {
        return keyByRsaPk;
    }

    public void setKeyByRsaPk(byte[] keyByRsaPk) {
        this.keyByRsaPk = keyByRsaPk;
    }

    /**
     * keyLen is stored separately from the byte arrays, and nothing in this class checks it
     * against any array's length.
     */
    public int getKeyLen() {
        return keyLen;
    }

    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
    }
}
