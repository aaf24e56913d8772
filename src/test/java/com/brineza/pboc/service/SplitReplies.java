package com.brineza.pboc.service;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A link on 127.0.0.1 to the key service stand-in at the given port: it passes each request on
 * whole and keeps its body, and passes each reply on in two writes, split inside its 2-byte length.
 */
final class SplitReplies implements Closeable {

    /**
     * Several relay threads add to this list while the test thread may read it, hence a
     * copy-on-write list.
     */
    final List<String> requests = new CopyOnWriteArrayList<String>();
    private final ServerSocket server;

    SplitReplies(int servicePort) throws IOException {
        // Port 0 takes any free port, and port() reports the one chosen.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    daemon(() -> pass(client, servicePort));
                }
            } catch (IOException closed) {
                // closed
            }
        });
    }

    int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** One frame, L(n) and n bytes, as read from in. */
    private static byte[] frame(DataInputStream in) throws IOException {
        // The length is read as unsigned and written back into the frame, so the returned array is
        // the frame byte for byte. For example, a header of 0x01 0x02 gives 258 body bytes, with
        // f[0] = 0x01 and f[1] = 0x02.
        byte[] f = new byte[2 + in.readUnsignedShort()];
        f[0] = (byte) ((f.length - 2) >> 8);
        f[1] = (byte) (f.length - 2);
        in.readFully(f, 2, f.length - 2);
        return f;
    }

    private void pass(Socket c, int servicePort) {
        try (Socket client = c; Socket service = new Socket("127.0.0.1", servicePort)) {
            // Without no-delay the lone first byte could be held back and joined to the rest, and
            // the client would no longer see a split reply.
            client.setTcpNoDelay(true);
            DataInputStream fromClient = new DataInputStream(client.getInputStream());
            DataInputStream fromService = new DataInputStream(service.getInputStream());
            OutputStream toClient = client.getOutputStream();
            while (true) {
                byte[] request = frame(fromClient);
                // ISO-8859-1 maps every byte to one char, so any binary body is kept without loss.
                requests.add(new String(request, 2, request.length - 2, StandardCharsets.ISO_8859_1));
                service.getOutputStream().write(request);
                byte[] reply = frame(fromService);
                // Only the first byte of the 2-byte length goes out here, so the client's first
                // read cannot see the whole length.
                toClient.write(reply, 0, 1);
                toClient.flush();
                Thread.sleep(100);
                toClient.write(reply, 1, reply.length - 1);
            }
        } catch (IOException | InterruptedException gone) {
            // a link closed
        }
    }
}
