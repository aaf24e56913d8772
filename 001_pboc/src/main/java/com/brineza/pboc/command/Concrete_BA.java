/*
 * Builds a "BA" PIN request from a clear PIN and an account number; any algFlag other than "1"
 * (DES) is rejected. The constructor stores the PIN and a 12-character account field, and
 * validates weakPinCheckFlag without keeping it. getCommand and getCommand1 produce the same
 * bytes: "BA", the PIN, a fixed "F", then the account field. getToken and getCommand2 return empty
 * arrays.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

/**
 * IC卡密码加密命令
 *
 */
public class Concrete_BA extends HSMCommandIC 
{
	//卡号
	private String accnum;
	
	//PIN块
	private String PIN;
	
	
	public Concrete_BA(String nodeApp, String nodeID, 
			String algFlag,String pinFmt, String pinLen, String pin,String accnum,String weakPinCheckFlag) throws Exception
	{
		if(null==algFlag){
			throw new Exception("algFlag 值不能为空");
		}
		
		if(algFlag.equals("1")){//DES
			
			//密码格式
			if(pinFmt==null)
				throw new Exception("pinfmt 值不能为空");
			else{
				if(!pinFmt.equals("1") && !pinFmt.equals("6"))
					throw new Exception("pinfmt 值不正确："+pinFmt);
			}
			
			//密码长度
			CommandUtil.CheckDigit("pinlen", pinLen,1,2);
			
			// With format 6, the caller's account is replaced by the output of
			// paddingToByteArray("0", 13). Format 1 needs 13 to 40 digits. For example,
			// "6222021234567890123" becomes substring(6, 18) = "123456789012".
			if(pinFmt.equals("6")){
				accnum=new String(paddingToByteArray("0", 13));//帐号补零
			}else if(pinFmt.equals("1")){
				CommandUtil.CheckDigit("accnum",accnum,13,40);
			}
			
			//取卡号除最后一位外的后12位
			this.accnum = accnum.substring(accnum.length()-13, accnum.length()-1);
		
			//检查密码仅含数字
			CommandUtil.CheckDigit("PIN",pin,4,12);
			this.PIN = pin;
			
			// pinLen must equal the PIN's length: "6" with "123456" passes, but "6" with "1234"
			// throws.
			if(Integer.valueOf(pinLen) != pin.length()){
				throw new Exception("pinlen 值与PIN 长度不一致");
			}
			
			if(null==weakPinCheckFlag){
				throw new Exception("weakPinCheckFlag 值不能为空");
			}
			
			// Only "0" or "1" is accepted. This return ends construction once every field is set.
			if(weakPinCheckFlag.equals("0") ||weakPinCheckFlag.equals("1")){
				return;
			}else{
				throw new Exception("weakPinCheckFlag 类型不正确："+weakPinCheckFlag);
			}
			
		}else {
			throw new Exception("algFlag 类型不正确："+algFlag);
		}
	}

	
	public Concrete_BA()
	{
	}
	
	@Override
	public byte[] getCommand() {
		
		//组包		
		ByteBuffer buffer = ByteBuffer.allocate(ShareVar.BUFFER_2048);
		
		// accnum is already 12 characters after the constructor, so this copy takes all of it.
		byte[] accnumLast12=new byte[12];
		System.arraycopy(accnum.getBytes(),accnum.length() - 12, accnumLast12, 0,12);
		
		buffer.put("BA".getBytes());
		buffer.put(PIN.getBytes());//PIN块
		buffer.put("F".getBytes());//PIN块格式
		buffer.put(accnumLast12);
		
		
		buffer.flip();
		byte[] cmd=new byte[buffer.limit()];
		buffer.get(cmd);
		buffer.clear();
		return cmd;
	}
	

	@Override
	public byte[] getAuth(){
		// The auth block is built from the operation name "EncryptPIN" alone, with no node name.
		return getAuth("EncryptPIN");
	}
	
	
	/**
	 * Produces the same content as getCommand, built through a string and then turned into bytes.
	 */
	public byte[] getCommand1() {//封装必要的部分
		StringBuilder builder = new StringBuilder();
		
		byte[] accnumLast12=new byte[12];
		System.arraycopy(accnum.getBytes(),accnum.length() - 12, accnumLast12, 0,12);//取卡号后12位

		builder.append("BA");
		builder.append(PIN);//PIN块
		builder.append("F");//PIN块格式
		builder.append(new String(accnumLast12));

		return builder.toString().getBytes();
	}

	
	public byte[] getToken(){
		//没有参数需要从数据库中获取
		return new byte[0];
	}


	@Override
	public byte[] getCommand2() {
		return new byte[0];
	}
}
