/*
 * Lazily creates one RTSP player and one device-camera player, registers itself as the callback of
 * each, and forwards every player event to the registered PlayerCallback listeners on the main
 * thread. The operation methods pass straight through to the given player. When a broadcast or
 * display stops, whether reported by the player or requested here, a teardown check runs on the
 * main thread and tears the player down only once no broadcast or display is active, requested,
 * pending or restarting.
 */
package com.zaldania.aeryonconnect.managers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.zaldania.gstreamer.BroadcastConfig;
import com.zaldania.gstreamer.GStreamerPlayer;

import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GStreamerPlayerManager
   implements GStreamerPlayer.Callback {
    private static final String LOG_TAG = "SqVw-GStreamerPlayerMan";

    /**
     * Listener interface mirroring the player callbacks; this manager invokes every method on the
     * main thread.
     */
    public interface PlayerCallback {
        void onPreparedChanged(GStreamerPlayer player, boolean prepared);
        void onMediaSizeChanged(GStreamerPlayer player, int width, int height);
        void onDataAvailable(GStreamerPlayer player, boolean available);
        void onDataTimeout(GStreamerPlayer player);
        void onBroadcastRequested(GStreamerPlayer player, boolean listen);
        void onBroadcastStart(GStreamerPlayer player);
        void onBroadcastStop(GStreamerPlayer player);
        void onDisplayRequested(GStreamerPlayer player, boolean display);
        void onDisplayStart(GStreamerPlayer player);
        void onDisplayStop(GStreamerPlayer player);
    }

    /**
     * All listener notifications and teardown checks are posted here, so they run one at a time on
     * the main thread in posting order.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write list: each loop iterates a snapshot, so a listener that adds or removes
     * listeners while being notified does not disturb the loop.
     */
    private List<PlayerCallback> mPlayerCallbacks = new CopyOnWriteArrayList<>();

    private GStreamerPlayer mRtspPlayer;
    private GStreamerPlayer mDevicePlayer;

    /**
     * Ignores a listener already present, so it is not registered, and notified, twice.
     */
    public void addPlayerCallback(PlayerCallback playerCallback)
    {
        if (!mPlayerCallbacks.contains(playerCallback))
        {
            mPlayerCallbacks.add(playerCallback);
        }
    }

    public void removePlayerCallback(PlayerCallback playerCallback)
    {
        mPlayerCallbacks.remove(playerCallback);
    }

    /*
      GStreamerPlayer.Callback
     */

    @Override
    public void onPreparedChanged(final GStreamerPlayer player, final boolean ready) {
        // Player callbacks can arrive on any thread; logging happens there, and the fan-out to
        // listeners is posted to the main thread.
        Log.i(LOG_TAG, "onPrepared (" + ready + ") url " +  player.getURI());

        mMainHandler.post(()->{
            for (PlayerCallback cb : mPlayerCallbacks)
            {
                cb.onPreparedChanged(player, ready);
            }
        });
    }

    @Override
    public void onMediaSizeChanged(final GStreamerPlayer player, final int width, final int height) {
        Log.i(LOG_TAG, "onMediaSizeChanged (width: " + width + " height " + height+ ") url " +  player.getURI());

        mMainHandler.post(()->{
            for (PlayerCallback cb : mPlayerCallbacks)
            {
                cb.onMediaSizeChanged(player, width, height);
            }
        });
    }

    @Override
    public void onDataAvailable(final GStreamerPlayer player, final boolean available) {
        Log.i(LOG_TAG, "onDataAvailable (" + available + ") url " +  player.getURI());

        mMainHandler.post(()->{
            for (PlayerCallback cb : mPlayerCallbacks)
            {
                cb.onDataAvailable(player, available);
            }
        });
    }

    @Override
    public void onDataTimeout(final GStreamerPlayer player) {
        Log.i(LOG_TAG, "onDataTimeout url " +  player.getURI());

        mMainHandler.post(()->{
            for (PlayerCallback cb : mPlayerCallbacks)
            {
                cb.onDataTimeout(player);
            }
        });
    }

    @Override
    public void onBroadcastRequested(final GStreamerPlayer player, final boolean start) {
        Log.i(LOG_TAG, "onBroadcastRequested (" + start + ") url " +  player.getURI());

        mMainHandler.post(()->{
            for (PlayerCallback cb : mPlayerCallbacks)
            {
                cb.onBroadcastRequested(player, start);
            }
        });
    }

    @Override
    public void onBroadcastStart(final GStreamerPlayer player) {
        Log.i(LOG_TAG, "onBroadcastStart url " +  player.getURI());

        mMainHandler.post(()->{
            for (PlayerCallback cb : mPlayerCallbacks)
            {
                cb.onBroadcastStart(player);
            }
        });
    }

    @Override
    public void onBroadcastStop(final GStreamerPlayer player) {
        Log.i(LOG_TAG, "onBroadcastStop url " +  player.getURI());

        mMainHandler.post(()->{

            // Runs before listeners hear of the stop, so the player may already be torn down when
            // onBroadcastStop reaches them.
            doTeardownIfAble(player);

            for (PlayerCallback cb : mPlayerCallbacks)
            {
                cb.onBroadcastStop(player);
            }
        });
    }

    @Override
    public void onDisplayRequested(final GStreamerPlayer player, final boolean display) {
        Log.i(LOG_TAG, "onDisplayRequested (" + display + ") url " +  player.getURI());

        mMainHandler.post(()->{
            for (PlayerCallback cb : mPlayerCallbacks)
            {
                cb.onDisplayRequested(player, display);
            }
        });
    }

    @Override
    public void onDisplayStart(final GStreamerPlayer player) {
        Log.i(LOG_TAG, "onDisplayStart url " +  player.getURI());

        mMainHandler.post(()->{
            for (PlayerCallback cb : mPlayerCallbacks)
            {
                cb.onDisplayStart(player);
            }
        });
    }

    @Override
    public void onDisplayStop(final GStreamerPlayer player) {
        Log.i(LOG_TAG, "onDisplayStop url " +  player.getURI());

        mMainHandler.post(()->{

            doTeardownIfAble(player);

            for (PlayerCallback cb : mPlayerCallbacks)
            {
                cb.onDisplayStop(player);
            }
        });
    }

    /**
     * Tears down only when all six state checks are false. Example: if a broadcast stops while the
     * player is still displaying, isDisplaying keeps it alive; the later onDisplayStop or
     * stopDisplay check then tears it down.
     */
    private void doTeardownIfAble(GStreamerPlayer player){
        if(!player.isBroadcasting()
                && !player.isBroadcastRequested()
                && !player.isBroadcastPending()
                && !player.isBroadcastRestarting()
                && !player.isDisplaying()
                && !player.isDisplayRequested()) {
            player.teardown();
        }
    }

    /*
      Components
     */

    public synchronized GStreamerPlayer getRtspPlayer() {

        // Created on first request and reused afterwards; synchronized so concurrent callers get
        // the same instance and the callback is set once.
        if (mRtspPlayer == null)
        {
            mRtspPlayer = GStreamerPlayer.createRtspPlayer();
            mRtspPlayer.setCallback(this);
        }
        return mRtspPlayer;
    }

    public synchronized GStreamerPlayer getDeviceCameraPlayer() {

        if (mDevicePlayer == null)
        {
            mDevicePlayer = GStreamerPlayer.createDeviceCameraPlayer();
            mDevicePlayer.setCallback(this);
        }
        return mDevicePlayer;
    }

    /*
     Operations
     */

    public void startDisplaySurface(GStreamerPlayer gStreamerPlayer, Surface surface)
    {
        gStreamerPlayer.setDisplaySurface(surface);
    }

    public void updateDisplaySurface(GStreamerPlayer gStreamerPlayer, Surface surface)
    {
        gStreamerPlayer.updateDisplaySurface(surface);
    }

    /**
     * Clears the surface, then queues the same teardown check that runs when a broadcast stops.
     */
    public void stopDisplay(GStreamerPlayer gStreamerPlayer)
    {
        gStreamerPlayer.clearDisplaySurface();
        mMainHandler.post(()-> doTeardownIfAble(gStreamerPlayer)); // Posted so that already queued main-thread
                                                                        // callbacks run first
    }

    /**
     * NOT_SUPPORTED and SAME become errors; every other player response maps to OK.
     */
    public BroadcastResponse setURI(GStreamerPlayer gStreamerPlayer, String locationUrl, String filename)
    {
        GStreamerPlayer.SetUriResponse response = gStreamerPlayer.setURI(locationUrl, filename);

        switch (response)
        {
            case NOT_SUPPORTED:
                return BroadcastResponse.ERROR_PLAYER_TYPE_DOES_NOT_SUPPORT_URL;
            case SAME:
                return BroadcastResponse.ERROR_ALREADY_USING_URL;
            default:
                return BroadcastResponse.OK;
        }
    }

    /**
     * Throws IllegalArgumentException for a null config or one whose containsMinimumConfig is
     * false.
     */
    private void validateBroadcastConfig(BroadcastConfig broadcastConfig)
    {
        if (broadcastConfig == null)
        {
            throw new IllegalArgumentException("GStreamerPlayerService: broadcastConfig cannot be null");
        }

        if (!broadcastConfig.containsMinimumConfig())
        {
            throw new IllegalArgumentException("GStreamerPlayerService: broadcastConfig must contain appropriate configuration, see BroadcastConfig::containsMinimumConfig");
        }
    }

    /**
     * An invalid config throws from validation rather than returning false; otherwise the
     * broadcast is handed to the player and true is returned.
     */
    public boolean startBroadcast(GStreamerPlayer gStreamerPlayer, BroadcastConfig broadcastConfig, DatagramSocket datagramSocket)
    {
        validateBroadcastConfig(broadcastConfig);
        gStreamerPlayer.startUDPBroadcast(broadcastConfig, datagramSocket);
        return true;
    }

    /**
     * Returns true whatever the player does with the request.
     */
    public boolean pauseBroadcast(GStreamerPlayer gStreamerPlayer)
    {
        gStreamerPlayer.pauseUDPBroadcast();
        return true;
    }

    public boolean resumeBroadcast(GStreamerPlayer gStreamerPlayer)
    {
        gStreamerPlayer.resumeUDPBroadcast();
        return true;
    }

    public boolean restartBroadcast(GStreamerPlayer gStreamerPlayer, DatagramSocket datagramSocket)
    {
        gStreamerPlayer.restartUDPBroadcast(datagramSocket);
        return true;
    }

    /**
     * Unlike pause, stopping also queues a teardown check, so a player that is not displaying
     * either is torn down.
     */
    public void stopBroadcast(GStreamerPlayer gStreamerPlayer, boolean waitForRequestedStateToPropogate)
    {
        gStreamerPlayer.stopUDPBroadcast(waitForRequestedStateToPropogate);

        mMainHandler.post(()-> doTeardownIfAble(gStreamerPlayer)); // Posted so that already queued main-thread
        // callbacks run first
    }

    public void playPlayer(GStreamerPlayer gStreamerPlayer)
    {
        gStreamerPlayer.play();
    }

    public void prepareRtsp(GStreamerPlayer gStreamerPlayer)
    {
        gStreamerPlayer.prepareRtsp();
    }

    public void prepareCamera(GStreamerPlayer gStreamerPlayer, int Width, int Height, int framesPerSecond)
    {
        gStreamerPlayer.prepareCamera(Width, Height, framesPerSecond);
    }

    /**
     * Tears down unconditionally, without the state checks that doTeardownIfAble applies.
     */
    public void teardownPlayer(GStreamerPlayer gStreamerPlayer)
    {
        gStreamerPlayer.teardown();
    }
}
