/*
 * Apache HttpClient socket factory: connectSocket() opens a TLS socket with the timeouts from
 * HttpParams, and createSocket(Socket, ...) layers TLS over an existing connection.
 */
package com.obmemex.httpdownload;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket factory for the https scheme. It hands on to the socket factory of the default
 * SSLContext, so server certificates are checked against the default trust store.
 */
public class EasySSLSocketFactory implements LayeredSocketFactory {

	private javax.net.ssl.SSLSocketFactory getFactory() throws IOException {
		try {
			return SSLContext.getDefault().getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			// Turned into IOException so callers deal with one exception type.
			throw new IOException(e.toString());
		}
	}

	public Socket createSocket() throws IOException {
		return getFactory().createSocket();
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		return getFactory().createSocket(socket, host, port, autoClose);
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
			int localPort, HttpParams params) throws IOException, UnknownHostException,
			ConnectTimeoutException {
		// Expects sock to be an SSLSocket, as createSocket() returns.
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());
		if ((localAddress != null) || (localPort > 0)) {
			// A negative port given with a local address becomes 0, meaning any free port.
			if (localPort < 0)
				localPort = 0;
			sslsock.bind(new InetSocketAddress(localAddress, localPort));
		}
		// A timeout of 0 in HttpParams means waiting without limit, as java.net.Socket treats it.
		sslsock.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		sslsock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return sslsock;
	}

	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		// Always true, because every socket this factory makes is an SSL socket.
		return true;
	}
}
