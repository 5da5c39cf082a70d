/*
 * An OkHttp Dns that hands every hostname lookup to the NetworkManager singleton's
 * getValidatedAllByName.
 */
package com.zaldania.network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class InternetValidatedNetworkDns implements Dns {
	@Override
	public List<InetAddress> lookup(String hostname) throws UnknownHostException {
		return NetworkManager.getInstance().getValidatedAllByName(hostname);
	}
}
