/*
 * Declares how Android networks are found by transport and validation state, and how callers
 * subscribe to them. Each subscription method is paired with a release or remove method that takes
 * the same callback type: requestValidatedNetwork with releaseValidatedNetwork,
 * observeValidatedNetwork with removeObserveValidatedNetwork, and observeNetwork with
 * removeObserveNetwork.
 */
package com.zaldania.network;

import android.net.Network;

public interface NetworkDiscovery {
	Network getActiveNetwork();
	Network getValidatedNetwork();
	Network getWifiNetwork();
	Network getEthernetNetwork();
	boolean isEthernetNetwork(Network network);
	boolean isWifiNetwork(Network network);
	boolean isValidatedNetwork(Network network);

	boolean isCellularNetwork(Network network);
	void requestValidatedNetwork(ValidatedNetworkRequestCallback requestValidatedNetworkCallback);
	void observeValidatedNetwork(ValidatedNetworkObserverCallback observeValidatedNetworkCallback);

	void observeNetwork(NetworkObserverCallback observeNetworkCallback);
	void removeObserveNetwork(NetworkObserverCallback requestNetworkCallback);

	void releaseValidatedNetwork(ValidatedNetworkRequestCallback validatedNetworkRequestCallback);
	void removeObserveValidatedNetwork(ValidatedNetworkObserverCallback validatedNetworkObserverCallback);

	/**
	 * The three callback interfaces declare the same two methods, but as separate types a callback
	 * cannot be passed to the wrong removal method.
	 */
	interface NetworkObserverCallback {
		void onAvailable(Network network);
		void onLost(Network network);
	}

	interface ValidatedNetworkRequestCallback {
		void onAvailable(Network network);
		void onLost(Network network);
	}

	interface ValidatedNetworkObserverCallback {
		void onAvailable(Network network);
		void onLost(Network network);
	}
}
