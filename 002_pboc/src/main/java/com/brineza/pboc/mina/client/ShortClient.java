/*
 * Hands out a new, separately opened Client connection on each request instead of pooling
 * connections, and the caller owns and disposes each one. Both factories run initHsm, which reads
 * the server list and timeouts from Configuration when it is initialised and from PropertyUtils
 * otherwise, registers every server with Sharding, and marks a server available only if a one-off
 * probe connection succeeds. initHsm may also start ClientMonitorDaemon. With loadBalanceMode 0,
 * getClient tries the servers in configured order; with any other mode it connects to the server
 * Sharding picks.
 */
package com.brineza.pboc.mina.client;

import com.brineza.pboc.hsm.HSMException;
import com.brineza.pboc.hsm.entity.Configuration;
import com.brineza.pboc.loadBlance.Sharding;
import com.brineza.pboc.loadBlance.daemon.ClientMonitorDaemon;
import com.brineza.pboc.util.PropertyUtils;
import com.brineza.pboc.util.RegexUtils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortClient {

	private static final Logger logger = LoggerFactory.getLogger(ShortClient.class);

	private static Sharding sharding = Sharding.getInstance();
	private int hsmNum;
	private Integer port;
	private int readTimeout = 30;
	private int maxWaitTime = 60;
	private int loadBalanceMode = 0;// 负载模式
	private String[] ipIdList;

	/**
	 * This is not a singleton: each call builds a new object and reruns initHsm, which calls
	 * sharding.addClient for every server again and probes each one again.
	 */
	public static ShortClient getInstance() {
		ShortClient shortClient = new ShortClient();
		shortClient.initHsm();
		return shortClient;
	}

	public static ShortClient getInstance(String configPath) {
		try {
			PropertyUtils.readProperties(configPath);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		ShortClient shortClient = new ShortClient();
		shortClient.initHsm();
		return shortClient;
	}

	/**
	 * Returns an unconnected Client for the given ip, and the caller must call initConnector
	 * itself. The port always comes from configuration, so any ":port" in ip is not parsed.
	 */
	public static Client createClient(String ip) {
		Configuration configuration = Configuration.getInstance();

		if (configuration.isInitConfig()) {
			int port = configuration.getHsmPort();
			int readTimeout = configuration.getSockTimeout();
			int maxWaitTime = configuration.getMaxWaitTime();
			return new Client(ip, port, readTimeout, maxWaitTime);
		} else {
			// 创建一个给定IP和监听端口的服务器连接管柄
			int port = Integer.valueOf(PropertyUtils.getValue("PORT"));
			int readTimeout = Integer.valueOf(PropertyUtils.getValue("TIMEOUT"));
			int maxWaitTime = Integer.valueOf(PropertyUtils.getValue("WAITTIME"));
			return new Client(ip, port, readTimeout, maxWaitTime);
		}
	}

	private void initHsm() {
		try {
			// 加载配置项
			Configuration configuration = Configuration.getInstance();
			int defaultMonitorTime;

			if (configuration.isInitConfig()) {
				this.port = configuration.getHsmPort();
				this.readTimeout = configuration.getSockTimeout();
				this.maxWaitTime = configuration.getMaxWaitTime();
				this.loadBalanceMode = configuration.getLoadBalance();
				defaultMonitorTime = configuration.getMonitorTime();

				// In this path hsmNum is the size of the IP list rather than a separate count
				// setting.
				hsmNum = configuration.getIpList().size();
				String serverId = "";
				String idArray[] = new String[hsmNum];
				String serverIp = "";
				for (int i = 0; i < hsmNum; i++) {
					int serverPort = port;
					serverId = configuration.getIpList().get(i);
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

					idArray[i] = serverIp + ":" + serverPort;

					Client client = new Client(serverIp, serverPort, readTimeout, maxWaitTime);
					sharding.addClient(client);
					addAvailableClient(client);
				}
				this.ipIdList = idArray;

			} else {
				hsmNum = Integer.valueOf(PropertyUtils.getValue("HSMNUM"));
				port = Integer.valueOf(PropertyUtils.getValue("PORT"));
				readTimeout = Integer.valueOf(PropertyUtils.getValue("TIMEOUT"));
				maxWaitTime = Integer.valueOf(PropertyUtils.getValue("WAITTIME"));
				loadBalanceMode = Integer.valueOf(PropertyUtils.getValue("LOADBALANCE", "0"));
				defaultMonitorTime = Integer.valueOf(PropertyUtils.getValue("MONITORTIME", "5000"));

				String ipIds[] = new String[hsmNum];
				String serverIp = "";
				int serverPort = port;
				for (int i = 0; i < hsmNum; i++) {
					serverPort = port;
					// A bad entry here is logged and skipped, leaving null in its ipIds slot,
					// which getClient passes over. In the Configuration path, by contrast, an
					// exception aborts the whole initialisation through the outer catch.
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

						Client client = new Client(serverIp, serverPort, readTimeout, maxWaitTime);
						sharding.addClient(client);
						addAvailableClient(client);

						ipIds[i] = serverIp + ":" + serverPort;
					} catch (Exception e) {
						logger.error("获取配置IP地址异常,获取配置项为：[IP" + i + "],IP值为:" + serverIp + ",[端口为：" + serverPort + "]");
					}
				}
				this.ipIdList = ipIds;
			}
			// A value of -1 means the monitor is not started.
			if (defaultMonitorTime != -1) {
				ClientMonitorDaemon.setInterval(defaultMonitorTime);
				ClientMonitorDaemon.init();
			}

		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Opens a trial connection, and only if it succeeds marks the server available in Sharding.
	 * Any failure is swallowed, so the server stays registered but not available.
	 */
	private void addAvailableClient(Client client) {
		try {
			client.initConnector(false);
			sharding.addAvailableClient(client);
		} catch (Exception e) {
		} finally {
			// The probe connection is always disposed, whether or not it succeeded.
			client.disposeConnector();
		}
	}

	/**
	 * The caller owns the returned connection and must dispose it.
	 */
	public Client getClient() {
		Client client = null;
		// 未开启负载均衡时依次尝试各设备
		if (loadBalanceMode == 0) {
			// The outer loop repeats the whole list hsmNum times, so each server gets up to hsmNum
			// attempts. For example, with 2 servers both down there are 4 attempts before
			// HSMException is thrown; the first success is returned.
			for (int i = 0; i < this.hsmNum; i++) {
				for (String id : ipIdList) {
					if (id == null) {
						continue;
					}
					String str[] = id.split(":");
					String ip = str[0];
					int port = Integer.parseInt(str[1]);
					try {
						client = new Client(ip, port, readTimeout, maxWaitTime);
						client.initConnector(false);
						return client;
					} catch (Exception e) {
						logger.warn("客户端密码机连接异常，密码机信息:[ip:" + ip + " 端口:" + port + "]" + e.getMessage());
						continue;
					}
				}
			}
			throw new HSMException("所有加密机连接均异常，请检查网络情况");
		} else {
			// Makes only one connection attempt, on the server Sharding chooses, with no fallback
			// to others.
			Client chooseClient = sharding.getLoadBalanceClient(loadBalanceMode);
			String ip = chooseClient.getIp();
			int port = chooseClient.getPort();

			try {
				client = new Client(ip, port, readTimeout, maxWaitTime);
				if (logger.isDebugEnabled()) {
					logger.debug("------------负载模式：hsm ip is " + client.getIp() + "------------");
				}
				client.initConnector(false);
				return client;
			} catch (Exception e) {
				logger.warn("客户端密码机连接异常，密码机信息:[ip:" + ip + " 端口:" + port + "]" + e.getMessage());
			}
			// If initConnector threw, a warning is logged and this still returns that Client
			// object rather than null or an exception.
			return client;
		}
	}
}
