/*
 * Empty MINA handler for Client's connector; replies are taken through synchronous read futures
 * instead.
 */
package com.brineza.pboc.mina.client;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 *  类功能描述：客户端handle
 *
 */
public class ClientHandler extends IoHandlerAdapter {
	
	public ClientHandler(){
		super();
	}
	
	@Override
	public void sessionCreated(IoSession session) throws Exception {
	}
}
