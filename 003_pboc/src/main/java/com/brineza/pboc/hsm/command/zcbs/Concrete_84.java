/*
 * Builds the request body for HSM function 0x84, a command that carries a MAC key, from values
 * passed to its constructor. The shared base class frames the body and sends it, so this class
 * only lays out its bytes and answers isExistKeyWord with true.
 */
package com.brineza.pboc.hsm.command.zcbs;

import cn.com.brineza.common.array.ByteArrayUtil;

import java.nio.ByteBuffer;

/**
 * 带MAC指令
 * 
 */
public class Concrete_84 extends HSMCommandIC
{

	private int mkindex;// 这里为密钥在HSM内存中的索引

	private int macflag;// 0x00 唯一模式 0x04 mak模式

	private byte[] mak;// 发卡用的MAK

	private int datalen;// 待圈存指令的长度

	private String plaindata;// 待圈存指令

	public Concrete_84( int mkindex , int macflag , byte[] mak , int datalen ,
			String plaindata )
	{
		this.mkindex = mkindex;
		this.macflag = macflag;
		this.mak = mak;
		this.datalen = datalen;
		this.plaindata = plaindata;
	}

	/**
	 * Leaves every field at its default. getCommand needs non-null mak and plaindata, because
	 * ByteBuffer.put throws NullPointerException on a null array.
	 */
	public Concrete_84( )
	{
	}

	@Override
	public boolean isExistKeyWord( )
	{
		return true;
	}

	@Override
	public byte[] getCommand( )
	{
		// The body is laid out as: code byte, 2-byte big-endian index, flag byte, the raw MAK,
		// 2-byte big-endian datalen, then plaindata in the platform charset. With an 8-byte MAK
		// and plaindata "ABCD" this gives 1+2+1+8+2+4 = 18 bytes. datalen is written exactly as
		// given and is not computed from plaindata. A body larger than 2048 bytes makes put throw
		// BufferOverflowException.
		ByteBuffer byteBuffer = ByteBuffer.allocate( 2048 );

		byteBuffer.put( ByteArrayUtil.hexString2Bytes( "84" ) ); // 功能代码
		byteBuffer
				.put( ByteArrayUtil.BigEndian.toByteArray( mkindex , 2 ) ); // 这里为密钥在HSM内存中的索引
		byteBuffer
				.put( ByteArrayUtil.BigEndian.toByteArray( macflag , 1 ) ); // 0x00
																			// 唯一模式
																			// 0x04
																			// mak模式
		byteBuffer.put( mak );// 发卡用的MAK
		byteBuffer.put( ByteArrayUtil.BigEndian.toByteArray( datalen , 2 ) );
		byteBuffer.put( plaindata.getBytes( ) );

		// flip sets the limit to the bytes actually written, so the copy has exactly the body
		// length and not the buffer's 2048.
		byteBuffer.flip( );
		byte[] data = new byte[ byteBuffer.limit( ) ];
		byteBuffer.get( data );
		byteBuffer.clear( );
		return data;
	}

}
