/*
 * A SocketFactory that routes every socket it creates through one Android Network, or through
 * default routing when none is set. Each createSocket overload looks up the current underlying
 * factory and delegates to it, so setNetwork can switch networks while the factory stays handed
 * out to a client library.
 */
package com.zaldania.network;

import android.net.Network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * Opens sockets on one Network; setNetwork rebinds it. With no network set, sockets use the
 * default routing.
 */
public class NetworkSocketFactory extends SocketFactory {

	private Network network;

	public NetworkSocketFactory(Network network) {
		this.network = network;
	}

	public void setNetwork(Network network) {
		// Sockets created before the change keep their old network; only later createSocket calls
		// use the new one, and passing null returns them to default routing.
		this.network = network;
	}

	/**
	 * Read the field once so setNetwork cannot swap it between the null check and the use.
	 */
	private SocketFactory getSocketFactory() {
		Network network = this.network;
		// Network.getSocketFactory gives sockets bound to that network, so traffic cannot fall
		// back to another interface.
		return network == null ? SocketFactory.getDefault() : network.getSocketFactory();
	}

	@Override
	public Socket createSocket() throws IOException {
		// Unconnected socket; the caller connects it later, and it is bound to the network chosen
		// at this moment.
		return getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return getSocketFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
		return getSocketFactory().createSocket(host, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return getSocketFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
		return getSocketFactory().createSocket(host, port, localAddress, localPort);
	}
}
