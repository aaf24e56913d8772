/*
 * Keeps a process-wide pool of open Client connections per server, keyed by "ip:port", with each
 * server getting a LinkedBlockingQueue of maxSize connections. initClient reads settings from
 * Configuration when it has been initialised and from PropertyUtils otherwise, registers every
 * server with Sharding, fills that server's queue, and may start ClientMonitorDaemon. getClient
 * asks Sharding for a server using the load-balance mode, takes a connection from that server's
 * queue, and reconnects it if it is closed, faulted or inactive. Callers must hand every borrowed
 * connection back through release, which re-queues it and wakes one waiter. destory disposes the
 * pooled connections and resets the state so that initClient can build the pool again.
 */
package com.brineza.pboc.mina.client;

import com.brineza.pboc.hsm.entity.Configuration;
import com.brineza.pboc.loadBlance.Sharding;
import com.brineza.pboc.loadBlance.daemon.ClientMonitorDaemon;
import com.brineza.pboc.util.PropertyUtils;
import com.brineza.pboc.util.RegexUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientThreadPool {
	private static final Logger logger = LoggerFactory.getLogger(ClientThreadPool.class);
	private static Sharding sharding = Sharding.getInstance();

	/**
	 * The map is static and shared by every caller, and the map object itself is the monitor that
	 * release notifies and getClient(String,int) waits on; destory replaces it with a new map.
	 */
	private static Map<String, LinkedBlockingQueue<Client>> pool = new HashMap<String, LinkedBlockingQueue<Client>>();

	private static ClientThreadPool instance = null;
	/**
	 * Holds "ip:port" strings in configuration order; getAllClient splits them again to visit each
	 * server.
	 */
	private String serverIds[];
	/**
	 * A value above zero also serves as the "already initialised" flag that initClient checks;
	 * destory sets it back to 0.
	 */
	private int hsmNum = 0;
	private int port;
	private int sockTimeout = 30;
	private int maxWaitTime = 60;
	/**
	 * Gives the number of connections opened per server; initThreadPool treats a value of 0 or
	 * below as 1.
	 */
	private int maxSize = 1;
	private int loadBalanceMode = 0;// 负载模式
	/**
	 * A value of -1 means ClientMonitorDaemon is not started.
	 */
	private int defaultMonitorTime;// 定时监控时间

	private ClientThreadPool(int sockTimeout, int maxWaitTime, int maxSize) {
		this.sockTimeout = sockTimeout;
		this.maxWaitTime = maxWaitTime;
		this.maxSize = maxSize;
	}

	private ClientThreadPool() {
	}

	/**
	 * Only the first call creates the instance, so arguments passed on later calls are ignored;
	 * initClient may also overwrite these three values from configuration.
	 */
	public static synchronized ClientThreadPool getInstance(int sockTimeout, int maxWaitTime, int maxSize) {
		if (instance == null) {
			instance = new ClientThreadPool(sockTimeout, maxWaitTime, maxSize);
		}
		return instance;
	}

	public static synchronized ClientThreadPool getInstance() {
		if (instance == null) {
			instance = new ClientThreadPool();
		}
		return instance;
	}

	/**
	 * The properties file is read only when the instance is first created; if reading fails, the
	 * IOException is rethrown as a RuntimeException and instance stays null.
	 */
	public static synchronized ClientThreadPool getInstance(String configPath) {
		if (instance == null) {
			try {
				PropertyUtils.readProperties(configPath);
			} catch (IOException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
			instance = new ClientThreadPool();
		}
		return instance;
	}

	/**
	 * The hsmNum guard turns every call after a successful initialisation into a no-op, until
	 * destory resets hsmNum.
	 */
	public synchronized void initClient() {
		if (hsmNum > 0) {
			return;
		}

		// 加载配置项
		Configuration configuration = Configuration.getInstance();
		if (configuration.isInitConfig()) {
			initClientWithConfiguration(configuration, sharding);
		} else {
			// HSMNUM, MAXSIZE, TIMEOUT and WAITTIME have no default here, while PORT defaults to
			// 6666, LOADBALANCE to 0 and MONITORTIME to 5000.
			hsmNum = Integer.valueOf(PropertyUtils.getValue("HSMNUM"));
			port = Integer.valueOf(PropertyUtils.getValue("PORT", "6666"));
			maxSize = Integer.valueOf(PropertyUtils.getValue("MAXSIZE"));
			sockTimeout = Integer.valueOf(PropertyUtils.getValue("TIMEOUT"));
			maxWaitTime = Integer.valueOf(PropertyUtils.getValue("WAITTIME"));
			loadBalanceMode = Integer.valueOf(PropertyUtils.getValue("LOADBALANCE", "0"));
			defaultMonitorTime = Integer.valueOf(PropertyUtils.getValue("MONITORTIME", "5000"));

			String ipArray[] = new String[hsmNum];

			String serverIp = "";
			for (int i = 0; i < hsmNum; i++) {
				int serverPort = port;
				Client client = null;
				try {
					String serverId = PropertyUtils.getValue("IP" + i);
					if (serverId.contains(":")) {
						String str[] = serverId.split(":");
						serverIp = str[0];
						if (RegexUtils.isIpV4(serverIp)) {
							serverPort = Integer.parseInt(str[1]);
						} else {
							serverIp = serverId;
						}
					} else {
						serverIp = serverId;
					}
					// This Client is never connected here; it only describes the server for
					// Sharding, and the pooled connections are separate Client objects that
					// initThreadPool creates.
					client = new Client(serverIp, serverPort, sockTimeout, maxWaitTime);
					sharding.addClient(client);
					ipArray[i] = serverIp + ":" + serverPort;
				} catch (Exception e) {
					logger.error("InitClient failed,[IP" + i + "],IP值为:" + serverIp + ",Port：[" + serverPort + "]", e);
					throw new RuntimeException("InitClient failed,[IP" + i + "],IP值为:" + serverIp + ",Port：[" + serverPort + "]", e);
				}
				// This call sits outside the try, so its own exception propagates unchanged, and
				// the server is marked available only after its queue has been filled.
				initThreadPool(serverIp, serverPort);
				sharding.addAvailableClient(client);
			}
			serverIds = ipArray;
			
			if (defaultMonitorTime != -1){
				ClientMonitorDaemon.setInterval(defaultMonitorTime);
				ClientMonitorDaemon.init();
			}
		}

	}

	/**
	 * Runs at most once per "ip:port", because an existing queue is left untouched. If any connect
	 * fails, the partly built list is never stored and a RuntimeException is thrown.
	 */
	private void initThreadPool(String svrIp, int svrPort) {
		try {
			String serverId = svrIp + ":" + svrPort;
			LinkedBlockingQueue<Client> clientList = pool.get(serverId);
			if (clientList == null) {
				LinkedBlockingQueue<Client> list = new LinkedBlockingQueue<Client>();
				int count = maxSize > 0 ? maxSize : 1;
				for (int i = 0; i < count; i++) {
					Client client = createConnect( svrIp, svrPort);
					list.add(client);
				}
				pool.put(serverId, list);
			}

		} catch (Exception e) {
			logger.error("init clientPool fail,ip[" + svrIp + "],port[" + port + "]", e);
			throw new RuntimeException("init clientPool fail,ip[" + svrIp + "],port[" + port + "]", e);
		}
	}

	/**
	 * Makes sure a queue exists, then loops: it takes a connection while the queue is non-empty,
	 * and otherwise waits on the pool monitor until release calls notify. A closed or faulted
	 * handle is reconnected, and if reconnecting throws, the handle is put back before the
	 * exception is raised. Unlike getClientMulti, it does not check isActive.
	 */
	public Client getClient(String svrIp, int svrPort) throws Exception {
		String serverId = svrIp + ":" + svrPort;
		initThreadPool(svrIp, svrPort);
		while (true) {
			LinkedBlockingQueue<Client> list = pool.get(serverId);
			if (list.size() > 0) {
				Client handle = list.take();
				try {
					if (!handle.getIoSession().isConnected()) {
						reConnect(handle);
					}
					if (handle.isFault()) {
						logger.error("handle is Fault");
						reConnect(handle);
					}
					return handle;
				} catch (Exception e) {
					list.add(handle);
					logger.error("Get Client failed", e);
					throw new Exception("Get Client failed", e);
				}
			} else {
				// Re-checking the size under the same lock that release holds while it puts and
				// notifies means a release that happens between the two checks cannot be missed.
				synchronized (pool) {
					// Checked again under the lock, so a release in between is not missed.
					if (list.size() == 0) {
						pool.wait();
					}
				}
			}
		}
	}

	/**
	 * An empty pool means initClient has not run. An InterruptedException from the blocking take
	 * is rethrown as a RuntimeException.
	 */
	public synchronized Client getClient() {
		try {
			if (pool.size() < 1) {
				logger.error("Please init client pool before!");
				throw new RuntimeException("Please init client pool before!");
			}

			// 按负载模式选择设备
			Client chooseClient = sharding.getLoadBalanceClient(loadBalanceMode);
			String ip = chooseClient.getIp();
			int port = chooseClient.getPort();

			// Blocks until a connection for the server chosen by Sharding is free.
			Client client = getClientMulti(ip, port);
			if (logger.isDebugEnabled()) {
				logger.debug("loadBalanceMode:[" + loadBalanceMode + "],get the hsm ip:[" + client.getIp() + "]");
			}
			return client;

		} catch (InterruptedException e) {
			logger.error("getClient fail", e);
			throw new RuntimeException("getClient fail", e);
		}
	}

	/**
	 * take blocks until a connection is free, and then up to three checks (closed, faulted,
	 * inactive) may each trigger a reconnect on the same object. If one fails, the server is
	 * removed from Sharding's available set, and the handle is marked faulted and put back through
	 * release so that the queue keeps its size. One more attempt is then made on whichever server
	 * Sharding picks next.
	 */
	private synchronized Client getClientMulti(String svrIp, int svrPort) throws InterruptedException {
		String serverId = svrIp + ":" + svrPort;
		LinkedBlockingQueue<Client> list = pool.get(serverId);
		Client handle = list.take();
		try {
			if (!handle.getIoSession().isConnected()) {
				reConnect(handle);
			}
			if (handle.isFault()) {
				reConnect(handle);
			}
			if (!handle.isActive()) {
				reConnect(handle);
			}
			return handle;
		} catch (Exception e) {
			// For example, if reconnecting to server A fails, A's handle goes back into A's queue
			// as faulted, so the next borrower from A reconnects it through the isFault check.
			try {
				sharding.removeAvailableClient(handle.getIp());
				handle.setFault(true);
				this.release(handle);
				Client client = sharding.getLoadBalanceClient(loadBalanceMode);
				return reGetClientMulti(client.getIp(), client.getPort());
			} catch (Exception ex) {
				logger.error("Try to connect other device failed", e);
				throw new RuntimeException("Try to connect other device failed", e);
			}

		}
	}

	/**
	 * Makes a single attempt with no further failover. On failure the handle is marked faulted and
	 * re-added with list.add rather than release, so no waiter on the pool monitor is notified.
	 */
	private Client reGetClientMulti(String svrIp, int svrPort) throws Exception {
		String serverId = svrIp + ":" + svrPort;
		LinkedBlockingQueue<Client> list = pool.get(serverId);
		Client handle = list.take();
		try {
			if (!handle.getIoSession().isConnected()) {
				reConnect(handle);
			}
			if (handle.isFault()) {
				reConnect(handle);
			}
			if (!handle.isActive()) {
				reConnect(handle);
			}
			return handle;
		} catch (Exception e) {
			handle.setFault(true);
			list.add(handle);
			logger.error("Try to connect other device failed，Device IP：[" + handle.getIp() + "],port:[" + handle.getPort() + "]", e);
			throw new Exception("Try to connect other device failed，Device IP：[" + handle.getIp() + "],port:[" + handle.getPort() + "]", e);
		}
	}

	/**
	 * Borrows one connection per server in serverIds order and all the borrowed connections must
	 * be released by the caller. If any server fails, the connections already taken are released
	 * and nothing is returned; because getClientMulti can fail over, an entry may come from a
	 * different server than the one being visited.
	 */
	public List<Client> getAllClient() throws Exception {
		List<Client> clientList = new ArrayList<Client>();
		if (pool.size() < 1) {
			logger.error("Please init client pool before!");
			throw new Exception("Please init client pool before!");
		}
		int i = 0;
		while (i < hsmNum) {
			String serverIdList[] = serverIds[i].split(":");
			String svrIp = serverIdList[0];
			int svrPort = Integer.parseInt(serverIdList[1]);
			try {
				Client client = getClientMulti(svrIp, svrPort);
				clientList.add(client);
			} catch (Exception e) {
				for (Client taken : clientList) {
					release(taken);
				}
				logger.error("Get All Client failed,[ip:" + svrIp + " Port:" + svrPort + "]" + e.getMessage());
				System.err.println("Get All Client failed,:[ip:" + svrIp + " Port:" + svrPort + "]" + e.getMessage());
				throw new RuntimeException("Get All Client failed,[IP:" + svrIp + "]!");
			}
			i++;
		}
		return clientList;
	}

	/**
	 * A null handle is ignored. The queue is found from the handle's own ip and port, so a Client
	 * must keep the address it was pooled under.
	 */
	public void release(Client iHandle) {
		if (iHandle == null) {
			return;
		}
		synchronized (pool) {
			String svrIp = iHandle.getIp();
			int serPort = iHandle.getPort();
			String serverId = svrIp + ":" + serPort;
			LinkedBlockingQueue<Client> list = pool.get(serverId);
			try {
				list.put(iHandle);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Wakes a single thread that is waiting in getClient(String,int).
			pool.notify();
		}

	}

	public void closeClient() {

	}

	/**
	 * Disposes and then re-initialises the connector on the same Client object, so the object that
	 * sits in the queue stays the same.
	 */
	private void reConnect(Client handle) throws Exception {
		try {
			handle.disposeConnector();
			handle.initConnector(false);
		} catch (Exception e) {
			logger.error("Rebuild socket connection failed", e);
			throw new Exception("Rebuild socket connection failed", e);
		}
	}

	/**
	 * Follows the same parsing and registration steps as the properties path, but takes the
	 * servers from configuration.getIpList(). The loop count comes from the list size, while
	 * hsmNum comes from getHsmNum.
	 */
	private void initClientWithConfiguration(Configuration configuration, Sharding sharding) {
		hsmNum = configuration.getHsmNum();
		port = configuration.getHsmPort();
		sockTimeout = configuration.getSockTimeout();
		maxWaitTime = configuration.getMaxWaitTime();
		maxSize = configuration.getPoolMaxSize();
		loadBalanceMode = configuration.getLoadBalance();
		defaultMonitorTime = configuration.getMonitorTime();

		List<String> ipList = configuration.getIpList();

		String serverIdList[] = new String[ipList.size()];
		String serverIp = "";
		int serverPort = port;
		for (int i = 0; i < ipList.size(); i++) {
			serverPort = port;
			Client client = null;
			try {
				String serverId = ipList.get(i);

				if (serverId.contains(":")) {
					String str[] = serverId.split(":");
					serverIp = str[0];
					if (RegexUtils.isIpV4(serverIp)) {
						serverPort = Integer.parseInt(str[1]);
					} else {
						serverIp = serverId;
					}
				} else {
					serverIp = serverId;
				}
				client = new Client(serverIp, serverPort, sockTimeout, maxWaitTime);
				sharding.addClient(client);
				serverIdList[i] = serverIp + ":" + serverPort;
			} catch (Exception e) {
				throw new RuntimeException("Init Client With Configuration failed,IP" + i + ":[" + serverIp + "]");
			}
			try {
				initThreadPool(serverIp, serverPort);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			sharding.addAvailableClient(client);
		}

		serverIds = serverIdList;
		if (defaultMonitorTime != -1){
			ClientMonitorDaemon.setInterval(defaultMonitorTime);
			ClientMonitorDaemon.init();
		}
	}

	/**
	 * Disposes every pooled connection, then installs an empty map and sets hsmNum to 0 so that
	 * initClient can run again; Sharding and serverIds are left as they are. The first dispose
	 * that fails stops the loop and throws before pool and hsmNum are reset.
	 */
	public void destory() throws Exception {
		if (null != pool) {
			Iterator<Map.Entry<String, LinkedBlockingQueue<Client>>> entries = pool.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, LinkedBlockingQueue<Client>> entry = entries.next();
				LinkedBlockingQueue<Client> list = entry.getValue();
				for (Client client : list) {
					try {
						client.disposeConnector();
					} catch (Exception e) {
						logger.error("Destroy socket connection pool failed", e);
						throw new Exception("Destroy socket connection pool failed", e);
					}
				}
			}
			pool = new HashMap<String, LinkedBlockingQueue<Client>>();
			hsmNum = 0;
		}
	}
	/**
	 * Opens the connection immediately, and a failure here propagates into initThreadPool.
	 */
	private Client createConnect(String svrIp, int svrPort){
		Client client = new Client(svrIp, svrPort, sockTimeout, maxWaitTime);
		client.initConnector(false);
		return client;
	}
}
