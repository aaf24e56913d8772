/*
 * Response bean that carries two byte-array ciphertexts of a dispersed key; both fields stay null
 * until their setters are called by whatever code builds the response.
 */
package com.brineza.pboc.hsm.entity.response;

public class DispersionKeyEntity {
    // 用kek加密的分散密钥
    private byte[] keyByKek;
    // 用公钥加密的分散密钥
    private byte[] keyByPk;

    public byte[] getKeyByKek() {
        return keyByKek;
    }

    public void setKeyByKek(byte[] keyByKek) {
        this.keyByKek = keyByKek;
    }

    public byte[] getKeyByPk() {
        return keyByPk;
    }

    public void setKeyByPk(byte[] keyByPk) {
        this.keyByPk = keyByPk;
    }
}
