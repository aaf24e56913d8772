/*
 * Builds command 43, the decryption counterpart of command 42: encData is decrypted under a key
 * handle with a block-cipher mode. checkParam has to run before getCommand, because the dataConver
 * call inside it replaces uiAlgID with the device identifier and sets nIvLen. getCommand sends the
 * IV only when nIvLen is above zero. The layout is opcode, raw handle, two-byte algorithm,
 * two-byte zero and two-byte data length, then the optional IV and the ciphertext.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMConstant;
import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

public class Concrete_43 extends HSMCommandIC{
    private byte[] keyHandle;
    private int uiAlgID;
    /**
     * 0 for the ECB cases, 8 for 3DES and DES CBC, 16 for AES, SM1 and SM4 CBC.
     */
    private int nIvLen;
    private byte[] iv;
    private byte[] encData;
    /**
     * 指令业务逻辑为对加密后数据调用产品SDF_Decrypt 接口。
     * @param keyHandle 密钥句柄，唯一标识一个用户密钥 
     * @param uiAlgID  分组密码运算标识
     * @param iv IV向量（格式：HEX）
     * @param encData 加密数据（格式：HEX）
     */
    public Concrete_43(byte[] keyHandle, int uiAlgID, byte[] iv, byte[] encData) {
        this.keyHandle = keyHandle;
        this.uiAlgID = uiAlgID;
        this.iv = iv;
        this.encData = encData;
    }

    public Concrete_43() {}
    
    @Override
    public boolean checkParam() throws Exception {
        dataConver();
        int encDataLength = encData.length;
        //TODO 填充方式
        if (encDataLength==0 || (encDataLength % 16)!=0) {
            throw new Exception("pucData字段参数校验失败!");
        }
        return true;	
    }
    
    /**
     * Mutates uiAlgID, so running checkParam again feeds the already converted value back into
     * this switch; any unlisted identifier throws.
     */
    public void dataConver() throws Exception{
        // 转换为密码机算法标识，并确定IV长度
		switch (uiAlgID) {
			case HSMConstant.SGD_3DES_ECB:
				nIvLen = 0;
				uiAlgID = HSMConstant.HSM_3DES_ECB;
				break;
			case HSMConstant.SGD_3DES_CBC:
				nIvLen = 8;
				uiAlgID = HSMConstant.HSM_3DES_CBC;
				break;
			case HSMConstant.SGD_AES_ECB:
				nIvLen = 0;
				uiAlgID = HSMConstant.HSM_ALGO_AES_ECB;
				break;
			case HSMConstant.SGD_AES_CBC:
				nIvLen = 16;
				uiAlgID = HSMConstant.HSM_ALGO_AES_CBC;
				break;
			case HSMConstant.HSM_ALGO_DES_ECB:
				nIvLen = 0;
				uiAlgID = HSMConstant.HSM_ALGO_DES_ECB;
				break;
			case HSMConstant.HSM_ALGO_DES_CBC:
				nIvLen = 8;
				uiAlgID = HSMConstant.HSM_ALGO_DES_CBC;
				break;
			case HSMConstant.SGD_SM1_ECB:
				nIvLen = 0;
				// SM1 ECB and CBC become the literal device codes 16 and 17.
				uiAlgID = 16;
				break;
			case HSMConstant.SGD_SM1_CBC:
				nIvLen = 16;
				uiAlgID = 17;
				break;
			case HSMConstant.SGD_SM4_ECB:
				nIvLen = 0;
				uiAlgID = HSMConstant.SGD_SM4_ECB;
				break;
			case HSMConstant.SGD_SM4_CBC:
				nIvLen = 16;
				uiAlgID = HSMConstant.SGD_SM4_CBC;
				break;
			default:
				throw new Exception("Invalid param");
		}
    }

    @Override
    public boolean isExistKeyWord() {
        return false;
    }

    @Override
    public byte[] getCommand() {
    	int encDataLen = encData.length;
		// Handle, IV and ciphertext together must fit in 51200 bytes, or put throws
		// BufferOverflowException.
		ByteBuffer buffer  = ByteBuffer.allocate(51200);
		buffer.put(ByteArrayUtil.hexString2Bytes("43"));
		buffer.put(keyHandle);
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(uiAlgID, 2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(0, 2));
		// Counts encData only. With an 8-byte IV and 16 bytes of ciphertext this field is 16, and
		// the command is 1 + handle length + 6 + 8 + 16 bytes.
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(encDataLen, 2));
		if(nIvLen>0){
		    // The IV is copied whole, whatever nIvLen holds.
		    buffer.put(iv);
		}
		buffer.put(encData);
		buffer.flip();
		byte [] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;
    }
}
