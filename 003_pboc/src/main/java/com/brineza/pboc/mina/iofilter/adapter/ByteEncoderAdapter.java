/*
 * Hands each outgoing message to MINA unchanged, with no framing of its own; the frame is already
 * in the bytes.
 */
package com.brineza.pboc.mina.iofilter.adapter;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/** 
 * @ClassName: ByteEncoderAdapter 
 * @Description: 数据编码器（报文已由命令类组帧，原样写出）
 *  
 */
public class ByteEncoderAdapter extends ProtocolEncoderAdapter {

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		// A message that is not a byte[] throws ClassCastException here.
		out.write(IoBuffer.wrap((byte[]) message));
	}

}
