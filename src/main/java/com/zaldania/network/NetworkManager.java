/*
 * Tracks the Wi-Fi, Ethernet and cellular networks that Android's ConnectivityManager reports,
 * picks the best one the system has validated, and tells registered callbacks whenever that pick
 * changes. A single eagerly built instance is shared process-wide, and init must run before
 * anything else because it fetches the ConnectivityManager and WifiManager that every other path
 * uses. The first requestValidatedNetwork call starts the default network callback, and the last
 * releaseValidatedNetwork call stops it. That callback drives onNetworkAvailable, onNetworkChanged
 * and onNetworkLost, which update the tracked list and the chosen network while holding the
 * object's monitor, then notify copies of the listener lists after releasing it. While requesters
 * exist and no Wi-Fi or Ethernet network is chosen, a cellular request is kept open. Token-counted
 * calls can also switch Wi-Fi off while it stays unvalidated.
 */
package com.zaldania.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.net.SocketFactory;

/**
 * Every mutable list and flag below is guarded by this object's monitor. Methods whose names end
 * in Locked assume the caller already holds that monitor.
 */
public class NetworkManager implements NetworkDiscovery {
    private static final String LOG_TAG = "SqVw-NetworkManager";
    /**
     * Built in the static initializer, so getInstance never returns null, but the instance cannot
     * be used until init has supplied a Context.
     */
    private static NetworkManager sNetworkManager;
    /**
     * These three are set only by init, and the other methods read them without checking for null.
     */
    private Context mAppContext;
    private ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;

    /**
     * These are the what codes handled by mHandler: a delayed recheck of an unvalidated Wi-Fi
     * network, and the periodic dump of all networks.
     */
    private static final int MSG_CHECK_DISABLE_WIFI = 1001;
    private static final int MSG_DEBUG_NETWORKS = 1002;

    /**
     * Holds the outstanding tokens from disableActiveNonValidatedNetwork. Adding does not check
     * for duplicates and remove drops one occurrence, so a token added twice needs two cancels
     * before the list empties.
     */
    private final List<Object> disableWifiTokens = new ArrayList<>();
    /**
     * True from the first token until the token list empties again. This flag gates both the
     * delayed Wi-Fi check and the extra step in onNetworkAvailable.
     */
    private boolean mDisablingActiveNonValidatedNetwork;
    /**
     * Set only when this class turned Wi-Fi off, so cancelDisableActiveNonValidatedNetwork turns
     * it back on only in that case.
     */
    private boolean mDisabledWifi;
    /**
     * A Wi-Fi network that becomes available while disabling is active gets this many milliseconds
     * to gain NET_CAPABILITY_VALIDATED before the handler checks it again.
     */
    private static final int DISABLE_WIFI_DELAY_MS = 3000;
    /**
     * The no-argument Handler constructor binds to the Looper of the current thread. Because the
     * singleton is built in the static initializer, that is the thread that first loads this
     * class, and every delayed check, periodic log and cellular-request re-evaluation runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_DISABLE_WIFI:
                    synchronized (NetworkManager.this) {
                        // The check is repeated under the monitor because a cancel may have
                        // cleared the flag, or the network may have validated, during the delay.
                        // Cancel also removes pending messages of this kind while holding the same
                        // monitor.
                        if (mDisablingActiveNonValidatedNetwork) {
                            Network wifiNetwork = getWifiNetworkLocked();
                            if (wifiNetwork != null &&
                                    !isValidatedNetwork(wifiNetwork)) {
                                mDisabledWifi = true;
                                doDisableWifi();
                            }
                        }
                    }
                    break;

                case MSG_DEBUG_NETWORKS:
                    // logAllNetworks schedules this message again each time it runs, so the
                    // message and the method together form a 30 second loop that starts in init.
                    logAllNetworks();
                    break;
            }
        }
    };

    // Following members must be sync'd
    private Network mValidatedNetwork;
    /**
     * Networks seen through the default callback that have a Wi-Fi, Ethernet or cellular
     * transport, kept in arrival order without duplicates. The Wi-Fi and Ethernet getters return
     * the first match in this order, and the sort uses it to break ties.
     */
    private List<Network> mInterestingNetworks = new ArrayList<>();
    /**
     * A non-empty list means the default callback is registered and the cellular request may be
     * kept open for these requesters.
     */
    private List<ValidatedNetworkRequestCallback> mValidatedRequesters = new ArrayList<>();
    /**
     * These callbacks hear about changes of the chosen network but have no effect on whether
     * monitoring runs.
     */
    private List<ValidatedNetworkObserverCallback> mValidatedObservers = new ArrayList<>();
    /**
     * These callbacks hear about every network that becomes available or is lost, whether or not
     * it is validated.
     */
    private List<NetworkObserverCallback> mObservers = new ArrayList<>();

    /**
     * A network matches this request if it has any one of the three transports. The builder's
     * default capabilities also apply.
     */
    private NetworkRequest mDefaultNetworkRequest = new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build();

    /**
     * This field is non-null exactly while the cellular request is registered with
     * ConnectivityManager. The register and clear helpers use that to avoid duplicate or
     * unbalanced calls.
     */
    private ConnectivityManager.NetworkCallback mCellularNetworkCallback;

    /**
     * Registered when the requester list goes from empty to one entry and unregistered when it
     * becomes empty again. Each event is logged and then forwarded to the matching method of the
     * outer class.
     */
    private ConnectivityManager.NetworkCallback mDefaultNetworkCallback =
            new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Log.i(LOG_TAG, "AVAILABLE " + "network\n  (" + networkDebugStr(network) +
                            ")");
                    NetworkManager.this.onNetworkAvailable(network);
                }

                @Override
                public void onCapabilitiesChanged(Network network,
                        NetworkCapabilities networkCapabilities) {
                    Log.d(LOG_TAG, "CAPS " + "network\n  (" +
                            networkDebugStr(network, networkCapabilities) + ")");
                    // A capability change, for example a network gaining NET_CAPABILITY_VALIDATED,
                    // reruns the same selection as a newly available network. This is how a
                    // network already tracked can become the chosen one.
                    NetworkManager.this.onNetworkChanged(network);
                }

                @Override
                public void onLost(Network network) {
                    Log.i(LOG_TAG, "LOST " + "network\n  (" + network + ")");
                    NetworkManager.this.onNetworkLost(network);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties
                        linkProperties) {
                }

                @Override
                public void onLosing(Network network, int i) {
                }
            };

    static
    {
        sNetworkManager = new NetworkManager();
    }

    public static NetworkManager getInstance() {
        return sNetworkManager;
    }

    private NetworkManager() {
    }

    /**
     * Stores the Context as given and looks up both system services. It must run before any other
     * instance method, and it starts the periodic network logging loop.
     */
    public void init(Context context) {
        mAppContext = context;
        mConnectivityManager = (ConnectivityManager)
                mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) mAppContext.
                getSystemService(Context.WIFI_SERVICE);

        logAllNetworks();
    }

    /**
     * This static shortcut reads the chosen network through the same unsynchronized getter as
     * getValidatedNetwork.
     */
    public static boolean hasValidatedNetwork() {
        return sNetworkManager.getValidatedNetwork() != null;
    }

    private void onNetworkAvailable(Network network) {
        // Selection runs before observers are called, so an observer that calls
        // getValidatedNetwork sees the result that already includes this network.
        onNetworkAvailableOrChanged(network);

        // Notify observers.
        //
        // An observer may remove itself inside the callback or release
        // a network, hence the copy of the observers.
        List<NetworkObserverCallback> observers;
        synchronized(this) {
            observers = new ArrayList<>(mObservers);
        }
        for (NetworkObserverCallback callback: observers) {
            callback.onAvailable(network);
        }

        // While disabling is active, each newly available Wi-Fi network restarts the 3 second
        // recheck. Removing any pending message first means that repeated availability events
        // leave a single check queued.
        synchronized(this) {
            if (!mDisablingActiveNonValidatedNetwork) {
                return;
            }
            if (isWifiNetwork(network)) {
                mHandler.removeMessages(MSG_CHECK_DISABLE_WIFI);
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_DISABLE_WIFI, DISABLE_WIFI_DELAY_MS);
            }
        }
    }

    private void onNetworkChanged(Network network) {
        onNetworkAvailableOrChanged(network);
    }

    // onCapabiltiesChanged will report all networks, Ethernet, WiFi, etc. Track the
    // Wi-Fi, Ethernet and cellular ones; drop any other.
    private boolean addInterestingNetworkLocked(Network network,
            NetworkCapabilities networkCapabilities) {
        // Null capabilities, which can happen when the system no longer knows the network, count
        // as not interesting. In that case the network is removed. The return value is true only
        // when the list actually changed.
        if (networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return addInterestingNetworkLocked(network);
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return addInterestingNetworkLocked(network);
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return addInterestingNetworkLocked(network);
            } else {
                return removeInterestingNetworkLocked(network);
            }
        }
        return removeInterestingNetworkLocked(network);
    }

    /**
     * The contains check keeps mInterestingNetworks free of duplicates even though capability
     * callbacks repeat for the same network.
     */
    private boolean addInterestingNetworkLocked(Network network) {
        if (!mInterestingNetworks.contains(network)) {
            Log.i(LOG_TAG, "Adding interesting network: " + network);
            mInterestingNetworks.add(network);
            return true;
        }
        return false;
    }
    private boolean removeInterestingNetworkLocked(Network network) {
        if (mInterestingNetworks.remove(network)) {
            Log.i(LOG_TAG, "Removing interesting network: " + network);
            return true;
        }
        return false;
    }

    /**
     * Runs on every available or changed event. It updates the tracked list, recomputes the best
     * validated network, and, only if the pick differs by Objects.equals, notifies both
     * validated-callback lists after the lock is released. All onLost(old) calls happen before all
     * onAvailable(new) calls, and either value may be null. For example, when the first network
     * validates, callbacks receive onLost(null) and then onAvailable(network).
     */
    private void onNetworkAvailableOrChanged(Network network) {
        Network oldNetwork;
        Network newNetwork;
        List<ValidatedNetworkRequestCallback> requestObservers = null;
        List<ValidatedNetworkObserverCallback> validatedObservers = null;
        boolean updateValidated = false;
        synchronized(this) {

            // Track as interesting network
            NetworkCapabilities networkCapabilities = mConnectivityManager.
                    getNetworkCapabilities(network);
            addInterestingNetworkLocked(network, networkCapabilities);

            oldNetwork = mValidatedNetwork;
            newNetwork = searchValidatedNetworkLocked();

            if (!Objects.equals(oldNetwork, newNetwork)) {
                updateValidated = true;
                mValidatedNetwork = newNetwork;
                Log.i(LOG_TAG, "Validated network changed to: " + newNetwork);
            }

            if (updateValidated) {
                // The lists are copied while the monitor is held so that callbacks can register or
                // release during notification without disturbing the loop.
                requestObservers = new ArrayList<>(mValidatedRequesters);
                validatedObservers = new ArrayList<>(mValidatedObservers);
            }

            // Whether the cellular request should stay open is decided later on the handler
            // thread, after the new pick is stored, rather than inside this callback.
            mHandler.post(() -> ensureValidatedNetworkSearch());
        }
        if (updateValidated) {
            if (requestObservers != null) {
                for (ValidatedNetworkRequestCallback callback: requestObservers) {
                    callback.onLost(oldNetwork);
                }
            }
            if (validatedObservers != null) {
                for (ValidatedNetworkObserverCallback callback: validatedObservers) {
                    callback.onLost(oldNetwork);
                }
            }
            if (requestObservers != null) {
                for (ValidatedNetworkRequestCallback callback: requestObservers) {
                    callback.onAvailable(newNetwork);
                }
            }
            if (validatedObservers != null) {
                for (ValidatedNetworkObserverCallback callback: validatedObservers) {
                    callback.onAvailable(newNetwork);
                }
            }
        }

    }

    /**
     * Gathers every tracked network that currently has NET_CAPABILITY_VALIDATED and returns the
     * highest-ranked one, or null if there are none. Collections.sort is stable, so among networks
     * of equal rank the one tracked first wins. For example, with Wi-Fi A tracked before Wi-Fi B
     * and both validated, A is returned, but a validated Ethernet network tracked later would
     * still come first with rank 3.
     */
    private Network searchValidatedNetworkLocked() {
        // Loop through all networks and check capabilities for validated
        List<Network> validatedNetworks = new ArrayList<>();
        for(Network network: mInterestingNetworks) {
            if (isValidatedNetwork(network)) {
                validatedNetworks.add(network);
            }
        }
        if (validatedNetworks.size() > 0) {
            sortValidatedNetworksLocked(validatedNetworks);
            return validatedNetworks.get(0);
        }
        return null;
    }

    public Network getWifiNetwork() {
        synchronized(this) {
            return getWifiNetworkLocked();
        }

    }
    private Network getWifiNetworkLocked() {
        for(Network network: mInterestingNetworks) {
            if (isWifiNetwork(network)) {
                return network;
            }
        }
        return null;
    }

    public Network getEthernetNetwork() {
        synchronized(this) {
            return getEthernetNetworkLocked();
        }
    }
    private Network getEthernetNetworkLocked() {
        for(Network network: mInterestingNetworks) {
            if (isEthernetNetwork(network)) {
                return network;
            }
        }
        return null;
    }

    private void sortValidatedNetworksLocked(List<Network> validatedNetworks) {
        // The comparator orders networks by descending rank, so index 0 holds the highest rank.
        Collections.sort(validatedNetworks, (network1, network2) -> {
            int rank1, rank2;
            rank1 = networkRank(network1);
            rank2 = networkRank(network2);
            if (rank1 > rank2) {
                return -1;
            } else if (rank1 < rank2) {
                return 1;
            }
            return 0;
        });
    }

    /**
     * Ethernet ranks 3, Wi-Fi 2 and cellular 1. A network with null capabilities or none of these
     * transports ranks 0, and if a network has several transports, the first match in this order
     * decides its rank.
     */
    private int networkRank(Network network) {
        int rank = 0;
        NetworkCapabilities networkCapabilities = getNetworkCapabilities(network);
        if (networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                rank = 3;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                rank = 2;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                rank = 1;
            }
        }
        return rank;
    }

    /**
     * Stops at once if the network was not tracked, so neither kind of observer hears about losses
     * of networks it was never told about. Otherwise it reselects exactly as
     * onNetworkAvailableOrChanged does. Here the plain observers are notified last, after any
     * change of the chosen network, and the opposite happens on availability.
     */
    private void onNetworkLost(Network network) {
        Network oldNetwork;
        Network newNetwork;
        List<ValidatedNetworkRequestCallback> requestObservers = null;
        List<ValidatedNetworkObserverCallback> validatedObservers = null;
        List<NetworkObserverCallback> observers;
        boolean updateValidated = false;
        synchronized(this) {
            if (!removeInterestingNetworkLocked(network)) {
                return;
            }

            oldNetwork = mValidatedNetwork;
            newNetwork = searchValidatedNetworkLocked();

            if (!Objects.equals(oldNetwork, newNetwork)) {
                updateValidated = true;
                mValidatedNetwork = newNetwork;
                Log.i(LOG_TAG, "Validated network changed to: " + newNetwork);
            }

            if (updateValidated) {
                requestObservers = new ArrayList<>(mValidatedRequesters);
                validatedObservers = new ArrayList<>(mValidatedObservers);
            }

            // The observers are copied inside the lock but notified only after the validated
            // callbacks have run.
            observers = new ArrayList<>(mObservers);
            mHandler.post(() -> ensureValidatedNetworkSearch());
        }

        if (updateValidated) {
            if (requestObservers != null) {
                for (ValidatedNetworkRequestCallback callback: requestObservers) {
                    callback.onLost(oldNetwork);
                }
            }
            if (validatedObservers != null) {
                for (ValidatedNetworkObserverCallback callback: validatedObservers) {
                    callback.onLost(oldNetwork);
                }
            }
            // Available as in search for new Validated network and trigger validate network
            // becoming available
            if (requestObservers != null) {
                for (ValidatedNetworkRequestCallback callback: requestObservers) {
                    callback.onAvailable(newNetwork);
                }
            }
            if (validatedObservers != null) {
                for (ValidatedNetworkObserverCallback callback: validatedObservers) {
                    callback.onAvailable(newNetwork);
                }
            }
        }

        // Notify observers.
        //
        // An observer may remove itself inside the callback or release
        // a network, hence the copy of the observers.
        for (NetworkObserverCallback callback: observers) {
            callback.onLost(network);
        }
    }

    private void ensureValidatedNetworkSearch() {
        synchronized(this) {
            ensureValidatedNetworkSearchLocked();
        }
    }

    /**
     * With no requesters, the cellular request is always cleared. With requesters, it stays open
     * when nothing is validated or when the pick is cellular or has no recognised transport, and
     * it is cleared only when a Wi-Fi or Ethernet network is chosen.
     */
    private void ensureValidatedNetworkSearchLocked() {

        if (mValidatedRequesters.isEmpty()) {
            clearCellularRequestLocked();
        } else {
            // Validated network and cellular not specified (required) than request cellular
            if (mValidatedNetwork == null) {
                registerCellularRequestLocked();
            } else if (isWifiNetwork(mValidatedNetwork) ||
                    isEthernetNetwork(mValidatedNetwork)) {
                clearCellularRequestLocked();
            } else {
                registerCellularRequestLocked();
            }
        }
    }

    /**
     * Passes a failed validation for a Wi-Fi or Ethernet network on to ConnectivityManager, and
     * ignores successes and other transports. If nothing is currently chosen, the cellular request
     * is dropped and requested again so that it goes through network availability once more.
     */
    public void reportNetworkConnectivity(Network network, boolean isValidated) {

        // Only networks that failed validation are reported.
        if (isValidated) {
            return;
        }

        synchronized (this) {
            if (isWifiNetwork(network) || isEthernetNetwork(network)) {
                Log.i(LOG_TAG, "Reporting network: " + network);
                mConnectivityManager.reportNetworkConnectivity(network, false);
                if (mValidatedNetwork == null) {
                    // Clear and re-register to go through network availability
                    clearCellularRequestLocked();
                    registerCellularRequestLocked();
                }
            }
        }
    }

    /**
     * Unregistering and nulling the field together keep the field's null state in line with the
     * registration. Calling this when no request exists does nothing.
     */
    private void clearCellularRequestLocked() {
        if (mCellularNetworkCallback != null) {
            Log.i(LOG_TAG, "Clearing cellular request");
            mConnectivityManager.unregisterNetworkCallback(mCellularNetworkCallback);
            mCellularNetworkCallback = null;
        }
    }

    /**
     * requestNetwork asks the system to bring up a cellular network with internet and keep it up
     * while the callback is registered. Its callbacks only log, so the cellular network is still
     * picked up through the default callback. Calling this while a request is open does nothing.
     */
    private void registerCellularRequestLocked() {
        if (mCellularNetworkCallback == null) {
            Log.i(LOG_TAG, "Registering cellular request");
            NetworkRequest cellularNetworkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            mCellularNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    onCellularNetworkAvailable(network);
                }

                @Override
                public void onLost(Network network) {
                    onCellularNetworkLost(network);
                }

                @Override
                public void onLosing(Network network, int i) {
                }

                @Override
                public void onCapabilitiesChanged(Network network,
                        NetworkCapabilities networkCapabilities) {
                }

                @Override
                public void onLinkPropertiesChanged(Network network,
                        LinkProperties linkProperties) {
                }
            };
            mConnectivityManager.requestNetwork(cellularNetworkRequest, mCellularNetworkCallback);
        }
    }

    private void onCellularNetworkAvailable(Network network) {
        Log.i(LOG_TAG, "Cellular network available: " + network);
    }

    private void onCellularNetworkLost(Network network) {
        Log.i(LOG_TAG, "Cellular network lost: " + network);
    }

    @Override
    public void requestValidatedNetwork(ValidatedNetworkRequestCallback callback) {
        synchronized (this) {
            if (callback == null) {
                throw new IllegalArgumentException("requestValidatedNetwork with null cb");
            }
            if (mValidatedRequesters.isEmpty()) {
                Log.i(LOG_TAG, "Network monitoring (" + true + ")");
                mConnectivityManager.registerNetworkCallback(
                        mDefaultNetworkRequest, mDefaultNetworkCallback);
            }
            if (!mValidatedRequesters.contains(callback)) {
                mValidatedRequesters.add(callback);
            }
        }

        // Give a few seconds before initiating cellular request search.
        mHandler.postDelayed(() -> ensureValidatedNetworkSearch(), 5000);
    }

    private static final int LOG_ALL_NETWORKS_INTERVAL = 30000; // ms
    /**
     * Dumps every network the system knows, not only the tracked ones, at debug level. It then
     * schedules MSG_DEBUG_NETWORKS, so each run triggers the next one 30 seconds later.
     */
    private void logAllNetworks() {
        Network[] allNetworks = mConnectivityManager.getAllNetworks();
        StringBuilder sb = new StringBuilder();
        sb.append("LOG " + "network").append('\n');
        for (Network network: allNetworks) {
            sb.append("  (" + networkDebugStr(network) + ")").append('\n');
        }
        Log.d(LOG_TAG, sb.toString());
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MSG_DEBUG_NETWORKS), LOG_ALL_NETWORKS_INTERVAL);
    }

    private String networkDebugStr(Network network) {
        NetworkCapabilities networkCapabilities = mConnectivityManager.
                getNetworkCapabilities(network);
        return networkDebugStr(network, networkCapabilities);
    }

    /**
     * A null network or null capabilities simply print as "null" through string concatenation.
     */
    private String networkDebugStr(Network network, NetworkCapabilities networkCapabilities) {
        return network + " " + networkCapabilities;
    }

    @Override
    public void releaseValidatedNetwork(ValidatedNetworkRequestCallback callback) {
        synchronized (this) {
            if (callback == null) {
                throw new IllegalArgumentException("releaseValidatedNetwork with null cb");
            }
            if (mValidatedRequesters.isEmpty()) {
                return;
            }
            mValidatedRequesters.remove(callback);
            if (mValidatedRequesters.isEmpty()) {
                Log.i(LOG_TAG, "Network monitoring (" + false + ")");
                mConnectivityManager.unregisterNetworkCallback(mDefaultNetworkCallback);
            }
        }

        // Give a few seconds before initiating cellular request search.
        mHandler.postDelayed(() -> ensureValidatedNetworkSearch(), 5000);
    }

    @Override
    public void observeValidatedNetwork(ValidatedNetworkObserverCallback callback) {
        synchronized (this) {
            if (callback == null) {
                throw new IllegalArgumentException("observeValidatedNetwork with null cb");
            }
            if (!mValidatedObservers.contains(callback)) {
                mValidatedObservers.add(callback);
            }
        }
    }
    @Override
    public void removeObserveValidatedNetwork(ValidatedNetworkObserverCallback callback) {
        synchronized (this) {
                if (callback == null) {
                    throw new IllegalArgumentException(
                            "removeObserveValidatedNetwork with null cb");
                }
            mValidatedObservers.remove(callback);
        }
    }

    @Override
    public void observeNetwork(NetworkObserverCallback callback) {
        synchronized (this) {
            if (callback == null) {
                throw new IllegalArgumentException("observeValidatedNetwork with null cb");
            }
            if (!mObservers.contains(callback)) {
                mObservers.add(callback);
            }
        }
    }
    @Override
    public void removeObserveNetwork(NetworkObserverCallback callback) {
        synchronized (this) {
            if (callback == null) {
                throw new IllegalArgumentException(
                        "removeObserveValidatedNetwork with null cb");
            }
            mObservers.remove(callback);
        }
    }
    @Override
    public Network getValidatedNetwork() {
        return mValidatedNetwork;
    }

    @Override
    public Network getActiveNetwork() {
        return mConnectivityManager.getActiveNetwork();
    }

    @Override
    public boolean isWifiNetwork(Network network) {
        if (network == null) {
            return false;
        }
        boolean result = false;
        NetworkCapabilities networkCapabilities = getNetworkCapabilities(network);
        if (networkCapabilities != null) {
            result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
        return result;
    }

    @Override
    public boolean isEthernetNetwork(Network network) {
        if (network == null) {
            return false;
        }
        boolean result = false;
        NetworkCapabilities networkCapabilities = getNetworkCapabilities(network);
        if (networkCapabilities != null) {
            result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        }
        return result;
    }

    @Override
    public boolean isCellularNetwork(Network network) {
        if (network == null) {
            return false;
        }
        boolean result = false;
        NetworkCapabilities networkCapabilities = getNetworkCapabilities(network);
        if (networkCapabilities != null) {
            result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }
        return result;
    }

    @Override
    public boolean isValidatedNetwork(Network network) {
        if (network == null) {
            return false;
        }
        boolean result = false;
        NetworkCapabilities networkCapabilities = mConnectivityManager.
                getNetworkCapabilities(network);
        if (networkCapabilities != null) {
            result = networkCapabilities.
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return result;
    }

    public NetworkCapabilities getNetworkCapabilities(Network network) {
        return mConnectivityManager.getNetworkCapabilities(network);
    }

    /**
     * Resolves the host through the chosen network so that the addresses match the path later
     * sockets will take. With no pick, it falls back to the process default resolver.
     */
    List<InetAddress> getValidatedAllByName(String host) throws UnknownHostException {
        Network network =  mValidatedNetwork;
        if (network != null) {
            return Arrays.asList(network.getAllByName(host));
        } else {
            return Arrays.asList(InetAddress.getAllByName(host));
        }
    }

    /**
     * Sockets from a Network's factory are bound to that network. The default factory leaves
     * routing to the system.
     */
    SocketFactory getValidatedSocketFactory() {
        Network network =  mValidatedNetwork;
        if (network != null) {
            return network.getSocketFactory();
        } else {
            return SocketFactory.getDefault();
        }
    }

    SocketFactory getWifiSocketFactory() {
        Network network =  getWifiNetwork();
        if (network != null) {
            return network.getSocketFactory();
        } else {
            return SocketFactory.getDefault();
        }
    }
    SocketFactory getEthernetSocketFactory() {
        Network network =  getEthernetNetwork();
        if (network != null) {
            return network.getSocketFactory();
        } else {
            return SocketFactory.getDefault();
        }
    }

    /**
     * Prefers Ethernet to Wi-Fi whether or not either is validated, and uses the default factory
     * only when neither is tracked.
     */
    SocketFactory getEthernetOrWifiSocketFactory() {
        Network ethernetNetwork = getEthernetNetwork();
        if (ethernetNetwork != null) {
            return ethernetNetwork.getSocketFactory();
        }
        Network wifiNetwork = getWifiNetwork();
        if (wifiNetwork != null) {
            return wifiNetwork.getSocketFactory();
        }
        return SocketFactory.getDefault();
    }

    public boolean isDisablingActiveNonValidatedNetworks() {
        synchronized (this) {
            return mDisablingActiveNonValidatedNetwork;
        }
    }

    /**
     * Only the first token switches disabling on, and it turns Wi-Fi off at once if a tracked
     * Wi-Fi network exists and is not validated. Later tokens are just recorded. For example,
     * token A with an unvalidated Wi-Fi network disables Wi-Fi and sets mDisabledWifi, while a
     * following token B changes nothing but the count.
     */
    public void disableActiveNonValidatedNetwork(Object token) {
        synchronized (this) {
            if (token == null) {
                throw new IllegalArgumentException("token cannot be null");
            }
            boolean disableWifiPath = false;
            if (disableWifiTokens.isEmpty()) {
                Log.i(LOG_TAG, "Start disabling active non validated networks");
                mDisablingActiveNonValidatedNetwork = true;
                Network wifi = getWifiNetworkLocked();
                if (wifi != null && !isValidatedNetwork(wifi)) {
                    disableWifiPath = true;
                    mDisabledWifi = true;
                }
            }
            disableWifiTokens.add(token);
            if (disableWifiPath) {
                doDisableWifi();
            }
        }
    }

    /**
     * Removing an unknown token is harmless. When the last token goes, disabling stops, any
     * pending Wi-Fi recheck is dropped, and Wi-Fi is turned back on only if this class had turned
     * it off.
     */
    public void cancelDisableActiveNonValidatedNetwork(Object token) {
        synchronized (this) {
            if (token == null) {
                throw new IllegalArgumentException("token cannot be null");
            }
            boolean disabledFromWifi = false;
            disableWifiTokens.remove(token);
            if (disableWifiTokens.isEmpty()) {
                Log.i(LOG_TAG, "Cancel disabling active non validated networks");
                mDisablingActiveNonValidatedNetwork = false;
                disabledFromWifi = mDisabledWifi;
                mDisabledWifi = false;
                mHandler.removeMessages(MSG_CHECK_DISABLE_WIFI);
            }
            if (disabledFromWifi) {
                doEnableWifi();
            }
        }
    }

    /**
     * Both helpers pass the result of WifiManager.setWifiEnabled straight through, and no caller
     * here reads it.
     */
    private boolean doEnableWifi() {
        Log.i(LOG_TAG, "Enabling wifi");
        return mWifiManager.setWifiEnabled(true);
    }
    private boolean doDisableWifi() {
        Log.i(LOG_TAG, "Disabling wifi");
        return mWifiManager.setWifiEnabled(false);
    }

}
