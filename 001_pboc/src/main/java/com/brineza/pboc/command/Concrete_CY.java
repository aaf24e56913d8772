/*
 * Builds a request to verify a card verification value. It starts with "CY" for DES or "3M" for
 * SM4, then a zero byte and the node's key token for key type "5". It ends with the CVN, a
 * 12-character account field, ";", the expiry and the service code. The constructor validates and
 * trims the fields. getCommand reads the token and assembles the frame, and getCommand1, getToken
 * and getCommand2 return its pieces.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

/**
 * 
 *类描述：验证卡片验证值  验证发行行认证过程中IC卡CVN
 */
public class Concrete_CY extends HSMCommandIC {

	//算法标识
	private String algFlag;
	
	//密钥类型
	private final String keyType="5";
	
	//账号
	private String accNo;
	
	//服务代码
	private String srvCode;
	
	//有效期
	private String vldTime;
	
	//CVN
	private String CVN;

	//应用系统节点名称
	private String nodeApp;

	//节点标识
	private String nodeID;
	
	public Concrete_CY(String nodeApp, String nodeID,
			String algFlag, String accNo, String srvCode, String vldTime, String CVN) throws Exception{
		
		if(null==algFlag){
			throw new Exception("algFlag 值不能为空");
		}
		
		if(algFlag.equals("1") || algFlag.equals("2")){
			this.algFlag=algFlag;
		}
		else{
			throw new Exception("algFlag 值不正确："+algFlag);
		}
		
		//13-40长度 取除最后一位外的后12位
		CommandUtil.CheckDigit("accNo", accNo, 13, 40);
		// Keeps the 12 digits before the last one: "6222021234567890123" becomes substring(6, 18)
		// = "123456789012".
		this.accNo = accNo.substring(accNo.length() - 13, accNo.length() - 1);
		
		if(null==srvCode){
			throw new Exception("srvCode 值不能为空");
		}else if(srvCode.length()==3){
			// Here the service code is checked only for length, not for digits.
			this.srvCode = srvCode;
		}else{
			throw new Exception("srvCode 值不正确："+srvCode);
		}
		
		CommandUtil.CheckDigit("vldTime", vldTime, 4);
		// The CVN must be three digits.
		CommandUtil.CheckDigit("CVN", CVN, 3);
		this.CVN = CVN;
		this.vldTime = vldTime;
		
		checkNotNull("nodeApp", nodeApp);
		checkNotNull("nodeID", nodeID);
		
		this.nodeApp = nodeApp;
		this.nodeID = nodeID;
	}

	public Concrete_CY(){

	}

	
	@Override
	public byte[] getCommand() {
		
		//组包		
		ByteBuffer buffer = ByteBuffer.allocate(ShareVar.BUFFER_2048);
		
		String alg;
		if(algFlag.equals("1")){//DES
			alg="DES";
		}else{
			alg="SM4";
		}
		
		String algTag;
		if(algFlag.equals("1")){//DES
			algTag="CY";
		}else{
			algTag="3M";
		}
		
		buffer.put(algTag.getBytes());//算法标识
		buffer.put((byte)0);//累加器
		// The token is read after the header and zero byte are in the buffer, so it lands right
		// after them.
		byte[] token= CommandUtil.readKeyToken(nodeApp,nodeID, keyType,alg);//密钥令牌
		buffer.put(token);
		buffer.put(CVN.getBytes());
		buffer.put(accNo.getBytes());
		buffer.put(";".getBytes());
		buffer.put(vldTime.getBytes());
		buffer.put(srvCode.getBytes());
		buffer.flip();
		byte[] cmd=new byte[buffer.limit()];
		buffer.get(cmd);
		buffer.clear();
		return cmd;
	}
	

	@Override
	public byte[] getAuth(){
		// The auth block is built for nodeApp under the operation name "VerifyCVN".
		return getAuth(nodeApp, "VerifyCVN");
	}
	
	
	public byte[] getCommand1() {//封装必要的部分
		StringBuilder builder = new StringBuilder();

		String alg;
		
		if(algFlag.equals("1")){//DES
			alg="CY";
		}else{
			alg="3M";
		}
		builder.append(alg);
		return builder.toString().getBytes();
	}

	
	public byte[] getToken(){
		String alg;
		if(algFlag.equals("1")){//DES
			alg="DES";
		}else{
			alg="SM4";
		}
		
		return CommandUtil.readKeyToken(nodeApp,nodeID, keyType,alg);//密钥令牌
	}


	@Override
	public byte[] getCommand2() {//封装必要的部分
		// The body is CVN, account field, ";", expiry and service code. For example, "123",
		// "123456789012", "2612" and "101" give "123123456789012;2612101".
		StringBuilder builder = new StringBuilder();
		builder.append(CVN);
		builder.append(accNo);
		builder.append(";");
		builder.append(vldTime);
		builder.append(srvCode);
		return builder.toString().getBytes();
	}
	
}
