/*
 * Implements HSMJCEApiService by turning each call into one or more HSMCommandIC command objects,
 * sending them over a Client to the HSM and parsing the byte reply. Clients come from getClient
 * and go back through releaseClient. The connectType value, read from the CONNECTTYPE setting,
 * picks between a per-call ShortClient connection (1) and a pooled ClientThreadPool connection
 * (2). Each reply is read as a status byte, 'T' for success, and most methods then take bytes 1-2
 * as a big-endian length (or, on failure, an error code via getErrorCode) and copy that many bytes
 * from offset 3. Multi-step operations such as hashing and streaming encryption carry a context or
 * handle returned by one call into the next, so they must run init, then updates, then final. Each
 * catch block logs the exception and then throws again.
 */
package com.brineza.pboc.service.imp;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.hsm.command.HSMResponseData;
import com.brineza.pboc.hsm.command.jce.Concrete_03;
import com.brineza.pboc.hsm.command.jce.Concrete_04;
import com.brineza.pboc.hsm.command.jce.Concrete_06;
import com.brineza.pboc.hsm.command.jce.Concrete_0F00;
import com.brineza.pboc.hsm.command.jce.Concrete_0F03;
import com.brineza.pboc.hsm.command.jce.Concrete_21;
import com.brineza.pboc.hsm.command.jce.Concrete_27;
import com.brineza.pboc.hsm.command.jce.Concrete_28;
import com.brineza.pboc.hsm.command.jce.Concrete_2A;
import com.brineza.pboc.hsm.command.jce.Concrete_42;
import com.brineza.pboc.hsm.command.jce.Concrete_43;
import com.brineza.pboc.hsm.command.jce.Concrete_C3;
import com.brineza.pboc.hsm.command.jce.Concrete_C5;
import com.brineza.pboc.hsm.command.jce.Concrete_D800;
import com.brineza.pboc.hsm.command.jce.Concrete_D801;
import com.brineza.pboc.hsm.command.jce.Concrete_D802;
import com.brineza.pboc.hsm.command.jce.Concrete_D803;
import com.brineza.pboc.hsm.command.jce.Concrete_D804;
import com.brineza.pboc.hsm.command.jce.Concrete_D805;
import com.brineza.pboc.hsm.command.jce.Concrete_D806;
import com.brineza.pboc.hsm.command.jce.Concrete_D807;
import com.brineza.pboc.hsm.command.jce.Concrete_D808;
import com.brineza.pboc.hsm.command.jce.Concrete_D809;
import com.brineza.pboc.hsm.command.jce.Concrete_D80A;
import com.brineza.pboc.hsm.command.jce.Concrete_D80B;
import com.brineza.pboc.hsm.command.jce.Concrete_D80C;
import com.brineza.pboc.hsm.command.jce.Concrete_D80D;
import com.brineza.pboc.hsm.command.jce.Concrete_D80E;
import com.brineza.pboc.hsm.command.jce.Concrete_D80F;
import com.brineza.pboc.hsm.command.jce.Concrete_D810;
import com.brineza.pboc.hsm.command.jce.Concrete_D811;
import com.brineza.pboc.hsm.command.jce.Concrete_D812;
import com.brineza.pboc.hsm.command.jce.Concrete_D813;
import com.brineza.pboc.hsm.command.jce.Concrete_D814;
import com.brineza.pboc.hsm.command.jce.Concrete_D815;
import com.brineza.pboc.hsm.command.jce.Concrete_D816;
import com.brineza.pboc.hsm.command.jce.Concrete_D81D;
import com.brineza.pboc.hsm.command.jce.Concrete_D81E;
import com.brineza.pboc.hsm.command.jce.Concrete_DA00;
import com.brineza.pboc.hsm.command.jce.Concrete_DA01;
import com.brineza.pboc.hsm.command.jce.Concrete_DA02;
import com.brineza.pboc.hsm.command.jce.Concrete_DA03;
import com.brineza.pboc.hsm.command.jce.Concrete_DA04;
import com.brineza.pboc.hsm.command.jce.Concrete_DA05;
import com.brineza.pboc.hsm.command.jce.Concrete_DA06;
import com.brineza.pboc.hsm.command.jce.Concrete_E3;
import com.brineza.pboc.hsm.command.jce.Concrete_E4;
import com.brineza.pboc.hsm.command.jce.Concrete_E5;
import com.brineza.pboc.hsm.command.jce.Concrete_E8;
import com.brineza.pboc.hsm.command.jce.Concrete_E9;
import com.brineza.pboc.hsm.command.jce.Concrete_EA;
import com.brineza.pboc.hsm.command.jce.Concrete_EC;
import com.brineza.pboc.hsm.command.jce.Concrete_ED;
import com.brineza.pboc.hsm.constants.SymAlgIDEnum;
import com.brineza.pboc.hsm.constants.SymKeyEncModeEnum;
import com.brineza.pboc.hsm.entity.KeyPairs;
import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.hsm.entity.RSARefPublicKey;
import com.brineza.pboc.hsm.entity.SM2RefPrivateKey;
import com.brineza.pboc.hsm.entity.SM2RefPublicKey;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.mina.client.ClientThreadPool;
import com.brineza.pboc.mina.client.ShortClient;
import com.brineza.pboc.service.HSMJCEApiService;
import com.brineza.pboc.util.DataConverUtil;
import com.brineza.pboc.util.PropertyUtils;

import java.nio.ByteBuffer;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-call state besides connectType. Whatever an operation carries between calls lives
 * in the passed Client and in the byte arrays or handles that the caller hands from one method to
 * the next.
 */
public class HSMJCEApiServiceImp implements HSMJCEApiService {
    /**
     * Every parsing method compares byte 0 of the reply with this value before reading further
     * offsets, because bytes 1-2 mean a length on success but an error code on failure.
     */
    private static final byte REPLY_SUCCESS = 'T';
    /**
     * Only hsmDeleteRootCA compares against this value, so in that method any status byte other
     * than 'F' counts as success.
     */
    private static final byte REPLY_ERROR = 'F';
    private static final Logger logger = LoggerFactory.getLogger(HSMJCEApiServiceImp.class);
    /**
     * Set only in the constructor. The value 1 selects ShortClient and 2 selects ClientThreadPool.
     * Any other value, including the default 0 left when parsing fails, makes getClient and
     * releaseClient throw IllegalArgumentException.
     */
    private int connectType;

    public HSMJCEApiServiceImp() {
        // If CONNECTTYPE is missing or not a number, the exception is only logged and construction
        // still succeeds. connectType then stays 0, and the failure first shows up as
        // IllegalArgumentException from getClient.
        try {
            connectType = Integer.parseInt(PropertyUtils.getValue("CONNECTTYPE"));
            logger.debug("Connect type: {}", connectType);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Pair each client from getClient with a releaseClient call under the same connectType. Type 1
     * clients are disposed on release, while type 2 clients are returned to the pool.
     */
    @Override
    public Client getClient() throws Exception {
        if (connectType == 1) {
            ShortClient client = ShortClient.getInstance();
            return client.getClient();
        }
        if (connectType == 2) {
            ClientThreadPool pool = ClientThreadPool.getInstance();
            return pool.getClient();
        }
        throw new IllegalArgumentException("Unknown connect type: " + connectType);
    }

    @Override
    public void releaseClient(Client client) {
        // A null client returns quietly, so a cleanup step that runs after getClient threw does
        // not fail a second time.
        if (client == null) {
            return;
        }
        if (connectType == 1) {
            // A type 1 client is a single connection, so releasing it disposes its connector and
            // does not touch the pool.
            client.disposeConnector();
        } else if (connectType == 2) {
            ClientThreadPool pool = ClientThreadPool.getInstance();
            // The pool gets the client back together with the IP that the client reports.
            pool.release(client.getIp(), client);
        } else {
            // An unknown connectType throws here even for a non-null client, so the client is
            // neither disposed nor pooled.
            throw new IllegalArgumentException("Unknown connect type: " + connectType);
        }
    }

    /**
     * Sends the key index and SM2 index in one command and returns the key bytes from the reply.
     * The reply holds the status byte, a big-endian length at bytes 1-2 and the data from byte 3.
     * For example, bytes 1-2 of 00 70 give 112 bytes, copied from offsets 3 through 114.
     */
    @Override
    public byte[] hsmExportKEKWithSM2(int uiKeyIndex, int sm2Index,
            Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_06(uiKeyIndex, sm2Index);

            HSMResponseData respData = command.getResponseData(client);

            byte[] byteRcv = respData.getData();

            // An empty reply makes this index throw before any status test. The exception is
            // caught below, logged and thrown again like a failure reply.
            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] keyLenB = new byte[2];
            System.arraycopy(byteRcv, 1, keyLenB, 0, 2);
            int keyLen = ByteArrayUtil.BigEndian.toInt(keyLenB);
            byte[] keyData = new byte[keyLen];
            // If the declared length runs past the end of the reply, arraycopy throws
            // IndexOutOfBoundsException, which reaches the caller through the catch block.
            System.arraycopy(byteRcv, 3, keyData, 0, keyLen);
            return keyData;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Asks the HSM for a new SM2 key pair of uiKeyBits. The public point and the private scalar
     * come back in one reply, which is rebuilt into JCE keys through the SM2Ref objects and
     * DataConverUtil.
     */
    @Override
    public KeyPairs hsmSM2GenerateKeyPair(int uiKeyBits,
            Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D801(uiKeyBits);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            // The coordinates and d are fixed at 32 bytes whatever uiKeyBits is. The reply must
            // hold 32 bytes for each of them at the offsets used below.
            byte[] x = new byte[32];
            byte[] y = new byte[32];
            byte[] d = new byte[32];
            SM2RefPublicKey eccPubKey = new SM2RefPublicKey();
            SM2RefPrivateKey eccPriKey = new SM2RefPrivateKey();

            // Reads the public block length as big-endian bytes 1-2. The masks remove sign
            // extension, so bytes 00 44 give 68 and bytes 01 80 give 384 rather than a negative
            // value.
            int nPubKeyLen = ((byteRcv[1] << 8) & 0xff00) | (byteRcv[2] & 0xff);
            eccPubKey.length = nPubKeyLen;
            // Reads bytes 3-6 as a little-endian 32-bit value. (b5 << 24) >>> 8 places byte 5 in
            // bits 16-23 with zero fill, and b6 << 24 fills the top byte. For example, bytes 00 01
            // 00 00 give 256.
            int moduleLen = (byteRcv[3] & 0xff) | ((byteRcv[4] << 8) & 0xff00)
                    | ((byteRcv[5] << 24) >>> 8) | (byteRcv[6] << 24);
            // x is read from offsets 7-38 and y from offsets 39-70, at fixed positions rather than
            // positions derived from nPubKeyLen.
            System.arraycopy(byteRcv, 7, x, 0, 32);
            System.arraycopy(byteRcv, 39, y, 0, 32);
            eccPubKey.SetValue(moduleLen, x, y);

            // The private block header starts right after the public block, which begins at offset
            // 3 and spans nPubKeyLen bytes. With nPubKeyLen = 68, the private length is at 71-72,
            // its little-endian bit length is at 73-76 and d is at 77-108.
            eccPriKey.length = ((byteRcv[3 + nPubKeyLen] << 8) & 0xff00)
                    | (byteRcv[4 + nPubKeyLen] & 0xff);
            moduleLen = (byteRcv[5 + nPubKeyLen] & 0xff)
                    | ((byteRcv[6 + nPubKeyLen] << 8) & 0xff00)
                    | ((byteRcv[7 + nPubKeyLen] << 24) >>> 8)
                    | (byteRcv[8 + nPubKeyLen] << 24);
            System.arraycopy(byteRcv, 9 + nPubKeyLen, d, 0, 32);
            // The private Ref object also receives x and y, so DataConverUtil has the public point
            // when it builds the PrivateKey.
            eccPriKey.SetValue(moduleLen, d, x, y);

            PrivateKey priKey = DataConverUtil.Ref2PrivateKey(eccPriKey);
            PublicKey pubkey = DataConverUtil.Ref2PublicKey(eccPubKey);
            return new KeyPairs(pubkey, priKey);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Reads a stored SM2 public key by index, using the same public layout as key generation:
     * length at 1-2, little-endian bit length at 3-6, x at 7-38 and y at 39-70.
     */
    @Override
    public PublicKey hsmSM2GetPublicKey(int uiKeyIndex, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_21(uiKeyIndex);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] x = new byte[32];
            byte[] y = new byte[32];
            SM2RefPublicKey eccPubKey = new SM2RefPublicKey();
            byte[] pubKeyB = new byte[2];
            System.arraycopy(byteRcv, 1, pubKeyB, 0, 2);
            // The length is stored on the Ref object but is not used to locate x and y, which are
            // always read at the fixed offsets.
            eccPubKey.length = ByteArrayUtil.BigEndian.toInt(pubKeyB);
            int moduleLen = (byteRcv[3] & 0xff) | ((byteRcv[4] << 8) & 0xff00)
                    | ((byteRcv[5] << 24) >>> 8) | (byteRcv[6] << 24);
            System.arraycopy(byteRcv, 7, x, 0, 32);
            System.arraycopy(byteRcv, 39, y, 0, 32);
            eccPubKey.SetValue(moduleLen, x, y);

            return DataConverUtil.Ref2PublicKey(eccPubKey);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Hashes data with the algorithm given by algMode. Inputs of up to 0x0fc00 = 64512 bytes go in
     * a single command. Longer inputs go through init, one update per packet and final. For
     * example, 64512 bytes take the one-step path and 64513 bytes take the three-step path. An
     * empty array takes the one-step path.
     */
    @Override
    public byte[] hsmHash(int algMode, byte[] data,
            Client client) throws Exception {
        byte[] hashData;
        int packetLength = 0x0fc00;
        // data.length is read before the try, so a null data throws NullPointerException here
        // without being logged.
        int dataLen = data.length;
        try {
            if (dataLen <= packetLength) {
                // Key index 0 with an empty public key, user ID, key data and IV asks for a digest
                // that depends only on algMode and data.
                hashData = hsmHashOneStep(algMode, 0, new byte[0], new byte[0], new byte[0], "", data, client);
            } else {
                byte[] byteReceive = hsmHashInit(algMode, 0, new byte[0],
                        new byte[0], new byte[0], "", client);
                // Each chunk that ByteArrayUtil.dataPacketed returns for the 64512 packet length
                // becomes one update command.
                byte[][] packetData = ByteArrayUtil.dataPacketed(data, packetLength);
                for (byte[] aPacketData : packetData) {
                    // byteReceive is overwritten each time, so the next packet and hsmHashFinal
                    // get the context from the latest update rather than the one from init.
                    byteReceive = hsmHashUpdate(byteReceive, aPacketData, client);
                }
                hashData = hsmHashFinal(byteReceive, client);
            }
            return hashData;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Same split as the other hsmHash overload, but uiKeyIndex and keyData reach both the one-step
     * and the init command. The public key, user ID and IV stay empty, and the same 64512-byte
     * threshold applies.
     */
    @Override
    public byte[] hsmHash(int algMode, int uiKeyIndex, byte[] keyData, byte[] data,
            Client client) throws Exception {
        int packetLength = 0x0fc00;
        byte[] hashData;
        // A null data throws NullPointerException here, outside the try, so it is not logged.
        int dataLen = data.length;
        try {
            if (dataLen <= packetLength) {
                hashData = hsmHashOneStep(algMode, uiKeyIndex, new byte[0], new byte[0], keyData, "", data, client);
            } else {
                byte[] byteReceive = hsmHashInit(algMode, uiKeyIndex,
                        new byte[0], new byte[0], keyData, "", client);
                byte[][] packetData = ByteArrayUtil.dataPacketed(data, packetLength);
                for (byte[] aPacketData : packetData) {
                    byteReceive = hsmHashUpdate(byteReceive, aPacketData, client);
                }
                hashData = hsmHashFinal(byteReceive, client);
            }
            return hashData;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Starts a context-based hash with every hash parameter and returns the context bytes from the
     * reply (length at 1-2, data from 3) unchanged. Those bytes must go to hsmHashUpdate and
     * hsmHashFinal in their byte[] forms. This is unrelated to the int-returning
     * hsmHashInit(Client), which uses a different command and a numeric handle.
     */
    public byte[] hsmHashInit(int algMode, int uiKeyIndex, byte[] publicKey,
            byte[] userID, byte[] keyData, String iv, Client client)
            throws Exception {
        try {
            HSMCommandIC command = new Concrete_D808(algMode, uiKeyIndex, publicKey,
                    userID, keyData, iv);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] dataLenB = new byte[2];
            System.arraycopy(byteRcv, 1, dataLenB, 0, 2);
            int dataLen = ByteArrayUtil.BigEndian.toInt(dataLenB);

            byte[] data = new byte[dataLen];
            System.arraycopy(byteRcv, 3, data, 0, dataLen);

            return data;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Sends the current context together with one data chunk and returns the new context from the
     * reply in the same length-prefixed form. Each caller in this class swaps its context for the
     * returned bytes before the next call.
     */
    private byte[] hsmHashUpdate(byte[] contextData, byte[] inData,
            Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D809(contextData, inData);

            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] dataLenB = new byte[2];
            System.arraycopy(byteRcv, 1, dataLenB, 0, 2);
            int dataLen = ByteArrayUtil.BigEndian.toInt(dataLenB);

            byte[] data = new byte[dataLen];
            System.arraycopy(byteRcv, 3, data, 0, dataLen);

            return data;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Sends the last context and returns the digest. The reply length at 1-2 is built with shifts,
     * which gives the same big-endian result as BigEndian.toInt. For example, bytes 00 20 give a
     * 32-byte digest copied from offset 3.
     */
    public byte[] hsmHashFinal(byte[] byteReceive, Client client)
            throws Exception {
        try {
            HSMCommandIC command = new Concrete_D80A(byteReceive);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();


            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            // The & 0xff00 and & 0xff masks stop a byte of 0x80 or above from sign-extending into
            // a negative length.
            int nRespLen = ((byteRcv[1] << 8) & 0xff00) | (byteRcv[2] & 0xff);
            byte[] pHashData = new byte[nRespLen];
            System.arraycopy(byteRcv, 3, pHashData, 0, nRespLen);
            return pHashData;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Sends all hash parameters and the whole data in one command and parses the reply like the
     * final step. No size check is made here: the only limit in this class is the 64512-byte
     * threshold applied by its callers.
     */
    public byte[] hsmHashOneStep(int algMode, int uiKeyIndex, byte[] publicKey,
            byte[] userID, byte[] keyData, String iv, byte[] data, Client client)
            throws Exception {
        try {
            HSMCommandIC command = new Concrete_D80D(algMode, uiKeyIndex, publicKey,
                    userID, keyData, iv, data);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            int nRespLen = ((byteRcv[1] << 8) & 0xff00) | (byteRcv[2] & 0xff);
            byte[] pHashData = new byte[nRespLen];
            System.arraycopy(byteRcv, 3, pHashData, 0, nRespLen);
            return pHashData;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Decrypts data with a private key carried in the request, forwarding cipherFormat unchanged.
     * The plaintext comes back length-prefixed at 1-2 and starts at offset 3.
     */
    @Override
    public byte[] hsmSM2ExternalPrivateKeyDec(int cipherFormat, PrivateKey priKey,
            byte[] data, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D805(cipherFormat, priKey, data);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] dataLenB = new byte[2];
            System.arraycopy(byteRcv, 1, dataLenB, 0, 2);
            int dataLen = ByteArrayUtil.BigEndian.toInt(dataLenB);

            byte[] pucData = new byte[dataLen];
            System.arraycopy(byteRcv, 3, pucData, 0, dataLen);

            return pucData;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Encrypts data under the given SM2 public key and returns the ciphertext from the
     * length-prefixed reply. A zero length passes through as an empty array, since no length check
     * is made here.
     */
    @Override
    public byte[] hsmSM2ExternalPublicKeyEnc(PublicKey pubkey, byte[] data,
            Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D804(pubkey, data);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] dataLen = new byte[2];
            System.arraycopy(byteRcv, 1, dataLen, 0, 2);

            int encDataLen = ByteArrayUtil.BigEndian.toInt(dataLen);

            byte[] tmpBuf = new byte[encDataLen];
            System.arraycopy(byteRcv, 3, tmpBuf, 0, encDataLen);
            return tmpBuf;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Signs data with a private key sent in the request. The reply length at 1-2 must be positive,
     * and the signature bytes start at offset 3.
     */
    @Override
    public byte[] hsmSM2ExternalSign(PrivateKey priKey, byte[] data,
            Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D802(priKey, data);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();


            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] sigLenB = new byte[2];
            System.arraycopy(byteRcv, 1, sigLenB, 0, 2);
            int sigLen = ByteArrayUtil.BigEndian.toInt(sigLenB);

            if (sigLen <= 0) {
                throw new Exception("Received data length error!");
            }
            // The output buffer is always 64 bytes. A sigLen below 64 leaves trailing zero bytes,
            // and a sigLen above 64 makes arraycopy throw IndexOutOfBoundsException.
            byte[] signature = new byte[64];
            System.arraycopy(byteRcv, 3, signature, 0, sigLen);

            return signature;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Returns only the status comparison and reads no error code. A rejected signature and any
     * other HSM-side failure both give false; only exceptions from building or sending the
     * command, or an empty reply, propagate.
     */
    @Override
    public boolean hsmSM2ExternalVerify(PublicKey pubkey, byte[] signData,
            byte[] data, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D803(pubkey, signData, data);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();
            return byteRcv[0] == REPLY_SUCCESS;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Returns false rather than throwing when the HSM refuses the deletion, for example because of
     * a wrong password or an unknown index, and reads no error code.
     */
    @Override
    public boolean hsmSM2DeleteKey(String userPassword, int sm2Index,
            Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_DA01(userPassword, sm2Index);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();
            return byteRcv[0] == REPLY_SUCCESS;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Imports key data with key index 0, mode 0 and a third argument of 1. It returns the two raw
     * bytes at reply offsets 1-2 as the handle, not converted to hex. A null client is rejected
     * before anything is sent.
     */
    @Override
    public byte[] hsmImportKey(byte[] keyData, Client client)
            throws Exception {
        // Allocated before the try but returned only after a 'T' reply has filled it.
        byte[] phKeyHandle = new byte[2];
        try {
            if (client == null) {
                throw new Exception("client can not be empty");
            }

            HSMCommandIC command = new Concrete_28(0, 0, 1, keyData);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            System.arraycopy(byteRcv, 1, phKeyHandle, 0, 2);
            return phKeyHandle;
        } catch (Exception e) {
            // This catch prints the stack trace, logs only the message and throws a new plain
            // Exception with that message. Callers therefore see neither the original exception
            // type nor its cause.
            e.printStackTrace();
            logger.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Imports an SM2 key pair under sm2Index, passing the KEK index and encFlag through unchanged.
     * The result is true only when the status byte is 'T', and a refusal gives false without an
     * error code.
     */
    @Override
    public boolean hsmSM2ImportKey(String userPassword, int sm2Index,
            String pucPassword, int kekIndex, int encFlag, byte[] sm2PriKey,
            byte[] sm2PubKey, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_DA00(userPassword, sm2Index, pucPassword,
                    kekIndex, encFlag, sm2PriKey, sm2PubKey);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();
            return byteRcv[0] == REPLY_SUCCESS;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Decrypts with the SM2 private key stored at uiKeyIndex, sending priPassword for access. The
     * plaintext is length-prefixed at bytes 1-2 and copied from offset 3.
     */
    @Override
    public byte[] hsmSM2InternalPrivateKeyDec(int cipherFormat, int uiKeyIndex,
            String priPassword, byte[] data, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D806(cipherFormat, uiKeyIndex, priPassword,
                    data);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();


            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            byte[] dataLenB = new byte[2];
            System.arraycopy(byteRcv, 1, dataLenB, 0, 2);
            int dataLen = ByteArrayUtil.BigEndian.toInt(dataLenB);

            byte[] pucData = new byte[dataLen];
            System.arraycopy(byteRcv, 3, pucData, 0, dataLen);
            return pucData;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Signs with the stored key at uiKeyIndex and parses the reply like hsmSM2ExternalSign: a
     * positive length at 1-2, copied into a fixed 64-byte buffer from offset 3.
     */
    @Override
    public byte[] hsmSM2InternalSign(int uiKeyIndex, byte[] data,
            String pucPassword, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D807(uiKeyIndex, pucPassword, data);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();


            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] sigLenB = new byte[2];
            System.arraycopy(byteRcv, 1, sigLenB, 0, 2);
            int sigLen = ByteArrayUtil.BigEndian.toInt(sigLenB);

            if (sigLen <= 0) {
                throw new Exception("Received data length error!");
            }
            byte[] signature = new byte[64];
            System.arraycopy(byteRcv, 3, signature, 0, sigLen);
            return signature;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Sends the index and password, and returns whether the HSM answered 'T'. A refused password
     * gives false without an error code.
     */
    @Override
    public boolean getPrivateKeyAccessRight(int uiKeyIndex,
            String uiKeyPassword, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_03(uiKeyIndex, uiKeyPassword);

            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            return byteRcv[0] == REPLY_SUCCESS;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Makes two round trips on the same client. A probe command with no arguments comes first, and
     * its status decides which access command follows. Only the second command's status is
     * returned.
     */
    @Override
    public boolean getPrivateKeyAccessRight(int uiKeyIndex,
            String uiKeyPassword, int keyType, Client client)
            throws Exception {
        try {
            HSMCommandIC command0F00 = new Concrete_0F00();
            HSMResponseData respData0F00 = command0F00.getResponseData(client);
            byte[] resultData = respData0F00.getData();
            HSMCommandIC command03;
            // A 'T' probe selects the command that also carries keyType. Any other probe status
            // falls back to the command used by the three-argument overload, and keyType is
            // dropped.
            if (resultData[0] == REPLY_SUCCESS ) {
                command03 = new Concrete_0F03(uiKeyIndex, uiKeyPassword, keyType);
            }else{
                command03 = new Concrete_03(uiKeyIndex, uiKeyPassword);
            }
            HSMResponseData respData03 = command03.getResponseData(client);
            byte[] byteRcv = respData03.getData();

            return byteRcv[0] == REPLY_SUCCESS;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Returns whether the HSM accepted the release for uiKeyIndex, giving false on refusal without
     * an error code.
     */
    @Override
    public boolean releasePrivateKeyAccessRight(int uiKeyIndex, Client client)
            throws Exception {
        try {
            HSMCommandIC command = new Concrete_04(uiKeyIndex);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            return byteRcv[0] == REPLY_SUCCESS;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Requests uiLength random bytes. The length field at reply bytes 1-2 is not read: exactly
     * uiLength bytes are copied from offset 3, so a shorter reply makes arraycopy throw. A zero
     * uiLength yields an empty array after a round trip.
     */
    @Override
    public byte[] hsmGenerateRandom(int uiLength, Client client)
            throws Exception {
        // Allocated outside the try, so a negative uiLength throws NegativeArraySizeException
        // before any command is sent, and that exception is not logged.
        byte[] random = new byte[uiLength];
        try {
            HSMCommandIC command = new Concrete_D800(uiLength);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            System.arraycopy(byteRcv, 3, random, 0, uiLength);
            return random;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Unlike hsmSM2DeleteKey, a refusal throws with the decoded error text rather than returning
     * false. true is the only value ever returned.
     */
    @Override
    public boolean hsmSM4DeleteKey(String userPassword, int keyIndex,
            Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_DA03(userPassword, keyIndex);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();


            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    @Override
    public boolean hsmSM4ImportKey(String userPassword, int keyIndex,
            int encMod, int protectKeyIndex, byte[] keyData, Client client)
            throws Exception {
        try {
            // The empty default applies to every mode except the one matched below, and the
            // setting is read again on each call.
            String priPassWord = "";
            // encMod 2 sends the password of the protecting SM2 key, the setting
            // PROTECT_KEY_PASSWORD, and every other mode sends an empty one.
            if (SymKeyEncModeEnum.ENC_MODE_ECC.getValue() == encMod) {
                priPassWord = PropertyUtils.getValue("PROTECT_KEY_PASSWORD");
            }
            HSMCommandIC command = new Concrete_DA02(userPassword, keyIndex, encMod,
                    protectKeyIndex, priPassWord, keyData);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();


            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Decodes bytes 1-2 of a failure reply as a big-endian error code, for example 00 0A gives 10.
     * It is meant only for replies whose status byte failed, because on success those bytes hold a
     * length. A reply shorter than three bytes makes arraycopy throw.
     */
    private int getErrorCode(byte[] byteRcv) {
        byte[] errorB = new byte[2];
        System.arraycopy(byteRcv, 1, errorB, 0, 2);
        return ByteArrayUtil.BigEndian.toInt(errorB);
    }

    /**
     * Computes an SM2-with-SM3 digest, passing publicKey and userId on both paths while key data
     * and IV stay empty. Like hsmHash, it uses one command for up to 64512 bytes and init, updates
     * and final above that.
     */
    @Override
    public byte[] hsmSM3Hash(int uiKeyIndex, byte[] publicKey, byte[] userId,
            byte[] pucData, Client client) throws Exception {
        byte[] byteReceive = null;
        byte[] hashData = null;
        //Hash一次处理数据大小
        int packetLength = 0x0fc00;
        //需要Hash的数据长度
        int dataLen = pucData.length;
        try {
            if (dataLen <= packetLength) {
                // A null pucData has already thrown NullPointerException when its length was read
                // just before the try, so that case is not logged.
                hashData = hsmHashOneStep(SymAlgIDEnum.SGD_HASH_SM2SM3.getValue(), uiKeyIndex,
                        publicKey, userId, new byte[0], "", pucData, client);
            } else {
                //初始化Hash
                byteReceive = hsmHashInit(SymAlgIDEnum.SGD_HASH_SM2SM3.getValue(), uiKeyIndex,
                        publicKey, userId, new byte[0], "", client);
                //分包数据
                byte[][] packetData = ByteArrayUtil.dataPacketed(pucData, packetLength);
                //按包Hash
                for (byte[] aPacketData : packetData) {
                    byteReceive = hsmHashUpdate(byteReceive, aPacketData, client);
                }
                //结束Hash
                hashData = hsmHashFinal(byteReceive, client);
            }
            return hashData;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Always uses init, one update per packet and final, even for short input, so a small message
     * costs at least three round trips. keyData and iv reach only the init command; the updates
     * and the final step carry just the context bytes.
     */
    @Override
    public byte[] hsmZUCHash(int uiKeyIndex, byte[] keyData, String iv,
            byte[] pucData, Client client) throws Exception {

        try {
            byte[] byteReceive = hsmHashInit(SymAlgIDEnum.SGD_HASH_EIA3.getValue(), uiKeyIndex, new byte[0], new byte[0],
                    keyData, iv, client);
            int packetLength = 0x0fc00;
            byte[][] packetData = ByteArrayUtil.dataPacketed(pucData, packetLength);
            //按包Hash
            for (byte[] aPacketData : packetData) {
                byteReceive = hsmHashUpdate(byteReceive, aPacketData, client);
            }
            return hsmHashFinal(byteReceive, client);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Starts a streaming cipher and returns the length-prefixed context bytes that
     * hsmEncryptUpdate or hsmDecryptUpdate expect. A null client is rejected before any setting is
     * read.
     */
    @Override
    public byte[] hsmEncryptInit(int uiAlgID, int uiKeyIndex,
            byte[] keyData, String iv, Client client) throws Exception {
        try {
            if (null == client) {
                throw new Exception("client is null ");
            }
            // The key index sent is uiKeyIndex shifted by the excursion setting, read on every
            // call. For example, excursion 100 and uiKeyIndex 5 send 105. A setting that is not a
            // number throws NumberFormatException, which is logged and thrown again.
            int excursion = Integer.valueOf(PropertyUtils.getValue("excursion"));
            HSMCommandIC command = new Concrete_D80B(uiAlgID, excursion + uiKeyIndex,
                    keyData, iv);

            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] dataLenB = new byte[2];
            System.arraycopy(byteRcv, 1, dataLenB, 0, 2);
            int dataLen = ByteArrayUtil.BigEndian.toInt(dataLenB);
            byte[] data = new byte[dataLen];
            System.arraycopy(byteRcv, 3, data, 0, dataLen);

            return data;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Sends the chunk and context with the first command argument set to 1, the value that
     * separates this method from hsmDecryptUpdate, which uses the same command. The reply carries
     * two length-prefixed blocks, returned in order as a two-element list.
     */
    @Override
    public List<byte[]> hsmEncryptUpdate(byte[] inData, byte[] contextData, Client client) throws Exception {
        List<byte[]> retList = new ArrayList<byte[]>();
        try {
            if (null == client) {
                throw new Exception("client is null");
            }
            HSMCommandIC command = new Concrete_D80C(1, inData, contextData);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] dataLenB = new byte[2];
            System.arraycopy(byteRcv, 1, dataLenB, 0, 2);
            int dataLen = ByteArrayUtil.BigEndian.toInt(dataLenB);
            byte[] data = new byte[dataLen];
            System.arraycopy(byteRcv, 3, data, 0, dataLen);

            // The second block's length starts right after the first block. For example, with
            // dataLen = 16 it is read from offsets 19-20 and its data starts at 21.
            byte[] data2LenB = new byte[2];
            System.arraycopy(byteRcv, 3 + dataLen, data2LenB, 0, 2);
            int data2Len = ByteArrayUtil.BigEndian.toInt(data2LenB);
            byte[] data2 = new byte[data2Len];
            System.arraycopy(byteRcv, 3 + dataLen + 2, data2, 0, data2Len);

            retList.add(data);
            retList.add(data2);
            return retList;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * The same command and reply layout as hsmEncryptUpdate, but with the first argument 0. The
     * two length-prefixed blocks come back in reply order.
     */
    @Override
    public List<byte[]> hsmDecryptUpdate(byte[] inData, byte[] contextData, Client client) throws Exception {
        List<byte[]> retList = new ArrayList<byte[]>();
        try {
            if (null == client) {
                throw new Exception("client is null");
            }
            HSMCommandIC command = new Concrete_D80C(0, inData, contextData);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] dataLenB = new byte[2];
            System.arraycopy(byteRcv, 1, dataLenB, 0, 2);
            int dataLen = ByteArrayUtil.BigEndian.toInt(dataLenB);
            byte[] data = new byte[dataLen];
            System.arraycopy(byteRcv, 3, data, 0, dataLen);

            // The second length sits at 3 + dataLen and its data at 5 + dataLen. A reply that ends
            // before either of them makes arraycopy throw.
            byte[] data2LenB = new byte[2];
            System.arraycopy(byteRcv, 3 + dataLen, data2LenB, 0, 2);
            int data2Len = ByteArrayUtil.BigEndian.toInt(data2LenB);
            byte[] data2 = new byte[data2Len];
            System.arraycopy(byteRcv, 3 + dataLen + 2, data2, 0, data2Len);

            retList.add(data);
            retList.add(data2);
            return retList;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Creates a file on the HSM. fileNameLength and fileDataLength are passed as given, and
     * fileNameLength is not computed from fileName here. The method returns true or throws with
     * the decoded error.
     */
    @Override
    public boolean hsmCreateFile(String userPassword, String fileName,
            int fileNameLength, int fileDataLength, Client client)
            throws Exception {
        try {
            HSMCommandIC command = new Concrete_DA04(userPassword, fileName, fileNameLength, fileDataLength);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Deletes the named file, again using the caller's fileNameLength as given. The method returns
     * true or throws with the decoded error.
     */
    @Override
    public boolean hsmDeleteFile(String userPassword, String fileName,
            int fileNameLength, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_DA06(userPassword, fileName, fileNameLength);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Reads part of a file starting at offset. The returned array's size comes from the reply's
     * length field, which may differ from the requested fileDataLength.
     */
    @Override
    public byte[] hsmReadFile(String fileName, int fileNameLength,
            int offset, int fileDataLength, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_C3(fileName, fileNameLength, offset,
                    fileDataLength);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] dataLenB = new byte[2];
            System.arraycopy(byteRcv, 1, dataLenB, 0, 2);
            int dataLen = ByteArrayUtil.BigEndian.toInt(dataLenB);
            byte[] data = new byte[dataLen];
            System.arraycopy(byteRcv, 3, data, 0, dataLen);

            return data;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Writes fileData at offset under the user password. The lengths and the data are forwarded
     * unchanged, and the method returns true or throws with the decoded error.
     */
    @Override
    public boolean hsmWriteFile(String userPassword, String fileName,
            int fileNameLength, int offset, int fileDataLength,
            byte[] fileData, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_DA05(userPassword, fileName, fileNameLength, offset,
                    fileDataLength, fileData);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Bytes 1-6 of a successful reply are skipped. The name list length is read from bytes 7-8 and
     * the names from offset 9 on.
     */
    @Override
    public String hsmReadFileNames(Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_C5();
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] dataByte = new byte[2];
            System.arraycopy(byteRcv, 7, dataByte, 0, 2);
            int dataLen = ByteArrayUtil.BigEndian.toInt(dataByte);

            byte[] data = new byte[dataLen];
            System.arraycopy(byteRcv, 9, data, 0, dataLen);

            // new String without a charset uses the platform default encoding, so non-ASCII names
            // can decode differently from host to host.
            return new String(data);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Generates an RSA key pair and rebuilds it as JCE keys. The reply carries the public length
     * at 1-2 and the private length at 3-4, followed by the public block and then the private
     * block.
     */
    @Override
    public KeyPairs hsmRSAGenerateKeyPair(int uiKeyBits, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_E3(uiKeyBits);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            RSARefPublicKey rsapubKey = new RSARefPublicKey();
            RSARefPrivateKey rsaprivKey = new RSARefPrivateKey();

            byte[] bpubLen = new byte[2];
            byte[] bpriLen = new byte[2];

            System.arraycopy(byteRcv, 1, bpubLen, 0, 2);
            System.arraycopy(byteRcv, 3, bpriLen, 0, 2);

            int pPubLen = ByteArrayUtil.BigEndian.toInt(bpubLen);
            int pPriLen = ByteArrayUtil.BigEndian.toInt(bpriLen);

            byte[] pucPublicKey = new byte[pPubLen];
            byte[] pucPrivateKey = new byte[pPriLen];

            // The public block starts at 5 and the private block follows immediately after it. For
            // example, pPubLen = 100 puts the private block at 105 onward.
            System.arraycopy(byteRcv, 5, pucPublicKey, 0, pPubLen);
            System.arraycopy(byteRcv, 5 + pPubLen, pucPrivateKey, 0, pPriLen);

            rsapubKey.SetValue(pucPublicKey);
            rsaprivKey.SetValue(pucPrivateKey);

            PrivateKey priKey = DataConverUtil.RSARef2PrivateKey(rsaprivKey);
            PublicKey pubkey = DataConverUtil.RSARef2PublicKey(rsapubKey);

            return new KeyPairs(pubkey, priKey);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Encrypts with the RSA key given by keyIndex or pubkey, both forwarded to the command. A
     * non-positive returned length is treated as an error.
     */
    @Override
    public byte[] hsmRSAExternalPublicKeyEnc(int keyIndex, PublicKey pubkey,
            byte[] data, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_E4(keyIndex, pubkey, data);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] encDataLenB = new byte[2];
            System.arraycopy(byteRcv, 1, encDataLenB, 0, 2);

            int encDataLen = ByteArrayUtil.BigEndian.toInt(encDataLenB);
            if (encDataLen <= 0) {
                throw new Exception("Error unknow, 数据长度：" + encDataLen);
            }
            byte[] encData = new byte[encDataLen];
            System.arraycopy(byteRcv, 3, encData, 0, encDataLen);

            return encData;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Decrypts with the RSA key given by keyIndex or priKey. A returned length of 0 or below
     * throws instead of yielding an empty plaintext.
     */
    @Override
    public byte[] hsmRSAExternalPrivateKeyDec(int keyIndex, PrivateKey priKey,
            byte[] data, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_E5(keyIndex, priKey, data);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] plainDataLenB = new byte[2];
            System.arraycopy(byteRcv, 1, plainDataLenB, 0, 2);

            int plainDataLen = ByteArrayUtil.BigEndian.toInt(plainDataLenB);
            if (plainDataLen <= 0) {
                throw new Exception("Error unknow, 数据长度：" + plainDataLen);
            }
            byte[] plainData = new byte[plainDataLen];
            System.arraycopy(byteRcv, 3, plainData, 0, plainDataLen);
            return plainData;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Unlike hsmSM2ExternalVerify, a failed verification throws with the decoded error rather than
     * returning false. true is the only value ever returned.
     */
    @Override
    public boolean hsmRSAPublicKeyVersign(int arithmetic, int uiKeyIndex, PublicKey pubkey,
            byte[] signData, byte[] data, Client client)
            throws Exception {
        try {
            HSMCommandIC command = new Concrete_ED(arithmetic, uiKeyIndex, pubkey, signData, data);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Signs data using arithmetic to pick the scheme. The signature length at 1-2 must be
     * positive, and the bytes are copied from offset 3 at whatever length the reply declares.
     */
    @Override
    public byte[] hsmRSAPrivateKeySign(int arithmetic, int uiKeyIndex, PrivateKey priKey,
            byte[] data, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_EC(arithmetic, uiKeyIndex, priKey, data);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] sigDataB = new byte[2];
            System.arraycopy(byteRcv, 1, sigDataB, 0, 2);
            int nsigDataLen = ByteArrayUtil.BigEndian.toInt(sigDataB);
            if (nsigDataLen <= 0) {
                throw new Exception("Error unknow, 数据长度：" + nsigDataLen);
            }
            byte[] tmpBuf = new byte[nsigDataLen];
            System.arraycopy(byteRcv, 3, tmpBuf, 0, nsigDataLen);
            return tmpBuf;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Sends the request data with the key index, password and validDays, and returns the
     * length-prefixed bytes of the reply. An empty result is treated as an error.
     */
    @Override
    public byte[] hsmGetCertByReqestData(int algoFlag, int keyIndex,
            String keyPassword, int validDays, byte[] certData, Client client)
            throws Exception {
        try {
            HSMCommandIC command = new Concrete_D811(algoFlag, keyIndex, keyPassword,
                    validDays, certData);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] dataLenB = new byte[2];
            System.arraycopy(byteRcv, 1, dataLenB, 0, 2);
            int dataLen = ByteArrayUtil.BigEndian.toInt(dataLenB);
            if (dataLen <= 0) {
                throw new Exception("Error unknow, 数据长度：" + dataLen);
            }
            byte[] data = new byte[dataLen];
            System.arraycopy(byteRcv, 3, data, 0, dataLen);
            return data;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    @Override
    public List<Object> hsmSM2GenerateAgreementData(int uiKeyIndex,
            int uiKeyBits, byte[] sponsorID, Client client) {
        return new ArrayList<Object>();
    }

    @Override
    public byte[] hsmSM2GenerateKey(int keyIndex,
            int agreementHandle, byte[] responseID,
            PublicKey publicKey, PublicKey tmpPublicKey,
            Client client) throws Exception {
        return null;
    }

    @Override
    public byte[] hsmSM2GenerateKeyWithEPK(int uiKeyBits, int algID, PublicKey publicKey, Client client) {
        return null;
    }

    /**
     * The handle string is forwarded as given, with no hex parsing here. The method returns true
     * or throws with the decoded error.
     */
    @Override
    public boolean hsmKeyDel(String keyHandle, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D816(keyHandle);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Returns the two handle bytes at reply offsets 1-2 as hex text. For example, bytes 01 2C
     * become the hex string of those two bytes.
     */
    @Override
    public String hsmKeyGenerateSymKey(int isStoreHSM, int keyIndex,
            int keyLength, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D812(isStoreHSM, keyIndex, keyLength);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            byte[] keyhandle = new byte[2];
            System.arraycopy(byteRcv, 1, keyhandle, 0, 2);
            return ByteArrayUtil.toHexString(keyhandle);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Returns 0 when the existence flag at bytes 1-2 is 0 or below. Otherwise it returns the
     * big-endian value at bytes 3-4, which are read only in that case.
     */
    @Override
    public int hsmKeySearch(int keyIndex, Client client) throws Exception {

        try {
            HSMCommandIC command = new Concrete_D813(keyIndex);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();
            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            byte[] existFlagB = new byte[2];
            System.arraycopy(byteRcv, 1, existFlagB, 0, 2);
            int existFlag = ByteArrayUtil.BigEndian.toInt(existFlagB);
            if (existFlag <= 0) {
                return 0;
            }

            byte[] keyLen = new byte[2];
            System.arraycopy(byteRcv, 3, keyLen, 0, 2);
            return ByteArrayUtil.BigEndian.toInt(keyLen);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Encrypts the key behind srcKeyHandle under the key behind encKeyHandle, using algo and iv.
     * The length-prefixed result must not be empty.
     */
    @Override
    public byte[] hsmKeyTransEnc(String encKeyHandle, String srcKeyHandle,
            int algo, byte[] iv, Client client) throws Exception {

        try {
            HSMCommandIC command = new Concrete_D814(encKeyHandle, srcKeyHandle, algo, iv);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();
            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            byte[] dataLenB = new byte[2];
            System.arraycopy(byteRcv, 1, dataLenB, 0, 2);
            int dataLen = ByteArrayUtil.BigEndian.toInt(dataLenB);
            if (dataLen <= 0) {
                throw new Exception("Error unknow, 数据长度：" + dataLen);
            }
            byte[] data = new byte[dataLen];
            System.arraycopy(byteRcv, 3, data, 0, dataLen);
            return data;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }

    }

    /**
     * Sends srcData for decryption under decKeyHandle. The method returns a new two-byte handle
     * from reply offsets 1-2 as hex text, not the decrypted bytes.
     */
    @Override
    public String hsmKeyDec(String decKeyHandle, byte[] srcData, int algo,
            byte[] iv, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D815(decKeyHandle, srcData, algo, iv);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();
            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            byte[] keyHandle = new byte[2];
            System.arraycopy(byteRcv, 1, keyHandle, 0, 2);
            return ByteArrayUtil.toHexString(keyHandle);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }


    }

    /**
     * Returns true on a 'T' reply and otherwise throws with the decoded error, so false is never
     * returned.
     */
    @Override
    public boolean hsmGenerateRootCA(int algoFlag, int keyBits, String alias,
            String keyPassword, int validDays, String dn, Client client)
            throws Exception {
        try {
            HSMCommandIC command = new Concrete_D80F(algoFlag, keyBits, alias, keyPassword,
                    validDays, dn);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            } else {
                return true;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Returns the length-prefixed bytes stored under alias. A length of 0 or below throws instead
     * of returning an empty array.
     */
    @Override
    public byte[] hsmExportRootCA(String alias, Client client)
            throws Exception {
        try {
            HSMCommandIC command = new Concrete_D810(alias);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            byte[] dataLen = new byte[2];
            System.arraycopy(byteRcv, 1, dataLen, 0, 2);
            int dataLength = ByteArrayUtil.BigEndian.toInt(dataLen);

            if (dataLength <= 0) {
                throw new Exception("Error unknow, 数据长度：" + dataLength);
            }
            byte[] data = new byte[dataLength];
            System.arraycopy(byteRcv, 3, data, 0, data.length);

            return data;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * The flag at bytes 1-2 must be exactly 1. With that flag the data length moves to bytes 3-4
     * and the data starts at offset 5, two bytes later than in most replies.
     */
    @Override
    public byte[] hsmSearchRootCA(String alias, String keyPassword,
            Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D81E(alias, keyPassword);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            byte[] flag = new byte[2];
            System.arraycopy(byteRcv, 1, flag, 0, 2);
            int flagInt = ByteArrayUtil.BigEndian.toInt(flag);

            if (flagInt != 1) {
                throw new Exception("Root certificate not exist");
            }

            byte[] dataLen = new byte[2];
            System.arraycopy(byteRcv, 3, dataLen, 0, 2);
            int dataLength = ByteArrayUtil.BigEndian.toInt(dataLen);

            if (dataLength <= 0) {
                throw new Exception("Error unknow, 数据长度：" + dataLength);
            }
            byte[] data = new byte[dataLength];
            System.arraycopy(byteRcv, 5, data, 0, data.length);

            return data;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    @Override
    public void hsmDeleteRootCA(String alias, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D81D(alias);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();
            // Only an explicit 'F' is treated as failure here, so any other status byte, including
            // an unexpected one, returns normally.
            if (byteRcv[0] == REPLY_ERROR) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    @Override
    public KeyPairs hsmExportRootCAKeyPair(int algoFlag, Client client) {

        return null;
    }

    /**
     * Copies the length-prefixed reply data into an RSARefPrivateKey and returns that Ref object
     * without converting it to a JCE PrivateKey.
     */
    @Override
    public RSARefPrivateKey hsmExportPrivateKey(String alias,
            String keyPassword, Client client) throws Exception {
        try {
            HSMCommandIC command = new Concrete_D80E(alias, keyPassword);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();

            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            byte[] dataLen = new byte[2];
            System.arraycopy(byteRcv, 1, dataLen, 0, 2);
            int dataLength = ByteArrayUtil.BigEndian.toInt(dataLen);

            if (dataLength <= 0) {
                throw new Exception("Error unknow, 数据长度：" + dataLength);
            }
            byte[] data = new byte[dataLength];
            System.arraycopy(byteRcv, 3, data, 0, data.length);

            RSARefPrivateKey rsaprivKey = new RSARefPrivateKey();
            rsaprivKey.SetValue(data);
            return rsaprivKey;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Decrypts encData under keyHandle with uiAlgID and iv, and returns the length-prefixed
     * plaintext. No length check is made, so a zero length gives an empty array.
     */
    @Override
    public byte[] hsmDecrypt(byte[] keyHandle, int uiAlgID, byte[] iv,
            byte[] encData, Client client) throws Exception {
        try {
            if (client == null) {
                throw new Exception("client can not be empty");
            }
            HSMCommandIC command = new Concrete_43(keyHandle, uiAlgID, iv, encData);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();
            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            byte[] dataLenB = new byte[2];
            System.arraycopy(byteRcv, 1, dataLenB, 0, 2);
            int dataLen = ByteArrayUtil.BigEndian.toInt(dataLenB);
            byte[] pucData = new byte[dataLen];
            System.arraycopy(byteRcv, 3, pucData, 0, dataLen);
            return pucData;

        } catch (Exception e) {
            // Logs only the message and throws a new plain Exception, so callers lose the original
            // type and stack.
            logger.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Encrypts pucData under keyHandle and returns the length-prefixed ciphertext. A zero length
     * passes through as an empty array, unlike the RSA methods that reject it.
     */
    @Override
    public byte[] hsmEncrypt(byte[] keyHandle, int uiAlgID, byte[] iv,
            byte[] pucData, Client client) throws Exception {
        try {
            if (client == null) {
                throw new Exception("client can not be empty");
            }
            HSMCommandIC command = new Concrete_42(keyHandle, uiAlgID, iv, pucData);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();
            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            byte[] dataLen = new byte[2];
            System.arraycopy(byteRcv, 1, dataLen, 0, 2);
            int encDataLen = ByteArrayUtil.BigEndian.toInt(dataLen);

            byte[] encData = new byte[encDataLen];

            System.arraycopy(byteRcv, 3, encData, 0, encDataLen);

            return encData;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The stack is logged here, but the exception thrown to the caller is a new plain
            // Exception carrying only the message.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Like the single-argument hsmImportKey, but the caller chooses keyIndex and enMode while the
     * third command argument stays 1. The method returns the two raw handle bytes from reply
     * offsets 1-2.
     */
    @Override
    public byte[] hsmImportKey(int keyIndex, int enMode, byte[] keyData,
            Client client) throws Exception {
        byte[] phKeyHandle = new byte[2];
        try {
            if (client == null) {
                throw new Exception("client can not be empty");
            }
            HSMCommandIC command = new Concrete_28(keyIndex, enMode, 1, keyData);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();
            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            System.arraycopy(byteRcv, 1, phKeyHandle, 0, 2);
            return phKeyHandle;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    @Override
    public boolean hsmDestoryKey(byte[] keyHandle, Client client)
            throws Exception {
        try {
            if (client == null) {
                throw new Exception("client can not be empty");
            }
            // Decides by the handle's big-endian value. Values up to 10000 send keyHandle
            // unchanged, for example 0x03E8 (1000) is sent as is, while larger values are
            // re-encoded as two bytes by BigEndian.toByteArray before sending.
            int keyIndex = ByteArrayUtil.BigEndian.toInt(keyHandle);

            if (keyIndex > 10000) {
                keyHandle = ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2);
            }
            HSMCommandIC command = new Concrete_2A(keyHandle);
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();
            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Starts a handle-based hash that takes no parameters and returns the big-endian int at bytes
     * 1-2 as the handle. That handle is what the int-based hsmHashUpdate and hsmHashFinal expect.
     */
    @Override
    public int hsmHashInit(Client client) throws Exception {
        try {
            if (client == null) {
                throw new Exception("client can not be empty");
            }
            HSMCommandIC command = new Concrete_E8();
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();
            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            byte[] pidBytes = new byte[2];
            System.arraycopy(byteRcv, 1, pidBytes, 0, 2);

            return ByteArrayUtil.BigEndian.toInt(pidBytes);
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw e;
        }
    }

    @Override
    public void hsmHashUpdate(Client client, int handle, byte[] data) throws Exception {
        try {
            if (client == null) {
                throw new Exception("client can not be empty");
            }
            // handle must be the value returned by hsmHashInit(Client). Nothing is returned on
            // success, and a non-'T' reply throws.
            HSMCommandIC command = new Concrete_E9(handle, data);
            // Any number of updates can follow one init, each sent as its own command, and the HSM
            // keeps the state behind the handle.
            HSMResponseData respData = command.getResponseData(client);
            byte[] byteRcv = respData.getData();
            if (byteRcv[0] != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteRcv);
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Returns the digest for a handle-based hash, reading the reply through a ByteBuffer whose
     * position moves past each field as it is read.
     */
    @Override
    public byte[] hsmHashFinal(Client client, int handle) throws Exception {
        try {
            if (client == null) {
                throw new Exception("client can not be empty");
            }
            // handle must be the value returned by hsmHashInit(Client) and used for the
            // preceding updates.
            HSMCommandIC command = new Concrete_EA(handle);
            HSMResponseData respData = command.getResponseData(client);
            ByteBuffer byteBuffer = ByteBuffer.wrap(respData.getData());
            //成功则进一步处理，失败直接抛出异常

            if (byteBuffer.get() != REPLY_SUCCESS) {
                // getErrorCode reads from the backing array, which ByteBuffer.wrap shares starting
                // at index 0, so bytes 1-2 are the same ones as in the other methods.
                int errorCode = getErrorCode(byteBuffer.array());
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            byte[] hashLengthBytes = new byte[2];
            // The two get calls read bytes 1-2 and then the digest from offset 3. If the reply
            // holds fewer bytes than the declared length, BufferUnderflowException is thrown and
            // then logged.
            byteBuffer.get(hashLengthBytes);
            int hashLength = ByteArrayUtil.BigEndian.toInt(hashLengthBytes);
            byte[] hashBytes = new byte[hashLength];
            byteBuffer.get(hashBytes);
            return hashBytes;

        } catch (Exception e) {
            logger.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Generates a session key and returns a three-element list. The elements are the two raw
     * handle bytes, the two raw length bytes (not converted to int) and the key bytes whose count
     * those length bytes give.
     */
    @Override
    public List<byte[]> hsmGenerateSessionKey(int keyIndex, int encMod, int algMod, int keyLength, byte[] publicKey, Client client) throws Exception {
        try {
            if (client == null) {
                throw new Exception("client can not be empty");
            }
            HSMCommandIC command = new Concrete_27(keyIndex, encMod, algMod, keyLength, publicKey);
            HSMResponseData respData = command.getResponseData(client);
            ByteBuffer byteBuffer = ByteBuffer.wrap(respData.getData());
            //判断执行结果

            if (byteBuffer.get() != REPLY_SUCCESS) {
                int errorCode = getErrorCode(byteBuffer.array());
                throw new Exception("Received data FAILED:" + respData.getErrorInfo(errorCode));
            }

            List<byte[]> result = new ArrayList<byte[]>(3);
            //用密钥句柄phKeyHandle存储会话密钥句柄,2个字节
            byte[] keyHandleBytes = new byte[2];
            byteBuffer.get(keyHandleBytes);
            result.add(keyHandleBytes);
            //存储密钥长度
            byte[] keyLengthBytes = new byte[2];
            byteBuffer.get(keyLengthBytes);
            result.add(keyLengthBytes);
            // The length read here sizes the last field. For example, length bytes 00 10 read 16
            // key bytes from offset 5, and a shorter reply throws BufferUnderflowException.
            int keyLen = ByteArrayUtil.BigEndian.toInt(keyLengthBytes);
            byte[] keyBytes = new byte[keyLen];
            byteBuffer.get(keyBytes);
            result.add(keyBytes);
            return result;

        } catch (Exception e) {
            logger.error(e.getMessage());
            throw e;
        }
    }
}
