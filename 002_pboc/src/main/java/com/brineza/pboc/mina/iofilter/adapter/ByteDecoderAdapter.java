/*
 * Cuts the incoming byte stream into frames made of a 2-byte unsigned length followed by that many
 * bytes, and emits each frame body as a byte[]. CumulativeProtocolDecoder keeps unread bytes
 * between reads and calls doDecode again.
 */
package com.brineza.pboc.mina.iofilter.adapter;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ByteDecoderAdapter extends CumulativeProtocolDecoder {
	
	private Logger logger = LoggerFactory.getLogger(ByteDecoderAdapter.class);

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {
		try {
			// 结构为 长度 + 数据
			if(!in.prefixedDataAvailable(2))
				return false;
			
			int dataLength = in.getUnsignedShort();
			
			byte[] data = new byte[dataLength];
			
			in.get(data);
			
			out.write(data);
			
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new RuntimeException("Mina decode error", e);
		}
	}
	
}
