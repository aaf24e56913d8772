/*
 * Builds command 28, which deletes a key by index, with a data format, an algorithm identifier and
 * optional key data. checkParam derives keyDataLen from keyData, so it has to run before
 * getCommand; otherwise the length field stays 0 and no key data is sent.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

public class Concrete_28 extends HSMCommandIC {
    private int keyIndex;
    private int decType;
    private int uiAlgID;
    private byte[] keyData;
    /**
     * Set only in checkParam, and only for non-empty keyData; it stays 0 otherwise.
     */
    private int keyDataLen = 0;

    /**
     * 通过索引号删除系统相应的密钥
     * @param keyIndex        密钥索引号。0~0x400为密标，0x401~0x800为公钥，如果密钥索引号为0xFFFF表示删除所有密钥
     * @param decType           待删除的密钥数据格式。0:  公钥（公钥结构） 1：私钥（私钥结构或加密私钥） 2：明文密钥（明文） 3：PIN秘钥
     * @param uiAlgID           RSA算法密钥长度。0x101：1024位新系统私钥。0x102：1024位2048位系统私钥
     * @param keyData           加密密钥数据
     */
    public Concrete_28(int keyIndex, int decType, int uiAlgID, byte[] keyData) {
        this.keyIndex = keyIndex;
        this.decType = decType;
        this.uiAlgID = uiAlgID;
        this.keyData = keyData;
    }

    public Concrete_28() {}

    @Override
    public boolean checkParam() throws Exception {
    	if(keyData!=null && keyData.length>0){
    		keyDataLen=keyData.length;
    	}
    	return true;
    }

    @Override
    public byte[] getCommand() {
        /**
         * (1B)28 (2B)keyIdx (2B)keyType (2B)algMode (2B)dataLen (2) reserved (VB)data
         */
    	ByteBuffer buffer  = ByteBuffer.allocate(2048);
		buffer.put(ByteArrayUtil.hexString2Bytes("28"));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(decType, 2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(uiAlgID, 2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyDataLen, 2));
		// Two-byte reserved field, sent as zero.
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(0, 2));
		// Key data is appended only when checkParam counted it, which keeps the length field and
		// the payload in step. For example, 16 bytes of keyData give a 27-byte command (11 header
		// bytes plus 16).
		if(keyDataLen>0){
			buffer.put(keyData);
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
