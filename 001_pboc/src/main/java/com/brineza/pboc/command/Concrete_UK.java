/*
 * Supplies the pieces of an RSA public-key encryption request. These are a header with fixed mode,
 * message type and key format values, the public key token stored for the named node, the data as
 * a four-byte length followed by raw bytes, and an authorization block for the PublicKeyEncrypt
 * operation. getCommand1, getToken, getCommand2 and getAuth each return one of these pieces.
 */
package com.brineza.pboc.command;

import cn.com.brineza.common.array.ByteArrayUtil;

import java.nio.ByteBuffer;

public class Concrete_UK extends HSMCommandIC {
	//非对称算法密钥所属应用名
	private String nodeApp;
	//非对称算法密钥所属节点名
	private String nodeID;

	// 待加密数据(十六进制字符串)
	private String inData;
	/** 1   模式 */
	private String mode = "1";

	/** 2 填充模式 */
	private String paddingMode;

	/** 3 消息类型 */
	private String messageType = "0";

	/** 4  加密公钥结构 */
	private String pkFormat = "1";

	/**5 要加密数据的长度 固定4byte*/
	private int inDataLen;
	
	public Concrete_UK() {

	}

	public Concrete_UK(String paddingMode,String nodeApp, String nodeID, String inData ) throws Exception {
		
		// paddingMode is stored as given, without a check, and written verbatim into the header.
		this.paddingMode = paddingMode;
		this.nodeApp = nodeApp;
		this.nodeID = nodeID;
		// inDataLen is the byte count, half the hex length: "A1B2" gives 2.
		int indatalength = ByteArrayUtil.hexString2Bytes(inData).length;
		
		if(null == inData){
			throw new Exception("加密数据不能为空");
		}else{
			// inData
			CommandUtil.CheckHexStr("data",inData);
			// 待加密数据的字节长度
			this.inDataLen = indatalength;
			this.inData = inData;
		}	
	}

	@Override
	public byte[] getCommand() {
		return null;
	}


	@Override
	public byte[] getCommand1() {
		
		ByteBuffer src = ByteBuffer.allocate(ShareVar.BUFFER_2048);
		// 2 命令头(UK)
		src.put("UK".getBytes());
		// 3 模式
		src.put(this.mode.getBytes());	
		// 4 填充模式 paddingMode
		src.put(this.paddingMode.getBytes());		
		// 5 消息类型
		src.put(this.messageType.getBytes());		
		// 6 加密公钥结构 
		src.put(this.pkFormat.getBytes());	

		src.flip();
		byte[] finalByte = new byte[src.limit()];
		src.get(finalByte);
		src.clear();
		return finalByte;
		
	}

	@Override
	public byte[] getToken() {
		
	    byte[] tk = CommandUtil.readAsymKeyToken2("RSA", "PUB", nodeApp, nodeID, (byte) 4, (byte) 0);					
		return tk;
	}

	@Override
	public byte[] getCommand2() {
		
		ByteBuffer src = ByteBuffer.allocate(ShareVar.BUFFER_2048);
		// 4 加密数据长度
		src.put(paddingToByteArray(this.inDataLen, 4));
		// str2Hex turns the hex text into inData2 at two characters per byte, so the data goes out
		// as binary after its four-byte length, and "A1B2" becomes two bytes.
		byte[] inData2 = new byte[this.inData.length()/2];
		DataConvert.str2Hex(this.inData.getBytes(), this.inData.length(), inData2);
		// 5 待加密数据
		src.put(inData2);
		
		src.flip();
		byte[] finalByte = new byte[src.limit()];
		src.get(finalByte);
		src.clear();
		return finalByte;
	}

	@Override
	public byte[] getAuth() {
		
		String sopName = "PublicKeyEncrypt";
		String algName = "RSA"; 
		
		return getAsymAuth(sopName,algName);
	}

}
