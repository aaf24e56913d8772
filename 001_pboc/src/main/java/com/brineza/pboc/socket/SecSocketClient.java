/*
 * Opens single SecSocket connections with primary-then-backup failover and no pooling. getSocket
 * builds a socket with this client's timeouts and hands it to tryConnect, which tries the primary
 * address, then the backup, and reports a switch to HSMCommandIC.
 */
package com.brineza.pboc.socket;

import com.brineza.pboc.command.HSMCommandIC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

public class SecSocketClient {

    private final static Logger logger = Logger.getLogger(SecSocketClient.class);
    private int readTimeout = 3000;
    private int connTimeout = 6000;
    protected Socket bi = null;
    String strServerAddress = null;
    BufferedInputStream bis = null;
    BufferedOutputStream bos = null;


    /**
     * 构造函数
     *
     */
    public SecSocketClient(int readTimeout, int connTimeout) {
        this.readTimeout = readTimeout;
        this.connTimeout = connTimeout;
    }

    public SecSocket getSocket(String ip, String backIp, int port) throws Exception {

        SecSocket socket = new SecSocket(readTimeout, connTimeout);
        try {
            tryConnect(socket, ip, backIp, port);
        } catch (Exception e) {
            logger.error("连接加密平台地址[" + ip + "]和加密平台地址[" + backIp + "]均失败");
            throw e;
        }

        return socket;

    }

    /**
     * Returns true whenever either address connects; failure is signalled only by the backup's
     * exception, so false is never returned.
     */
    public boolean tryConnect(SecSocket socket, String ip, String backIp, int port) throws Exception {
        try {
            socket.connect(ip, port);
        } catch (Exception e) {

            logger.error("连接加密平台地址[" + ip + "]失败", e);
            try {
                // The same SecSocket is reused, and connect opens a new underlying socket for the
                // backup address.
                socket.connect(backIp, port);
                HSMCommandIC.switchUCSSIP(ip, backIp);
                return true;
            } catch (Exception e1) {
                logger.error("连接加密平台地址[" + backIp + "]失败", e1);
                throw e1;
            }

        }
        return true;
    }

}
