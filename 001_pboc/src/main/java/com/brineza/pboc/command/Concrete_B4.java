/*
 * Builds the byte strings for a data encrypt/decrypt request in DES or SM4, in ECB or CBC mode,
 * with key type 7, 9 or A. The validating constructor checks each field and turns the caller's
 * codes into stored codes: encrypt/decrypt "1"/"2" becomes "1"/"0", and mode "1"/"2" becomes
 * "0"/"1". getCommand sends one "B4" frame after the auth block from getAuth. getCommand1,
 * getToken and getCommand2 give the same request in three pieces: the header, the node's key token
 * and the body. getCommand2 rewrites algFlag, so any call after it sees the new value.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_B4 extends HSMCommandIC 
{
	/*
	 * 密钥类型: 7，加密机密钥区索引编号 
	 * 		9，打散分量 
	 * 		A，用LMK保护的密钥
	 */
	private String keyType;

	/*
	 * 算法标识:1，DES算法2，SM4算法
	 */
	private String algFlag;

	/*
	 * 加/解密标识, '0' ---解密 '1' ---加密
	 */
	private String flag;

	/*
	 * 算法模式: 1，ECB ;2，CBC  
	 */
	private String algMode;

	/*
	 * 密钥向量 
	 * 当算法模式为CBC时，该值必须输入
	 */
	private String IV;

	/*
	 * 数据长度，byte
	 */
	private String dataLen;

	/*
	 * 待加密或解密的数据
	 */
	private String data;

	/*
	 * 应用系统节点名称
	 */
	private String nodeApp;

	/*
	 * 节点标识
	 */
	private String nodeID;

	/*
	 * 密钥, 用LMK方式保护的密钥 
	 * 当密钥类型为'A'的情况下，密钥必须输入
	 */
	private String key;

	/**
	 * Stores every argument as given, with no checks, and leaves nodeApp and nodeID null. It is
	 * the only constructor that sets key, which getCommand writes into the frame.
	 */
	public Concrete_B4(String algFlag, String flag, String algMode,
			String IV, String dataLen, String data, String keyType, String key) {
		super();
		this.keyType = keyType;
		this.algFlag = algFlag;
		this.flag = flag;
		this.algMode = algMode;
		this.IV = IV;
		this.dataLen = dataLen;
		this.data = data;
		this.key = key;
	}

	/**
	 * Checks run in the order of the fields. Each failure throws an Exception whose message names
	 * the field and the rejected value.
	 */
	public Concrete_B4(String keyType, String encDecFlag, String nodeApp,
			String nodeID, String algFlag, String algMode, String IV,
			String dataLen, String data) throws Exception {
		super();
		if (null == keyType) {
			throw new Exception("keyType 值不能为空");
		}

		if (!keyType.equals("7") && !keyType.equals("9") && !keyType.equals("A")) {
			throw new Exception("keyType 值不正确：" + keyType);
		}

		this.keyType = keyType;

		if(null==algFlag) {
			throw new Exception("algFlag 值不能为空");
		}

		if (!algFlag.equals("1") && !algFlag.equals("2")) {
			throw new Exception("algFlag 类型不正确：" + algFlag);
		}

		this.algFlag = algFlag;

		if(null == encDecFlag) {
			throw new Exception("encDecFlag 值不能为空");
		}

		if (!encDecFlag.equals("1") && !encDecFlag.equals("2")) {
			throw new Exception("encDecFlag 值不正确：" + encDecFlag);
		}

		// The caller's "1" (encrypt) stays "1" and "2" becomes "0", which matches the decrypt code
		// documented on the flag field.
		this.flag = encDecFlag.equals("1") ? "1" : "0";

		if (null == algMode) {
			throw new Exception("algMode 值不能为空");
		}

		if (!algMode.equals("1") && !algMode.equals("2")) {
			throw new Exception("algMode 值不正确：" + algMode);
		}

		// The caller's ECB "1" is stored as "0" and CBC "2" as "1". Every method below tests these
		// stored codes, not the caller's.
		this.algMode = algMode.equals("1") ? "0" : "1";

		// The IV is checked and kept only for CBC and stays null for ECB. Its hex length is
		// algFlag×16: 16 hex digits for DES and 32 for SM4.
		if (algMode.equals("2")) {
			CommandUtil.CheckHexStrLen("IV", IV,
					Integer.valueOf(algFlag) * 16);
			this.IV = IV;
		}

		// pad is the block size in bytes: 8 for DES and 16 for SM4. For example, dataLen "24"
		// passes with DES (24 % 8 = 0) but throws with SM4 (24 % 16 = 8).
		int pad = Integer.valueOf(algFlag) * 8;

		CommandUtil.CheckDigit("dataLen", dataLen, 1, 4);

		if (Integer.valueOf(dataLen) % pad != 0) {
			throw new Exception("加解密数据长度必须为" + pad + "的倍数");
		}

		CommandUtil.CheckHexStr("data", data);

		// data is hex with two characters per byte, so dataLen "16" needs a 32-character data
		// string.
		if (Integer.valueOf(dataLen) * 2 != data.length()) {
			throw new Exception("data 值长度应为dataLen对应数值的两倍");
		}

		this.dataLen = dataLen;
		this.data = data;

		this.nodeApp = nodeApp;
		this.nodeID = nodeID;
	}

	public Concrete_B4() {
	}

	
	@Override
	public byte[] getCommand() {
		//组包
		byte[] auth=getAuth();
		
		// Capacity is the data's length plus 360 bytes for the auth block and the other fields.
		ByteBuffer buffer = ByteBuffer.allocate(data.length() + 360);
		// Frame order: auth block, "B4", key type code, key, fixed "7", enc/dec flag, fixed "0",
		// the IV when the mode test passes, dataLen passed through paddingToByteArray with width
		// 4, then data.
		buffer.put(auth);		
		buffer.put("B4".getBytes());
		buffer.put(CommandUtil.getKeyTypeCode(keyType));
		buffer.put(key.getBytes());
		buffer.put("7".getBytes());//芯片加密
		buffer.put(flag.getBytes());
		buffer.put("0".getBytes());//数据填充，保留
		
		if (algMode.equals("2") ) {
			buffer.put(IV.getBytes());
		}
		
		buffer.put(paddingToByteArray(dataLen, 4));
		buffer.put(data.getBytes());
		
		
		// flip sets the limit to the bytes written, so cmd gets exactly the frame and not the
		// whole buffer capacity.
		buffer.flip();
		byte[] cmd=new byte[buffer.limit()];
		buffer.get(cmd);
		buffer.clear();
		return cmd;
	}
	
	/**
	 * In this "B8" frame the key type code is followed by a zero byte and then the auth bytes
	 * passed in, and algMode itself is written. An IV follows when the stored mode is "1", which
	 * is CBC after the constructor's mapping.
	 */
	private byte[] getCommandB8(byte[] auth){
	
		ByteBuffer buffer = ByteBuffer.allocate(2048+360);

		buffer.put("B8".getBytes());
		buffer.put(CommandUtil.getKeyTypeCode(keyType));
		buffer.put((byte)0);//密钥累加器
		buffer.put(auth);		
		buffer.put(flag.getBytes());
		buffer.put(algMode.getBytes());

		if (algMode.equals("1") ) {
			buffer.put(IV.getBytes());
		}
		
		buffer.put(paddingToByteArray(dataLen, 4));
		buffer.put(data.getBytes());
		
		
		buffer.flip();
		byte[] cmd=new byte[buffer.limit()];
		buffer.get(cmd);
		buffer.clear();
		return cmd;
	}
	
	/**
	 * For SM4 this permanently changes the stored mode: "0" (ECB) becomes "2" and "1" (CBC)
	 * becomes "3". The IV is then written for "1" or "3", which is CBC in either algorithm.
	 */
	private byte[] getCommand36(byte[] auth){
	
		
		//芯片算法，默认SM4
		if(this.algFlag.equals("2")){
			if (this.algMode.equals("0")) {
				this.algMode = "2";
			} else {
				this.algMode = "3";
			}
		}
		
		ByteBuffer buffer = ByteBuffer.allocate(2048+360);

		buffer.put("36".getBytes());
		buffer.put(CommandUtil.getKeyTypeCode(keyType));
		buffer.put((byte)0);//密钥累加器
		buffer.put(auth);		
		buffer.put(flag.getBytes());
		buffer.put(algMode.getBytes());

		if (algMode.equals("1")|| algMode.equals("3") ) {
			buffer.put(IV.getBytes());
		}
		
		buffer.put(paddingToByteArray(dataLen, 4));
		buffer.put(data.getBytes());
		
		
		buffer.flip();
		byte[] cmd=new byte[buffer.limit()];
		buffer.get(cmd);
		buffer.clear();
		return cmd;
	}

	@Override
	public byte[] getAuth(){
		// The auth block comes from the inherited getAuth with nodeApp and the operation name
		// "EncryptDecryptData".
		return getAuth(nodeApp, "EncryptDecryptData");	
	}
	
	/**
	 * The header piece is "B4" followed by the key type code turned into a string.
	 */
	public byte[] getCommand1() {//封装必要的部分
		StringBuilder builder = new StringBuilder();
		builder.append("B4");
		builder.append(new String(CommandUtil.getKeyTypeCode(keyType)));
		return builder.toString().getBytes();
	}

	/**
	 * The algorithm tag is "DES" only for algFlag "1" and "SM4" for anything else. The token is
	 * read for this node, node ID and key type.
	 */
	public byte[] getToken(){
		String algTag="";
		if(algFlag.equals("1"))//des
			algTag="DES";
		else
			algTag="SM4";
		return CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algTag);
	}

	public byte[] getCommand2() {//封装必要的部分
		StringBuilder builder = new StringBuilder();
		// This overwrites the field, so later calls see "7". getToken still picks SM4 afterwards
		// because only "1" selects DES.
		if(algFlag.equals("2"))
			algFlag="7";//修改芯片算法对应的标志

		builder.append(algFlag);
		builder.append(flag);
		builder.append(algMode);
		// The IV is appended only when the stored mode is "1", that is, CBC.
		if (algMode.equals("1")) {
			builder.append(IV);
		}
		
		builder.append(new String(paddingToByteArray(dataLen, 4)));
		builder.append(data);
		return builder.toString().getBytes();
	}
}
