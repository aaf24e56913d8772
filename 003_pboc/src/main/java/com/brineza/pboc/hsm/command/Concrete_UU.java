/*
 * Builds the UU encryption command and includes a runnable example that sends one to a device. The
 * constructor requires an 8-character password when the key index is not 99 and a 64-byte public
 * key when it is 99. getCommand writes the index, then the password or the key, then the
 * length-prefixed data, into a 40960-byte buffer.
 */
package com.brineza.pboc.hsm.command;

import cn.com.brineza.common.array.ByteArrayUtil;

import java.nio.ByteBuffer;

/**
 * RSA加密
 * 
 */
public class Concrete_UU extends HSMCommandIC {
	private int keyIndex; //私钥索引
	private String password; //口令
	private byte[] pk; //公钥
	private byte[] data; //数据
	
	public Concrete_UU(int keyIndex,String password,byte[] pk,byte[]data) throws Exception {
		this.keyIndex = keyIndex;
		if (keyIndex != 99 && password.length() != 8) {
			throw new Exception("密钥口令长度错误，密钥口令长度：" + password.length());
		}
		this.password = password;
		if (keyIndex == 99 && pk.length != 64) {
			throw new Exception("公钥长度不正确：当前长度：" + pk.length);
		}
		this.pk = pk;
		
		this.data = data;
	}


	public Concrete_UU(){}
	public boolean isExistKeyWord(){
		return true;
	}

	public byte[] getCommand() {
		ByteBuffer bb = ByteBuffer.allocate(40960);
		bb.put("UU".getBytes());
		// 口令索引
		bb.put(paddingToByteArray(keyIndex, 2));
		// 口令
		if(keyIndex != 99){
			bb.put(password.getBytes());
		}
		// The public key goes in with no length prefix; the constructor fixes its size at 64
		// bytes.
		if(keyIndex == 99){
			 bb.put(pk);
		}

		// 数据长度
		int inDatalen = data.length;
		bb.put(paddingToByteArray(inDatalen, 4));
		// 要加密的数据
		bb.put(data);	
		bb.flip();
        byte[] result = new byte[bb.limit()];
        bb.get(result);
        bb.clear();
		return result;
	}

	/**
	 *测试用例
	 * @param args
	 */
	public static void  main(String args[]) {

		try {

			String	hsmIP="192.168.2.201";
			int hsmPort=6666;
			int			sockTimeout = 100;
			int		    maxWaitTime = 30;
			int 		maxSize = 1;

			byte[] pk = ByteArrayUtil.hexString2Bytes("5df39badf072a6694e279f01e250f88bfd9b57211e545827bb01112799a5c94d"+"28d5dd49b4aeb11211a495f9824688cc00a04ffea0f8c199d10ace64e79e6a2d");

			byte[] srcSignData= new byte[1025] ;

			// Index 99 takes the public-key path, so the password is neither checked nor sent; the
			// data is 1025 zero bytes.
			HSMCommandIC command = new Concrete_UU(99,"11111111",pk,srcSignData);
			HSMResponseData respData = command.getResponseData(hsmIP, hsmPort, sockTimeout, maxWaitTime, maxSize);

			byte[] reply = respData.getData();

			//获取返回码
			byte[] mErrCode  = new byte[2];
			System.arraycopy(reply, 0, mErrCode, 0, mErrCode.length);
			String sErrCode = new String(mErrCode);
			if(sErrCode.equals("00")) {
				//获取加密数据长度
				byte[] mDataLen = new byte[4];
				System.arraycopy(reply, mErrCode.length, mDataLen, 0, mDataLen.length);
				int dataLen = Integer.parseInt(new String(mDataLen));

				//获取加密数据
				byte[] mDataValue = new byte[dataLen];

				System.out.println(dataLen);
				System.arraycopy(reply, mErrCode.length + mDataLen.length, mDataValue, 0, mDataValue.length);

				System.out.println("加密后数据: " + ByteArrayUtil.toHexString(mDataValue));
			} else {
				// A non-numeric return code makes Integer.valueOf throw NumberFormatException,
				// which the catch below prints, and System.exit is then not reached.
				System.out.println(respData.getErrorInfo(Integer.valueOf(sErrCode)));
			}
			System.exit(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
