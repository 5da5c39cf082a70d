/*
 * Creates sockets through the validated-network socket factory that the NetworkManager singleton
 * holds when each call is made. No delegate is kept, so each overload fetches it again, throws an
 * IOException when it is null, and otherwise forwards its arguments as they are. It can be given
 * to clients that accept a SocketFactory.
 */
package com.zaldania.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class InternetValidatedNetworkSocketFactory extends SocketFactory {

	@Override
	public Socket createSocket() throws IOException {
		// Because this lookup runs on every call, sockets made after the delegate changes use the
		// new one.
		SocketFactory socketFactory = NetworkManager.getInstance().getValidatedSocketFactory();
		if (socketFactory == null) {
			// The failure is raised before any socket is created, so nothing is left open to
			// close.
			throw new IOException("No validated network");
		}
		return socketFactory.createSocket();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		SocketFactory socketFactory = NetworkManager.getInstance().getValidatedSocketFactory();
		if (socketFactory == null) {
			throw new IOException("No validated network");
		}
		return socketFactory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
		SocketFactory socketFactory = NetworkManager.getInstance().getValidatedSocketFactory();
		if (socketFactory == null) {
			throw new IOException("No validated network");
		}
		// The local address and local port are passed on unchanged, so the delegate decides how to
		// bind them.
		return socketFactory.createSocket(host, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		SocketFactory socketFactory = NetworkManager.getInstance().getValidatedSocketFactory();
		if (socketFactory == null) {
			throw new IOException("No validated network");
		}
		return socketFactory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
		SocketFactory socketFactory = NetworkManager.getInstance().getValidatedSocketFactory();
		if (socketFactory == null) {
			throw new IOException("No validated network");
		}
		return socketFactory.createSocket(host, port, localAddress, localPort);
	}
}
