/*
 * Keeps one shared pool of SecSocket connections, keyed by the primary address, in a static map
 * that is also the lock and wait/notify monitor. getClient first calls initThreadPool so the list
 * for that address exists, then takes the head connection or waits until release returns one. Each
 * new connection comes from createConnect, which falls back to the backup address and reports the
 * switch to HSMCommandIC. A connection must be released under the same primary address it was
 * fetched with, because release finds the list by that key.
 */
package com.brineza.pboc.socket;

import com.brineza.pboc.command.HSMCommandIC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ClientThreadPool {
    private final static Logger logger = Logger.getLogger(ClientThreadPool.class);

    /**
     * Round-robin cursor and bound read only by getNextIp.
     */
    private int currIpNum = 0;
    private int hsmNum = 0;

    private String[] ips;
    private int port;


    /**
     * Passed to each SecSocket as its read timeout and connect timeout, which Socket treats as
     * milliseconds.
     */
    private int sockTimeout = 60;
    private int maxWaitTime = 60;
    /**
     * Number of connections opened per address; initThreadPool treats zero or negative as 1.
     */
    private int maxSize = 1;
    /**
     * 按主地址保存的连接池
     */
    private static volatile Map<String, List> pool = new HashMap<String, List>();

    private static ClientThreadPool instance = null;

    /**
     * The first call fixes the settings, so later calls with other arguments get the existing
     * instance unchanged.
     */
    public static synchronized ClientThreadPool getInstance(int sockTimeout, int maxWaitTime, int maxSize) {
        if (instance == null)
            instance = new ClientThreadPool(sockTimeout, maxWaitTime, maxSize);
        return instance;
    }

    private ClientThreadPool(int sockTimeout, int maxWaitTime, int maxSize) {
        this.sockTimeout = sockTimeout;
        this.maxWaitTime = maxWaitTime;
        this.maxSize = maxSize;
    }

    /**
     * Shares the instance with the other getInstance; if this runs first, the field defaults 60,
     * 60 and 1 apply.
     */
    public static synchronized ClientThreadPool getInstance() {
        if (instance == null)
            instance = new ClientThreadPool();
        return instance;
    }

    private ClientThreadPool() {
    }

    /**
     * Builds the list for an address once, under the pool lock. If any connection fails, the ones
     * already opened are closed and nothing is stored, so the next call starts over for that
     * address.
     */
    private void initThreadPool(String ip, String backIp, int port) throws Exception {
        synchronized (pool) {
            List list = pool.get(ip);
            if (list == null) {
                list = new ArrayList();
                try {
                    // For example, maxSize 0 gives one connection and maxSize 3 gives three.
                    int size = maxSize > 0 ? maxSize : 1;
                    //每个HSM创建maxSize个连接
                    for (int i = 0; i < size; i++) {
                        list.add(createConnect(ip, backIp, port));
                    }
                    // The list is stored only after every connection succeeds, so no caller can
                    // see a partial list.
                    pool.put(ip, list);
                } catch (Exception e) {
                    for (Object opened : list) {
                        ((SecSocket) opened).close();
                    }
                    logger.info("初始化HSM连接池出错:[ip:" + ip + " 端口:" + port + "]");
                    System.err.println("初始化HSM连接池出错:[ip:" + ip + " 端口:" + port + "]" + e.getMessage());
                    throw new Exception("初始化HSM连接池出错:[ip:" + ip + " 端口:" + port + "]");
                }
            }
        }
    }


    public SecSocket getClient(String ip, String backIp, int port) throws Exception {
        // Does nothing once the address has a list, so only the first caller for an address pays
        // for connecting.
        initThreadPool(ip, backIp, port);
        while (true) {
            synchronized (pool) {
                List list = pool.get(ip);
                if (list.size() > 0) {
                    SecSocket secSocket = null;
                    try {
                        // Removing the head gives the caller sole use of the connection until it
                        // calls release.
                        secSocket = (SecSocket) list.remove(0);
                        // A null entry is replaced by a fresh connection rather than handed out.
                        if (secSocket == null) {
                            System.err.println("handle is null");
                            logger.error("handle is Fault");
                            secSocket = createConnect(ip, backIp, port);
                        }

                        return secSocket;
                    } catch (Exception e) {
                        e.printStackTrace();
                        list.add(secSocket);
                        logger.error("客户端连接池中有连接，但连接不可用，" + e.getMessage());
                        throw new Exception("客户端连接池中有连接，但连接不可用，" + e.getMessage());
                    }
                } else {
                    // wait gives up the pool monitor; the loop checks again after a release
                    // notifies or after 1000 ms, with no limit on total waiting.
                    pool.wait(1000);
                }
            }
        }

    }

    /**
     * Tries the primary address, then the backup on the same port; the backup's exception is the
     * one thrown.
     */
    private SecSocket createConnect(String ip, String backIp, int port) throws Exception {
        SecSocket secSocket = new SecSocket(sockTimeout, maxWaitTime);
        try {
            secSocket.connect(ip, port);
            return secSocket;
        } catch (Exception e) {
            logger.error("连接加密平台地址[" + ip + "]失败", e);
            try {
                secSocket.connect(backIp, port);
                // The switch is reported only after the backup connection has succeeded.
                HSMCommandIC.switchUCSSIP(ip, backIp);
                return secSocket;
            } catch (Exception e1) {
                logger.error("连接加密平台地址[" + backIp + "]失败", e1);
                throw e1;
            }
        }
    }

    /**
     * Wraps to index 0 at hsmNum; with hsmNum 2 it returns ips[0], ips[1], ips[0] in turn.
     */
    private synchronized String getNextIp() {
        String ip = "";
        if (currIpNum >= hsmNum)
            currIpNum = 0;
        ip = ips[currIpNum++];
        return ip;
    }

    /**
     * 把连接归还到连接池
     *
     * @param hsm 连接池对应的地址
     * @param secSocket 归还的连接
     */
    public void release(String hsm, SecSocket secSocket) {
        // A null connection is ignored so the pool never holds nulls from here.
        if (secSocket == null)
            return;
        synchronized (pool) {
            List list = pool.get(hsm);
            list.add(secSocket);
            // One notify wakes one waiter, matching the one connection returned.
            pool.notify();
        }
    }

    public void closeClient() {
    }

    public static void main(String[] args) {

        getInstance();
        System.out.println("连接hsm数量：" + pool.size());
        System.out.println("192.168.6.201 hsm连接数：" + pool.get("192.168.6.201").size());
        System.out.println("192.168.6.87 hsm连接数：" + pool.get("192.168.6.87").size());
    }
}
