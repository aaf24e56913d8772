/*
 * Abstract base for HSM commands. Each subclass supplies its body through getCommand, and this
 * class frames the body, sends it and wraps the reply in HSMResponseData. The pooled and
 * direct-socket paths send a 2-byte big-endian length, then the 8-byte KEYWORD, then the body.
 * getResponseDataNoHead sends the body bare. getResponseData(Client) prefixes only the length and
 * resends once after reconnecting on a timeout or I/O error. The remaining protected helpers check
 * subclass fields and pad data; subclasses call them, typically from an overridden checkParam.
 */
package com.brineza.pboc.hsm.command.zcbs;

import cn.com.brineza.common.FormatString;
import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.mina.client.ClientThreadPool;
import com.brineza.pboc.mina.client.TimeOutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * HSM命令，IC卡用
 * 
 */
public abstract class HSMCommandIC
{
	/** 日志对象 */
	private static final Logger logger = Logger
			.getLogger( HSMCommandIC.class );

	/** 向量默认长度 */
	private static final int IVLEN = 8;

	/** 默认开头接口透传关键字 */
	public static final byte[] KEYWORD = new byte[ 8 ];

	/**
	 * 获取命令内容，子类实现
	 * 
	 * @return
	 */
	public abstract byte[] getCommand( );

	/**
	 * 是否包含接口透传关键词，返回true表示以8个字节开头的透传关键字
	 * 
	 * @return
	 */
	public abstract boolean isExistKeyWord( );

	/**
	 * 获取响应数据
	 * 
	 * @return
	 * @throws Exception
	 */
	public HSMResponseData getResponseData( String svrIp , int svrPort ,
			int sockTimeout , int maxWaitTime , int maxSize ) throws Exception
	{
		HSMResponseData result = null;
		ClientThreadPool threadPool = ClientThreadPool.getInstance( sockTimeout ,
				maxWaitTime , maxSize );
		Client client = null;
		byte[] bhead = new byte[ 2 ];

		try
		{
			// 获取client连接
			client = threadPool.getClient( svrIp , svrPort );
			byte[] cmd = getCommand( );

			// 获取数据
			byte[] request = new byte[ cmd.length + KEYWORD.length ];
			// The request is KEYWORD followed by the command. An 18-byte body becomes 26 bytes
			// here, header 0x00 0x1A, and a 28-byte frame.
			System.arraycopy( KEYWORD , 0 , request , 0 , KEYWORD.length );
			System.arraycopy( cmd , 0 , request , KEYWORD.length , cmd.length );

			/* 对接口调用 */
			bhead = ByteArrayUtil.BigEndian.toByteArray( request.length , 2 );
			byte[] frame = new byte[ bhead.length + request.length ];
			System.arraycopy( bhead , 0 , frame , 0 , bhead.length );
			System.arraycopy( request , 0 , frame , bhead.length , request.length );
			byte[] reply = client.receiveResult( frame );
			// Passing true makes HSMResponseData strip the length header and the keyword when
			// DATAHASLENGTH is 1.
			result = new HSMResponseData( reply , true );
		} catch ( Exception e )
		{
			// Every failure, whether from getting the client or from the exchange, is rethrown as
			// a plain Exception that carries only the message.
			throw new Exception( "调用HSM 出错：" + e.getMessage( ) );
		} finally
		{
			// The null check is needed because getClient may have thrown before a client was
			// obtained. Otherwise the client is returned to the pool under svrIp on success and on
			// failure.
			if ( client != null )
			{
				threadPool.release( svrIp , client );
			}
		}
		return result;
	}

	/**
	 * Opens a new socket for each call, with no pool, and frames the request exactly as the pooled
	 * overload does.
	 */
	public HSMResponseData getResponseData( String svrIp , int svrPort ,
			int sockTimeout ) throws Exception
	{
		HSMResponseData result = null;

		InetSocketAddress serverAddress = new InetSocketAddress( svrIp , svrPort );
		Socket socket = new Socket( );
		byte[] bhead = new byte[ 2 ];
		try
		{
			// sockTimeout is in seconds, as in the pool; it bounds the connect and the read.
			socket.connect( serverAddress , sockTimeout * 1000 );
			socket.setSoTimeout( sockTimeout * 1000 );
			OutputStream os = socket.getOutputStream( );

			byte[] cmd = getCommand( );

			// 获取数据
			byte[] request = new byte[ cmd.length + KEYWORD.length ];
			System.arraycopy( KEYWORD , 0 , request , 0 , KEYWORD.length );
			System.arraycopy( cmd , 0 , request , KEYWORD.length , cmd.length );

			/* 对接口调用 */
			bhead = ByteArrayUtil.BigEndian.toByteArray( request.length , 2 );
			byte[] frame = new byte[ bhead.length + request.length ];
			System.arraycopy( bhead , 0 , frame , 0 , bhead.length );
			System.arraycopy( request , 0 , frame , bhead.length ,
					request.length );
			// 报文可含密钥（如MAK），只记长度
			logger.debug( "发送到HSM报文：" + frame.length + "字节" );
			os.write( frame );
			os.flush( );

			InputStream is = socket.getInputStream( );
			int readLen = 0;
			byte[] buf = new byte[ 2048 ];
			// Takes only what the first read returns, at most 2048 bytes. If the stream ends first
			// (-1), result stays null.
			if ( ( readLen = is.read( buf ) ) != -1 )
			{
				byte[] data = new byte[ readLen ];
				System.arraycopy( buf , 0 , data , 0 , data.length );
				System.out.println( ByteArrayUtil.toHexString(
						data ) );
				result = new HSMResponseData( data , true );
				logger.debug( "HSM返回数据：\n"
						+ FormatString
								.format( ByteArrayUtil
										.toHexString( data ) , 32 ) );
			}
			System.out.println( ByteArrayUtil
					.toHexString( result.getData( ) ) );
			is.close( );
			socket.close( );
		}
		catch ( IOException e )
		{
			e.printStackTrace( );
		} finally
		{
			// Closing an already closed Socket has no effect, so this second close after the one
			// in try is harmless.
			socket.close( );
		}
		return result;
	}

	/**
	 * 获取命令数据，发送的报文不添加长度头
	 * 
	 * @return
	 * @throws Exception
	 */
	public HSMResponseData getResponseDataNoHead( ) throws Exception
	{

		// When checkParam returns false, no connection is taken and null is returned.
		HSMResponseData result = null;
		// 检查数据完整性
		boolean checked = checkParam( );
		// 获取client连接
		ClientThreadPool threadPool = ClientThreadPool.getInstance( );
		Client client = null;
		if ( checked )
		{
			try
			{
				client = threadPool.getClient( );
				byte[] cmd = getCommand( );

				logger.debug( "发送到HSM报文：" + cmd.length + "字节" );
				byte[] reply = client.receiveResult( cmd );
				result = new HSMResponseData( reply , false );
			} catch ( Exception e )
			{
				throw new Exception( "调用HSM 出错：" + e.getMessage( ) );
			} finally
			{
				if ( client != null )
				{
					// The client is released under its own IP because this overload receives no
					// server address.
					threadPool.release( client.getIp( ) , client );
				}
			}
		}
		return result;
	}

	/**
	 * 通过指定连接发送命令并获取响应数据，连接异常或超时时重连后重新发送
	 * 
	 * @return
	 * @throws Exception
	 */
	public HSMResponseData getResponseData( Client client ) throws Exception
	{
		// The request is declared outside try so that the retry path can resend the same bytes. It
		// holds a 2-byte length of the body followed by the body, with no KEYWORD. The caller owns
		// the client, and it is never released here.
		HSMResponseData result = null;
		// 检查数据完整性
		boolean checked = checkParam( );
		byte[] request = null;

		if ( checked )
		{
			byte[] bhead = new byte[ 2 ];
			try
			{
				byte[] cmd = getCommand( );
				bhead = ByteArrayUtil.BigEndian.toByteArray( cmd.length , 2 );
				request = new byte[ bhead.length + cmd.length ];
				System.arraycopy( bhead , 0 , request , 0 , bhead.length );
				System.arraycopy( cmd , 0 , request , bhead.length , cmd.length );

				// 报文可含密钥（如MAK），只记长度
				System.out.println( "发送到HSM报文：" + request.length + "字节" );
				logger.error( "发送到HSM报文：" + request.length + "字节" );
				byte[] reply = client.receiveResult( request );
				logger.debug( "HSM返回数据：\n"
						+ ByteArrayUtil
								.toHexString( reply ) );
				System.out.println( "HSM返回数据：\n"
						+ ByteArrayUtil
								.toHexString( reply ) );
				result = new HSMResponseData( reply , false );
			} catch ( Exception e )
			{
				// Only TimeOutException and IOException lead to a retry, and getResponseDataReSend
				// makes exactly one attempt. Every other exception is rewrapped and thrown.
				if ( e instanceof TimeOutException
						|| e instanceof IOException )

				{
					result = getResponseDataReSend( client , request );
				} else
					throw new Exception( "调用HSM 出错：" + e.getMessage( ) );

			}

		}
		return result;
	}

	private HSMResponseData getResponseDataReSend( Client client ,
			byte[] request ) throws Exception
	{

		HSMResponseData result = null;
		ClientThreadPool threadPool = ClientThreadPool.getInstance( );
		// The client is reconnected in place before the resend. A second failure is thrown with no
		// further retries.
		threadPool.reConnect( client );
		System.err.println( "#######################重连 ip:"
				+ client.getIp( ) );
		try
		{

			logger.error( "连接异常时，重新发送到HSM报文：" + request.length + "字节" );
			byte[] reply = client.receiveResult( request );
			result = new HSMResponseData( reply , false );
		} catch ( Exception e )
		{
			throw new Exception( "调用HSM 出错：" + e.getMessage( ) );

		}

		return result;
	}

	/**
	 * 检查数据完整性
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean checkParam( ) throws Exception
	{
		// Gate used by getResponseDataNoHead and getResponseData(Client): the default accepts
		// everything, and subclasses override it to validate their fields before anything is sent.
		return true;
	}

	protected void null2byte0( byte[] byteArray )
	{
		if ( byteArray == null )
		{
			byteArray = new byte[ 0 ];
		}
	}

	/**
	 * Requires exactly dvsNum groups of groupLen bytes. For example, 2 groups of 8 require 16
	 * bytes.
	 */
	protected boolean checkedDvsData( int dvsNum , byte[] dvsData ,
			int groupLen )
	{
		if ( dvsData == null )
		{
			return false;
		}

		if ( dvsData.length != dvsNum * groupLen )
		{
			return false;
		}

		return true;
	}

	/**
	 * The MAC IV must be exactly IVLEN (8) bytes, and null is rejected.
	 */
	protected boolean checkedMacIv( byte[] MacIv )
	{
		if ( MacIv == null || MacIv.length != IVLEN )
		{
			return false;
		}

		return true;
	}

	/**
	 * Maps external key types 01/02/03/04 to HSM codes 01/11/12/13. Any other value, null
	 * included, throws.
	 */
	protected String turnKeyType( String keyType ) throws Exception
	{
		String retType = "01";
		if ( "01".equals( keyType ) )
		{
			retType = "01";
		} else if ( "02".equals( keyType ) )
		{
			retType = "11";
		} else if ( "03".equals( keyType ) )
		{
			retType = "12";
		} else if ( "04".equals( keyType ) )
		{
			retType = "13";
		} else
		{
			throw new Exception(
					"密钥类型[KEYTYPE]值非法，请输入以下值[01、02、03、04]" );
		}

		return retType;
	}

	/**
	 * With flag 0 no process key is allowed (empty array); with any other flag exactly 8 bytes are
	 * required. processKey must not be null.
	 */
	protected boolean checkedProcessKey( int flag , byte[] processKey )
	{
		if ( flag == 0 && processKey.length == 0 )
		{
			return true;
		} else if ( flag != 0 && processKey.length == 8 )
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * 检查密钥的Seed数组，seedNum为seed个数，每个seed长度必须等于keyLength。
	 * 
	 * @param seedNum
	 * @param seedData
	 * @param keyLength
	 * @return
	 */
	protected boolean checkedKeySeed( int seedNum , byte[] seedData ,
			int keyLength )
	{
		// The seedNum check guards the integer division below against division by zero. With 32
		// bytes, 2 seeds and keyLength 16, 32/2 = 16 and the check passes.
		int seedDataLength = seedData.length;
		if ( seedNum == 0 || seedDataLength == 0 )
		{
			return false;
		}

		if ( seedDataLength / seedNum == keyLength )
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * 把int 变成 字节数组，长度不足给加上0补全
	 * 
	 * @param src
	 *            源
	 * @param length
	 *            设定的长度
	 * @return
	 * @throws NumberFormatException
	 */
	public byte[] paddingToByteArray( int src , int length )
			throws NumberFormatException
	{
		byte[] dest = null;
		// Left-pads the decimal form with '0' up to length and encodes it in the platform charset.
		// For example, src 7 with length 3 gives the bytes of "007". A longer number is kept
		// whole.
		int len = String.valueOf( src ).length( );
		if ( len < length )
		{
			String head = "";
			for ( int i = len; i < length; i++ )
			{
				head += "0";
			}
			dest = ( head + String.valueOf( src ) ).getBytes( );
		} else
		{
			dest = String.valueOf( src ).getBytes( );
		}
		return dest;
	}

	/**
	 * 把int 变成String，长度不足给加上0补全
	 * 
	 * @param src
	 *            源
	 * @param length
	 *            设定的长度
	 * @return
	 * @throws NumberFormatException
	 */
	public String paddingToString( int src , int length )
			throws NumberFormatException
	{
		String dest = null;
		// Same padding as the byte-array overload, returned as a String: src 42 with length 4
		// gives "0042".
		int len = String.valueOf( src ).length( );
		if ( len < length )
		{
			String head = "";
			for ( int i = len; i < length; i++ )
			{
				head += "0";
			}
			dest = head + String.valueOf( src );
		} else
		{
			dest = String.valueOf( src );
		}
		return dest;
	}

	public static String getHexStringValue( int intValue )
	{
		// Lower-case hex, padded to at least two digits: 10 gives "0a" and 256 gives "100".
		String hexValue = Integer.toHexString( intValue );
		if ( hexValue.length( ) < 2 )
		{
			return "0" + hexValue;
		} else
		{
			return hexValue;
		}
	}

	/**
	 * 加解密中生成填充数据
	 * 
	 */
	public byte[] paddingToByteArray( byte[] pucData , int groupLength )
			throws Exception
	{
		logger.debug( "填充前数据：\n"
				+ FormatString
						.format( ByteArrayUtil
								.toHexString( pucData ) , 32 ) );
		if ( groupLength != 8 && groupLength != 16 )
		{
			throw new Exception( "分组长度有误，应该为8或16" );
		}

		// Always appends between 1 and groupLength bytes, each holding the pad count. For 13 bytes
		// with group 8, the remainder is 5, so three bytes of value 3 are added to make 16. An
		// exact multiple gets a full extra group, for example 16 bytes gain eight bytes of value
		// 8.
		int remainder = pucData.length % groupLength;
		int paddingLen = groupLength;// 填充长度只有是8位和16倍数才有
		if ( 0 != remainder )
		{
			paddingLen = groupLength - remainder;
		}
		byte[] padding = ByteArrayUtil.copyOf( pucData , pucData.length
				+ paddingLen );
		for ( int i = 0; i < paddingLen; i++ )
		{
			padding[ pucData.length + i ] = Byte.valueOf( String
					.valueOf( paddingLen ) );
		}
		logger.debug( "填充后数据：\n"
				+ FormatString
						.format( ByteArrayUtil
								.toHexString( padding ) , 32 ) );
		return padding;

	}

	public static void main( String[] args )
	{

	}

}
