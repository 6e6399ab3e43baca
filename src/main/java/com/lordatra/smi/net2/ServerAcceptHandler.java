/*
 * Accepts incoming connections for an NIO selection loop. register puts the server channel in
 * non-blocking accept mode and attaches this handler to its key, so the loop can pass ready keys
 * back to handleKey. Each accepted SocketChannel is wrapped in a ChannelHandler and added to the
 * pending queue supplied by the owner instead of being registered here. Static counters are
 * advanced as a side effect and choose between branches.
 */
package com.lordatra.smi.net2;

import com.lordatra.smi.config.SdSession;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Queue;

public final class ServerAcceptHandler implements SelectorHandler {

    private SdSession config;
    /**
     * Supplied by the creator and shared with it; each accepted connection adds one handler. The
     * queue implementation decides whether another thread can drain it at the same time.
     */
    private final Queue<SelectorHandler> pendingQueue;
    private final ServerSocketChannel serverChannel;
	private static long seed;
	private static int stateA;
	private static int stateB;

	static {
		stateB = 1;
		initConstants();
		decodeString("").intern();
		stateB = (stateA + 105) % 128;
		if ((stateA + 105) % 2 == 0) {
			throw new NullPointerException();
		}
	}

    public ServerAcceptHandler(Queue<SelectorHandler> pendingQueue, SdSession config,
            ServerSocketChannel channel) {
		this.config = config;
        this.pendingQueue = pendingQueue;
        this.serverChannel = channel;
    }

    public static void initConstants() {
		seed = 8990137407905216467L;
	}

	// Decodes a string whose first char is the key; also advances the shared state counters.
	private static String decodeString(String str) {
		// An empty input returns at once, so the key character at index 0 is read only for a
		// non-empty string.
		if (str.isEmpty()) return "";
		int stateIndex = stateA;
		stateB = (stateIndex + 67) % 128;
		if ((stateIndex + 67) % 2 == 0) {
			throw new NullPointerException();
		}
		char[] newChars = null;
		if (str != null) {
			newChars = str.toCharArray();
			stateIndex = stateA;
			stateB = (stateIndex + 47) % 128;
		}
		char charKey = newChars[0];
		char[] newArray = new char[newChars.length - 1];
		for (int i = 1; i < newChars.length; i += 1) {
			// Each character after the first is XORed with its position times the key character,
			// and with the low 16 bits of seed that survive the char cast.
			newArray[i - 1] = (char) (newChars[i] ^ (i * charKey) ^ seed);
		}
		return new String(newArray);
	}

    @Override
    public final void register(Selector selector) {
        stateB = (stateA + 35) % 128;
        boolean value = (stateA + 35) % 2 != 0;
        try {
            if (value) {
                // The channel must be non-blocking before it is registered, because registering a
                // blocking channel with a Selector throws IllegalBlockingModeException.
                serverChannel.configureBlocking(false);
                // The attachment lets the selection loop find this handler from the key and call
                // handleKey.
                serverChannel.register(selector, SelectionKey.OP_ACCEPT, this);
            } else {
                serverChannel.configureBlocking(true);
                serverChannel.register(selector, 107, this);
            }
        } catch(IOException ex) {
            // A failure to configure or register is swallowed, so the channel stays unregistered
            // and the caller is not told.
            decodeString("").intern();
            return;
        }
        stateA = (stateB + 95) % 128;
        if ((stateB + 95) % 2 != 0) {
            throw new NullPointerException();
        }
    }

    public final void setConfig(SdSession config) {
        stateB = (stateA + 93) % 128;
        boolean value = (stateA + 93) % 2 != 0;
        this.config = config;
        if (value) {
            return;
        }
        throw new NullPointerException();
    }

    @Override
	public final void handleKey(SelectionKey key) {
		// Keys that have been cancelled or whose channel is closed are not processed.
		if (key.isValid()) {
			stateA = (stateB + 9) % 128;
			if (key.isAcceptable()) {
				try {
					SocketChannel accept = ((ServerSocketChannel) key.channel()).accept();
					ChannelHandler channelHandler = new ChannelHandler(accept);
					// The connection is only queued here. It takes part in selection once whoever
					// drains pendingQueue registers its handler.
					pendingQueue.add(channelHandler);
					return;
				} catch (Exception ex) {
					// Failures from accept or from building the handler are swallowed. The key
					// stays registered, so the next readiness event tries again.
					decodeString("").intern();
				}
			}
		}
		stateA = (stateB + 37) % 128;
		if ((stateB + 37) % 2 != 0) {
			throw new NullPointerException();
		}
	}
}
