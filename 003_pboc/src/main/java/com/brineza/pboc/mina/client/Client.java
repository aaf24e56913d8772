/*
 * Wraps one MINA NIO TCP connection to an HSM server and exchanges one byte-array request for one
 * reply on it. initConnector must run first: it builds a connector with a logging filter and the
 * byte-array codec, connects, and keeps the session. receiveResult then writes a command and
 * blocks on a synchronous read of the decoded reply. The isFault flag is cleared by a successful
 * connect and set by any exchange failure or by disposeConnector, so a pool can tell when a handle
 * needs reconnecting.
 */
package com.brineza.pboc.mina.client;

import com.brineza.pboc.hsm.HSMConstant;
import com.brineza.pboc.mina.iofilter.factory.ByteArrayFactory;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 类功能描述： 客户端连接
 *
 */
public class Client {
	private Logger logger = Logger.getLogger(Client.class);
	private String ip;
	private InetSocketAddress address ;

	private IoConnector connector = null;
	private IoSession ioSession;

	/**
	 * Seconds. receiveResult waits this long for a reply, and it is also passed unchanged as the
	 * session write timeout.
	 */
	private int readTimeout = 30;			// 读超时
	/**
	 * Connect timeout in seconds; initConnector multiplies it by 1000, so 60 becomes 60000 ms.
	 */
	private int maxWaitTime = 60;
	/**
	 * True while the handle cannot be used as is: after a failed exchange, a dispose or a failed
	 * connect.
	 */
	private boolean isFault = false;

	public Client(String svrIp, int svrPort, int sockTimeout, int maxWaitTime) {

		address = new InetSocketAddress(svrIp, svrPort);
		this.ip = svrIp;
		this.readTimeout = sockTimeout;
		this.maxWaitTime = maxWaitTime;
	}

	/**
	 * 初始化连接
	 *
	 * @throws Exception
	 */
	public void initConnector() throws Exception {
		try {
			connector = new NioSocketConnector();
			connector.setConnectTimeoutMillis(maxWaitTime * 1000);
			// Messages can carry keys: their content is not logged, connection events still are.
			LoggingFilter loggingFilter = new LoggingFilter();
			loggingFilter.setMessageSentLogLevel(LogLevel.NONE);
			loggingFilter.setMessageReceivedLogLevel(LogLevel.NONE);
			connector.getFilterChain().addLast("logger", loggingFilter);
			connector.getFilterChain().addLast("codec",
					new ProtocolCodecFilter(new ByteArrayFactory(true)));
			connector.setHandler(new ClientHandler());

			SocketSessionConfig config = (SocketSessionConfig) connector
					.getSessionConfig();
			config.setReuseAddress(true);
			config.setMaxReadBufferSize(HSMConstant.MAX_DATA_SIZE);
			// Linger 0 makes close drop any unsent data and reset the socket at once instead of
			// waiting.
			config.setSoLinger(0);
			config.setWriteTimeout(readTimeout);
			// Without read operations enabled, the ioSession.read() call in receiveResult is
			// refused.
			config.setUseReadOperation(true); // 使用read方法

			ConnectFuture future = connector.connect(address);
			// Blocks until the connect succeeds, fails or hits the connect timeout. A finished but
			// unconnected future goes to the catch below.
			future.awaitUninterruptibly();

			if (future.isDone() && !future.isConnected()) {
				logger.info(">>mina客户端连接失败");
				throw new Exception("建立连接失败");
			} else {
				ioSession = future.getSession();
				ioSession.getConfig().setUseReadOperation(true);

				setFault(false);
				logger.info(">>mina客户端连接成功");
			}


		} catch (Exception e) {
			// Every failure, including the one thrown just above, tears down the connector and
			// marks the handle faulty, then rethrows with the server IP in the message.
			disposeConnector();
			throw new Exception("Mina客户端建立连接出错,ip:[" + ip + "]:"+e.getMessage());
		}
	}

	/**
	 * 功能描述： 向服务端发送指令并读取返回数据
	 */
	public byte[] receiveResult(byte[] command) throws Exception {
		ReadFuture readFuture;
		byte[] result = null;

		try {
			// The command is queued before the read future is taken, so the future completes with
			// the next message the codec decodes.
			ioSession.resumeWrite();
			ioSession.write(command);
			ioSession.resumeRead();

			readFuture = ioSession.read();
			// For example, readTimeout 30 waits 30000 ms; false means no reply arrived in that
			// time.
			boolean replied = readFuture.awaitUninterruptibly(readTimeout * 1000);
			if(!replied){
				throw new TimeOutException("读取HSM数据超时,超时时间"+readTimeout+"秒.");
			}

			result = (byte[]) readFuture.getMessage();
			if (result == null) {
				throw new Exception("服务端返回数据为NULL");
			}
			return result;
		} catch (Exception e) {
			// Each failure marks the handle faulty so the pool reconnects it before reuse. The
			// exception is then mapped: I/O and MINA runtime I/O errors become IOException, a
			// timeout stays TimeOutException, and anything else is wrapped with its message.
			setFault(true); // 出现异常，连接失效
			
			if (e instanceof IOException)
				throw new IOException("获取密码机连接异常!");
			else if(e instanceof RuntimeIoException)
				throw new IOException("获取密码机连接异常!");
			else if(e instanceof TimeOutException)
				throw new TimeOutException("获取密码机连接超时!");
			else
				throw new Exception("Mina客户端获取服务端返回数据出错:"+e.getMessage());
		}
	}

	public boolean checkOnline() {
		// This opens a separate connection through the same connector, not the current session,
		// and waits at most 1000 ms. That connection is closed again, also one made after the wait.
		ConnectFuture future = connector.connect(address);
		future.awaitUninterruptibly(1000);
		boolean online = future.isConnected();
		future.addListener(new IoFutureListener<ConnectFuture>() {
			public void operationComplete(ConnectFuture connected) {
				if (connected.isConnected())
					connected.getSession().close(true);
			}
		});
		return online;
	}

	/**
	 * Closes the session immediately if one exists, then disposes the connector without waiting.
	 * initConnector creates a new connector rather than reusing this one.
	 */
	public void disposeConnector() {
		if (ioSession != null)
			ioSession.close(true);
		connector.dispose(false);

		setFault(true); // 释放连接，说明连接无效
	}

	public boolean isFault() {
		return isFault;
	}

	public void setFault(boolean isFault) {
		this.isFault = isFault;
	}

	/**
	 * Manual check: connect, send a one-byte command, print the reply as text, and dispose in
	 * every case.
	 */
	public static void main(String[] args) throws Exception {
		Client client = new Client("192.168.6.201",6666, 30, 60);

		try {
			client.initConnector();
			byte[] command = new byte[]{0};
			byte[] reply = client.receiveResult(command);
			System.out.println(new String(reply));
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			client.disposeConnector();
		}
	}

	public IoSession getIoSession() {
		return ioSession;
	}

	public void setIoSession(IoSession ioSession) {
		this.ioSession = ioSession;
	}

	public String getIp() {
		return ip;
	}


}
