/*
 * Builds sockets through whichever Ethernet-or-Wi-Fi socket factory the NetworkManager singleton
 * returns at the time of each call. Every overload repeats the same three steps: look up the
 * delegate, throw an IOException if it is null, then forward the host, port and any local address
 * and port unchanged.
 */
package com.zaldania.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class EthernetWifiNetworkSocketFactory  extends SocketFactory {

	@Override
	public Socket createSocket() throws IOException {
		// Looked up per call, so no state is shared between sockets made by this factory.
		SocketFactory socketFactory = NetworkManager.getInstance().getEthernetOrWifiSocketFactory();
		if (socketFactory == null) {
			// A null delegate ends the call here, before any socket is created.
			throw new IOException("No validated network");
		}
		return socketFactory.createSocket();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		SocketFactory socketFactory = NetworkManager.getInstance().getEthernetOrWifiSocketFactory();
		if (socketFactory == null) {
			throw new IOException("No validated network");
		}
		return socketFactory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
		SocketFactory socketFactory = NetworkManager.getInstance().getEthernetOrWifiSocketFactory();
		if (socketFactory == null) {
			throw new IOException("No validated network");
		}
		// The local address and port are only passed through, so binding to a chosen local
		// endpoint is left to the delegate.
		return socketFactory.createSocket(host, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		SocketFactory socketFactory = NetworkManager.getInstance().getEthernetOrWifiSocketFactory();
		if (socketFactory == null) {
			throw new IOException("No validated network");
		}
		return socketFactory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
		SocketFactory socketFactory = NetworkManager.getInstance().getEthernetOrWifiSocketFactory();
		if (socketFactory == null) {
			throw new IOException("No validated network");
		}
		return socketFactory.createSocket(host, port, localAddress, localPort);
	}
}
