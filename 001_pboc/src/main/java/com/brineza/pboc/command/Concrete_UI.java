/*
 * Builds the request for a random-data command. The constructor checks the requested length, and
 * getCommand joins the authorization block with one length-prefixed field holding HEAD, "UI", the
 * four-byte padded length and END.
 */
package com.brineza.pboc.command;

public class Concrete_UI extends HSMCommandIC {

	/** 1  要生成的随机数长度*/
	private String ranLen;
	
	public Concrete_UI(String ranLen) throws Exception {
		// Accepts at most three digits, then only values 1 to 256 inclusive, so "0" and "300" are
		// rejected.
		CommandUtil.CheckDigit("ranLen", ranLen, 1, 3);
		int len = Integer.valueOf(ranLen);
		if( len < 1 || len > 256){
			throw new Exception("ranLen 取值范围应为1~256");
		}else{
			this.ranLen = ranLen;
		}
	}
	
    public Concrete_UI(){
	}
	
	@Override
	public byte[] getCommand() {
		
		// 2 命令头UI
		byte[] comByte1 = new byte[6];
		System.arraycopy("UI".getBytes(), 0, comByte1, 0, 2);
		// 3 要生成的随机数长度
		System.arraycopy(paddingToByteArray(ranLen, 4), 0, comByte1, 2, 4);
		
		
		// 4 授权
		byte[] authByte = getAuth();
		
		// 可变长字段
		byte[] dataByte = new byte[2 + HEAD.length() + comByte1.length + END.length()];
		// The prefix counts HEAD and the six command bytes but not END, which is appended after
		// them.
		byte[] dyFiledLenByte = getCommandLength(HEAD.length() + comByte1.length);
		System.arraycopy(dyFiledLenByte, 0, dataByte, 0, 2);
		System.arraycopy(HEAD.getBytes(), 0, dataByte, 2, HEAD.length());
		System.arraycopy(comByte1, 0, dataByte, 2 + HEAD.length(), comByte1.length);
		if (END.length() != 0) {
			System.arraycopy(END.getBytes(), 0, dataByte, 2 + HEAD.length() + comByte1.length, END.length());
		}
		
		// 所有可变字段合拼
		byte[] finalByte = new byte[authByte.length + dataByte.length];
		// The auth block comes first and the variable field follows it, so finalByte is exactly
		// their combined length.
		System.arraycopy(authByte, 0, finalByte, 0, authByte.length);
		System.arraycopy(dataByte, 0, finalByte, authByte.length, dataByte.length);

		return finalByte;
	}

	@Override
	public byte[] getAuth() {
		return getAuth("GenRandomData");
	}

	@Override
	public byte[] getCommand1() {
		// Produces the same six bytes as comByte1 in getCommand, built as text.
		StringBuilder sb1 = new StringBuilder();
		// 命令头
		sb1.append("UI");
		// 要生成的随机数长度
		sb1.append(new String(paddingToByteArray(ranLen, 4)));

		return sb1.toString().getBytes();
	}

	@Override
	public byte[] getToken() {
		return new byte[0];
	}

	@Override
	public byte[] getCommand2() {
		return new byte[0];
	}

}
