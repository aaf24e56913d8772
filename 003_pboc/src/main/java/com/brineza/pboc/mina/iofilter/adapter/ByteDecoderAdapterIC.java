/*
 * Emits all buffered input as one byte array, but only once the buffer holds a complete frame by
 * its 2-byte length prefix. The length value itself is not used to cut the frame.
 */
package com.brineza.pboc.mina.iofilter.adapter;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/** 
 * @ClassName: ByteDecoderAdapterIC 
 * @Description: 数据解码器（无协议长度说明）
 *  
 */
public class ByteDecoderAdapterIC extends CumulativeProtocolDecoder{

	private Logger logger = Logger.getLogger(ByteDecoderAdapterIC.class);

	protected boolean doDecode(IoSession session, IoBuffer in,ProtocolDecoderOutput out) throws Exception {
		logger.debug("ResponseDecoder sourceIP === "+((InetSocketAddress) session.getRemoteAddress()).toString());
        try {	
            int dataLength = 0;            
            if (in.prefixedDataAvailable(2)) {
                // The position is still before the prefix, so the output includes it: 00 03 41 42
                // 43 yields all 5 bytes, plus any bytes buffered beyond that frame.
                dataLength = in.remaining();
                            
                byte[] pack = new byte[dataLength];
                in.get(pack);
                
                out.write(pack);
                
                return true;
                
            } else {
                return false;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	throw new Exception("MINA数据解码器异常。 "+e.getMessage());
        }
    }
	
}
