/*
 * Builds the byte request for the UC command, which names two stored master keys (the "cmk" key
 * and the "pro" key) together with their diversification levels and factors. The validating
 * constructor checks every parameter and stores it. getCommand then reads both key tokens and
 * joins the authorization block with three length-prefixed variable fields. getCommand1,
 * getCommand2 and getCommand3 build the fixed parts of those fields from the stored values, so an
 * instance needs the constructor with arguments before a request can be built.
 */
package com.brineza.pboc.command;

public class Concrete_UC extends HSMCommandIC {

	/**
	 * 算法标识，值可为：
	 * 1：DES算法；
	 * 2：SM4算法
	 */
	private String algFlag;
	/**携带CMK的衍散级数，值可为0～3*/
	private String cmkDvfNum;
	/**cmkDvfNum 的长度*16位*/
	private String cmkDvfFactor;
	/**公钥衍散级数，值可为0～3*/
	private String pkDvfNum;
	/**衍散因子，长度为16*pkDvfNum位*/
	private String proFactor;

	/**第一主密钥所属应用名*/
	private String cmkNodeApp;
	/** 第一主密钥所属节点名*/
	private String cmkNodeID;
	/**第一主密钥类型*/
	private String cmkKeyType ="9";
	/** 第一主密钥算法标志, 1 DES 2   SM4*/
	private String cmkAlgFlag;
	/** 第二主密钥所属应用名 */
	private String proNodeApp;
	/** 第二主密钥所属节点名*/
	private String proNodeID;
	/**第二主密钥类型*/
	private String proKeyType ="9";
	/**第二主密钥算法标志  1 DES  2   SM4*/
	private String proAlgFlag;
	
	/**
	 * 构造函数
	 * @param algFlag 算法标识
	 * @param cmkNodeApp 第一主密钥所属应用名
	 * @param cmkNodeID 第一主密钥所属节点名
	 * @param cmkKeyType cmk密钥类型
	 * @param cmkAlgFlag cmk算法标志
	 * @param cmkDvfNum  携带CMK的衍散级数
	 * @param cmkDvfFactor cmkDvfNum 的长度*16位十六进制数字符串(0-F)
	 * @param proNodeApp  第二主密钥所属应用名
	 * @param proNodeID   第二主密钥所属节点名
	 * @param proKeyType  pro密钥类型
	 * @param proAlgFlag  pro算法标志
	 * @param pkDvfNum    公钥衍散级数
	 * @param proFactor   衍散因子（16*pkDvfNum位十六进制数字符串）
	 * @throws Exception 参数不合法时
	 */
	public Concrete_UC(String algFlag,String cmkNodeApp,String cmkNodeID,
			String cmkKeyType,String cmkAlgFlag,String cmkDvfNum,String cmkDvfFactor,
			String proNodeApp,String proNodeID,String proKeyType,String proAlgFlag,
			String pkDvfNum,String proFactor
			) throws Exception {
		
		// algFlag is checked first because the cmkAlgFlag and proAlgFlag checks below compare
		// against it; it must be exactly "1" or "2".
		if( null == algFlag ){
			throw new Exception("algFlag 值不能为空");
		}else if( algFlag.equals("1") || algFlag.equals("2") ){
			this.algFlag = algFlag; 
		}else{
			throw new Exception("algFlag 值不正确："+ algFlag); 
		}
		
		if(null==cmkKeyType){
			throw new Exception("cmkKeyType 值不能为空");
		}else{
			// Only the length is checked, so any single character passes here; its three-byte code
			// is looked up later through getKeyTypeCode.
			if(cmkKeyType.length() == 1){
				this.cmkKeyType = cmkKeyType;
			}else{
				throw new Exception("cmkKeyType 值不正确："+ cmkKeyType);	
			}
		}
		
		if(null==cmkAlgFlag){
			throw new Exception("cmkAlgFlag 值不能为空");
		}else{
			// With the two checks below, this forces cmkAlgFlag to equal algFlag: for example,
			// algFlag "2" accepts only cmkAlgFlag "2". proAlgFlag is held to the same rule, so all
			// three flags agree after construction.
			if(cmkAlgFlag.equals("1") || cmkAlgFlag.equals("2")){
				if(algFlag.equals("2")&&cmkAlgFlag.equals("1")){
					throw new Exception("algFlag为2时，cmkAlgFlag只能为2");
				}
				if(algFlag.equals("1")&&cmkAlgFlag.equals("2")){
					throw new Exception("algFlag为1时，cmkAlgFlag只能为1");
				}
				this.cmkAlgFlag = cmkAlgFlag;
			}else{
				throw new Exception("cmkAlgFlag 值不正确："+ cmkAlgFlag);	
			}
		}
		
		if(null==proKeyType){
			throw new Exception("proKeyType 值不能为空");
		}else{
			if(proKeyType.length() == 1){
				this.proKeyType = proKeyType;
			}else{
				throw new Exception("proKeyType 值不正确："+ proKeyType);	
			}
		}
		
		if(null==proAlgFlag){
			throw new Exception("proAlgFlag 值不能为空");
		}else{
			if(proAlgFlag.equals("1") || proAlgFlag.equals("2")){
				if(algFlag.equals("2")&&proAlgFlag.equals("1")){
					throw new Exception("algFlag为2时，proAlgFlag只能为2");
				}
				if(algFlag.equals("1")&&proAlgFlag.equals("2")){
					throw new Exception("algFlag为1时，proAlgFlag只能为1");
				}
				this.proAlgFlag = proAlgFlag;
			}else{
				throw new Exception("proAlgFlag 值不正确："+ proAlgFlag);	
			}
		}
		
		// Levels are accepted only as the exact strings "0" to "3", so text such as "00" is
		// rejected and the Integer.valueOf calls below always get a single digit.
		if(null==cmkDvfNum){
			throw new Exception("cmkDvfNum 值不能为空");
		}else if(cmkDvfNum.equals("0") || cmkDvfNum.equals("1") || cmkDvfNum.equals("2") || cmkDvfNum.equals("3") ){
			this.cmkDvfNum = cmkDvfNum;
		}else{
			throw new Exception("cmkDvfNum 值不正确："+ cmkDvfNum);
		}
		
		if(null==pkDvfNum){
			throw new Exception("pkDvfNum 值不能为空");
		}else if(pkDvfNum.equals("0") || pkDvfNum.equals("1") || pkDvfNum.equals("2") || pkDvfNum.equals("3") ){
			this.pkDvfNum = pkDvfNum;
		}else{
			throw new Exception("pkDvfNum 值不正确："+ pkDvfNum);
		}
		
		// cmkDvfFactor 合法性
		if (!cmkDvfNum.equals("0")) {
			// Level n needs exactly 16*n hex characters, so "2" gives 32. At level "0" the factor
			// is neither checked nor stored and stays null, and getCommand2 then leaves it out.
			int countNum = Integer.valueOf(cmkDvfNum) * 16;
			CommandUtil.CheckHexStrLen("cmkDvfFactor", cmkDvfFactor, countNum);
			this.cmkDvfFactor = cmkDvfFactor;
		}

		// proFactor
		if (!pkDvfNum.equals("0")) {
			// Same rule for the public-key factor: level "3" needs 48 hex characters, and level
			// "0" leaves proFactor null, which getCommand3 omits.
			int countNum = Integer.valueOf(pkDvfNum) * 16;
			CommandUtil.CheckHexStrLen("proFactor", proFactor, countNum);
			this.proFactor = proFactor;
		}
		
		checkNotNull("cmkNodeApp", cmkNodeApp);
		// Names longer than 20 characters are rejected; the four names are assigned only after all
		// four pass.
		if( cmkNodeApp.length() > 20 ){
			throw new Exception("cmkNodeApp 长度不能超过20个字符！");
		}
		
		checkNotNull("cmkNodeID", cmkNodeID);
		if( cmkNodeID.length() > 20 ){
			throw new Exception("cmkNodeID 长度不能超过20个字符！");
		}
		
		checkNotNull("proNodeApp", proNodeApp);
		if( proNodeApp.length() > 20 ){
			throw new Exception("proNodeApp 长度不能超过20个字符！");
		}
		checkNotNull("proNodeID", proNodeID);
		if( proNodeID.length() > 20 ){
			throw new Exception("proNodeID 长度不能超过20个字符！");
		}
		
		this.cmkNodeApp = cmkNodeApp;
		this.cmkNodeID = cmkNodeID;
		this.proNodeApp = proNodeApp;
		this.proNodeID = proNodeID;
	}
	
	/**
	 * Leaves every field null except the two key types, which default to "9". getCommand
	 * dereferences cmkAlgFlag, so an instance made here cannot build a request.
	 */
	public Concrete_UC() {
	}
	

	@Override
	public byte[] getCommand() {
		String cmkAlg = "";
		String proAlg = "";
		// Maps "1" to DES and any other value to SM4 for the token lookup; after construction the
		// only other value is "2".
		if( this.cmkAlgFlag.equals("1") ){
			cmkAlg = "DES";
		}else{
			cmkAlg = "SM4";
		}
		if( this.proAlgFlag.equals("1") ){
			proAlg = "DES";
		}else{
			proAlg = "SM4";
		}
		byte[] cmkToken = CommandUtil.readKeyToken(cmkNodeApp, cmkNodeID, this.cmkKeyType, cmkAlg);
		byte[] proToken = CommandUtil.readKeyToken(proNodeApp, proNodeID, this.proKeyType, proAlg);
		
		byte[] authByte = getAuth();
		// getCommand1 runs here, so from this call on, a field algFlag of "2" has been replaced by
		// "7".
		byte[] comByte1 = getCommand1();
		byte[] comByte2 = getCommand2();
		byte[] comByte3 = getCommand3();
		// Equals the exact sum of the pieces copied below: the auth block plus three fields, each
		// of which adds two length bytes, hence 2*3.
		byte[] finalByte = new byte[HEAD.length() + authByte.length + comByte1.length + cmkToken.length + comByte2.length + proToken.length + comByte3.length + END.length() + 2*3];

		// 1 可变字段长度
		// The first length prefix counts HEAD and comByte1 only, not the cmk token that follows
		// them in dataByte1.
		byte[] dyFiledLenByte = getCommandLength(HEAD.length() + comByte1.length);
		// 2a  只含cmkToken的可变字段
		byte[] dataByte1 = new byte[2 + HEAD.length() + comByte1.length + cmkToken.length];
		// Only the first two bytes of the length result are copied as the prefix.
		System.arraycopy(dyFiledLenByte, 0, dataByte1, 0, 2);
		System.arraycopy(HEAD.getBytes(), 0, dataByte1, 2, HEAD.length());
		System.arraycopy(comByte1, 0, dataByte1, 2 + HEAD.length(), comByte1.length);
		System.arraycopy(cmkToken, 0, dataByte1, 2 + HEAD.length() + comByte1.length, cmkToken.length);
		// 2b  只含proToken的可变字段
		// The second prefix counts comByte2 only, not the pro token appended after it.
		byte[] dyFiledLenByte2 = getCommandLength(comByte2.length);
		byte[] dataByte2 = new byte[2 + comByte2.length + proToken.length];
		System.arraycopy(dyFiledLenByte2, 0, dataByte2, 0, 2);
		System.arraycopy(comByte2, 0,dataByte2, 2, comByte2.length);
		System.arraycopy(proToken, 0, dataByte2, 2 + comByte2.length, proToken.length);
		// 3 公钥衍散数据及END的可变字段
		byte[] dataByte3 = new byte[2 + comByte3.length + END.length()];
		// Unlike the first two prefixes, this one counts the whole field body, including END.
		byte[] dyFiledLenByte3 = getCommandLength(comByte3.length + END.length());
		System.arraycopy(dyFiledLenByte3, 0, dataByte3, 0, 2);
		System.arraycopy(comByte3, 0, dataByte3, 2, comByte3.length);
		// END may be empty; in that case the field ends right after comByte3.
		if (END.length() != 0) {
			System.arraycopy(END.getBytes(), 0, dataByte3, 2 + comByte3.length, END.length());
		}
		// 4 授权
		System.arraycopy(authByte, 0, finalByte, 0, authByte.length);
		// 5 字段1与授权合拼
		System.arraycopy(dataByte1, 0, finalByte, authByte.length, dataByte1.length);
		// 6 字段2合拼
		System.arraycopy(dataByte2, 0, finalByte, authByte.length + dataByte1.length, dataByte2.length);
		// 7 字段3合拼
		System.arraycopy(dataByte3, 0, finalByte, authByte.length + dataByte1.length + dataByte2.length, dataByte3.length);
		
		return finalByte;
	}

	@Override
	public byte[] getAuth() {
		return getAuth(this.cmkNodeApp, this.proNodeApp, "GenDvsKey");
	}

	@Override
	public byte[] getCommand1() {
		// Six bytes: "UC", one algorithm byte, and the three-byte code of cmkKeyType.
		byte[] comByte1 = new byte[6];
		// 2 命令头(UC)
		System.arraycopy("UC".getBytes(), 0, comByte1, 0, 2);
		// 3 算法标识
		if(this.algFlag.equals("2")){
			// Rewrites the field itself, so the change persists: SM4 is sent as "7", and a later
			// call finds "7" and copies it unchanged.
			this.algFlag = "7";
		}
		System.arraycopy(this.algFlag.getBytes(), 0, comByte1, 2, 1);
		// 密钥类型代码(3字节)
		System.arraycopy(CommandUtil.getKeyTypeCode(cmkKeyType), 0, comByte1, 3, 3);
		return comByte1;
	}

	@Override
	public byte[] getToken() {
		return new byte[0];
	}
	
	@Override
	public byte[] getCommand2() {
		
		StringBuilder sb2 = new StringBuilder();
		//7 携带CMK的衍散级数
		sb2.append(this.cmkDvfNum);
		
		// Worked sizes: level "0" gives "0" plus the 3-character pro key code, 4 bytes. Level "1"
		// with a 16-character factor gives "1", "1", the factor and the code, 21 bytes.
		if(!this.cmkDvfNum.equals("0")){
			//来源初始工作密钥
			sb2.append("1");
			//9 衍散因子
			sb2.append(this.cmkDvfFactor);
		}
		
		//10 pro密钥类型
		sb2.append(new String(CommandUtil.getKeyTypeCode(proKeyType)));
		
		return sb2.toString().getBytes();
	}
	
	public byte[] getCommand3(){
		
		StringBuilder sb3 = new StringBuilder();
		//9 公钥衍散级数
		sb3.append(this.pkDvfNum);
		// Level "0" yields the single byte "0"; level "2" yields "2", "1" and the 32-character
		// factor, 34 bytes in all.
		if( !this.pkDvfNum.equals("0") ){
			//来源初始工作密钥
			sb3.append("1");
			//10 衍散因子
			sb3.append(this.proFactor);
		}
		return sb3.toString().getBytes();
	}
}
