/*
 * Keeps a process-wide pool of connected Client handles per HSM IP and hands them out in round
 * robin. initClient reads the HSM count, port, pool size and timeouts from properties and builds
 * one list per configured IP. getClient() tries each HSM once, starting from the next IP, and
 * takes the first handle, reconnecting it when its session is down or marked faulty. Callers
 * return each handle through release with the same IP. The static pool map is the lock for every
 * list change and the monitor that getClient(String, int) waits on.
 */
package com.brineza.pboc.mina.client;

import com.brineza.pboc.util.PropertyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 类功能描述：客户端连接池
 * 
 */
public class ClientThreadPool {
	private static final Logger logger = Logger
			.getLogger(ClientThreadPool.class);
	
	private String[] ips;
	private int port;
	private int currIpNum = 0;  // 密码机连接编号
	private int hsmNum = 0; // 密码机数量
	private int sockTimeout = 30; // 连接对象读数据超时时间,单位秒
	private int maxWaitTime = 60; // 连接等待时间，单位秒
	/**
	 * Handles created per IP; initThreadPool treats 0 or below as 1.
	 */
	private int maxSize = 1; // 连接池大小
	
	// 多个密码机IP的连接放到同一个池中，按IP区分
	private static volatile Map<String, List> pool = new HashMap<String, List>();

	private static ClientThreadPool instance = null;

	/**
	 * Only the first call's arguments take effect, and initClient later overwrites all three from
	 * properties.
	 */
	public static synchronized ClientThreadPool getInstance(int sockTimeout,
			int maxWaitTime, int maxSize) {
		if (instance == null) {
			instance = new ClientThreadPool(sockTimeout, maxWaitTime, maxSize);
		}
		return instance;
	}

	private ClientThreadPool(int sockTimeout, int maxWaitTime, int maxSize) {
		this.sockTimeout = sockTimeout;
		this.maxWaitTime = maxWaitTime;
		this.maxSize = maxSize;
	}

	public static synchronized ClientThreadPool getInstance() {
		if (instance == null) {
			instance = new ClientThreadPool();
		}
		return instance;
	}

	private ClientThreadPool() {
	}

	/**
	 * 初始化,设置线程池
	 * 
	 * @throws Exception
	 */
	public void initClient() throws Exception {
		// Integer.valueOf throws on a non-numeric value, so initClient fails before any pool is
		// built.
		this.hsmNum = Integer.valueOf(PropertyUtils.getValue("HSMNUM"));
		this.port = Integer.valueOf(PropertyUtils.getValue("PORT"));
		this.maxSize = Integer.valueOf(PropertyUtils.getValue("MAXSIZE"));
		this.sockTimeout = Integer.valueOf(PropertyUtils.getValue("TIMEOUT"));
		this.maxWaitTime = Integer.valueOf(PropertyUtils.getValue("WAITTIME"));

		String[] ipArray = new String[hsmNum];
		String servIp = "";
		for (int i = 0; i < this.hsmNum; i++) {
			try {
				// A failed lookup is only logged and leaves ipArray[i] null.
				servIp = PropertyUtils.getValue("IP" + i);
				ipArray[i] = servIp;
			} catch (Exception e) {
				logger.error("获取配置连接池IP地址异常,获取配置项为：[IP" + i + "],IP值为:"
						+ servIp);
				System.err.println("获取配置连接池IP地址异常,获取配置项为：[IP" + i + "],IP值为:"
						+ servIp);
			}
			// Each IP's pool is built separately; an unreachable HSM is logged and the loop moves
			// on to the next.
			try {
				initThreadPool(servIp, port);
			} catch (Exception e) {
				logger.error("初始化HSM连接池出错:" + e.getMessage());
				System.err.println("初始化HSM连接池出错" + e.getMessage());
			}
		}

		// ips is assigned only after the loop, so getNextIp sees the complete array.
		this.ips = ipArray;
	}

	/**
	 * 初始化密码机连接池
	 *
	 */
	private void initThreadPool(String svrIp, int svrPort) throws Exception{
		// Holding the pool lock makes the check-and-build atomic, so one IP never gets two lists.
		// Every other pool user is blocked while the connects run, each for up to maxWaitTime.
		synchronized (pool) {
			List clientList = pool.get(svrIp);
			if (clientList == null) {
				List<Client> list = new ArrayList<Client>();
				try {
					// For example, maxSize 4 opens four connections, while 0 or -1 opens one.
					int count = maxSize > 0 ? maxSize : 1;

					for (int i = 0; i < count; i++) {
						Client client = createConnect(svrIp, svrPort);
						list.add(client);
					}

					pool.put(svrIp, list); // 不同密码机对应不同连接池
				} catch (Exception e) {
					logger.info("初始化HSM连接池出错:" + "[ip:" + svrIp + " 端口:"
							+ svrPort + "]");
					System.err.println("初始化HSM连接池出错:" + "[ip:" + svrIp + " 端口:"
							+ svrPort + "]" + e.getMessage());
					throw new Exception("初始化HSM连接池出错:" + "[ip:" + svrIp + " 端口:"
							+ svrPort + "]");
				}
			}
		}
	}

	/**
	 * 从客户端连接池里获取一个连接
	 *
	 * @throws Exception
	 */
	public Client getClient(String svrIp, int svrPort) throws Exception {
		
		// Builds this IP's pool on first use, then takes a free handle, blocking until one exists.
		initThreadPool(svrIp, svrPort);
		
		while (true) {
			synchronized (pool) {
				List<Client> list = pool.get(svrIp);

				// When the list is empty the thread waits on pool, which frees the lock until
				// release calls notifyAll; the loop then checks the list again.
				if (list.size() > 0) {
					Client handle = list.remove(0);
					try {
						if (handle == null) {
							System.err.println("handle is null");
							logger.error("handle is Fault");
							handle = createConnect(svrIp, svrPort);
						}

						if (!handle.getIoSession().isConnected()) {
							reConnect(handle);
						}
						
						// This catches handles whose session is still up but whose last exchange
						// failed. A successful reConnect above already clears the flag, so that
						// handle is not reconnected twice.
						if (handle.isFault()) {
							System.err.println("handle is Fault");
							logger.error("handle is Fault");
							reConnect(handle);
						}

					} catch (Exception e) {
						// A failed reconnect puts the handle back so the list keeps its size, and
						// the caller gets an exception instead of waiting.
						e.printStackTrace();
						list.add(handle);
						logger.error("客户端连接池中有连接，但连接不可用，" + e.getMessage());
						throw new Exception("客户端连接池中有连接，但连接不可用，"
								+ e.getMessage());
					}
					return handle;
				} else {
					// 等待其他线程释放连接
					pool.wait();
				}

			}
		}

	}

	/**
	 * 获取连接池中连接，IP由线程池分配
	 * 
	 * @return
	 * @throws Exception 
	 */
	public Client getClient() throws Exception {
		// The pools are built from the configuration on first use, and again while none could be
		// built (e.g. the HSM was down).
		synchronized (this) {
			if (ips == null || pool.size() < 1) initClient();
		}
		// Still empty here means no HSM could be reached during initClient.
		if (pool.size() < 1) {
			logger.error("客户端连接池未初始化,请先初始化连接池!");
			throw new Exception("客户端连接池未初始化,请先初始化连接池!");
		}

		int svrPort = port;
		// Makes at most hsmNum attempts, each on the next IP in rotation; with two HSMs and the
		// counter at 1, the order is IP1 then IP0. An empty list fails at once, so the next HSM is
		// tried instead of waiting.
		for (int i = 0; i < hsmNum; i++) {
			String svrIp = getNextIp();
			try {
				return getClientMulti(svrIp, svrPort);
			} catch (Exception e) {
				logger.error("客户端获取连接池中密码机连接异常，密码机信息:" + "[ip:" + svrIp + " 端口:" + svrPort + "]"
						+ e.getMessage());
				System.err.println("客户端获取连接池中密码机连接异常，密码机信息:" + "[ip:" + svrIp + " 端口:" + svrPort + "]" + e.getMessage());
			}
		}
		
		logger.error("客户端连接池中所有密码机连接都不可用，请确定密码机连接情况!");
		throw new Exception("客户端连接池中所有密码机连接都不可用，请确定密码机连接情况!");
	}

	/**
	 * Non-blocking take: removes the first handle for svrIp, revives it if null, disconnected or
	 * faulty, and throws when the IP has no list or no free handle.
	 */
	private Client getClientMulti(String svrIp, int svrPort)
			throws Exception {
		synchronized (pool) {
			List<Client> list = pool.get(svrIp);
			if (list != null && list.size() > 0) {
				Client handle = list.remove(0);
				try {
					if (handle == null || !handle.getIoSession().isConnected()
							|| handle.isFault()) {
						// A reconnect error puts the handle back and is thrown below, as in
						// getClient(String, int).
						try {
							if (handle == null) {
								handle = createConnect(svrIp, svrPort);
							} else {
								reConnect(handle);
							}
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}
					}
				} catch (Exception e) {
					list.add(handle);
					logger.error("客户端连接池中有连接，但连接不可用，" + e.getMessage());
					throw new Exception("客户端连接池中有连接，但连接不可用，" + e.getMessage());
				}
				return handle;
			} else {
				throw new Exception("客户端连接池中该密码机无空闲连接，[ip:" + svrIp + "]");
			}

		}
	}

	/**
	 * 以短连接形式为每台密码机新建一个连接
	 *
	 * @return
	 */
	public List<Client> getAllHsmClientShort() throws Exception {

		// Opens one new Client per configured IP that is never added to the pool. Unreachable HSMs
		// are logged and left out, so the list can be shorter than hsmNum.
		List<Client> hsmClient = new ArrayList<Client>();
		int svrPort = port;
		for (int i = 0; i < hsmNum; i++) {
			String svrIp = ips[i];
			try {
				hsmClient.add(createConnect(svrIp, svrPort));
			} catch (Exception e) {
				logger.error("创建密码机连接异常，密码机信息:" + "[ip:" + svrIp + " 端口:"
						+ svrPort + "]" + e.getMessage());
				System.err.println("创建密码机连接异常，密码机信息:" + "[ip:" + svrIp + " 端口:"
						+ svrPort + "]" + e.getMessage());
			}
		}

		return hsmClient;
	}

	/**
	 * 按顺序轮流从IP数组中获取一个IP
	 * 
	 * @return
	 */
	private synchronized String getNextIp() {

		String ip = "";
		// The counter wraps before use, so with hsmNum 3 successive calls return ips[0], ips[1],
		// ips[2], ips[0]. Synchronized keeps two callers from taking the same index.
		if (currIpNum >= hsmNum) {
			currIpNum = 0;

		}
		ip = ips[currIpNum++];
		return ip;
	}

	/**
	 * 使用完客户端连接后释放该连接
	 * 
	 * @param client
	 */
	public void release(String svrIp, Client client) {
		// Null handles are ignored. svrIp must be the IP the handle was taken from. All waiting
		// callers are woken, since they may wait for other IPs.
		if (client == null) {
			return;
		}
		synchronized (pool) {
			List<Client> list = pool.get(svrIp);
			list.add(client);
			pool.notifyAll();
		}
	}

	public void closeClient() {

	}

	/**
	 * 重连
	 * 
	 * @param handle
	 */
	public void reConnect(Client handle) throws Exception {

		// The old session and connector are released before a new connector is built on the same
		// handle. On failure the handle stays disposed and faulty, and only a fixed message is
		// thrown.
		try {
			handle.disposeConnector();
			handle.initConnector();
		} catch (Exception e) {
			logger.error("重新建立客户端连接时出错");
			throw new Exception("重新建立客户端连接时出错");
		}
	}

	/**
	 * 新建客户端连接
	 * 
	 * @return
	 */
	private Client createConnect(String svrIp, int port) throws Exception {
		// Returns only connected handles, built with the pool's current sockTimeout and
		// maxWaitTime.
		try {
			Client client = new Client(svrIp, port, sockTimeout, maxWaitTime);
			client.initConnector();
			return client;

		} catch (Exception e) {
			logger.error("创建客户端连接时出错");
			throw new Exception("创建客户端连接时出错");
		}
	}

	/**
	 * Manual check: builds the pools from properties and prints how many HSMs and handles per IP
	 * were set up.
	 */
	public static void main(String[] args) {
		ClientThreadPool connectPool = getInstance();
		try {
			connectPool.initClient();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("连接hsm数量："+pool.size());
		
		System.out.println("192.168.6.201 hsm连接数："+pool.get("192.168.6.201").size());
		System.out.println("192.168.6.87 hsm连接数："+pool.get("192.168.6.87").size());
	}
}
