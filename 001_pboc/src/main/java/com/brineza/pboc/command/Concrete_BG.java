/*
 * Builds a "BG" request that sends a PIN to be enciphered under the node's PIN key, which both
 * constructors fix as key type "4". The constructor checks the algorithm, the PIN length and the
 * node names. getCommand reads the key token itself and assembles "BG", a zero byte, the token,
 * "0" and the PIN. getCommand1, getToken and getCommand2 return the same parts separately: "BG",
 * the token, and "0" followed by the PIN.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

/**
 * 
 *类描述：用PIN加密密钥加密PIN
 */
public class Concrete_BG extends HSMCommandIC {

	//算法标识
	private String algFlag;

	//密钥类型
	private String keyType;
	
	//PIN块
	private String PIN;

	//应用系统节点名称
	private String nodeApp;

	//节点标识
	private String nodeID;
	
	public Concrete_BG(String nodeApp, String nodeID, 
			String algFlag, String pinLen, String pin,String reserved) throws Exception{
		
		keyType = "4";
		
		if (null == algFlag) {
			throw new Exception("algFlag 值不能为空");
		}

		if (!algFlag.equals("1") && !algFlag.equals("2")) {
			throw new Exception("algFlag 类型不正确：" + algFlag);
		}

		this.algFlag = algFlag;

		// 密码长度
		CommandUtil.CheckDigit("pinlen", pinLen, 1, 2);
		// The PIN must be 6 to 20 characters, and pinLen must match its length; for example, "8"
		// with an 8-character PIN.
		CommandUtil.CheckStrLen("PIN", pin, 6, 20);
		this.PIN = pin;
		if(Integer.valueOf(pinLen) != pin.length()){
			throw new Exception("pinlen 值与PIN 长度不一致");
		}
		checkNotNull("nodeApp", nodeApp);
		checkNotNull("nodeID", nodeID);
		
		this.nodeApp = nodeApp;
		this.nodeID = nodeID;

	}

	
	
	public Concrete_BG()
	{
		this.keyType = "4";
	}
	
	@Override
	public byte[] getCommand() {
		
		//组包		
		ByteBuffer buffer = ByteBuffer.allocate(ShareVar.BUFFER_2048);
		
		String alg="";
		if(algFlag.equals("1"))//DES
			alg="DES";
		else
			alg="SM4";
		// The token is looked up by node, node ID, key type "4" and algorithm: "DES" for algFlag
		// "1" and "SM4" for "2".
		byte[] token=CommandUtil.readKeyToken(nodeApp, nodeID, this.keyType, alg);
		
		buffer.put("BG".getBytes());
		buffer.put((byte)0);//累加器
		buffer.put(token);
		buffer.put("0".getBytes());//填充方式
		buffer.put(PIN.getBytes());
		
		buffer.flip();
		byte[] cmd=new byte[buffer.limit()];
		buffer.get(cmd);
		buffer.clear();
		return cmd;
	}
	

	@Override
	public byte[] getAuth(){
		// The auth block is built for nodeApp under the operation name "EncryptPIN".
		return getAuth(nodeApp, "EncryptPIN");
	}
	
	
	public byte[] getCommand1() {//封装必要的部分
		StringBuilder builder = new StringBuilder();

		builder.append("BG");
		
		return builder.toString().getBytes();
	}

	
	public byte[] getToken(){
		String alg="";
		if(algFlag.equals("1"))//DES
			alg="DES";
		else
			alg="SM4";
		
		return CommandUtil.readKeyToken(nodeApp, nodeID, this.keyType, alg);//根据算法和节点查询令牌密钥
	}


	@Override
	public byte[] getCommand2() {//封装必要的部分
		StringBuilder builder = new StringBuilder();
		builder.append("0");//填充方式
		builder.append(PIN);//PIN块
		return builder.toString().getBytes();
	}
	
}
