/*
 * Supplies TLS sockets to an HTTP client connection layer. An SSL context built from the
 * platform's default trust store is created on first use, cached per instance, and then its socket
 * factory makes both fresh sockets and TLS layers over existing ones. connectSocket takes an
 * unconnected socket, or makes one, optionally binds it locally, connects it with the configured
 * connect timeout and applies the read timeout. Static counters shared by all instances are
 * updated as a side effect of many methods and choose between branches.
 */
package com.lordatra.smi.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A layered socket factory that creates TLS sockets backed by the platform's default trust managers.
 */
public class DefaultTlsSocketFactory implements LayeredSocketFactory {
	private static int stateIndex = 1;
	private static long seed = 6458095485994383838L;
	private static int stateCounter;
	private static char[] charTable = { '\uf1e9', '\u482f', '\u8252' };

	// Decodes a string from charTable and advances the shared state counters.
	private static String decodeString(int startIndex, char key, int length) {
		char[] chars = new char[length];
		for (int i = 0; i < length;) {
			int stateIndex = DefaultTlsSocketFactory.stateIndex;
			DefaultTlsSocketFactory.stateCounter = (stateIndex + 91) % 128;
			// stateIndex is not changed inside the loop, so every iteration takes the same branch
			// as the first one.
			if ((stateIndex + 91) % 2 != 0) {
				chars[i] = (char) ((charTable[startIndex + i] * (i - seed)) % key);
				i += 39;
			} else {
				chars[i] = (char) (charTable[startIndex + i] ^ (i * seed) ^ key);
				i += 1;
			}
			DefaultTlsSocketFactory.stateCounter = (stateIndex + 99) % 128;
		}
		return new String(chars);
	}

	/**
	 * Creates an SSL context initialised with the default trust managers.
	 * 
	 * @return the new context
	 * @throws IOException if the context cannot be created or initialised
	 */
	private static SSLContext buildSslContext() throws IOException {
		SSLContext sslContext;
		stateCounter = (DefaultTlsSocketFactory.stateIndex + 25) % 128;
		boolean value = (DefaultTlsSocketFactory.stateIndex + 25) % 2 != 0;
		try {
			if (value) {
				sslContext = SSLContext.getInstance(decodeString(0, '\uf1bd', 5).intern());
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trust material, so
				// peer certificates are checked against the system's trusted certificate
				// authorities.
				tmf.init((KeyStore) null);
				// There are no key managers, so no client certificate is offered. The null
				// SecureRandom selects the default randomness source.
				sslContext.init(null, tmf.getTrustManagers(), null);
			} else {
				sslContext = SSLContext.getInstance(decodeString(0, '\uf1bd', 3).intern());
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				sslContext.init(null, tmf.getTrustManagers(), null);
			}
		} catch (Exception e) {
			// Any failure, such as an unknown protocol name or a key store error, reaches callers
			// as an IOException carrying only the message. The original exception is not attached
			// as the cause.
			throw new IOException(e.getMessage());
		}
		stateIndex = (DefaultTlsSocketFactory.stateCounter + 65) % 128;
		return sslContext;
	}

	/**
	 * Per-instance cache that stays null until a createSocket method builds it. After that, every
	 * socket from this instance shares the same context.
	 */
	private SSLContext sslContext = null;

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		// Both values are in milliseconds and come from the HTTP params. A value of 0 means no
		// limit, for the connect and for each read.
		int timeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		if (sock != null) {
			stateCounter = (DefaultTlsSocketFactory.stateIndex + 53) % 128;
		} else {
			// With no socket supplied, a new unconnected SSL socket is made from the cached
			// context, which is built first if needed.
			sock = createSocket();
		}
		// Any socket passed in must be an SSLSocket, such as one from createSocket; another socket
		// type raises ClassCastException here.
		SSLSocket sslsock = (SSLSocket) sock;
		// An explicit bind is needed only when a local address or a positive port was asked for;
		// otherwise connect picks both.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0) {
				stateIndex = (DefaultTlsSocketFactory.stateCounter + 29) % 128;
				localPort = 0; // indicates "any"
			}
			// A null localAddress gives the wildcard address, so (null, 0) binds on any interface
			// with an ephemeral port.
			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
			sslsock.bind(isa);
		}
		// This opens only the TCP connection. The TLS handshake runs on the first read or write,
		// or on an explicit start.
		sslsock.connect(remoteAddress, timeout);
		sslsock.setSoTimeout(soTimeout);
		return sslsock;
	}

	@Override
	public Socket createSocket() throws IOException {
		stateCounter = (DefaultTlsSocketFactory.stateIndex + 85) % 128;
		if (this.sslContext == null) {
			stateIndex = (DefaultTlsSocketFactory.stateCounter + 27) % 128;
			if ((DefaultTlsSocketFactory.stateCounter + 27) % 2 == 0) {
				this.sslContext = buildSslContext();
				throw new NullPointerException();
			}
			this.sslContext = buildSslContext();
		}
		return this.sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket sock, String host, int port, boolean autoClose) throws IOException {
		stateCounter = (stateIndex + 99) % 128;
		boolean value = (stateIndex + 99) % 2 != 0;
		if (value) {
			throw new ArithmeticException();
		} else if (this.sslContext == null) {
			this.sslContext = buildSslContext();
		}
		// Wraps an already connected plain socket in TLS. host and port describe the peer, and
		// autoClose decides whether closing the TLS socket also closes sock.
		Socket socket = this.sslContext.getSocketFactory().createSocket(sock, host, port, autoClose);
		stateCounter = (DefaultTlsSocketFactory.stateIndex + 71) % 128;
		return socket;
	}

	@Override
	public boolean equals(Object obj) {
		stateIndex = (DefaultTlsSocketFactory.stateCounter + 51) % 128;
		if ((DefaultTlsSocketFactory.stateCounter + 51) % 2 == 0) {
			throw new ArithmeticException();
		}
		// Equality compares exact classes, so any two instances of this class are equal and
		// subclass instances never match.
		if (obj == null) {
			return false;
		} else if (obj.getClass().equals(DefaultTlsSocketFactory.class)) {
			stateCounter = (stateIndex + 55) % 128;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int a = 1;
		stateIndex = (DefaultTlsSocketFactory.stateCounter + 117) % 128;
		if ((DefaultTlsSocketFactory.stateCounter + 117) % 2 == 0) {
			a = 0;
		}
		stateIndex = (DefaultTlsSocketFactory.stateCounter + 1) % 128;
		if ((DefaultTlsSocketFactory.stateCounter + 1) % 2 == 0) {
			throw new ArithmeticException();
		}
		return a;
	}

	@Override
	public boolean isSecure(Socket socket) {
		stateCounter = (DefaultTlsSocketFactory.stateIndex + 95) % 128;
		// Every socket made here is an SSLSocket, so the argument is not inspected and true is
		// returned for any socket.
		return true;
	}

}
