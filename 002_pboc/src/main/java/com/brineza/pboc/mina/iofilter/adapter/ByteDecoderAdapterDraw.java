/*
 * Decodes length-prefixed frames in two forms, chosen by the first two bytes of each frame. A
 * frame starting with 0xFFFF has a 4-byte length after those two bytes; any other frame uses a
 * 2-byte length that includes no marker. getContext records the choice in a Context stored as a
 * session attribute under CONTEXT. resetContext clears it after each emitted frame, so the next
 * frame's first bytes decide again. An incomplete frame returns false with the position left at
 * the frame start, so the parent decoder waits for more data.
 */
package com.brineza.pboc.mina.iofilter.adapter;

import cn.com.brineza.common.array.ByteArrayUtil;

import org.apache.mina.core.buffer.BufferDataException;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 解码器
 */
public class ByteDecoderAdapterDraw extends CumulativeProtocolDecoder {
	private final AttributeKey CONTEXT = new AttributeKey(getClass(), "context");
	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) {
		
		if (in.remaining() < 2) {// 不足两个字节时等待更多数据
			return false;
		}
		if (in.remaining() > 1) {	
			// Marks the frame start. When data is short, doDecodeMultiPackage resets to this mark,
			// so the marker bytes are read again on the next call.
			in.mark();
			if (isMultiPackage(session, in)) { // 多包发送，不能去掉长度字段
			    return doDecodeMultiPackage(session, in, out);
			}
			return doDecodeOnePackage(session, in, out);
		}
		return false;
	}
	
	private boolean doDecodeOnePackage(IoSession session, IoBuffer in, ProtocolDecoderOutput out){
		if(in.prefixedDataAvailable(2)){
			byte[] dataLengthBytes = new byte[2];
			in.get(dataLengthBytes);
			int length = ByteArrayUtil.BigEndian.toInt(dataLengthBytes);
			byte[] data = new byte[length];
			in.get(data);
			out.write(data);
			resetContext(session);
			return true;
		}
		return false;
	}
	 
	private boolean doDecodeMultiPackage(IoSession session, IoBuffer in, ProtocolDecoderOutput out){
	    // Consumes the two marker bytes. The 4-byte length is then only peeked with
	    // getInt(position), so it stays unread until the whole body is present.
	    in.skip(2);
	    if (in.remaining() < 4) {
	        in.reset();
	        return false;
	    }
	    int length = in.getInt(in.position());
	    if (length < 0) {
	        throw new BufferDataException("dataLength: " + length);
	    }
        // E.g. with 10 bytes left after the marker and a length of 6, 6 > 10 - 4 is false, so the
        // 4-byte length and 6 body bytes are consumed.
        if (length > in.remaining() - 4) {
            in.reset();
            return false;
        } else {
            in.getInt();
            byte[] bytes = new byte[length];
            in.get(bytes, 0, length);
            out.write(bytes);
            resetContext(session);
            return true;
        }
	}
	
	private boolean isMultiPackage(IoSession session, IoBuffer in){
	    Context context = getContext(session, in);
	    return context.isFFFFPrefix;
	}

	private class Context {
        private Boolean isFFFFPrefix = null;
        private void setFFFFPrefix(Boolean FFFFPrefix) {
            isFFFFPrefix = FFFFPrefix;
        }
    }
	
	private Context getContext(IoSession session, IoBuffer in) {
        Context context = (Context) session.getAttribute(CONTEXT);
        if (null == context) {
            context = new Context();
            context.setFFFFPrefix(isFFFFPrefix(in));
            session.setAttribute(CONTEXT, context);
        }
        if(null == context.isFFFFPrefix){
            context.setFFFFPrefix(isFFFFPrefix(in));
            session.setAttribute(CONTEXT, context);
        }
        return context;
    }
	
	private boolean isFFFFPrefix(IoBuffer in){
	    try {
	        // Peeks at the current position without moving it. Two 0xFF bytes read as the signed
	        // short -1, which is why the constant is cast to short.
	        short number = in.getShort(in.position());
	        return number == (short) 0xFFFF;
        } catch (Exception e) {
           return false;
        }
	}
	
	private void resetContext (IoSession session){
	    Context context = (Context) session.getAttribute(CONTEXT);
        if (null != context) {
            context.setFFFFPrefix(null);
        }
	}
	
	
}
