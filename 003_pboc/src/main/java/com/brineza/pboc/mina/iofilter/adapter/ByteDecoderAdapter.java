/*
 * Splits the byte stream into frames that each start with a 2-byte unsigned length, and passes
 * each frame body on as a byte array. MINA's cumulative decoder keeps unread bytes between reads
 * and calls doDecode again while it returns true, so one buffer can yield several frames.
 */
package com.brineza.pboc.mina.iofilter.adapter;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/** 
 * @ClassName: ByteDecoderAdapter 
 * @Description: 数据解码器（2字节长度前缀）
 *  
 */
public class ByteDecoderAdapter extends CumulativeProtocolDecoder {

	private Logger logger = Logger.getLogger(ByteDecoderAdapter.class);
	
	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,ProtocolDecoderOutput out) throws Exception {
		logger.debug("ResponseDecoder sourceIP === "+((InetSocketAddress) session.getRemoteAddress()).toString());
        try {	
            int dataLength = 0;            
            // Returns false without consuming anything until the whole frame has arrived; for
            // example, 00 03 41 42 43 yields a 3-byte array.
            if (in.prefixedDataAvailable(2)) {
                dataLength = in.getUnsignedShort();
                            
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
