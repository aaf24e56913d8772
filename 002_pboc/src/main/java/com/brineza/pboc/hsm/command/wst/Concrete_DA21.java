/*
 * Builds the byte command for opcode DA21 from a password, algorithm id, key store index,
 * protection key index, MAC, key data and MAC IV. checkParam passes the three arrays and the
 * password through ParameterChecker. getCommand writes the opcode, the raw password, three
 * two-byte ids, the MAC and key-data lengths, and finally the MAC, key data and IV. The IV has no
 * length field and simply ends the command.
 */
package com.brineza.pboc.hsm.command.wst;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.paramVerification.ParameterChecker;

import java.nio.ByteBuffer;

public class Concrete_DA21 extends HSMCommandIC {


    //密码
    private String password;
    //算法ID
    private int algId;
    //密钥存储索引
    private int storeKeyIndex;
    //密钥保护索引
    private int protectKeyIndex;
    //mac数据
    private byte[] mac;
    //keyData密钥数据
    private byte[] keyData;
    //macIv
    private byte[] macIv;

    public Concrete_DA21(String password, int algId, int storeKeyIndex,
                         int protectKeyIndex, byte[] mac, byte[] keyData, byte[] macIv) {

        this.password = password;
        this.storeKeyIndex = storeKeyIndex;
        this.algId = algId;
        this.protectKeyIndex = protectKeyIndex;
        this.mac = mac;
        this.keyData = keyData;
        this.macIv = macIv;
    }

    /**
     * getCommand puts mac, keyData and macIv directly, and ByteBuffer.put throws
     * NullPointerException on a null array, so call this before getCommand.
     */
    @Override
    public boolean checkParam() {
        ParameterChecker.checkObjectNotNull(mac, "mac");
        ParameterChecker.checkObjectNotNull(keyData, "keyData");
        ParameterChecker.checkHsmPassword(password, "password");
        ParameterChecker.checkObjectNotNull(macIv, "macIv");
        return true;
    }

    @Override
    public byte[] getCommand() {

        // Lengths come from the inherited getLen. The 50 fixed bytes cover twelve bytes for the
        // opcode and five two-byte fields, leaving 38 for the password. If getLen returns each
        // array's length, an 8-byte password with a 16-byte MAC, 32-byte key data and a 16-byte IV
        // writes 84 bytes of a 114-byte buffer, and flip trims the copy to those 84.
        int keyd_Len = getLen(keyData);
        int mac_Len = getLen(mac);
        int macIv_Len = getLen(macIv);


        //申请缓冲区的大小
        int cap = 50 + keyd_Len + mac_Len + macIv_Len;
        //new对象
        ByteBuffer b = ByteBuffer.allocate(cap);

        b.put(ByteArrayUtil.hexString2Bytes("DA21"));//P1P2
        b.put(password.getBytes());//密码
        b.put(ByteArrayUtil.BigEndian.toByteArray(algId, 2));//算法ID
        b.put(ByteArrayUtil.BigEndian.toByteArray(storeKeyIndex, 2));//存放密钥索引参数
        b.put(ByteArrayUtil.BigEndian.toByteArray(protectKeyIndex, 2));//保护密钥索引
        // The MAC length is written before the key-data length, matching the order of the bodies
        // that follow.
        b.put(ByteArrayUtil.BigEndian.toByteArray(mac_Len, 2));//mac_Len
        b.put(ByteArrayUtil.BigEndian.toByteArray(keyd_Len, 2));//keyd_Len
        b.put(mac);//mac数据
        b.put(keyData);//密钥数据
        b.put(macIv);//初始向量

        b.flip();

        byte[] cmd = new byte[b.limit()];
        b.get(cmd);
        b.clear();
        return cmd;
    }
}
