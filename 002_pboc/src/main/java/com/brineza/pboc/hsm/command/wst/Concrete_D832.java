/*
 * Builds command D832 from a key index, a curve ID, an optional public key and data, with two
 * length fields ahead of the two byte arrays. checkParam checks nothing, so data must be non-null,
 * because getCommand reads data.length. A null publicKey is allowed and is sent as length 0 with
 * no key bytes.
 */
package com.brineza.pboc.hsm.command.wst;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMException;
import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

/**
 * <pre>
 * 文件定义:Concrete_D832
 * 文件作用:按索引导出SM2密钥交换数据特殊结构
 * </pre>
 */
public class Concrete_D832 extends HSMCommandIC {
	
	private int keyIndex; // 密钥在密码设备中的存储索引
	private byte[] publicKey; // 公钥
	private byte[] data; // 数据
	/**
	 * Written as a two-byte field right after the key index.
	 */
	private int curveId;
	
	public Concrete_D832(int keyIndex, byte[] publicKey, byte[] data, int curveId) {
		super();
		this.keyIndex = keyIndex;
		this.publicKey = publicKey;
		this.data = data;
		this.curveId = curveId;
	}
	
	@Override
	public boolean checkParam() throws HSMException {
		
		return true;
	}
	
	/**
	 * 按索引导出SM2密钥交换数据特殊结构(0xD832)
	 * <p>
	 * 指令格式:D832||密钥索引||曲线ID||公钥长度||数据长度||公钥||数据
	 * <p>
	 * 输出:密钥交换数据
	 */
	@Override
	public byte[] getCommand() {
		
		int dataLen = data.length;
		int pkLen = null == publicKey ? 0 : publicKey.length;
		
		// For example, a 64-byte public key and 32 bytes of data give 10 + 64 + 32 = 106 bytes;
		// with no key, 42.
		int totalSize = 10 + dataLen + pkLen; // 1-2命令ID（D832）3-4密钥在密码设备中的存储索引5-6曲线ID7-8公钥长度+公钥长度9-10数据长度+数据长度
		
		ByteBuffer buffer = ByteBuffer.allocate(totalSize);
		
		// 1-2命令ID（D832）
		buffer.put(ByteArrayUtil.hexString2Bytes("D832"));
		
		// 3-4密钥在密码设备中的存储索引
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
		
		// 5-6曲线ID
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(curveId, 2));
		
		// 7-8公钥长度
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(pkLen, 2));
		
		// 9-10数据长度
		buffer.put(ByteArrayUtil.BigEndian.toByteArray(dataLen, 2));
		
		// 公钥
		if (null != publicKey) {
			buffer.put(publicKey);
		}
		
		// 数据
		buffer.put(data);
		
		buffer.flip();
		byte[] command = new byte[buffer.limit()];
		buffer.get(command);
		buffer.clear();
		return command;
	}
	
}
