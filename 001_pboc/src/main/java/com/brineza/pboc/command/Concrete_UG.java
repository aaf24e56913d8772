/*
 * Builds request bytes for a MAC operation over IC card data. The validating constructor checks
 * and stores the key location, the flags, the card and session factors, and the data. getCommand
 * then reads the key token and lays out a VK request for DES or a 40 request for any other flag.
 * getCommand1 and getCommand2 return the same values as text pieces under a UG header, and
 * getToken reads the token the same way getCommand does.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_UG extends HSMCommandIC {

	// MAC算法标志 1 DES 2 SM4
	private String algFlag;
	// IC卡类型
	private String icCardType;
	// 卡片因子 8B
	private String cardFactor;
	// 通话因子 2B
	private String sessionFactor;
	// 分散数据长度
	private String dataLen;
	// 分散数据
	private String data;
	// 密钥所属应用名
	private String nodeApp;
	// 密钥所属节点名
	private String nodeID;
	// 密钥类型
	private String keyType;
	
	public Concrete_UG( String nodeApp, String nodeID, String keyType, String algFlag, String icCardType, String cardFactor, String sessionFactor, String dataLen, String data ) throws Exception{
		// 算法标志 
		if(null== algFlag){
			throw new Exception("algFlag 值不能为空");
		}else{
			if(algFlag.equals("1") || algFlag.equals("2")){
				this.algFlag = algFlag;
			}else{
				throw new Exception("algFlag 类型不正确：" + algFlag);
			}
		}
		
		//IC卡类型
		if( null==icCardType){
			throw new Exception("icCardType 值不能为空");
		}else{
			if(icCardType.equals("1") || icCardType.equals("2")){
				this.icCardType = icCardType;
			}else{
				throw new Exception("icCardType 值不正确："+ icCardType);
			}
		}
		
		//算法标志与IC卡类型的匹配
		if(algFlag.equals("2") && !icCardType.equals("1")){
			throw new Exception("algFlag 值为2时，icCardType 值只能为1");
		}
		
		// 密钥类型代码
		if(null==keyType){
			throw new Exception("keyType 值不能为空");
		}
		
		if(keyType.length()==1){
			// Only "3", "8" and "D" get this far, and even these are rejected if getKeyTypeCode
			// maps them to "FFF".
			if(keyType.equals("3")||keyType.equals("8")||keyType.equals("D")){
				// 只支持ZAK、DPMAK和MKMAC
				byte[] keyTypeCodeByte =  CommandUtil.getKeyTypeCode(keyType);
				String keyTypeCode = new String(keyTypeCodeByte);
				if(keyTypeCode.equals("FFF")){
					throw new Exception("keyType 值不正确："+keyType);
				}else{
					this.keyType = keyType;
				}
			}else{
				throw new Exception("keyType 值不正确："+keyType+"只支持ZAK、DPMAK和MKMAC三种类型keyType");
			}
		}else{
			throw new Exception("keyType 值不正确："+keyType);
		}
		
		// 卡片因子 16位
		CommandUtil.CheckHexStrLen("cardFactor", cardFactor, 16);
		// 通话因子 4位
		CommandUtil.CheckHexStrLen("sessionFactor", sessionFactor, 4);
		//检测datalen
		if( 0 < Integer.valueOf(dataLen) && 1024 >= Integer.valueOf(dataLen)){
		}else{
			throw new Exception	("datalen 值应该在(0,1024]之间") ;
		}
		CommandUtil.CheckDigit("dataLen", dataLen, 1, 4);
		//检测data值长度
		CommandUtil.CheckHexStr("data", data);
		// data is hex text at two characters per byte, so dataLen "8" needs 16 characters.
		if(Integer.valueOf(dataLen)*2 != data.length()){
			throw new Exception("data 值长度应为dataLen对应数值的两倍");
		}
		
		this.icCardType = icCardType;
		this.cardFactor = cardFactor;
		this.sessionFactor = sessionFactor;
		this.dataLen = dataLen;
		this.data = data;
		
		checkNotNull("nodeApp", nodeApp);
		if( nodeApp.length() > 20 ){
			throw new Exception("nodeApp 长度不能超过20个字符！");
		}
		
		checkNotNull("nodeID", nodeID);
		if( nodeID.length() > 20 ){
			throw new Exception("nodeID 长度不能超过20个字符！");
		}
		
		this.nodeApp = nodeApp;
		this.nodeID = nodeID;

	}


	/**
	 * Leaves all fields null; getCommand dereferences algFlag, so building a request needs the
	 * validating constructor.
	 */
	public Concrete_UG() {
	}

	@Override
	public byte[] getCommand() {
		String alg = "";
		if( this.algFlag.equals( "1" ) ){
			alg = "DES";
		}else{
			alg = "SM4";
		}
		byte[] tk = CommandUtil.readKeyToken(this.nodeApp, this.nodeID, this.keyType, alg);
		byte[] finalByte = null;
		
		// Only "1" selects the VK layout; every other value selects the 40 layout.
		if( this.algFlag.equals( "1" ) ){
			finalByte = this.getCommandVK(tk);
		}
		else {
			finalByte = this.getCommand40(tk);
		}
		return finalByte;
	}
	
	public byte[] getCommandVK(byte[] keyToken){
		// Writes into a fixed-capacity buffer; ByteBuffer.put throws BufferOverflowException if
		// the pieces exceed BUFFER_9704.
		ByteBuffer src = ByteBuffer.allocate(ShareVar.BUFFER_9704);
		// 2 命令头(VK)
		src.put("VK".getBytes());
		// 3 IC卡类型
		src.put(this.icCardType.getBytes());
		// 4 keyType
		src.put(CommandUtil.getKeyTypeCode(keyType));
		// 5 数据类型
		src.put((byte) 0);
		// 6 密钥令牌
		src.put(keyToken);
		// 7 8B
		src.put(this.cardFactor.getBytes());		
		// 8 2B
		src.put(this.sessionFactor.getBytes());		
		// 9 4B
		src.put(paddingToByteArray(this.dataLen, 4));	
		// 10 分散数据
		src.put(this.data.getBytes());	
		
		// flip sets the limit to the bytes written, so finalByte receives exactly the request and
		// none of the unused capacity.
		src.flip();
		byte[] finalByte = new byte[src.limit()];
		src.get(finalByte);
		src.clear();
		return finalByte;
	}
	
	public byte[] getCommand40(byte[] keyToken){
		// Same layout as getCommandVK; only the two-byte header differs.
		ByteBuffer src = ByteBuffer.allocate(ShareVar.BUFFER_9704);
		// 2 命令头(40)
		src.put("40".getBytes());
		// 3 IC卡类型
		src.put(this.icCardType.getBytes());
		// 4 keyType
		src.put(CommandUtil.getKeyTypeCode(keyType));
		// 5 数据类型
		src.put((byte) 0);
		// 6 密钥令牌
		src.put(keyToken);
		// 7 8B
		src.put(this.cardFactor.getBytes());		
		// 8 2B
		src.put(this.sessionFactor.getBytes());		
		// 9 4B
		src.put(paddingToByteArray(this.dataLen, 4));	
		// 10 分散数据
		src.put(this.data.getBytes());	
		
		src.flip();
		byte[] finalByte = new byte[src.limit()];
		src.get(finalByte);
		src.clear();
		return finalByte;
	}

	@Override
	public byte[] getAuth() {
		String sopName = "GenICardMAC";
		return getAuth(this.nodeApp, sopName);
	}

	@Override
	public byte[] getCommand1() {
		
		// Rewrites the field itself, so it keeps "7" afterwards, and getCommand and getToken then
		// treat it as SM4 just as they treat "2".
		if(algFlag.equals("2")){
			algFlag = "7";
		}
		
		StringBuilder sb = new StringBuilder();
		// 命令头 ：UG
		sb.append("UG");
		// 算法标志 1或7
		sb.append(this.algFlag);
		// IC卡类型
		sb.append(this.icCardType);
		// keyType
		sb.append(new String(CommandUtil.getKeyTypeCode(keyType)));
		
		return sb.toString().getBytes();
	}

	@Override
	public byte[] getToken() {
		String alg = "";
		if( this.algFlag.equals( "1" ) ){
	    	alg="DES";
	    }else{
	    	alg="SM4";
	    }
    	byte[] tk = CommandUtil.readKeyToken(this.nodeApp, this.nodeID, this.keyType, alg);
		return tk;
	}

	@Override
	public byte[] getCommand2() {
		
		byte[] finalByte = null;
		// Both branches build the same text: cardFactor, sessionFactor, the four-byte padded
		// dataLen and data. For dataLen "8" that is 16+4+4+16 = 40 characters.
		if(this.algFlag.equals("1")){
			// 21 卡片因子 16位
			StringBuilder sb21 = new StringBuilder();
			sb21.append(this.cardFactor);
			// 22 通话因子 4位
			sb21.append(this.sessionFactor);		
			// 23 分散数据长度
			sb21.append(new String(paddingToByteArray(this.dataLen, 4)));	
			// 24 分散数据
			sb21.append(this.data);
			
			finalByte = sb21.toString().getBytes();
		}
		else{
			StringBuilder sb21 = new StringBuilder();
			sb21.append(this.cardFactor);
			sb21.append(this.sessionFactor);
			sb21.append(new String(paddingToByteArray(this.dataLen, 4)));	
			sb21.append(this.data);
			
			finalByte = sb21.toString().getBytes();
		}
		return finalByte;
	}

}
