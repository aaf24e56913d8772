/*
 * Opens a fresh, unpooled HSM connection per request, rotating over IPs read from properties.
 * getInstance creates the single instance and loads the HSM count, port and timeouts through
 * initHsm. getClient then tries each HSM at most once, starting from the next IP, and returns the
 * first Client that connects.
 */
package com.brineza.pboc.mina.client;

import com.brineza.pboc.util.PropertyUtils;

import org.apache.log4j.Logger;

/**
 * 类功能描述：客户端连接 
 *
 */
public class ShortClient {
private Logger logger = Logger.getLogger(ShortClient.class);
	
	private String[] ips;
	private Integer port;
	private int readTimeout = 30;			// 读超时
	private int maxWaitTime = 60;
	private int currIpNum = 0;  // 密码机连接编号
	private int hsmNum = 0; // 密码机数量
	
	private static ShortClient instance = null;
	
	public static synchronized ShortClient getInstance() {
		if (instance == null) {
			instance = new ShortClient();
			// initHsm catches its own errors, so a bad HSMNUM leaves hsmNum at 0 and getClient
			// makes no attempt.
			instance.initHsm();
		}
		return instance;
	}
	
	public void initHsm(){
		
		try {
			this.hsmNum = Integer.valueOf(PropertyUtils.getValue("HSMNUM"));
			this.port = Integer.valueOf(PropertyUtils.getValue("PORT"));
			this.readTimeout = Integer.valueOf(PropertyUtils.getValue("TIMEOUT"));
			this.maxWaitTime = Integer.valueOf(PropertyUtils.getValue("WAITTIME"));
			
			String[] ipArray = new String[hsmNum];
			String servIp = "";
			for(int i = 0; i< this.hsmNum;i++){
				try{
					servIp = PropertyUtils.getValue("IP"+i);
					// A failed lookup is only logged and leaves that entry null.
					ipArray[i] = servIp;
				}catch(Exception e){
					logger.error("获取配置连接池IP地址异常,获取配置项为：[IP"+i+"],IP值为:"+servIp);
					System.err.println("获取配置连接池IP地址异常,获取配置项为：[IP"+i+"],IP值为:"+servIp);
				}
			}
			
			this.ips = ipArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The returned Client is connected; the caller must call disposeConnector. An HSM that cannot
	 * be reached is logged and the next one is tried. The result is null when hsmNum is 0.
	 */
	public Client getClient(){
		
		Client client = null;
		try{
			for(int i = 0; i < hsmNum; i++){
				// Each attempt builds a new Client that connects within maxWaitTime or throws to
				// the catch below, which moves on to the next IP.
				String svrIp = getNextIp();  // 轮流获取一个IP
				try{
					client = new Client(svrIp, port, readTimeout, maxWaitTime);
					client.initConnector();
					return client;
				}catch(Exception e){
					logger.error("客户端获取连接池中密码机连接异常，密码机信息:"+"[ip:"+svrIp+" 端口:"+port+"]"+e.getMessage());
					System.err.println("客户端获取连接池中密码机连接异常，密码机信息:"+"[ip:"+svrIp+" 端口:"+port+"]"+e.getMessage());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return client;
	}
	
	/**
	 * 按顺序轮流从IP数组中获取一个IP
	 * @return
	 */
	private synchronized String getNextIp(){
		
		String ip = "";
		if(currIpNum >= hsmNum){
			currIpNum = 0;
			
		}
		ip = ips[currIpNum++];
		return ip;
	}
}
