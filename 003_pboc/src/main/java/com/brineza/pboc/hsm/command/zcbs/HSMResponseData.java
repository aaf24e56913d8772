/*
 * Holds the data field of an HSM reply. The constructor strips the length header, and optionally
 * the pass-through keyword, according to the DATAHASLENGTH property. isError is true whenever no
 * data field was parsed. A static table turns numeric HSM error codes into readable messages
 * through getErrorInfo(int).
 */
package com.brineza.pboc.hsm.command.zcbs;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.util.PropertyUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * hsm返回数据
 * 
 * 
 */
public class HSMResponseData
{

	/**
	 * Filled once in the static block below and only read afterwards, by getErrorInfo(int).
	 */
	private static final Map< Integer , String > errorCodes = new HashMap< Integer , String >( );

	/** data域 */
	private byte[] data;

	/** 是否调用失败 */
	private boolean isError = true;

	private String errorInfo;// 加密机整体请求错误信息

	/**
	 * Zero, so the table keys are the raw codes: 0x14 is key 20.
	 */
	private static final int SDR_BASE = 0;

	static
	{
		errorCodes.put( SDR_BASE + 0x00000001 , "未知错误 " );
		errorCodes.put( SDR_BASE + 0x00000002 , "不支持的接口调用  " );
		errorCodes.put( SDR_BASE + 0x00000003 , "与设备通信失败" );
		errorCodes.put( SDR_BASE + 0x00000004 , "运算模块无响应" );
		errorCodes.put( SDR_BASE + 0x00000005 , "打开设备失败" );
		errorCodes.put( SDR_BASE + 0x00000006 , "创建会话失败" );
		errorCodes.put( SDR_BASE + 0x00000007 , "无私钥使用权限" );
		errorCodes.put( SDR_BASE + 0x00000008 , "不存在的密钥调用" );
		errorCodes.put( SDR_BASE + 0x00000009 , "不支持的算法调用" );
		errorCodes.put( SDR_BASE + 0x0000000A , "不支持的算法模式调用" );
		errorCodes.put( SDR_BASE + 0x0000000B , "公钥运算失败" );
		errorCodes.put( SDR_BASE + 0x0000000C , "私钥运算失败" );
		errorCodes.put( SDR_BASE + 0x0000000D , "签名运算失败" );
		errorCodes.put( SDR_BASE + 0x0000000E , "验证签名失败" );
		errorCodes.put( SDR_BASE + 0x0000000F , "对称算法运算失败" );
		errorCodes.put( SDR_BASE + 0x00000010 , "多步运算步骤错误" );
		errorCodes.put( SDR_BASE + 0x00000011 , "文件长度超出限制" );
		errorCodes.put( SDR_BASE + 0x00000012 , "指定的文件不存在" );
		errorCodes.put( SDR_BASE + 0x00000013 , "文件起始位置错误" );
		errorCodes.put( SDR_BASE + 0x00000014 , "密钥类型错误" );
		errorCodes.put( SDR_BASE + 0x00000015 , "密钥错误" );

		errorCodes.put( SDR_BASE + 0x00000018 , "输入数据错误" );
		/*
		 * 证书相关错误
		 */
		errorCodes.put( SDR_BASE + 0x00000101 , "get cert from dn error" );
		errorCodes.put( SDR_BASE + 0x00000102 , "write cert data into hsm error" );
		errorCodes.put( SDR_BASE + 0x00000103 , "open cert file error" );
		errorCodes.put( SDR_BASE + 0x00000104 , "cert not exist" );
		errorCodes.put( SDR_BASE + 0x00000105 , "cert data err" );

		errorCodes.put( SDR_BASE + 0x00000110 , "SDR_CERTINCRL_ERR" );
		errorCodes.put( SDR_BASE + 0x00000111 , "SDR_P7SIGNINDEX_ERR" );

	}

	/**
	 * 根据DATAHASLENGTH配置解析返回数据，为1时去掉2字节长度头（及透传关键字），为0时原样保存
	 * 
	 * @param responseData
	 * @param isExistKeyWord
	 *            返回数据是否包含透传关键字
	 */
	public HSMResponseData( byte[] responseData , boolean isExistKeyWord )
	{

		try
		{
			// The property is read on every construction, so the stripping rule follows the
			// current configuration.
			String hasLength = PropertyUtils
					.getValue( "DATAHASLENGTH" );
			if ( "1".equals( hasLength ) )
			{
				// With the keyword, the first 8+2 bytes are dropped. A 30-byte reply yields 20
				// data bytes starting at offset 10.
				int keywordLength = HSMCommandIC.KEYWORD.length;
				if ( isExistKeyWord )
				{
					// A reply that is too short is only printed. data stays null, so isError
					// becomes true.
					if ( responseData.length < keywordLength + 2 )
					{
						System.out
								.println( "密码机返回数据不正确"
										+ ByteArrayUtil
												.toHexString( responseData ) );
					} else
					{
						this.data = ByteArrayUtil.getSubArray( responseData ,
								keywordLength + 2 ,
								responseData.length - keywordLength - 2 );
					}
				} else
				{
					if ( responseData.length < 2 )
					{
						System.out
								.println( "密码机返回数据不正确"
										+ ByteArrayUtil
												.toHexString( responseData ) );
					} else
					{
						this.data = ByteArrayUtil.getSubArray( responseData ,
								2 , responseData.length - 2 );
					}
				}

			} else if ( "0".equals( hasLength ) )
			{
				// With "0" the reply is kept unchanged. Any other value, or a missing property,
				// leaves data null and the reply counts as an error.
				this.data = responseData;
			}
			// 解析出data域即调用成功
			this.isError = this.data == null;

		} catch ( Exception e )
		{
			e.printStackTrace( );
		}
	}

	/**
	 * 获取返回的data域数据
	 * 
	 * @return
	 */
	public byte[] getData( )
	{
		return data;
	}

	/**
	 * 返回接口调用是否失败
	 * 
	 * @return
	 */
	public boolean isError( )
	{
		return isError;
	}

	/**
	 * 获取错误信息
	 * 
	 * @return
	 */
	public String getErrorInfo( )
	{
		return this.errorInfo;
	}

	/**
	 * 根据错误码转换对应的错误信息
	 * 
	 * @param errorCode
	 * @return
	 */
	public String getErrorInfo( int errorCode )
	{
		// Unknown codes get "unknown error". The decimal code is always appended, so 0x14 gives
		// "密钥类型错误 错误码：20".
		String errorInfo = errorCodes.get( errorCode );
		if ( errorInfo == null || "".equals( errorInfo ) )
		{
			errorInfo = "unknown error";
		}
		errorInfo = errorInfo
				+ " 错误码："
				+ errorCode;
		return errorInfo;
	}
}
