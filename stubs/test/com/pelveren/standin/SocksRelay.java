/*
 * Acts as a loopback SOCKS5 relay: a daemon thread accepts clients, and each client thread reads
 * one request, looks up host:port in routes and pipes bytes both ways to the mapped loopback port.
 */
package com.pelveren.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in part: a SOCKS5 proxy on loopback (the JVM's socksProxyHost/socksProxyPort point at it).
 * It maps each camera address and port ("192.168.1.254:80") to a loopback listener of the stand-in
 * and refuses every other destination; nothing is forwarded beyond loopback.
 */
final class SocksRelay {

    private final Map<String, Integer> routes = new ConcurrentHashMap<>();
    private final ServerSocket server;

    SocksRelay() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "camera-socks");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void route(String host, int port, int localPort) {
        routes.put(host + ":" + port, localPort);
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "camera-socks-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (in.readUnsignedByte() != 5) {
                client.close();
                return;
            }
            in.skipBytes(in.readUnsignedByte());
            // Picks no-authentication without checking the offered methods, where a full SOCKS5
            // server answers 0xFF when none fits.
            out.write(new byte[]{5, 0});
            in.readUnsignedByte();
            int command = in.readUnsignedByte();
            in.readUnsignedByte();
            String host;
            int type = in.readUnsignedByte();
            if (type == 1) {
                byte[] address = new byte[4];
                in.readFully(address);
                host = InetAddress.getByAddress(address).getHostAddress();
            } else if (type == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, "US-ASCII");
            } else {
                in.skipBytes(16);
                host = "";
            }
            int port = in.readUnsignedShort();
            // Only CONNECT (1) is routed; BIND and UDP requests get a refusal, and other address
            // types leave host empty.
            Integer local = command == 1 ? routes.get(host + ":" + port) : null;
            Socket target = null;
            if (local != null) {
                try {
                    target = new Socket(Proxy.NO_PROXY);
                    target.connect(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), local));
                } catch (IOException e) {
                    target = null;
                }
            }
            // 0 = succeeded, 5 = connection refused (no such camera address or port)
            out.write(new byte[]{5, (byte) (target == null ? 5 : 0), 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            if (target == null) {
                client.close();
                return;
            }
            Socket remote = target;
            Thread back = new Thread(() -> pipe(remote, client), "camera-socks-pipe");
            back.setDaemon(true);
            back.start();
            pipe(client, remote);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }
}
