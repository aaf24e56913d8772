/*
 * Validates inputs for a PIN verification request and lays them out as a fixed 67-byte second
 * command part after the "3A" opcode, with a key read token for key type "6" using SM4. The
 * constructor accepts only algFlag "2" and PIN format "07". It reduces the account number to the
 * 12 characters before its last and normalises offset to 12 characters, and getCommand2 then
 * places these at fixed positions.
 */
package com.brineza.pboc.command;

/**
*PIN验证
**/
public class Concrete_3A extends HSMCommandIC {

	private String appID;
	private String nodeID;
	private String algFlag;
	private final String keyType = "6";
	private String accnum;
	private String offset;
	private String lmkPIN;
	private int padpinLen;

	public Concrete_3A(String appID, String nodeID, String algFlag, String accnum, int pinlen, String lmkPIN
			, String pinfmt, String offset) throws Exception {
		checkNotNull("appID", appID);
		if(appID.length()>20)
			throw new Exception("appID 长度不能超过20个字符！");

		checkNotNull("nodeID", nodeID);
		if(nodeID.length()>20)
			throw new Exception("nodeID 长度不能超过20个字符！");

		this.appID = appID;
		this.nodeID = nodeID;

		if(null == algFlag){
			throw new Exception("algFlag 值不能为空");
		}else if(!algFlag.equals("2")){
			throw new Exception("algFlag 类型不正确：" + algFlag);
		}

		this.algFlag = algFlag;

		// Only "07" is accepted.
		if(pinfmt == null){
			throw new Exception("pinfmt 值不能为空");
		}else if(!pinfmt.equals("07")){
			throw new Exception("pinfmt 值不正确：" + pinfmt);
		}

		this.lmkPIN = lmkPIN;
		// Twelve is both the width of the offset field and the number of bytes taken from lmkPIN,
		// and getCommand2 computes every later position from it.
		padpinLen = 12;

		if (pinfmt.equals("06")){
			accnum = new String(paddingToByteArray("0",padpinLen));
		}else{
			CommandUtil.CheckDigit("accnum", accnum, 13, 40);
		}
		// Keeps the 12 characters preceding the final one, the same reduction as in the PIN
		// generation command.
		this.accnum = accnum.substring(accnum.length()-13, accnum.length()-1);

		// Short offsets are left-padded with 'F', so "1234" becomes "FFFFFFFF1234", while longer
		// ones keep their first 12 characters; a null offset throws NullPointerException.
		if (offset.length()<=padpinLen)
			offset = CommandUtil.paddingLeft(offset,"F",padpinLen);
		else{
			offset = offset.substring(0, padpinLen);
		}
		this.offset = offset;
	}

	@Override
	public byte[] getAuth(){
		return getAuth("VerifyPIN");
	}

	@Override
	public byte[] getCommand() {
		return null;
	}

	@Override
	public byte[] getToken() {
		String subKeyType = "SM4";
		return CommandUtil.readKeyToken(appID, nodeID, keyType, subKeyType); 
	}

	@Override
	public byte[] getCommand1() {
		return "3A".getBytes();
	}

	@Override
	public byte[] getCommand2() {
		// The byte positions are: lmkPIN at 0–11, 'F' at 12, "04" at 13–14, the account characters
		// at 15–26, a fixed 16-byte value at 27–42, a fixed 12-byte value at 43–54 and the offset
		// at 55–66.
		byte[] cmd = new byte[padpinLen+1+2+12+16+12+12];  // LMK加密PIN+ 1 + PIN分疑块格式的标识 + 分析块EDE3加密的1组源数据（12个字节用户账号）+ PIN分析方案的标识 + PIN验证方案的标识 + 12个字节偏移数据 
		byte[] tmpArry;

		tmpArry = lmkPIN.getBytes();
		// lmkPIN is not validated in the constructor, so fewer than 12 bytes here make arraycopy
		// throw, and any bytes past 12 are ignored.
		System.arraycopy(tmpArry, 0, cmd, 0, padpinLen);
		
		tmpArry = "F".getBytes();
		System.arraycopy(tmpArry, 0, cmd, padpinLen, 1);

		tmpArry = "04".getBytes();
		System.arraycopy(tmpArry, 0, cmd, padpinLen+1, 2);

		// accnum 已去除校验位，只剩12位
		tmpArry = accnum.getBytes();
		System.arraycopy(tmpArry, 0, cmd, padpinLen+3, 12);
		
		tmpArry = "0123456789012345".getBytes();
		System.arraycopy(tmpArry, 0, cmd, padpinLen+15, 16);
		
		tmpArry = "0123456N2222".getBytes();
		System.arraycopy(tmpArry, 0, cmd, padpinLen+31, 12);
		
		tmpArry = offset.getBytes();
		System.arraycopy(tmpArry, 0, cmd, padpinLen+43, 12);
		return cmd;
	}
}
