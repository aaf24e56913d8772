/*
 * Static helpers that build the fixed-layout byte tokens and command fields used by the command
 * classes. They map one-character key type codes to labels, type codes, schemes and bit lengths,
 * and validate string arguments by throwing Exception with a message that names the parameter. The
 * readKeyToken and writeKeyToken builders call getKeyTypeStr to fill their key type slot and size
 * their arrays from HSMCommandIC.getTokenSize() and getKeySize(), so those sizes must agree with
 * the offsets advanced here. The Check methods are called from command constructors before fields
 * are stored, and no method keeps state between calls.
 */
package com.brineza.pboc.command;

public class CommandUtil {
	/**
	 * Masks used by byte2Int: the first keeps bits 4–7 of the shifted first value, the second
	 * keeps bits 0–3 of the second.
	 */
	private static final int CONSTANT_F0 = 0xF0;
	private static final int CONSTANT_0F = 0x0F;

	public static byte[] readKeyToken(String appID, String nodeID, String keyType, String subKeyType)
	{
		// The String overloads convert with the platform default charset, and a null argument
		// throws NullPointerException at the getBytes call.
		return readKeyToken(appID.getBytes(), nodeID.getBytes(), keyType.getBytes(), subKeyType.getBytes());
	}

	public static byte[] readKeyToken(String appID,String nodeID,String keyType,String subKeyType,boolean flagEncOrDec){
		return readKeyToken(appID.getBytes(), nodeID.getBytes(), keyType.getBytes(), subKeyType.getBytes(),flagEncOrDec);
	}

	/**
	 * Builds a read token in which every byte not written stays zero. The layout is: the operation
	 * flag at 0, nodeID at 1, appID at 22, the key type label at 43 and subKeyType at 54. Two
	 * empty key regions of getKeySize()+38 bytes follow, then the '1' flag at 134 plus twice the
	 * key size.
	 */
	protected static byte[] readKeyToken(byte[] appID, byte[] nodeID, byte[] keyType, byte[] subKeyType, boolean flagEncOrDec) {
		int k = 0;
		byte[] token = new byte[HSMCommandIC.getTokenSize()];
		token[k++] = ShareVar.KeyOptFlag.KEYREAD;
		// Ids longer than their ShareVar size are cut, but the offset still advances a fixed 21
		// bytes, so a shorter id leaves zero bytes before the next field.
		System.arraycopy(nodeID, 0, token, k, nodeID.length<ShareVar.NODEIDSIZE?nodeID.length:ShareVar.NODEIDSIZE);
		k = k + 21;
		System.arraycopy(appID, 0, token, k, appID.length<ShareVar.APPIDSIZE?appID.length:ShareVar.APPIDSIZE);
		k = k + 21;
		if (flagEncOrDec == true){
			// The keyType bytes are turned back into a String so getKeyTypeStr can match the code;
			// for example "4" fills the slot with "PIK", zero-padded to KEYTYPESIZE bytes.
			byte[] tmpArry = getKeyTypeStr(new String(keyType));
			System.arraycopy(tmpArry, 0, token, k, tmpArry.length);
			k = k + 11;
		}
		else{
			byte[] tmpArry = getKeyTypeStr(new String(keyType));
			System.arraycopy(tmpArry, 0, token, k, tmpArry.length);
			k = k + 11;
		}
		// subKeyType is copied whole into a 4-byte slot, so a value such as "DES" or "SM4" fits
		// with one trailing zero byte.
		System.arraycopy(subKeyType, 0, token, k, subKeyType.length);
		k = k + 4;
		// A read token carries no key material, so both key regions are skipped; each is the key
		// size plus 32 plus the two 3-byte length numbers.
		k = k + (HSMCommandIC.getKeySize() + 32 + 3 + 3) + (HSMCommandIC.getKeySize() + 32 + 3 + 3); // 3+3长度号
		token[k++] = (byte) '1';
		// The byte after the '1' flag and the following 12 bytes are only counted, never written,
		// so they stay zero in the returned array.
		k++;
		k = k + 4; // 无效起始日期
		k = k + 4; // 无效截止日期
		k = k + 4; // 保留4个字节为空
		return token;
	}

	/**
	 * Produces the same layout as the five-argument overload above.
	 */
	protected static byte[] readKeyToken(byte[] appID, byte[] nodeID, byte[] keyType, byte[] subKeyType) {
		int k = 0;
		byte[] token = new byte[HSMCommandIC.getTokenSize()];
		token[k++] = ShareVar.KeyOptFlag.KEYREAD;
		System.arraycopy(nodeID, 0, token, k, nodeID.length<ShareVar.NODEIDSIZE?nodeID.length:ShareVar.NODEIDSIZE);
		k = k + 21;
		System.arraycopy(appID, 0, token, k, appID.length<ShareVar.APPIDSIZE?appID.length:ShareVar.APPIDSIZE);
		k = k + 21;
		byte[] tmpArry = getKeyTypeStr(new String(keyType));
		System.arraycopy(tmpArry, 0, token, k, tmpArry.length);
		k = k + 11;
		System.arraycopy(subKeyType, 0, token, k, subKeyType.length);
		k = k + 4;
		k = k + (HSMCommandIC.getKeySize() + 32 + 3 + 3) + (HSMCommandIC.getKeySize() + 32 + 3 + 3); // 3+3长度号
		token[k++] = (byte) '1';
		k++;
		k = k + 4; // 无效起始日期
		k = k + 4; // 无效截止日期
		k = k + 4; // 保留4个字节为空
		return token;
	}

	// 未检测合法性
	protected static byte[] writeKeyToken(byte[] appID, byte[] nodeID, byte[] keyType, byte[] subKeyType, byte[] keyBitLen, byte[] keyByLmk, byte[] checkValue, byte flag) {
		// Builds a write token with the same header as readKeyToken, then fills the first key
		// region. keyByLmk goes at 58, the check value at 59 plus the key size, and keyBitLen at
		// 92 plus the key size. Only one empty region follows, so the '1' flag again lands at 134
		// plus twice the key size, the same offset as in read tokens.
		int k = 0;
		byte[] token = new byte[HSMCommandIC.getTokenSize()];
		token[k++] = ShareVar.KeyOptFlag.KEYWRITE;
		System.arraycopy(nodeID, 0, token, k, nodeID.length<ShareVar.NODEIDSIZE?nodeID.length:ShareVar.NODEIDSIZE);
		k = k + 21;
		System.arraycopy(appID, 0, token, k, appID.length<ShareVar.APPIDSIZE?appID.length:ShareVar.APPIDSIZE);
		k = k + 21;
		byte[] tmpArry = getKeyTypeStr(new String(keyType));
		System.arraycopy(tmpArry, 0, token, k, tmpArry.length);
		k = k + 11;
		System.arraycopy(subKeyType, 0, token, k, subKeyType.length);
		k = k + 4;
		// keyByLmk must fit in getKeySize() bytes, since the check value slot starts one byte
		// after that.
		System.arraycopy(keyByLmk, 0, token, k, keyByLmk.length);
		k = k + HSMCommandIC.getKeySize() + 1;

		// Only the first 32 bytes of checkValue are kept. The 33rd byte of the slot stays zero.
		System.arraycopy(checkValue, 0, token, k, checkValue.length<ShareVar.KEYCHECKSIZE? checkValue.length:ShareVar.KEYCHECKSIZE);
		k = k + 32 + 1;

		// keyBitLen fills a 4-byte slot, which matches the four-digit strings returned by
		// getKeyLen, such as "0128".
		System.arraycopy(keyBitLen, 0, token, k, keyBitLen.length);
		k = k + 4;
		k = k + (HSMCommandIC.getKeySize() + 32 + 3 + 3); // 3+3长度号
		token[k++] = (byte) '1';
		k++;
		k = k + 4; // 无效起始日期
		k = k + 4; // 无效截止日期
		k = k + 4; // 保留4个字节为空
		return token;
	}

	/**
	 * Maps a one-character key type code to a label and zero-pads it into KEYTYPESIZE bytes. Any
	 * code outside 2–9 and A–E, including lowercase letters, yields "NULL". KEYTYPESIZE must be at
	 * least five, the length of the longest label, or arraycopy throws.
	 */
	public static byte[] getKeyTypeStr(String keyType){
		byte[] b = new byte[ShareVar.KEYTYPESIZE];
		String keyTypeStr = "NULL";
		if (keyType.equals("2"))
			keyTypeStr = "ZMK";
		else if (keyType.equals("3"))
			keyTypeStr = "MAK";
		else if (keyType.equals("4"))
			keyTypeStr = "PIK";
		else if (keyType.equals("5"))
			keyTypeStr = "CVK";
		else if (keyType.equals("6"))
			keyTypeStr = "PVK";
		else if (keyType.equals("7"))
			keyTypeStr = "VIPK";
		else if (keyType.equals("8"))
			keyTypeStr = "DPMAK";
		else if (keyType.equals("9"))
			keyTypeStr = "WWK";
		else if (keyType.equals("A"))
			keyTypeStr = "ZEK";
		else if (keyType.equals("B"))
			keyTypeStr = "MDKAC";
		else if (keyType.equals("C"))
			keyTypeStr = "MKENC";
		else if (keyType.equals("D"))
			keyTypeStr = "MKMAC";
		else if (keyType.equals("E"))
			keyTypeStr = "KMC";

		System.arraycopy(keyTypeStr.getBytes(), 0, b, 0, keyTypeStr.length());
		return b;
	}

	/**
	 * Maps the same codes as getKeyTypeStr to three-character type codes, with "FFF" for anything
	 * unrecognised. Several codes share a value; for instance "3", "8" and "D" all give "008".
	 */
	public static byte[] getKeyTypeCode(String keyType){
		byte[] b = new byte[ShareVar.KEYTYPECODESIZE];
		String keyTypeCode = "FFF";
		if (keyType.equals("3"))
			keyTypeCode = "008";
		else if (keyType.equals("2"))
			keyTypeCode = "000";
		else if (keyType.equals("4"))
			keyTypeCode = "001";
		else if (keyType.equals("5"))
			keyTypeCode = "402";
		else if (keyType.equals("6"))
			keyTypeCode = "002";
		else if (keyType.equals("7"))
			keyTypeCode = "006";
		else if (keyType.equals("8"))
			keyTypeCode = "008";
		else if (keyType.equals("9"))
			keyTypeCode = "006";
		else if (keyType.equals("A"))
			keyTypeCode = "00A";
		else if (keyType.equals("B"))
			keyTypeCode = "00A";
		else if (keyType.equals("C"))
			keyTypeCode = "00A";
		else if (keyType.equals("D"))
			keyTypeCode = "008";
		else if (keyType.equals("E"))
			keyTypeCode = "00A";

		System.arraycopy(keyTypeCode.getBytes(), 0, b, 0, keyTypeCode.length());
		return b;
	}

	/**
	 * Chooses a one-letter scheme. Code "2" always gives "S". Otherwise a 16-character key gives
	 * "Z" whatever its first letter. Otherwise a leading X, U, Y, T, Z or S is returned as is, and
	 * any other first character gives "X". For example, a 33-character key beginning with U yields
	 * "U", while a plain 32-character hex key yields "X".
	 */
	public static byte[] getKeyScheme(String keyType, String keyStr){
		if (keyType.equals("2"))
			return "S".getBytes();

		//单倍长密钥
		if (keyStr.length()==16)
			return "Z".getBytes();

		// An empty keyStr throws StringIndexOutOfBoundsException here.
		String algFlag = keyStr.substring(0, 1);
		//其他为3DES
		if ((algFlag.equals("X"))
				|| (algFlag.equals("U"))
				|| (algFlag.equals("Y"))
				|| (algFlag.equals("T"))
				|| (algFlag.equals("Z"))
				|| (algFlag.equals("S")))
			return algFlag.getBytes();

		return "X".getBytes();

	}
	/***
	 * @name 验证输入数据是否为数字
	 *
	 * @input name 数字名称
	 * @input value 数字字符串
	 * @input minLen 数字字符串最小长度
	 * @input maxLen 数字字符串最大长度
	 *
	 * @return 无
	 * @throw 异常，包含参数名称及错误信息
	 *
	 */
	public static void CheckDigit(String name, String value, int minLen, int maxLen) throws Exception {
		byte[] tmp;
		if (value == null)
			throw new Exception(name + " 值不能为空");

		// Bounds are inclusive and counted in bytes of the default charset, and an empty string
		// passes when minLen is 0.
		tmp = value.getBytes();
		int inputLen;
		if (minLen == maxLen) {
			inputLen = tmp.length;
		}
		else {
			inputLen = tmp.length;
		}
		if (minLen > inputLen || maxLen < inputLen)
			throw new Exception(name + " 值长度取值范围为 " +  minLen + "~" + maxLen);
		else {
			for (int i=0; i<inputLen; ++i) {
				if (tmp[i] > '9' || tmp[i] < '0')
					throw new Exception(name + " 为非法数值字符串：" + value);
			}
		}

	}

	/***
	 * @name 验证输入数据是否为数字
	 *
	 * @input name 数字名称
	 * @input value 数字字符串
	 * @input Length 数字字符串长度
	 *
	 * @return 无
	 * @throw 异常，包含参数名称及错误信息
	 *
	 */
	public static void CheckDigit(String name, String value, int Length) throws Exception {
		byte[] tmp;
		int i;
		if (value == null)
			throw new Exception(name + " 值不能为空");
		// The length here is counted in chars, but the digit loop walks bytes; for example "12a4"
		// with Length 4 throws on the third byte.
		if (Length!=value.length())
			throw new Exception(name + " 值长度应为" + Length);

		tmp = value.getBytes();
		for (i=0; i<Length; ++i) {
			if (tmp[i] > '9' || tmp[i] < '0')
				throw new Exception(name + " 为非法数值字符串 ："+ value );
		}

	}

	/***
	 * @name 验证16进制字符串是否有效
	 *
	 * @input name 数字名称
	 * @input value 数字字符串
	 * @input Length 数字字符串长度
	 *
	 * @return 无
	 * @throw 异常，包含参数名称及错误信息
	 *
	 */
	public static void CheckHexStrLen(String name, String value, int Length) throws Exception {
		byte[] tmp;
		int i;
		if (value == null)
			throw new Exception(name + " 值不能为空");
		if (Length!=value.length())
			throw new Exception(name + " 值长度应为" + Length);

		// Uppercasing first lets lowercase a–f pass, and the test admits only '0'–'9' and 'A'–'F'.
		tmp = value.toUpperCase().getBytes();
		for (i=0; i<Length; ++i) {
			if ((tmp[i] > 'F') || (tmp[i] < '0') || (tmp[i] > '9' && tmp[i] < 'A'))
				throw new Exception(name + " 为非法16进制字符串 ："+ value );
		}
	}

	/***
	 * @name 验证16进制字符串是否有效
	 *
	 * @input name 数字名称
	 * @input value 数字字符串
	 * @input minLen 数字字符串最小长度
	 * @input maxLen 数字字符串最大长度
	 *
	 * @return 无
	 * @throw 异常，包含参数名称及错误信息
	 *
	 */
	public static void CheckHexStrLen(String name, String value, int minLen, int maxLen) throws Exception {
		byte[] tmp;
		int i;
		int inputLen;
		if (value == null)
			throw new Exception(name + " 值不能为空");
		// Bounds are inclusive, so an empty value passes when minLen is 0, unlike CheckHexStr,
		// which rejects empty input.
		if ((minLen > value.length()) || (maxLen < value.length()))
			throw new Exception(name + " 值长度取值范围为 " +  minLen + "~" + maxLen);

		inputLen = value.length();
		tmp = value.toUpperCase().getBytes();
		for (i=0; i<inputLen; ++i) {
			if (tmp[i] > 'F' || tmp[i] < '0' || (tmp[i] > '9' && tmp[i] < 'A'))
				throw new Exception(name + " 为非法16进制字符串 ："+ value );
		}
	}

	/***
	 * @name 验证字符串长度
	 *
	 * @input name 数字名称
	 * @input value 数字字符串
	 * @input minLen 数字字符串最小长度
	 * @input maxLen 数字字符串最大长度
	 *
	 * @return 无
	 * @throw 异常，包含参数名称及错误信息
	 *
	 */
	public static void CheckStrLen(String name, String value, int minLen, int maxLen) throws Exception {
		if (value == null)
			throw new Exception(name + " 值不能为空");
		// Only null and length are checked, not the characters.
		if (minLen > value.length() || maxLen < value.length())
			throw new Exception(name + " 值长度取值范围为 " +  minLen + "~" + maxLen);
	}

	/***
	 * @name 验证16进制字符串是否有效
	 *
	 * @input name 数字名称
	 * @input value 数字字符串
	 *
	 * @return 无
	 * @throw 异常，包含参数名称及错误信息
	 *
	 */
	public static void CheckHexStr(String name, String value) throws Exception {
		byte[] tmp;
		int inputLen;
		if (value == null || value.length()==0)
			throw new Exception(name + " 值不能为空");

		tmp = value.toUpperCase().getBytes();
		inputLen = tmp.length;
		for (int i=0; i<inputLen; ++i) {
			if (tmp[i] > 'F' || tmp[i] < '0' || (tmp[i] > '9' && tmp[i] < 'A'))
				throw new Exception(name + " 为非法16进制字符串 ："+ value );
		}
	}

	/**
	 * Any flag other than "2" or "3", even an invalid one, falls to the 64-bit default, and a null
	 * flag throws NullPointerException.
	 */
	public static String getKeyLen(String keyLenFlag){
		String keyLen="";
		if (keyLenFlag.equals("2"))
			keyLen = "0128";   //密钥长度128bit
		else if (keyLenFlag.equals("3"))
			keyLen = "0192";	//密钥长度192bit
		else
			keyLen = "0064";	//密钥长度64bit
		return keyLen;
	}

	/**
	 * Returns "1" for a weak PIN and "0" otherwise, and null input is treated as weak. The first
	 * two bytes of pinLen are read as ASCII decimal digits, so "06" gives 6. randPin must hold at
	 * least that many bytes and at least two. A PIN is weak when all digits are equal or
	 * neighbours differ by a constant step: "111111", "123456" and "654321" give "1", while
	 * "135792" breaks its step of 2 at the end and gives "0".
	 */
	public static String CheckWeakPIN(byte[] pinLen, byte[] randPin) {
		int i;
		int pinBlockLen;
		int amtOfdiff = 0; //1表示存在不同的位
		int step = 0;  //编号的步长
		int stepOK = 1; //0表示不符合步长模式，1表示符合步长模式

		if (randPin==null || pinLen==null)
			return "1";

		pinBlockLen = (pinLen[0] - '0') * 10 + (pinLen[1] - '0') * 1;
		//判断是否有一位不同

		for (i = 1; i < pinBlockLen; i++)
		{
			if (randPin[0] != randPin[i]) //存在1位不同
			{
				amtOfdiff = 1;
				break;
			}
		}

		//判断步长
		step = randPin[1] - randPin[0];
		for (i = 1; i < pinBlockLen - 1; ++i)
			if (randPin[i + 1] - randPin[i] != step) //不符合步长模式
			{
				stepOK = 0;
				break;
			}

		if (amtOfdiff == 1 && stepOK == 0) //既不是相同数字又不是步长模式
			return "0";	//返回随机密码
		else
			return "1";	//返回弱密码
	}

	/**
	 * DataConvert.char2Hex of the first byte supplies bits 4–7 and that of the second supplies
	 * bits 0–3, so the result always lies in 0–255.
	 */
	public static int byte2Int(byte[] b) {
		return (DataConvert.char2Hex(b[0]) << 4 & CONSTANT_F0)
				| (DataConvert.char2Hex(b[1]) & CONSTANT_0F);
	}

	/**
	 * Produces two lowercase hex characters per byte, high nibble first; for example {0x1A,
	 * (byte)0xFF} gives "1aff", and an empty array gives "".
	 */
	public static String binary2hex(byte[] src) {
		StringBuffer tmpStr = new StringBuffer();
		for (int i = 0; i < src.length; i++) {
			tmpStr.append(byte2hex(src[i]));
		}
		return tmpStr.toString();
	}

	public static String byte2hex(byte b) {
		// 二进制转字符串
		String tmpStr = "";
		// The 0x0F mask discards the sign extension of b >> 4, so negative bytes map correctly;
		// for example (byte)0xF0 gives "f0".
		tmpStr = tmpStr
				+ "0123456789abcdef".charAt(0x0F & (b >> 4))
				+ "0123456789abcdef".charAt(0x0F & b);
		return tmpStr;
	}

	/**
	 * Builds a 55-byte asymmetric key read token in which appID comes before nodeID, unlike
	 * readKeyToken. The layout is: the flag at 0, appID at 1, nodeID at 22, the check value at 43,
	 * the public key at 47, '1' at 51, a zero byte at 52, keyType at 53 and pubKeyFlg at 54.
	 */
	public static byte[] readAsymKeyToken2(String pubKey, String keyCheckValue, String nodeID, String appID, byte keyType, byte pubKeyFlg){
		//密钥操作标识(1)+应用标识(20)+节点标识(20)+校验值(4)+公钥值(4)+公钥模长(1)+公钥或标识(1)+私钥的主密钥密钥类型(1)+公钥密钥方案标识(1)
		byte[] bt = new byte[55];
		byte[] bNodeID = null;
		byte[] bAppID = null;
		byte[] pubKeyBT = null;
		byte[] keyCheckValueBT = null;
		int k=0;

		bAppID = appID.getBytes();
		bNodeID = nodeID.getBytes();
		pubKeyBT = pubKey.getBytes();
		keyCheckValueBT = keyCheckValue.getBytes();

		bt[k++] = ShareVar.KeyOptFlag.KEYREAD;
		System.arraycopy(bAppID, 0, bt, k, bAppID.length<ShareVar.APPIDSIZE?bAppID.length:ShareVar.APPIDSIZE);
		k += (20+1);
		System.arraycopy(bNodeID, 0, bt, k, bNodeID.length<ShareVar.NODEIDSIZE?bNodeID.length:ShareVar.NODEIDSIZE);
		k += (20+1);
		// The check value is staged in a 4-byte buffer so a shorter value is zero-padded to
		// exactly four bytes, and a value longer than 4 bytes makes arraycopy throw.
		byte[] kt = new byte[4];
		System.arraycopy(keyCheckValueBT, 0, kt, 0, keyCheckValueBT.length);
		System.arraycopy(kt, 0, bt, k, kt.length);
		k = k + 4;
		System.arraycopy(pubKeyBT, 0, bt, k, pubKeyBT.length);
		k += 4;
		bt[k++] = '1'; //公钥模长(1->1024, 2->2048, 3->3076)
		k++;		//公钥或标识
		bt[k++] = keyType;	//私钥的主密钥密钥类型
		bt[k++] = pubKeyFlg;	//公钥密钥方案标识(X,S)

		return bt;
	}

	/**
	 * Builds a 53-byte token that matches readAsymKeyToken2 up to nodeID, but puts the public key
	 * at 43 before the check value at 47. The '1' flag sits at 51 and byte 52 stays zero.
	 */
	public static byte[] readAsymKeyToken(String pubKey, String keyCheckValue, String nodeID, String appID){
		//密钥操作标识(1)+应用标识(20)+节点标识(20)+公钥值(4)+校验值(4)+公钥模长(1)
		byte[] bt = new byte[53];
		byte[] bNodeID = null;
		byte[] bAppID = null;
		byte[] pubKeyBT = null;
		byte[] keyCheckValueBT = null;
		int k=0;

		bAppID = appID.getBytes();
		bNodeID = nodeID.getBytes();
		pubKeyBT = pubKey.getBytes();
		keyCheckValueBT = keyCheckValue.getBytes();

		bt[k++] = ShareVar.KeyOptFlag.KEYREAD;
		System.arraycopy(bAppID, 0, bt, k, bAppID.length<ShareVar.APPIDSIZE?bAppID.length:ShareVar.APPIDSIZE);
		k = k + 21;
		System.arraycopy(bNodeID, 0, bt, k, bNodeID.length<ShareVar.NODEIDSIZE?bNodeID.length:ShareVar.NODEIDSIZE);
		k = k + 21;
		System.arraycopy(pubKeyBT, 0, bt, k, pubKeyBT.length);
		k = k + 4;
		byte[] kt = new byte[4];
		System.arraycopy(keyCheckValueBT, 0, kt, 0, keyCheckValueBT.length);
		System.arraycopy(kt, 0, bt, k, kt.length);
		k = k + 4;
		bt[k] = '1'; //公钥模长(1->1024, 2->2048, 3->3076)
		return bt;
	}

	/**
	 * Left-pads by repeating padStr length minus the source length times, counting repetitions
	 * rather than characters, so a two-character padStr doubles the padding. A null or empty
	 * source yields length copies of padStr, and a source already at or past length is returned
	 * unchanged, not truncated. Example: ("12", "F", 6) gives "FFFF12".
	 */
	public static String paddingLeft(String sourceStr,String padStr,int length){
		StringBuffer ret=new StringBuffer();
		if(null==sourceStr || 0==sourceStr.length()){
			for(int i=0;i<length;i++){
				ret = ret.append(padStr);
			}
		}else{

			if(sourceStr.length()>=length){
				ret.append(sourceStr);
			}
			else{
				for(int i=0;i<length-sourceStr.length();i++){
					ret = ret.append(padStr);
				}
				ret = ret.append(sourceStr);
			}
		}
		return ret.toString();
	}
}
