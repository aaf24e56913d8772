/*
 * Wraps one TCP connection to the encryption platform and exchanges length-prefixed messages over
 * it. connect must run first; it sets the timeouts and closes everything if any step fails.
 * receiveResult and receiveLongLinkResult both write the command, then read a two-byte big-endian
 * length and exactly that many body bytes; the first closes its read stream afterwards, while the
 * long-link one leaves it open. toInt decodes the length header, and close releases streams and
 * socket without throwing on their errors.
 */
package com.brineza.pboc.socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

public class SecSocket {

    protected Socket sckt = null;	// transaction socket
    private int readTimeout = 300;
    private int connTimeout = 600;
    BufferedInputStream bis = null;
    BufferedOutputStream bos = null;
    /**
     * Only stored and read through the accessors in this class.
     */
    private boolean isFault = false;//是否是连接点故障
    private final Logger logger = Logger.getLogger(SecSocket.class);



    /**
     * 构造函数
     *
     * @param readTimeout 读超时时间
     * @param connTimeout 连接超时时间
     */
    public SecSocket(int readTimeout, int connTimeout) {
        this.readTimeout = readTimeout;
        this.connTimeout = connTimeout;
    }

    public SecSocket() {
    }

    public void connect(String ip, int port) throws Exception {
        try {
            sckt = new Socket();
            // connTimeout limits the TCP handshake, in milliseconds.
            sckt.connect(new InetSocketAddress(ip, port), connTimeout);

            // A read that blocks longer than readTimeout throws SocketTimeoutException, which the
            // receive methods log and rethrow.
            sckt.setSoTimeout(readTimeout);
            bis = new BufferedInputStream(sckt.getInputStream());
            bos = new BufferedOutputStream(sckt.getOutputStream());

            // Linger 0 makes close drop unsent data and reset the connection at once instead of
            // waiting.
            sckt.setSoLinger(true, 0);
            sckt.setReuseAddress(true);
        } catch (Exception se) {
            // Releases whatever was opened before the failure, then rethrows the original
            // exception.
            close();
            throw se;
        }
    }

    /**
     * 发送给定数据到指定的开始位置
     *
     * @param apdubuf
     * @param byOffset
     * @return
     * @throws java.io.IOException
     */
    public int write(byte[] apdubuf, int byOffset) throws IOException {
        // send the data to socket
        int iRet = 0;
        // Sends from byOffset to the array's end; offset 0 sends the whole command, and the
        // returned count is always 0.
        bos.write(apdubuf, byOffset, apdubuf.length - byOffset);
        // Flush is needed because the buffered stream may otherwise hold the command back.
        bos.flush();
        return iRet;
    }

    /**
     * 接收数据结果
     *
     * @param cmd 请求指令
     * @return byte[] 以byte类型返回结果
     */
    public byte[] receiveResult(byte[] cmd) throws Exception {
        // send the data to socket
        write(cmd, 0);

        // 开始读取数据
        byte[] buffer = new byte[2];
        BufferedInputStream bis = null;
        try {
            // A new buffered stream over the socket input, separate from the bis field.
            bis = new BufferedInputStream(sckt.getInputStream());
            //read 2 bytes data length
            if (bis.read(buffer, 0, 1) < 0 || bis.read(buffer, 1, 1) < 0) {
                throw new IOException("读取头两个数据长度字节失败");
            }
        } catch (IOException e) {
            logger.error("读取头两个数据长度字节失败", e);
            throw e;
        }
        // For example, header bytes 0x00 0x10 give a 16-byte body.
        int iLen = toInt(buffer);

        // The length lies from 0 to 65535; 0 gives an empty array and skips the read loop.
        buffer = new byte[iLen];

        try {
            int index = 0;
            int offset = 0;

            // read may return fewer bytes than asked, so the loop keeps going until the body is
            // full.
            while (offset < iLen) {
                index = bis.read(buffer, offset, iLen - offset);
                if (index < 0) {
                    throw new IOException("读取数据内容失败");
                } else {
                    offset += index;
                }
            }
        } catch (IOException e) {
            logger.error("读取数据内容失败", e);
            throw e;
        } finally {
            if (null != bis) {
                bis.close();
            }
        }

        return buffer;
    }

    /**
     * 接收数据结果
     *
     * @param cmd 请求指令
     * @return byte[] 以byte类型返回结果
     */
    public byte[] receiveLongLinkResult(byte[] cmd) throws Exception {
        // send the data to socket
        write(cmd, 0);

        // 开始读取数据
        byte[] buffer = new byte[2];
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(sckt.getInputStream());
            //read 2 bytes data length
            if (bis.read(buffer, 0, 1) < 0 || bis.read(buffer, 1, 1) < 0) {
                throw new IOException("读取头两个数据长度字节失败");
            }
        } catch (IOException e) {
            logger.error("读取头两个数据长度字节失败", e);
            throw e;
        }
        int iLen = toInt(buffer);

        buffer = new byte[iLen];

        try {
            int index = 0;
            int offset = 0;

            while (offset < iLen) {
                index = bis.read(buffer, offset, iLen - offset);
                if (index < 0) {
                    throw new IOException("读取数据内容失败");
                } else {
                    offset += index;
                }
            }
        } catch (IOException e) {
            logger.error("读取数据内容失败", e);
            throw e;
        }

        // The stream is left open, unlike in receiveResult.
        return buffer;
    }


    public boolean isFault() {
        return isFault;
    }

    public void setFault(boolean isFault) {
        this.isFault = isFault;
    }

    /**
     * Nested finally blocks close the socket even if closing a stream fails; all exceptions are
     * swallowed.
     */
    @SuppressWarnings("finally")
    public void close() throws IOException {
        //close connection
        try {
            if (bos != null)
                bos.close();
        } catch (Exception e) {
        } finally {
            try {
                if (bis != null)
                    bis.close();
            } catch (Exception e) {
            } finally {
                if (sckt != null) {
                    try {
                        sckt.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

    }

    /**
     * 以大端方式读取text byte数组
     *
     * @param cmd 以大端字节保存长度的数组（最多取前4个字节）
     * @return int 返回这些字节表示的大端数值
     */
    public static int toInt(byte[] cmd) {
        int iRet = 0;
        int iLen = cmd.length;
        if (iLen > 4) iLen = 4;

        // Walks from the last byte to the first, shifting each further left by 8 bits, so the
        // first byte is most significant.
        for (int i = iLen - 1, shift = 0; i > -1; i--) {
            iRet += (cmd[i] & 0xff) << 8 * shift++;
        }

        return iRet;
    }
}
