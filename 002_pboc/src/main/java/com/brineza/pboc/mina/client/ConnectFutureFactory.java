/*
 * Holds one lazily created, process-wide MINA socket connector whose settings come from the
 * TIMEOUT and WAITTIME properties. The constructor wires a logging filter, a byte-array codec and
 * a ClientHandler, then tunes the socket session; callers take the connector from getIoConnector
 * to open sessions.
 */
package com.brineza.pboc.mina.client;

import com.brineza.pboc.hsm.HSMConstant;
import com.brineza.pboc.mina.iofilter.factory.ByteArrayFactory;
import com.brineza.pboc.util.PropertyUtils;

import org.apache.mina.core.service.IoConnector;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description IO处理器管理工厂
 **/
public class ConnectFutureFactory {
	private Logger logger = LoggerFactory.getLogger(ConnectFutureFactory.class);

	private IoConnector connector = null;

	private static ConnectFutureFactory instance = null;

	public static synchronized ConnectFutureFactory getInstance() {
		 if (instance == null) {
	            instance = new ConnectFutureFactory();
	     }
	     return instance;
	}

	private ConnectFutureFactory() {
		try{

			// WAITTIME is taken as seconds and multiplied by 1000, so 30 gives a 30000 ms connect
			// timeout; a missing or non-numeric value throws here, before the connector exists.
			int sockTimeout = Integer.valueOf(PropertyUtils.getValue("TIMEOUT"));
			int maxWaitTime = Integer.valueOf(PropertyUtils.getValue("WAITTIME"));

			connector = new NioSocketConnector();

			// 设置连接超时（秒）
	   		connector.setConnectTimeoutMillis(maxWaitTime * 1000);

	   		// 设置过滤器
			connector.getFilterChain().addLast("logger", new LoggingFilter());
	   		// Logging sits before the codec, so it sees raw buffers on the way in.
	   		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ByteArrayFactory(true)));

	   		// 消息核心处理器
	   		connector.setHandler(new ClientHandler());
	   		///连接参数设置
	   		SocketSessionConfig config = (SocketSessionConfig) connector.getSessionConfig();
			config.setReuseAddress(true);// 设置每一个非主监听连接的端口可以重用
			config.setMaxReadBufferSize(HSMConstant.MAX_DATA_SIZE);//最大缓冲区
			config.setSoLinger(0);
			config.setWriteTimeout(sockTimeout);
			// Lets callers fetch replies synchronously with session.read() as well as through the
			// handler.
			config.setUseReadOperation(true);
		}catch(Exception e){
			// Failures are only logged, so getIoConnector may then return null or a partly
			// configured connector.
			logger.error(e.getMessage());
		}
	}

	public IoConnector getIoConnector() {

		return connector;
	}
}
