package com.lordatra.smi.net2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Issue 9: the local proxy relays a client's request to a loopback server and the response back, and counts both;
 * it keeps its port, and stop frees the port and ends its worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalProxyTest {

    @Test
    public void relaysBothWaysAndCountsTheBytes() throws Exception {
        long sentBefore = LocalProxy.getSentBytes();
        long inBefore = LocalProxy.getBytesIn();
        LocalProxy proxy = new LocalProxy(null);
        int port = proxy.getLocalPort();
        proxy.start();
        try {
            byte[] reply = new byte[300_000];
            Arrays.fill(reply, (byte) 'x');
            byte[][] exchange = relay(port, reply);
            assertArrayEquals(reply, exchange[1]);
            awaitCount(sentBefore + exchange[0].length, inBefore + reply.length);
            assertEquals(sentBefore + exchange[0].length, LocalProxy.getSentBytes());
            assertEquals(inBefore + reply.length, LocalProxy.getBytesIn());
        } finally {
            proxy.stop();
        }
    }

    @Test
    public void keepsItsPortAndStopReleasesThePortAndTheWorkers() throws Exception {
        LocalProxy proxy = new LocalProxy(null);
        int port = proxy.getLocalPort();
        assertEquals(port, proxy.getLocalPort());
        proxy.start();
        proxy.stop();
        for (int i = 0; i < 100 && selectorThreads() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, selectorThreads());
        new ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close();
    }

    private static long selectorThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof SelectorThread && t.isAlive()).count();
    }

    /**
     * Sends an absolute-URI GET through the proxy on {@code port} to a one-shot loopback server answering {@code reply};
     * returns the request the server got and the bytes the client got.
     */
    public static byte[][] relay(int port, byte[] reply) throws Exception {
        try (ServerSocket destination = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), port)) {
            destination.setSoTimeout(10_000);
            client.setSoTimeout(10_000);
            String target = "http://127.0.0.1:" + destination.getLocalPort() + "/";
            // an even length, since the proxy reports amounts in units of two bytes
            String request = "GET " + target + (target.length() % 2 == 0 ? "a" : "") + " HTTP/1.0\r\n\r\n";
            client.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            client.shutdownOutput();
            byte[] received;
            try (Socket upstream = destination.accept()) {
                received = readAll(upstream.getInputStream());
                OutputStream out = upstream.getOutputStream();
                out.write(reply);
            }
            return new byte[][] {received, readAll(client.getInputStream())};
        }
    }

    public static void awaitCount(long sent, long in) throws InterruptedException {
        for (int i = 0; i < 100 && (LocalProxy.getSentBytes() < sent || LocalProxy.getBytesIn() < in); i++) {
            Thread.sleep(50);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
