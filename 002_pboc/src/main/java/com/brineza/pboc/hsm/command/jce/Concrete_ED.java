/*
 * Builds the byte request for an HSM command coded ED, which per its Javadoc verifies a signature,
 * carrying an algorithm id, a key index, an optional external public key, the signature and the
 * original data. checkParam must run before getCommand so the external key's reference form and
 * length are ready.
 */
package com.brineza.pboc.hsm.command.jce;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.hsm.entity.RSARefPublicKey;
import com.brineza.pboc.util.DataConverUtil;

import java.nio.ByteBuffer;
import java.security.PublicKey;

import org.apache.log4j.Logger;

/**
 * @description 公钥验签命令
 **/
public class Concrete_ED extends HSMCommandIC {

	private static final Logger logger = Logger.getLogger(Concrete_ED.class);
	private int nArithmetic;// 算法标识
	private int keyIndex; // 公钥索引
	private PublicKey pubkey; // 公钥对象
	private int pubKeylen = 0;// 公钥长度
	private byte[] data;// 原始数据
	private byte[] signdata;// 签名数据
	private RSARefPublicKey refPublic;

	public Concrete_ED(int nArithmetic, int keyIndex,PublicKey pubkey , byte[] signdata, byte[] srcdata){
		this.nArithmetic = nArithmetic;
		this.keyIndex = keyIndex;
		this.pubkey = pubkey;
		this.signdata = signdata;
		this.data = srcdata;
	}

	public Concrete_ED(){}

	@Override
	public boolean checkParam() throws Exception {
	
		if(pubkey != null){
			refPublic = DataConverUtil.RSAPublicKey2Ref(pubkey);
			// If conversion yields null the error is only logged: pubKeylen stays 0 and checkParam
			// still returns true, so the command goes out with the key index alone.
			if(refPublic != null){
				pubKeylen = refPublic.getBytes().length;
			} else{
				logger.error("!!!!! refPublic is null") ;
			}
		}
		return true;
	}

	@Override
	public boolean isExistKeyWord() {
		return false;
	}

	@Override
	public byte[] getCommand() {
		// Both arrays must be non-null; they are read here, before any byte is written.
		int dataLen = data.length;
		int signLen = signdata.length;
		// The same capacity as the signing command EC, so any data EC signs can be verified: the
		// opcode and five two-byte fields, plus key, signature and data, must fit.
		ByteBuffer buffer = ByteBuffer.allocate(82048);
		buffer.put(ByteArrayUtil.hexString2Bytes("ED"));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(nArithmetic,2));
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex,2));// 公钥索引
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(pubKeylen,2));// [2] 公钥的长度。
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(signLen,2));// [2] signdata长度
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(dataLen,2));// [2] srcData的长度
		// 外部公钥时附带公钥数据
		if(pubKeylen > 0){
			buffer.put(refPublic.getBytes());
		}
		// Payload order follows the header: key bytes, then signature, then data. Example: no
		// external key, a 64-byte signature and 32 data bytes give lengths 0, 64, 32 followed by
		// 96 payload bytes.
		buffer.put(signdata);
		buffer.put(data);
	
		buffer.flip();
		byte[] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;
	}
}
