/*
 * Gives the UI the device's current validated network as LiveData and forwards network type
 * queries to the NetworkManager singleton. The LiveData is created on first request, which also
 * registers a validated-network callback with the manager. onCleared removes that callback.
 * Available networks are posted as they appear and null is posted when one is lost.
 */
package com.zaldania.aeryonconnect.viewmodels;

import android.net.Network;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.network.NetworkDiscovery;
import com.zaldania.network.NetworkManager;

public class NetworkViewModel extends ViewModel {
    private NetworkDiscovery.ValidatedNetworkObserverCallback isValidatedNetworkAvailableListener =
            new NetworkDiscovery.ValidatedNetworkObserverCallback() {
        @Override
        public void onAvailable(Network network) {
            // Guards against a callback arriving while the LiveData does not exist yet. postValue
            // is used because callbacks can come from a non-main thread.
            if (validatedNetwork == null) {
                return;
            }
            validatedNetwork.postValue(network);
        }

        @Override
        public void onLost(Network network) {
            if (validatedNetwork == null) {
                return;
            }

            // Any lost network clears the value, whichever network it was.
            validatedNetwork.postValue(null);
        }
    };

    private MutableLiveData<Network> validatedNetwork;

    @Override
    protected void onCleared() {
        NetworkManager manager = NetworkManager.getInstance();
        manager.removeObserveValidatedNetwork(isValidatedNetworkAvailableListener);
    }

    public LiveData<Network> getValidatedNetwork() {
        if (validatedNetwork == null) {
            validatedNetwork = new MutableLiveData<>();

            NetworkManager manager = NetworkManager.getInstance();
            // The callback is registered before the current network is read. A change in between
            // is posted and applied after this setValue, so the newest state wins.
            manager.observeValidatedNetwork(isValidatedNetworkAvailableListener);

            Network network = manager.getValidatedNetwork();
            validatedNetwork.setValue(network);
        }
        return validatedNetwork;
    }

    public boolean hasValidatedNetwork() {
        NetworkManager manager = NetworkManager.getInstance();
        return manager.hasValidatedNetwork();
    }

    public Network getActiveNetwork() {
        NetworkManager manager = NetworkManager.getInstance();
        return manager.getActiveNetwork();
    }

    public boolean isWifiNetwork(Network network) {
        return NetworkManager.getInstance().isWifiNetwork(network);
    }

    public boolean isCellularNetwork(Network network) {
        return NetworkManager.getInstance().isCellularNetwork(network);
    }

    public boolean isValidatedNetwork(Network network) {
        return NetworkManager.getInstance().isValidatedNetwork(network);
    }
}
