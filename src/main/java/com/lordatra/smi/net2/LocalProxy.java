/*
 * Runs a local TCP server whose traffic byte counts are totalled against a budget taken from the
 * current session. Call order matters: construct with a session, call getLocalPort to bind the
 * server channel, then start, then stop. start feeds one shared queue to five SelectorThread
 * workers, with the accept handler as the first entry, and starts a Dispatcher thread. The
 * Dispatcher drains counts that enqueueByteCount places on a static queue and keeps the sent,
 * received and total counters. configure can run at any time to refresh the budget and the limit
 * value that is reported once the budget is exceeded.
 */
package com.lordatra.smi.net2;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.config.SessionTracker;
import com.lordatra.smi.j.EventSender;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class LocalProxy {
	private ConcurrentLinkedQueue<SelectorHandler> pending;
	private SdSession config;
	/**
	 * User id seen by the last configure call; together with budget and stamp it detects a session
	 * change.
	 */
	private static String lastIdentity = "";
	/**
	 * Byte budget from SessionTracker.getDuration(); a value of zero or less turns off the limit
	 * check in the Dispatcher.
	 */
	private static long budget;
	private static long stamp;
	private ServerSocketChannel serverChannel;
	/**
	 * Holds -1 until getLocalPort binds a port, and -1 again if binding fails.
	 */
	private int localPort = -1;
	
	private static Dispatcher dispatcher;
	public static String tag;
	/**
	 * Bounded to 1024 entries, so enqueueByteCount blocks its caller while the Dispatcher lags
	 * that far behind.
	 */
	private static BlockingQueue<Integer> byteCounts = new ArrayBlockingQueue<>(1024);
	private static long bytesIn = 0;
	private static long sentBytes = 0;
	/**
	 * Value sent through EventSender when the budget is exceeded; configure refreshes it from
	 * SdSession.getPackageStatus().
	 */
	private static int limit = 7;
	private ServerAcceptHandler acceptHandler;
	private Thread[] workers;
	private static volatile long totalBytes = 0;
	// Counters that only feed each other; they do not change any result.
	private static int phase = 1;
	private static int tick = 0;
	private static long keyMask;
	private static char[] keyChars;

	static {
		initStatics();
		tag = decodeString(351, '\uf7df', 13).intern();
		int step = phase + 67;
		tick = step % 128;
	}
	
	/**
	 * Single consumer of the byte-count queue; it runs until it takes a zero entry or is
	 * interrupted.
	 */
	public static final class Dispatcher extends Thread {
		
		private static long key = 3730846217924044099L;
		private static int phase = 1;
		private static int seed = 0;

		private static String decodeText(String data) {
			if (data.isEmpty()) return "";
			int step = seed + 51;
			phase = step % 128;
			char[] chars = (char[])(data == null?data:data.toCharArray());
			char shift = chars[0];
			char[] output = new char[chars.length - 1];
			step = seed + 95;
			phase = step % 128;

			int i = 1;
			while (i < chars.length) {
				step = seed + 17;
				phase = step % 128;
				if (step % 2 == 0) {
					output[i % 0] = (char) (chars[i] ^ i >>> shift | key);
					i += 118;
					continue;
				}
				output[i - 1] = (char) (chars[i] ^ i * shift ^ key);
				i++;
			}
			return new String(output);
		}

		public Dispatcher() {}

		@Override
		public final void run() {
			while (true) {
				try {
					if (Thread.currentThread().isInterrupted()) {
						break;
					}
					// take blocks until a producer calls enqueueByteCount.
					final int entry = ((Integer) getByteCounts().take()).intValue();
					// Zero is the stop signal that stop() enqueues.
					if (entry == 0) {
						break;
					}

					// Clearing the low bit leaves the byte amount, so the flag and the amount
					// share one int. For example, 1501 adds 1500 to sent bytes and 1500 adds 1500
					// to received bytes.
					int amount = entry & -2;
					// An int shift by 32 is a shift by 0, so this tests the low bit,
					// which selects the counter that gets the amount.
					boolean flagged = (entry >> 32 & 1) == 1;
					if (flagged) {
						int step = seed + 109;
						phase = step % 128;
						setSentBytes(getSentBytes() + amount);
						setTotalBytes(getTransferredBytes() + amount);
						decodeText("").intern();
						getSentBytes();
					} else {
						setBytesIn(getBytesIn() + amount);
						setTotalBytes(getTransferredBytes() + amount);
						decodeText("").intern();
						getBytesIn();
					}

					decodeText("").intern();
					getTransferredBytes();
					// getReserved is always 0, so this tests total > budget. With a budget of
					// 1000, a total of 1001 marks the package as limit-reached and sends the
					// limit. This repeats after every later entry while the total stays above the
					// budget.
					if (getBudget() > 0L && getTransferredBytes() > getBudget() + getReserved()) {
						SdSession.setLimitReached(SmiManager.getInstance().getPackageName());
						EventSender.send(getLimit());
					}
				} catch (InterruptedException interrupted) {
					break;
				}
			}

			decodeText("").intern();
		}
	}

	/**
	 * acceptHandler is still null here, so configure only stores the config and reads the session
	 * values.
	 */
	public LocalProxy(SdSession config) {
		configure(config);
	}

	public static long getBudget() {
		int step = phase + 21;
		tick = step % 128;
		return budget;
	}

	public static BlockingQueue getByteCounts() {
		int step = phase + 97;
		tick = step % 128;
		BlockingQueue<Integer> queue = byteCounts;
		step = tick + 111;
		phase = step % 128;
		return queue;
	}

	public static int getLimit() {
		int step = phase + 95;
		tick = step % 128;
		return limit;
	}

	public static long setBytesIn(long value) {
		int step = (tick + 55) % 128;
		phase = step;
		bytesIn = value;
		step += 29;
		tick = step % 128;
		return value;
	}

	public static long getReserved() {
		int step = tick + 101;
		phase = step % 128;
		return 0L;
	}

	/**
	 * Returns the stored port unchanged once a channel exists. Otherwise it asks the OS for a free
	 * port through a throwaway ServerSocket(0), closes it, then binds the NIO channel to that port
	 * with a backlog of 128. Another process can take the port between the close and the bind;
	 * that case and any other failure give -1.
	 */
	private int allocatePort() {
		int step = tick + 75;
		phase = step % 128;
		int port = this.localPort;
		if (this.serverChannel == null) {
			Exception failure = null;
			try {
				ServerSocket probe = new ServerSocket(0);
				port = probe.getLocalPort();
				probe.close();
			} catch (Exception e) {
				failure = e;
				port = -1;
			}

			// The channel is only bound when a free port was found.
			if (failure == null) {
				try {
					this.serverChannel = ServerSocketChannel.open();
					ServerSocket socket = this.serverChannel.socket();
					InetSocketAddress local = new InetSocketAddress(decodeString(86, (char) 0, 9).intern(), port);
					socket.bind(local, 128);
				} catch (Exception e) {
					failure = e;
					port = -1;
					// A half-open channel is closed and cleared, so a later call can try again
					// from the start.
					if (this.serverChannel != null) {
						try {
							this.serverChannel.close();
						} catch (Exception closeFailure) {
						}
						this.serverChannel = null;
					}
				}
			}

			if (failure != null) {
				decodeString(95, (char) 0, 37).intern();
				failure.getMessage();
			}
		}

		step = phase + 125;
		tick = step % 128;
		return port;
	}

	public static long getTotalBytes() {
		int step = tick + 25;
		phase = step % 128;
		return totalBytes;
	}

	public static long setSentBytes(long value) {
		int current = tick;
		int step = current + 55;
		phase = step % 128;
		sentBytes = value;
		current += 13;
		phase = current % 128;
		return value;
	}

	public static long setTotalBytes(long bytes) {
		int step = tick + 113;
		phase = step % 128;
		totalBytes = bytes;
		step = tick + 119;
		phase = step % 128;
		return bytes;
	}

	// Decodes an entry of the encoded string table.
	private static String decodeString(int offset, char ks, int length) {
		if (offset + length > keyChars.length) return "";
		int step = tick + 15;
		phase = step % 128;
		char[] chars = new char[length];
		int index = 0;

		while(index < length) {
			int current = tick;
			step = current + 31;
			phase = step % 128;
			chars[index] = (char)(int)(keyChars[offset + index] ^ (long)index * keyMask ^ (long)ks);
			++index;
			step = current + 35;
			phase = step % 128;
		}

		return new String(chars);
	}

	/**
	 * Counts are dropped unless a live Dispatcher exists, so traffic before start or after stop is
	 * not counted.
	 */
	public static void enqueueByteCount(int value) {
		int step = phase + 1;
		tick = step % 128;
		Dispatcher thread = dispatcher;
		if (thread != null && !thread.isInterrupted()) {
			step = tick + 9;
			phase = step % 128;
			try {
				byteCounts.put(Integer.valueOf(value));
			} catch (InterruptedException interrupted) {
				decodeString(320, (char) 0, 31).intern();
				// Restores the interrupt flag that put cleared when it threw, so the caller can
				// still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	public static long getSentBytes() {
		int step = phase + 85;
		tick = step % 128;
		return sentBytes;
	}

	public static long getBytesIn() {
		int current = phase;
		int step = current + 47;
		tick = step % 128;
		long value = bytesIn;
		current += 71;
		tick = current % 128;
		return value;
	}

	public static long getTransferredBytes() {
		int step = tick + 89;
		phase = step % 128;
		long value = totalBytes;
		step = tick + 41;
		phase = step % 128;
		return value;
	}

	public static void initStatics() {
		keyMask = -6130161090152859401L;
		keyChars = new char[] {};
	}

	/**
	 * Uses serverChannel as it stands, so getLocalPort must have bound it first. A non-null
	 * workers array means the proxy is already running, and starting twice is refused.
	 */
	public final void start() {
		int step = phase + 125;
		tick = step % 128;
		if (this.workers != null) {
			throw new UnsupportedOperationException(decodeString(0, '\uc208', 26).intern());
		} else {
			decodeString(55, (char) 0, 9).intern();
			decodeString(64, (char) 0, 6).intern();
			decodeString(70, (char) 0, 8).intern();
			this.pending = new ConcurrentLinkedQueue<>();
			this.acceptHandler = new ServerAcceptHandler(this.pending, this.config, this.serverChannel);
			this.pending.add(this.acceptHandler);
			// All five workers share pending and take handlers from it, starting with the accept
			// handler.
			this.workers = new Thread[5];
			int i = 0;

			while (true) {
				if (i >= this.workers.length) {
					int index = 0;

					while (true) {
						if (index >= this.workers.length) {
							// Replaces the static dispatcher, which every instance shares.
							this.dispatcher = new LocalProxy.Dispatcher();
							this.dispatcher.start();
							decodeString(78, (char) 0, 8).intern();
							return;
						}

						step = tick + 73;
						phase = step % 128;
						this.workers[index].start();
						++index;
					}
				}

				this.workers[i] = new SelectorThread(this.pending);
				++i;
			}
		}
	}

	/**
	 * Safe to call while running: the new config is pushed to the live accept handler.
	 */
	public final void configure(SdSession newConfig) {
		int current = tick;
		int step = current + 21;
		phase = step % 128;
		this.config = newConfig;
		ServerAcceptHandler acceptHandler = this.acceptHandler;
		if (acceptHandler != null) {
			step = current + 39;
			phase = step % 128;
			acceptHandler.setConfig(newConfig);
		}

		session:
		{
			SessionTracker currentUser = SessionTracker.getInstance();
			// The budget fields are reloaded only when the user id, the duration or the elapsed
			// value differs from the stored ones. When all three match, the break skips the
			// reload.
			if (lastIdentity.equals(currentUser.getUserId()) && budget == currentUser.getDuration()) {
				int counter = phase;
				step = counter + 113;
				tick = step % 128;
				step = counter + 59;
				tick = step % 128;
				if (stamp == currentUser.getElapsed()) {
					break session;
				}
			}

			lastIdentity = currentUser.getUserId();
			budget = currentUser.getDuration();
			stamp = currentUser.getElapsed();
			decodeString(132, (char) 0, 12).intern();
		}

		// The limit is refreshed on every call, even when the session is unchanged.
		limit = SdSession.getPackageStatus();
		decodeString(144, (char) 0, 39).intern();
		decodeString(183, '\ud986', 12).intern();
		decodeString(195, '\uf74f', 13).intern();
		decodeString(208, (char) 0, 12).intern();
		decodeString(220, (char) 0, 8).intern();
		step = phase + 29;
		tick = step % 128;
	}

	public final int getLocalPort() {
		int step = phase + 91;
		tick = step % 128;
		// Binding after start is refused because the workers already hold the channel.
		if (this.workers != null) {
			throw new UnsupportedOperationException(decodeString(0, '\uc208', 26).intern());
		}
		this.localPort = this.allocatePort();
		decodeString(26, (char) 0, 29).intern();
		int port = this.localPort;
		step = phase + 5;
		tick = step % 128;
		return port;
	}

	/**
	 * Does nothing when not running. Otherwise it sends the zero sentinel to stop the Dispatcher,
	 * interrupts every worker and closes the channel. Clearing workers, pending and the channel
	 * allows a later getLocalPort and start.
	 */
	public final void stop() {
		int step = tick + 109;
		phase = step % 128;
		if (this.workers != null) {
			decodeString(250, (char) 0, 18).intern();

			try {
				enqueueByteCount(0);
			} catch (Exception e) {
				decodeString(268, (char) 0, 40).intern();
				e.getMessage();
			}

			for (Thread worker : this.workers) {
				worker.interrupt();
			}
			try {
				this.serverChannel.close();
			} catch (Exception e) {
				e.getMessage();
			}
			this.serverChannel = null;
			this.workers = null;
			this.pending = null;
			this.dispatcher = null;
			decodeString(308, (char) 0, 12).intern();
			step = tick + 37;
			phase = step % 128;
			return;
		}

		decodeString(228, '\u59a6', 22).intern();
		step = tick + 85;
		phase = step % 128;
	}
}
