/*
 * Gives MINA one encoder and one decoder, picked once at construction from the PROTOLHASLENGTH
 * setting and returned for every session. A value of "1" selects the 2-byte length-prefix decoder,
 * and "0" selects the decoder that passes all buffered bytes on.
 */
package com.brineza.pboc.mina.iofilter.factory;

import com.brineza.pboc.mina.iofilter.adapter.ByteDecoderAdapter;
import com.brineza.pboc.mina.iofilter.adapter.ByteDecoderAdapterIC;
import com.brineza.pboc.mina.iofilter.adapter.ByteEncoderAdapter;
import com.brineza.pboc.util.PropertyUtils;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/** 
 * @ClassName: ByteArrayFactory 
 * @Description: 数据编解码类构造工厂
 *  
 */
public class ByteArrayFactory implements ProtocolCodecFactory{

	private ByteEncoderAdapter encoder;
	
	private ProtocolDecoder decoder;
	
	public ByteArrayFactory(boolean client){
		String hasLength="0";
		try{
			// A missing or empty value makes getValue throw, and the catch keeps the default "0".
			hasLength = PropertyUtils.getValue("PROTOLHASLENGTH"); 
		}catch(Exception e){
			// 未配置时默认无长度字段
		}
		// A non-client factory, or any value other than "0" or "1", leaves both fields null, so
		// the getters return null.
		if(client){
			if("0".equals(hasLength)){
				encoder = new ByteEncoderAdapter();
				decoder = new ByteDecoderAdapterIC();
			}else if("1".equals(hasLength)){
				encoder = new ByteEncoderAdapter();
				decoder = new ByteDecoderAdapter();
			}
		}
	}
	
	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

}
