/*
 * Builds command 42, a block-cipher encryption of pucData under a key handle. checkParam must run
 * first: its dataConver call rewrites uiAlgID from the caller's identifier to the device's and
 * sets nIvLen, which getCommand uses to decide whether to send the IV. The command holds the
 * opcode, the raw handle, the algorithm, a reserved zero and the data length, then the IV if any
 * and the data.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMConstant;
import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

public class Concrete_42 extends HSMCommandIC {
    private byte[] keyHandle;
    private int uiAlgID;
    /**
     * Set by dataConver to 0 for the ECB cases, 8 for 3DES and DES CBC, and 16 for AES, SM1 and
     * SM4 CBC.
     */
    private int nIvLen;
    private byte[] iv;
    private byte[] pucData;

    /**
     * @param keyHandle 		密钥句柄，唯一标识一个用户密钥 
     * @param uiAlgID  			分组密码运算标识
     * @param iv 				IV向量（格式：HEX）
     * @param pucData			待加密数据（格式：HEX）
     */
    public Concrete_42(byte[] keyHandle, int uiAlgID, byte[] iv, byte[] pucData) {
        this.keyHandle = keyHandle;
        this.uiAlgID = uiAlgID;
        this.iv = iv;
        this.pucData = pucData;
    }

    public Concrete_42() {}

    @Override
    public boolean checkParam() throws Exception {
    	dataConver();
        int pucDataLength = pucData.length;
        //TODO 填充方式
        if (pucDataLength==0 || (pucDataLength % 16)!=0) {
            throw new Exception("pucData字段参数校验失败!");
        }
        return true;
    }
    
    /**
     * uiAlgID is overwritten in place, so after one call it holds the device identifier, and a
     * second call switches on that value instead. Identifiers not listed throw.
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
				// The SM1 modes map to the literal device values 16 and 17.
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
        /**
         * command:
         * (1B)42 (VB)keyHandle (2B)uiAlgID (2B)reserved (2B)dataLen (VB)iv (VB)pucData
         */
    	int pucDataLen = pucData.length;

		// The 51200-byte capacity bounds handle, IV and data together, below the 65535 that the
		// two-byte length field could express.
		ByteBuffer buffer  = ByteBuffer.allocate(51200);
		buffer.put(ByteArrayUtil.hexString2Bytes("42"));
		buffer.put(keyHandle);
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(uiAlgID, 2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(0, 2));
		// Counts pucData only, not the IV. With a 16-byte IV and 32 data bytes this field is 32,
		// and the command is 1 + handle length + 6 + 16 + 32 bytes.
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(pucDataLen, 2));
		if(nIvLen>0){
			// The whole iv array is sent; its length is not compared with nIvLen.
			buffer.put(iv);
		}
		buffer.put(pucData);
		buffer.flip();
		byte [] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;
    }
}
