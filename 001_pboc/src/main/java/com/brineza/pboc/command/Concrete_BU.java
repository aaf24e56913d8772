/*
 * Builds a key-generation request around a key already protected by the LMK. The command is "BU"
 * for DES or "38" for SM4. It is followed by two bytes of the key type code, a scheme flag derived
 * from the protected key's length, the key itself, ";", two scheme characters and an algorithm
 * digit. getCommand wraps the body from getCommand1 with a two-byte length, HEAD and END, and
 * combines it with the auth block.
 */
package com.brineza.pboc.command;

/**
 * 产生LMK保护的密钥
 *
 */
public class Concrete_BU extends HSMCommandIC 
{
	
	//密钥类型
	private String keyType;

	//LMK保护的密钥
	private String keyByLMK;
	
	//算法标识
	private String algFlag;
	
	//密钥长度
	private String keyLen;
	
	//密钥方案（密钥一号标志）
	private String flag;
	
	public Concrete_BU(String keyByLMK, String keyType,String keyLen,String algFlag) throws Exception
	{
		
		if(null==keyType){
			throw new Exception("keyType 值不能为空");
		}
		
		if(keyType.length()==1){
			this.keyType=keyType;
		}else{
			throw new Exception("keytype 值不正确："+keyType);
		}			

		//由LMK保护的密钥长度确定密钥方案
		if(null==keyByLMK){
			throw new Exception("keyByLMK 值不能为空");
		}
		
		// The scheme comes from the protected key's length: 16 characters give "0", 33 give "1"
		// and 49 give "3". Any other length throws.
		if (keyByLMK.length() == 16) {//单密钥
			flag = "0";
		} else if (keyByLMK.length() == 33) {//双密钥
			flag = "1";
		} else if (keyByLMK.length() == 49) {//三密钥
			flag = "3";
		} else {
			throw new Exception("keyByLMK 值长度不正确："+ keyByLMK);
		}

		this.keyByLMK = keyByLMK;

		if(null==algFlag){
			throw new Exception("algFlag 值不能为空");
		}
		
		if(algFlag.equals("1") || algFlag.equals("2")){
			this.algFlag=algFlag;
		}
		else{
			throw new Exception("algFlag 值不正确："+algFlag);
		}

		if(null==keyLen){
			throw new Exception("keyLen 值不能为空");
		}
		
		if(keyLen.equals("1") || keyLen.equals("2") || keyLen.equals("3")){
			this.keyLen=keyLen;
		}else{
			throw new Exception("keyLen 值不正确："+keyLen);
		}
		
		//芯片算法
		if(algFlag.equals("2") && !keyLen.equals("2")){
			throw new Exception("algFlag 为2时，keyLen 必须为2");
		}
	}

	public Concrete_BU()
	{
	}
	
	@Override
	public byte[] getCommand() {
		//组包
		byte cmd1[]=getCommand1();
		byte [] auth=getAuth();
		
		// The length value covers HEAD plus the body only, not its own two bytes or END. data is
		// laid out as length, HEAD, body, then END.
		byte[] len=getCommandLength(HEAD.length()+cmd1.length);//命令长度
		byte [] data =new byte[HEAD.length()+2+cmd1.length+END.length()];
		System.arraycopy(len, 0, data, 0, 2);
		System.arraycopy(HEAD.getBytes(), 0, data, 2, HEAD.length());
		System.arraycopy(cmd1, 0, data, 2+HEAD.length(), cmd1.length);
		if(END.length()!=0)
			System.arraycopy(END.getBytes(), 0, data, HEAD.length()+2+cmd1.length, END.length());
		
		byte []cmd=new byte[auth.length+data.length+END.length()];
		System.arraycopy(auth, 0,cmd , HEAD.length(),  auth.length);
		System.arraycopy(data, 0,cmd , auth.length,data.length);
			
		return cmd;
	}
	
	
	@Override
	public byte[] getAuth(){
		return getAuth("GenSymKey");
	}
	
	
	public byte[] getCommand1() {//封装必要的部分
		
		// The command code is "BU" for DES and "38" for SM4.
		String flag1="";
		if(algFlag.equals("1"))//des
			flag1="BU";
		else
			flag1="38";
		
		// "Z", "X" and "Y" stand for keyLen 1, 2 and 3, and "S" replaces them for SM4. The chosen
		// character is written twice.
		String flag2="";
		if(keyLen.equals("1"))//单双
			flag2="Z";
		else if(keyLen.equals("2"))
			flag2="X";
		else
			flag2="Y";
		
		if(algFlag.equals("2"))//芯片
			flag2="S";
		
		// The algorithm digit is "0" for DES and "2" for SM4. For example, DES with keyLen "2" and
		// a 16-character key gives "BU", the type bytes, "0", the key, then ";XX0".
		String flag3="";
		if(algFlag.equals("1"))//des
			flag3="0";
		else
			flag3="2";
		
		byte []ktype=CommandUtil.getKeyTypeCode(keyType);
		// Only the second and third bytes of the key type code go into the command.
		byte[] ktypeStr=new byte[]{ktype[1],ktype[2]};
		
		StringBuilder builder = new StringBuilder();
		builder.append(flag1);
		builder.append(new String(ktypeStr));//keytype
		builder.append(flag);
		builder.append(keyByLMK);//根据密钥一号flag选择密钥
		builder.append(";");
		builder.append(flag2);
		builder.append(flag2);
		builder.append(flag3);
		return builder.toString().getBytes();
	}

	
	public byte[] getToken(){
		return new byte[0];
	}


	@Override
	public byte[] getCommand2() {
		return new byte[0];
	}
}
