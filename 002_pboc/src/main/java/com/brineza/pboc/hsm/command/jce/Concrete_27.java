/*
 * Builds command 27, which asks the device to generate a key at an index under a given encryption
 * mode and algorithm mode, optionally sending a public key. There is no default constructor, so
 * every instance comes from the five-argument one. checkParam validates the modes. getCommand then
 * writes an 11-byte header followed by any key bytes.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

public class Concrete_27 extends HSMCommandIC {
    private int keyIndex;
    private int encMod;
    private int algMod;
    private int keyLength;
    private byte[] publicKey;

    /**
     * 生成一个系统密钥（1024/2048位RSA密钥、ECC密钥）并将密钥写入密码机
     * @param keyIndex 密钥索引。0~0x400为密标，0x800~0x1000为SM2密钥对
     * @param encMod 密钥加密模式，1为密标加密方式。 0为公钥加密
     * @param algMod 算法模式，0x101为1024位RSA密钥，0x401位2048RSA密钥
     * @param keyLength 密钥长度
     * @param publicKey RSA加密公钥
     */
    public Concrete_27(int keyIndex, int encMod, int algMod, int keyLength, byte[] publicKey) {
        this.keyIndex = keyIndex;
        this.encMod = encMod;
        this.algMod = algMod;
        this.keyLength = keyLength;
        this.publicKey = publicKey;
    }

    @Override
    public boolean checkParam() throws Exception {
        // encMod may be 0, 1 or 2, and only mode 1 restricts algMod, to 0x101 or 0x401; modes 0
        // and 2 accept any algMod. Failures throw IllegalArgumentException.
        if (encMod != 0 && encMod != 1 && encMod != 2)
            throw new IllegalArgumentException("加密模式不正确：" + encMod);
        if (encMod == 1 && (algMod != 0x101 && algMod != 0x401))
            throw new IllegalArgumentException("算法模式不正确：" + algMod);
        return true;
    }

    @Override
    public byte[] getCommand() {
		/**
		 * command:
		 * (1B)27 (2B)keyIndex (2B)mode (2B)algMode (2B)KeyLength (2B)publicKey Len (VB)publicKey
		 */
		ByteBuffer buffer  = ByteBuffer.allocate(2048);
		buffer.put(ByteArrayUtil.hexString2Bytes("27"));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(encMod, 2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(algMod, 2));
		// keyLength is written as given; nothing ties it to algMod or to publicKey's length.
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyLength, 2));
		// A null or empty publicKey gives a zero length field and no key bytes, so the command is
		// 11 bytes. A 270-byte key gives 281 bytes, and more than 2037 key bytes overflow the
		// buffer.
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(publicKey == null ? 0 : publicKey.length, 2));
		if (publicKey != null && publicKey.length > 0) {
            buffer.put(publicKey);
        }
		buffer.flip();
		byte [] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;
    }

    @Override
    public boolean isExistKeyWord() {
        return false;
    }
}
