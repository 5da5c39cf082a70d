/*
 * Adapts a plain SocketFactory so that each socket is built by the Ethernet socket factory that
 * the NetworkManager singleton holds at the moment of the call. All five overloads look the
 * delegate up afresh, throw an IOException when none is available, and otherwise pass their
 * arguments unchanged to it.
 */
package com.zaldania.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class EthernetNetworkSocketFactory  extends SocketFactory {

	@Override
	public Socket createSocket() throws IOException {
		// The delegate is fetched on every call rather than stored, so a factory that changes
		// between sockets is picked up without rebuilding this object.
		SocketFactory socketFactory = NetworkManager.getInstance().getEthernetSocketFactory();
		if (socketFactory == null) {
			// An IOException fits every createSocket signature, so callers handle a missing
			// network like an ordinary connect failure.
			throw new IOException("No validated network");
		}
		// The no-argument form yields an unconnected socket, which the caller must connect itself.
		return socketFactory.createSocket();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		SocketFactory socketFactory = NetworkManager.getInstance().getEthernetSocketFactory();
		if (socketFactory == null) {
			throw new IOException("No validated network");
		}
		return socketFactory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
		SocketFactory socketFactory = NetworkManager.getInstance().getEthernetSocketFactory();
		if (socketFactory == null) {
			throw new IOException("No validated network");
		}
		return socketFactory.createSocket(host, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		SocketFactory socketFactory = NetworkManager.getInstance().getEthernetSocketFactory();
		if (socketFactory == null) {
			throw new IOException("No validated network");
		}
		return socketFactory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
		SocketFactory socketFactory = NetworkManager.getInstance().getEthernetSocketFactory();
		if (socketFactory == null) {
			throw new IOException("No validated network");
		}
		return socketFactory.createSocket(host, port, localAddress, localPort);
	}
}
