/*
 * Validates the inputs for a PIN generation request and formats them as a two-part command plus a
 * key read token. The constructor checks the ids, algorithm flag, PIN format, PIN length and
 * account number, keeping only the 12 account characters before the last one. getToken,
 * getCommand1 and getCommand2 then render the stored fields.
 */
package com.brineza.pboc.command;

/**
*PIN生成
**/
public class Concrete_34 extends HSMCommandIC {
	private String appID;
	private String nodeID;
	private String algFlag;
	private final String keyType = "4";
	private String pinfmt;
	private String accnum;
	private String pinlen;
	private String accountLen;
	private String PIN;

	public Concrete_34(String appID, String nodeID, String algFlag, String accnum,
			String pinfmt, String pinlen) throws Exception{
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
		}else if(!algFlag.equals("1") && !algFlag.equals("2")){
			throw new Exception("algFlag 类型不正确：" + algFlag);
		}

		this.algFlag = algFlag;

		if(pinfmt == null){
			throw new Exception("pinfmt 值不能为空");
		}else if(!pinfmt.equals("01") && !pinfmt.equals("06") && !pinfmt.equals("07")){
			throw new Exception("pinfmt 值不正确：" + pinfmt);
		}

		this.pinfmt = pinfmt;

		CommandUtil.CheckDigit("pinlen", pinlen, 2);
		this.pinlen = pinlen;

		if (pinfmt.equals("06")){
			accnum = new String(paddingToByteArray("0",13));
		}else{
			CommandUtil.CheckDigit("accnum", accnum, 13, 40);
		}
		// Keeps the 12 characters before the final one; for example "1234567890123456789" becomes
		// "789012345678". CheckDigit's minimum length of 13 guarantees this range exists.
		this.accnum = accnum.substring(accnum.length()-13, accnum.length()-1);

		// The length of the 12 account digits that follow it.
		accountLen = this.accnum.length()+"";
	}

	@Override
	public byte[] getAuth(){
		return getAuth("GenPIN");
	}

	@Override
	public byte[] getCommand() {
		return null;
	}

	@Override
	public byte[] getToken() {
		String subKeyType = "DES";
		if (algFlag.equals("1"))
			subKeyType = "DES";
		else
			subKeyType = "SM4";
		// Key type "4" puts the label "PIK" in the token, and algFlag "1" selects DES while "2",
		// the only other accepted value, selects SM4.
		return CommandUtil.readKeyToken(appID, nodeID, keyType, subKeyType); 
	}

	@Override
	public byte[] getCommand1() {
		StringBuilder cmd = new StringBuilder();
		// For example, pinlen "06" gives "34060".
		cmd.append("34");
		cmd.append(pinlen);
		cmd.append("0");
		return cmd.toString().getBytes();
	}

	@Override
	public byte[] getCommand2() {
		StringBuilder cmd = new StringBuilder();
		// This rewrites the field itself, so later calls already see "00" and produce the same
		// bytes.
		if (pinfmt.equals("07")){
			pinfmt="00";
		}

		cmd.append(pinfmt);
		cmd.append(accountLen);
		cmd.append(accnum);
		return cmd.toString().getBytes();
	}


}
