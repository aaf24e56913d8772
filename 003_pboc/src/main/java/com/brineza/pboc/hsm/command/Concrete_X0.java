/*
 * Builds the body of the HSM "X0" command. getCommand writes the "X0" tag and the mode, media
 * type, key type and component count as ASCII text. It then adds fields chosen by mode: the key
 * length for "0", or the derivation count and data for "1". It also adds fields chosen by media
 * type: the public key length and key for "12", or a three-digit print length and the raw print
 * bytes for "10" or "11". The send methods in HSMCommandIC add the framing around this body.
 */
package com.brineza.pboc.hsm.command;

import java.nio.ByteBuffer;

public class Concrete_X0 extends HSMCommandIC{
	/* 处理方式
	 * 0：附带密钥长度
	 * 1：附带分散次数与分散数据
	 */
	private String mode;
	/* 密钥介质类型
	 * 12：附带公钥长度与公钥
	 * 10、11：附带打印记录长度与打印记录
	 */
	private String mediaType;
	/* 密钥类型 */
	private String keyType;
	/* 密钥分量数量 */
	private String compNum;
	/* 密钥长度（MODE为0时有效） */
	private String keyLen;
	/* 分散次数（MODE为1时有效） */
	private String derivateNum;
	/* 分散数据（MODE为1时有效） */
	private String derivateData;
	/* 公钥长度（密钥介质类型为12时有效） */
	private String nPubKeyLen;
	/* 公钥（密钥介质类型为12时有效） */
	private String nPubKey;
	/* 打印记录长度（密钥介质类型为10或11时有效），按3位补0发送 */
	private String printNum;
	/* 打印记录（密钥介质类型为10或11时有效） */
	private byte[] printField;
	
	public Concrete_X0(String mode, String mediaType, String keyType,
			String compNum, String keyLen, String derivateNum,
			String derivateData, String pubKeyLen, String nPubKey,
			String printNum, byte[] printField) {
		this.mode = mode;
		this.mediaType = mediaType;
		this.keyType = keyType;
		this.compNum = compNum;
		this.keyLen = keyLen;
		this.derivateNum = derivateNum;
		this.derivateData = derivateData;
		this.nPubKeyLen = pubKeyLen;
		this.nPubKey = nPubKey;
		this.printNum = printNum;
		this.printField = printField;
	}
	
	public Concrete_X0(){
		
	}

	@Override
	public byte[] getCommand() {
		// The buffer is fixed at 2048 bytes, so a longer body makes put throw
		// BufferOverflowException.
		ByteBuffer buffer = ByteBuffer.allocate(1024*2);
		buffer.put("X0".getBytes());//命令标识 X0
		// mode, mediaType, keyType and compNum must be non-null, because getBytes is called on
		// them before any of the null checks below.
		buffer.put(mode.getBytes());//处理方式
		buffer.put(mediaType.getBytes());//密钥介质类型
		buffer.put(keyType.getBytes());//密钥类型
		buffer.put(compNum.getBytes());//密钥分量数量
		if(null!=mode && mode.equals("0")){
			buffer.put(keyLen.getBytes());//密钥长度
		}
		
		if(null!=mode && mode.equals("1")){
			buffer.put(derivateNum.getBytes());//分散次数
			buffer.put(derivateData.getBytes());//分散数据
		}
		if(null!=mediaType && mediaType.equals("12")){
			buffer.put(nPubKeyLen.getBytes());//公钥长度
			buffer.put(nPubKey.getBytes());//公钥
		}
		if(null!=mediaType && (mediaType.equals("10") || mediaType.equals("11"))){
			// printNum is overwritten with its padded form, so "7" becomes "007". A second
			// getCommand call parses "007" again and gets the same result. A non-numeric value
			// throws NumberFormatException.
			printNum = getNbyteArrayLen(Integer.parseInt(printNum), 3);
			buffer.put(printNum.getBytes());//打印记录长度 3N
			buffer.put(printField);//打印记录
		}
		// flip sets the limit to the number of bytes written, so the copy holds exactly the body
		// and not the unused part of the buffer.
		buffer.flip();
		byte[] command =  new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;
	}
	@Override
	public boolean isExistKeyWord() {
		return true;
	}
	
	/*
	 * 将数字转为n位字符串，不足位数时前面补'0'
	 */
	public static String getNbyteArrayLen(int intLen,int n){
		String modStr = String.valueOf(intLen);
		byte[] modb = new byte[n];
		byte[] inL = new byte[modb.length-modStr.getBytes().length];
		for(int i = 0;i<inL.length;i++){
			inL[i] = 0x30;
		}
		System.arraycopy(inL, 0, modb, 0, inL.length);
		System.arraycopy(modStr.getBytes(), 0, modb, inL.length, modStr.getBytes().length);
		return new String(modb);
	}
}
