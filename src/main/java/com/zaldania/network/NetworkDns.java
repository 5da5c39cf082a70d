/*
 * An OkHttp Dns that resolves hostnames only through one Android Network, which setNetwork can
 * replace.
 */
package com.zaldania.network;

import android.net.Network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class NetworkDns implements Dns {

	private Network network;

	public NetworkDns(Network network) {
		this.network = network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	@Override
	public List<InetAddress> lookup(String hostname) throws UnknownHostException {
		// The field is read once into a local, so a setNetwork call between the null check and the
		// lookup cannot change which network is used.
		Network network = this.network;
		if (network == null) {
			throw new UnknownHostException();
		}
		return Arrays.asList(network.getAllByName(hostname));
	}
}
