/*
 * Builds a request to generate a card verification value. It starts with "CW" for DES or "3K" for
 * SM4, then a zero byte and the node's key token for fixed key type "5". It ends with the account,
 * ";", the expiry and the service code. The constructor validates each field. getCommand reads the
 * token and assembles everything, while getCommand1, getToken and getCommand2 return the header,
 * the token and the body separately.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

/**
 * 
 *类描述：生成卡片验证值和IC卡PIN 发行行认证过程中IC卡CVN
 */
public class Concrete_CW extends HSMCommandIC {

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

	//应用系统节点名称
	private String nodeApp;

	//节点标识
	private String nodeID;
	
	public Concrete_CW(String nodeApp, String nodeID,
			String algFlag, String accNo, String srvCode, String vldTime) throws Exception{
		
		if(null==algFlag){
			throw new Exception("algFlag 值不能为空");
		}
		
		if(algFlag.equals("1") || algFlag.equals("2")){
			this.algFlag=algFlag;
		}
		else{
			throw new Exception("algFlag 值不正确："+algFlag);
		}
		
		this.accNo = accNo;
		
		//账号长度为13到19位
		if(null==accNo){
			throw new Exception("accNo 值不能为空");
		}else if(accNo.length()<=12 || accNo.length()>=20){
			throw new Exception("accNo 值不正确："+accNo);
		}else{
			this.accNo = accNo;
		}
		
		if(null==srvCode){
			throw new Exception("srvCode 值不能为空");
		}else if(srvCode.length()==3){
			CheckDigit("srvCode", srvCode, 3);
			this.srvCode = srvCode;
		}else{
			throw new Exception("srvCode 值不正确："+srvCode);
		}
		
		CommandUtil.CheckDigit("vldTime", vldTime, 4);
		this.vldTime = vldTime;
		
		checkNotNull("nodeApp", nodeApp);
		// nodeApp and nodeID are each limited to 20 characters. Longer values throw before either
		// field is stored.
		if(nodeApp.length()>20){
			throw new Exception("nodeApp 长度不能超过20个字符！");
		}
		
		checkNotNull("nodeID", nodeID);
		if(nodeID.length()>20){
			throw new Exception("nodeID 长度不能超过20个字符！");
		}
		
		this.nodeApp = nodeApp;
		this.nodeID = nodeID;
	}

	public Concrete_CW(){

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
		// The token is looked up by node, node ID, key type "5" and algorithm: "DES" for algFlag
		// "1" and "SM4" for "2".
		byte[] token= CommandUtil.readKeyToken(nodeApp,nodeID, keyType,alg);//密钥令牌
		
		String algTag;
		if(algFlag.equals("1")){//DES
			algTag="CW";
		}else{
			algTag="3K";
		}
		
		buffer.put(algTag.getBytes());//算法标识
		buffer.put((byte)0);//累加器
		buffer.put(token);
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
		// The auth block is built for nodeApp under the operation name "GenCVN".
		return getAuth(nodeApp, "GenCVN");
	}
	
	
	public byte[] getCommand1() {//封装必要的部分
		StringBuilder builder = new StringBuilder();

		String alg;
		
		if(algFlag.equals("1")){//DES
			alg="CW";
		}else{
			alg="3K";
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
		// The body is account, ";", expiry and service code. For example, "6222021234567890123",
		// "2612" and "101" give "6222021234567890123;2612101".
		StringBuilder builder = new StringBuilder();
		builder.append(accNo);
		builder.append(";");
		builder.append(vldTime);
		builder.append(srvCode);
		return builder.toString().getBytes();
	}
	
}
