package com.lordatra.smi.net2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * One connection of the local proxy: reads the client's request line, connects to the host its absolute URI names and
 * relays the bytes both ways through the selector of its SelectorThread, reporting each amount written to
 * {@link LocalProxy#enqueueByteCount(int)} (low bit set for bytes sent to the destination).
 */
public final class ChannelHandler implements SelectorHandler {

    public enum SdStatus {
        IDLE, PENDING, USER_LIMIT_A, USER_LIMIT_B, USER_LIMIT_C, USER_LIMIT_D,
        PROMO_LIMIT_A, PROMO_LIMIT_B, PROMO_LIMIT_C, PROMO_LIMIT_D
    }

    private static volatile SdStatus status = SdStatus.IDLE;
    private static volatile String channel;
    private static final Random random = new Random();

    private final SocketChannel client;
    private SocketChannel upstream;
    private Selector selector;
    private final ByteBuffer toUpstream = ByteBuffer.allocate(16384);
    private final ByteBuffer toClient = ByteBuffer.allocate(16384);
    private boolean clientDone;
    private boolean upstreamDone;
    private int sentCarry;
    private int receivedCarry;

    public ChannelHandler(SocketChannel client) {
        this.client = client;
    }

    public static SdStatus getStatus() {
        return status;
    }

    public static String getChannel() {
        return channel;
    }

    /** A key index for CredentialKeys (1..9); the index travels with the token it keys. */
    public static int getKeyIndex() {
        return random.nextInt(9) + 1;
    }

    @Override
    public void register(Selector selector) {
        this.selector = selector;
        try {
            client.configureBlocking(false);
            client.register(selector, SelectionKey.OP_READ, this);
        } catch (IOException e) {
            close();
        }
    }

    @Override
    public void handleKey(SelectionKey key) {
        try {
            SocketChannel socket = (SocketChannel) key.channel();
            if (key.isConnectable()) {
                upstream.finishConnect();
                status = SdStatus.IDLE;
            } else {
                if (key.isReadable()) {
                    if (socket.read(socket == client ? toUpstream : toClient) < 0) {
                        if (socket == client) {
                            clientDone = true;
                        } else {
                            upstreamDone = true;
                        }
                    }
                    if (upstream == null && !openUpstream()) {
                        return;
                    }
                }
                if (key.isValid() && key.isWritable()) {
                    ByteBuffer source = socket == client ? toClient : toUpstream;
                    source.flip();
                    int written = socket.write(source);
                    source.compact();
                    count(written, socket == upstream);
                }
            }
            updateInterest();
        } catch (Exception e) {
            close();
        }
    }

    // Opens the connection to the destination once the request line is in; false when the connection was closed.
    private boolean openUpstream() throws IOException {
        byte[] head = toUpstream.array();
        int end = 0;
        while (end < toUpstream.position() && head[end] != '\n') {
            end++;
        }
        if (end == toUpstream.position()) {
            if (clientDone || !toUpstream.hasRemaining()) {
                close();
                return false;
            }
            return true;
        }
        StringTokenizer requestLine = new StringTokenizer(new String(head, 0, end, StandardCharsets.ISO_8859_1));
        requestLine.nextToken();
        URI target = URI.create(requestLine.nextToken());
        int port = target.getPort() != -1 ? target.getPort() : target.toURL().getDefaultPort();
        upstream = SocketChannel.open();
        upstream.configureBlocking(false);
        status = SdStatus.PENDING;
        upstream.register(selector, SelectionKey.OP_CONNECT, this);
        if (upstream.connect(new InetSocketAddress(target.getHost(), port))) {
            status = SdStatus.IDLE;
        }
        return true;
    }

    private void updateInterest() throws IOException {
        boolean connected = upstream != null && upstream.isConnected();
        if (connected && clientDone && toUpstream.position() == 0) {
            upstream.shutdownOutput();
        }
        if (upstreamDone && toClient.position() == 0) {
            client.shutdownOutput();
        }
        if (clientDone && upstreamDone && toUpstream.position() == 0 && toClient.position() == 0) {
            close();
            return;
        }
        client.keyFor(selector).interestOps((!clientDone && toUpstream.hasRemaining() ? SelectionKey.OP_READ : 0)
                | (toClient.position() > 0 ? SelectionKey.OP_WRITE : 0));
        if (upstream != null) {
            upstream.keyFor(selector).interestOps(!connected ? SelectionKey.OP_CONNECT
                    : (!upstreamDone && toClient.hasRemaining() ? SelectionKey.OP_READ : 0)
                    | (toUpstream.position() > 0 ? SelectionKey.OP_WRITE : 0));
        }
    }

    // The dispatcher takes the low bit as the direction, so an odd byte is carried over to the next amount.
    private void count(int written, boolean sent) {
        int total = written + (sent ? sentCarry : receivedCarry);
        if (sent) {
            sentCarry = total & 1;
        } else {
            receivedCarry = total & 1;
        }
        if ((total & -2) > 0) {
            LocalProxy.enqueueByteCount((total & -2) | (sent ? 1 : 0));
        }
    }

    private void close() {
        try {
            client.close();
            if (upstream != null) {
                upstream.close();
            }
        } catch (IOException e) {
            // both are closed as far as they can be
        }
    }
}
