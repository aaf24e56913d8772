/*
 * Holds a public key and a private key as one value; the constructor stores both references as
 * given, with no null or matching check, and each can be replaced on its own through its setter.
 */
package com.brineza.pboc.hsm.entity;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 非对称密钥对类
 *
 */
public class KeyPairs {

    private PublicKey pubkey;   //公钥
    private PrivateKey prikey;  //私钥

    /**
     * 非对称密钥对构造函数
     *
     * @param pubkey 公钥
     * @param prikey 私钥
     */
    public KeyPairs(PublicKey pubkey, PrivateKey prikey) {
        this.pubkey = pubkey;
        this.prikey = prikey;
    }

    public PrivateKey getPrikey() {
        return prikey;
    }

    public void setPrikey(PrivateKey prikey) {
        this.prikey = prikey;
    }

    public PublicKey getPubkey() {
        return pubkey;
    }

    public void setPubkey(PublicKey pubkey) {
        this.pubkey = pubkey;
    }
}
