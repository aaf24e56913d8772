/*
 * Builds command D828, which asks for data to be encrypted with a symmetric algorithm under a
 * given RSA or SM2 public key and key handle. checkParam rejects a null handle, public key or
 * data, and unknown algorithm or padding IDs. It also rejects public-key types other than RSA and
 * SM2, and a non-null IV of the wrong size for the CBC algorithms it lists. getCommand adds an RSA
 * padding field only for RSA keys and the IV only when one is given. commandLen mirrors both
 * choices.
 */
package com.brineza.pboc.hsm.command.wst;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.hsm.constants.PublicKeyTypeEnum;
import com.brineza.pboc.hsm.constants.SymAlgIDEnum;
import com.brineza.pboc.hsm.constants.SysPaddingIdEnum;
import com.brineza.pboc.paramVerification.ParameterChecker;

import java.nio.ByteBuffer;

/**
 * <pre>
 * 文件定义:Concrete_D828
 * 文件作用:外部RSA或SM2公钥对指定数据使用指定对称算法加密
 * </pre>
 */
public class Concrete_D828 extends HSMCommandIC {

    private byte[] keyHandle; // 密钥句柄
    private int symAlgID; // 对称算法标识
    private int symPaddingID; // 填充类型标示
    private int publicKeyType; // 公钥类型-对应PublicKeyTypeEnum
    /**
     * Used only when publicKeyType is the RSA value; for SM2 it is neither checked nor sent.
     */
    private int rsaPaddingType; // RSA填充类型
    /**
     * May be null, in which case no IV bytes are sent; no length field precedes it in the command.
     */
    private byte[] pucIV; // 初始向量
    private byte[] publicKey; // 公钥
    private byte[] cipher; // 加密数据

    /**
     * @param keyHandle
     * @param symAlgID
     * @param symPaddingID
     * @param publicKeyType
     * @param pucIV
     * @param publicKey
     * @param cipher
     * @param rsaPaddingType
     */
    public Concrete_D828(byte[] keyHandle, int symAlgID,
                         int symPaddingID, int publicKeyType,
                         byte[] pucIV, byte[] publicKey, byte[] cipher, int rsaPaddingType) {
        super();
        this.keyHandle = keyHandle;
        this.symAlgID = symAlgID;
        this.symPaddingID = symPaddingID;
        this.publicKeyType = publicKeyType;
        this.pucIV = pucIV;
        this.publicKey = publicKey;
        this.cipher = cipher;
        // rsaPaddingType is the last constructor argument, after cipher, though it is sent right
        // after the public-key type.
        this.rsaPaddingType = rsaPaddingType;
    }

    @Override
    public boolean checkParam() {
        // 校验keyHandle参数不能是空值
        ParameterChecker.checkObjectNotNull(keyHandle, "keyHandle");
        // 校验对称算法标示的合法性
        ParameterChecker.checkArgument(SymAlgIDEnum.isContains(symAlgID),
                "Illegal argument with symAlgID");
        // 校验symPaddingID的合法性
        ParameterChecker.checkArgument(SysPaddingIdEnum.isContains(symPaddingID),
                "Illegal argument with symPaddingID");
        // 校验publicKeyType的合法性（RSA或SM2公钥）
        ParameterChecker.checkArgument(publicKeyType == PublicKeyTypeEnum.RSA_PUBLICKEY.getValue() || publicKeyType == PublicKeyTypeEnum.SM2_PUBLICKEY.getValue(),
                "Illegal argument with publicKeyType");
        // 校验公钥参数
        ParameterChecker.checkObjectNotNull(publicKey, "publicKey");
        // 校验加密数据
        ParameterChecker.checkObjectNotNull(cipher, "cipher");

        // 如果使用的对称算法是AES或是SM1就需要校验iv（长度应为16）
        if (symAlgID == SymAlgIDEnum.SGD_AES_CBC.getValue()
                || symAlgID == SymAlgIDEnum.SGD_SM1_CBC.getValue()) {
            // A null IV passes, and any length other than 16 fails. Algorithms other than AES, SM1
            // and 3DES in CBC mode get no IV check.
            ParameterChecker.checkArgument(pucIV == null || pucIV.length == 16, "pucIV len must be 16");
        }

        // 如果使用的对称算法是3DES就需要校验iv（长度应为8）
        if (symAlgID == SymAlgIDEnum.SGD_3DES_CBC.getValue()) {
            ParameterChecker.checkArgument(pucIV == null || pucIV.length == 8, "pucIV len must be 8");
        }

        return true;
    }

    /**
     * 外部RSA或SM2公钥对指定数据使用指定对称算法加密(0xD828)
     * <p>
     * 指令格式:D828||密钥句柄||对称算法标识||填充类型||公钥类型||
     * (如果是RSA算法)RSA填充类型||公钥数据长度||数据长度||
     * 初始向量||公钥数据||加密数据
     * <p>
     * 输出: 返回数据加密后的密文
     */
    @Override
    public byte[] getCommand() {

        int pkLen = publicKey.length;// 公钥
        int cipherLen = cipher.length;// 加密数据

        // 命令长度
        // 12：2命令ID 2对称算法标识 2填充类型标示 2公钥类型 2公钥数据长度 2数据长度
        // 2：（如果是RSA算法）RSA填充类型
        // ？：密钥句柄、初始向量、公钥数据、加密数据
        int commandLen = 12
                + keyHandle.length
                + (publicKeyType == PublicKeyTypeEnum.RSA_PUBLICKEY.getValue()
                ? 2 : 0) + (null != pucIV ? pucIV.length : 0) + pkLen
                + cipherLen;

        // The 12 fixed bytes are six two-byte fields. For example, a 2-byte handle, an RSA key, a
        // 16-byte IV, a 270-byte public key and 32 bytes of data give 12 + 2 + 2 + 16 + 270 + 32 =
        // 334. With a 64-byte SM2 key and no IV, the total is 12 + 2 + 64 + 32 = 110.
        ByteBuffer buffer = ByteBuffer.allocate(commandLen);
        // 1-2命令ID（D828）
        buffer.put(ByteArrayUtil.hexString2Bytes("D828"));

        // 密钥句柄
        buffer.put(keyHandle);

        // 对称算法标识
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(symAlgID, 2));

        // 填充类型标示
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(symPaddingID, 2));

        // 公钥类型
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(publicKeyType, 2));

        // This test must match the one in commandLen; if the size left out these two bytes, the
        // later puts would overflow the buffer.
        if (publicKeyType == PublicKeyTypeEnum.RSA_PUBLICKEY.getValue()) {
            // RSA填充类型
            buffer.put(ByteArrayUtil.BigEndian.toByteArray(rsaPaddingType, 2));
        }

        // 公钥长度
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(pkLen, 2));

        // 追加加密数据的长度
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(cipherLen, 2));

        // 追加初始向量
        if (null != pucIV) {
            buffer.put(pucIV);
        }

        // 追加公钥
        buffer.put(publicKey);

        // 追加待加密的数据
        buffer.put(cipher);

        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
    }

}
