/*
 * Wraps a native media pipeline, loaded from the "gstplayer" library, that either plays an RTSP
 * URI or captures a device camera, shows frames on an Android Surface and sends an encoded stream
 * over UDP. Requests for display, broadcast and URI are stored under the object monitor and
 * forwarded to native calls at once when the player is prepared, or replayed by
 * onPlayerInitialized once preparation completes. The private onPlayer* hooks move every event
 * onto a single-thread scheduled executor created by a prepare method, where state is updated and
 * the Callback is invoked, so notifications arrive in order on one thread. A prepare method must
 * run before display or broadcast use, and teardown drains the executor before releasing native
 * resources.
 */
package com.zaldania.gstreamer;

import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.net.DatagramSocket;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class handles video display and broadcasting.
 *
 * Video display and broadcast are functions that are tied to a {@link GStreamerPlayer} instance.
 *
 * These are the following ways to use this class:
 * 1. First call {@link #prepareRtsp()} or {@link #prepareCamera(int, int, int)}.
 * 2. If RTSP is used, set the URI using {@link #setURI(String, String)}.
 * 3. Finally, video display can be enabled and the player can broadcast.
 */
public class GStreamerPlayer
{
  /**
   * Tag used for every log line written by this class.
   */
  private static final String LOG_TAG = "SqVw-GStreamerPlayer";

  /**
   * Fixed at construction; it decides which prepare method is allowed and whether URI and
   * orientation calls reach native code.
   */
  private final Type mType;

  /**
   * Atomic so setURI can swap and compare the URI before taking the monitor; onPlayerInitialized
   * reads it to apply a URI set while preparing, and teardownImpl clears it.
   */
  private AtomicReference<String> mUri = new AtomicReference<>();
  /**
   * Updated only when setURI actually changes the URI.
   */
  private AtomicReference<String> mName = new AtomicReference<>();

  /**
   * Read and written without the monitor; startUDPBroadcast, stopUDPBroadcast(false) and
   * teardownImpl clear it, and nothing else here acts on it.
   */
  private AtomicReference<Boolean> mBroadcastRestartNeeded = new AtomicReference<>(false);

  /**
   * True from a prepare call until onPlayerInitialized calls setPrepared; with mPrepared false as
   * well, the player counts as unprepared.
   */
  private boolean mIsPreparing;
  private boolean mPrepared;
  private boolean mDisplaying;
  /**
   * Kept even while unprepared so startDisplayImpl can attach it after initialization.
   */
  private Surface mDisplaySurface;
  private DatagramSocket mBroadcastSocket;
  /**
   * Descriptor number handed to native start and restart calls; closeBroadcastSocketImpl sets it
   * to -1.
   */
  private int mBroadcastFd;
  private boolean mDisplayRequested;
  private boolean mBroadcastRequested;
  private boolean mBroadcastPending;
  private boolean mBroadcastRestarting;
  private boolean mBroadcasting;
  private boolean mRestarting;
  /**
   * elapsedRealtime milliseconds of the first native broadcast start, or -1 when no broadcast is
   * running; kept across a restart.
   */
  private long mBroadcastStartTime = -1;
  /**
   * Settings of the current broadcast request, null when none; startUDPBroadcastImpl needs it to
   * start once prepared.
   */
  private BroadcastConfig mBroadcastConfig;

  private Callback mCallback;

  /**
   * Never read or written by the Java code shown; the annotation silences the unused warning.
   */
  @SuppressWarnings("unused")
  private long player_data_ptr;

  /**
   * Created by a prepare method and set to null by teardown; while it is null, posted work is
   * dropped.
   */
  private ScheduledExecutorService executor;


  /**
   * Only records the flag; the player itself never restarts because of it.
   */
  public void setBroadcastRestartNeeded()
  {
    mBroadcastRestartNeeded.set(true);
  }

  public boolean isBroadcastRestartNeeded()
  {
    return mBroadcastRestartNeeded.get();
  }

  public String getName()
  {
    return mName.get();
  }

  /**
   * Result of setURI: SAME when the URI did not change, NOT_SUPPORTED for camera players.
   */
  public enum SetUriResponse
  {
    OK,
    NOT_SUPPORTED,
    SAME,
  }

  /**
   * For callbacks to GStreamerPlayer.
   */
  public interface Callback
  {
    /**
     * Every method here runs on the executor thread, both for native events and for the stop
     * notifications posted by teardown.
     */
    void onPreparedChanged(GStreamerPlayer player, boolean prepared);

    void onMediaSizeChanged(GStreamerPlayer player, int width, int height);

    void onDataTimeout(GStreamerPlayer player);

    void onDataAvailable(GStreamerPlayer player, boolean available);

    void onDisplayRequested(GStreamerPlayer player, boolean requested);

    void onDisplayStart(GStreamerPlayer player);

    void onDisplayStop(GStreamerPlayer player);

    void onBroadcastRequested(GStreamerPlayer player, boolean requested);

    void onBroadcastStart(GStreamerPlayer player);

    void onBroadcastStop(GStreamerPlayer player);
  }

  /**
   * Run once from the static block, after the library is loaded.
   */
  private static native void nativePlayerClassInit();

  static
  {
    // Must come before any native method, nativePlayerClassInit included, is called.
    System.loadLibrary("gstplayer");

    nativePlayerClassInit();
  }

  /**
   * Instances come from createRtspPlayer or createDeviceCameraPlayer, which fix the type.
   */
  protected GStreamerPlayer(Type type)
  {
    mType = type;
  }

  private static GStreamerPlayer createPlayer(Type type)
  {
    return new GStreamerPlayer(type);
  }

  public static GStreamerPlayer createRtspPlayer()
  {
    return createPlayer(Type.RTSP);
  }

  public static GStreamerPlayer createDeviceCameraPlayer()
  {
    return createPlayer(Type.DEVICE_CAMERA);
  }

  private enum Type
  {
    RTSP,
    DEVICE_CAMERA,
  }

  private final Type getType()
  {
    return mType;
  }

  public synchronized boolean isPrepared()
  {
    return mPrepared;
  }

  /**
   * Ends preparation; onPlayerInitialized calls it while holding the monitor.
   */
  public void setPrepared()
  {
    mPrepared = true;
    mIsPreparing = false;
  }

  /**
   * Prepares an RTSP player.
   * Must call {@link #teardown()} to free prep resources.
   */
  public synchronized void prepareRtsp()
  {
    // A prepare method that does not match the type throws; repeated calls while preparing or
    // prepared do nothing, so native data is never created twice.
    if (mType != Type.RTSP)
    {
      throw new IllegalStateException("Wrong prepare");
    }

    if (!mIsPreparing && !mPrepared)
    {
      Log.i(LOG_TAG, "Prepare Player");

      // thread for posting callbacks
      executor = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "GStreamerPlayer-executor-rtsp"));

      // Set before the native calls; onPlayerInitialized ignores initialization unless this flag
      // is still true, which also drops one that arrives after teardown.
      mIsPreparing = true;
      // Order is data, pipeline, loop; teardownImpl undoes them in reverse.
      nativePlayerNewData();
      nativePlayerNewPipeline();
      nativePlayerStartLoop();
    }
  }

  /**
   * Prepares a Camera player.
   * Must call {@link #teardown()} to free prep resources.
   */
  public synchronized void prepareCamera(int cameraId, int width, int height)
  {
    if (mType != Type.DEVICE_CAMERA)
    {
      throw new IllegalStateException("Wrong prepare");
    }

    if (!mIsPreparing && !mPrepared)
    {
      Log.i(LOG_TAG, "Prepare Player");

      // thread for posting callbacks
      executor = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "GStreamerPlayer-executor-camera"));

      mIsPreparing = true;
      nativePlayerNewData();
      // The camera id and capture size go to the native camera pipeline; no URI is used for this
      // type.
      nativePlayerNewCameraPipeline(cameraId, width, height);
      nativePlayerStartLoop();
    }
  }

  /**
   * Releases player resources and clears all state.
   */
  public void teardown()
  {
    // Copied out so the wait below can happen after the monitor is released.
    final ScheduledExecutorService executor;
    synchronized (this)
    {
      // Only a player that is prepared or still preparing is torn down. Otherwise the call
      // returns without any change.
      if (!mPrepared && !mIsPreparing)
      {
        return;
      }

      // Cleared first so runnables still queued see mPrepared false and return early without
      // touching state.
      mPrepared = false;
      mIsPreparing = false;

      mBroadcastRequested = false;
      mBroadcastPending = false;
      mDisplayRequested = false;

      Log.i(LOG_TAG, "Teardown Player");

      // All six notifications report a stopped state in a fixed order: display, broadcast, data,
      // then prepared.
      final Callback callback = mCallback;
      executor = this.executor;
      this.executor = null;
      // Runs after any runnables already queued, so listeners receive these as the last events.
      executor.submit(() ->
      {
          callback.onDisplayStop(this);
          callback.onDisplayRequested(this, false);
          callback.onBroadcastStop(this);
          callback.onBroadcastRequested(this, false);
          callback.onDataAvailable(this, false);
          callback.onPreparedChanged(this, false);
      });
      // Already queued tasks still run, but the field is null, so later posts are dropped.
      executor.shutdown();
    }
    // Waits up to 5 seconds outside the monitor, because queued runnables synchronize on this
    // object and could not finish while it was held; an interrupt ends the wait early and teardown
    // continues.
    try
    {
      //noinspection ResultOfMethodCallIgnored
      executor.awaitTermination(5, TimeUnit.SECONDS);
    }
    catch (InterruptedException ignored)
    {
      //nothing to do here
    }

    synchronized (this)
    {
      // Releases native resources only after the callback thread has finished or timed out.
      teardownImpl();
    }
  }

  /**
   * Caller holds the monitor.
   */
  private void teardownImpl()
  {
    // stop broadcast
    if (mBroadcasting)
    {
      // Stopped only when native code reported a start; the socket is closed here since
      // onPlayerBroadcastStop will no longer run its runnable once mPrepared is false.
      nativePlayerStopBroadcast();
      mBroadcasting = false;

      closeBroadcastSocketImpl();
    }

    // stop display
    mDisplaying = false;
    // The native surface is released only if one was attached.
    if (mDisplaySurface != null)
    {
      mDisplaySurface = null;
      nativePlayerFinalizeDisplaySurface();
    }

    mBroadcastConfig = null;
    mBroadcastStartTime = -1;
    mRestarting = false;

    // stop player, stop thread, release resources
    nativePlayerStop();
    // Reverse of the prepare order: pipeline stopped, loop stopped, pipeline freed, data freed.
    nativePlayerStopLoop();
    nativePlayerFinalizePipeline();
    nativePlayerFinalizeData();

    // Reset last so a later prepare starts without a URI or name.
    mBroadcastRestartNeeded.set(false);
    mName.set(null);
    mUri.set(null);
  }

  /**
   * Passes straight to native code, without state checks or the monitor.
   */
  public void pause()
  {
    nativePlayerPause();
  }

  public void play()
  {
    nativePlayerPlay();
  }

  public void stop()
  {
    nativePlayerStop();
  }

  public synchronized boolean isDisplayRequested()
  {
    return mDisplayRequested;
  }

  public synchronized boolean isDisplaying()
  {
    return mDisplaying;
  }

  /**
   * Only camera players change native orientation; an RTSP player returns true with no effect, so
   * the result is always true. Throws when neither preparing nor prepared.
   */
  public synchronized boolean setDisplayOrientation(OrientationSetting orientationSetting)
  {
    checkPreparedLocked();
    if (getType() == Type.DEVICE_CAMERA)
    {
      Log.i(LOG_TAG, "Setting Display orientation (" + orientationSetting + ")");
      nativePlayerSetDisplayOrientation(orientationSetting.ordinal());
    }
    return true;
  }

  /**
   * Saving into the config keeps the setting for the next start; the enum ordinal is the native
   * value, so the enum order must match native code.
   */
  public synchronized boolean setBroadcastOrientation(OrientationSetting orientationSetting)
  {
    checkPreparedLocked();
    // saved in the config so that a later broadcast start uses it
    if (mBroadcastConfig != null)
    {
      mBroadcastConfig.setOrientationSetting(orientationSetting);
    }
    if (getType() == Type.DEVICE_CAMERA)
    {
      Log.i(LOG_TAG, "Setting Broadcast orientation (" + orientationSetting + ")");
      nativePlayerSetBroadcastOrientation(orientationSetting.ordinal());
    }
    return true;
  }

  /**
   * A null surface still marks display as requested and posts the notification, but keeps the
   * surface stored before. Before preparation completes, a new surface is only stored, and
   * startDisplayImpl attaches it later.
   */
  public synchronized void setDisplaySurface(Surface surface)
  {
    mDisplayRequested = true;

    if (surface != null)
    {
      mDisplaySurface = surface;

      if (mPrepared)
      {
        Log.i(LOG_TAG, "Starting Display");
        nativePlayerSetDisplaySurface(surface);
      }
    }

    // Posted even when unprepared; it is dropped when no executor exists.
    onGstreamerPostRunnable(() ->
    {
      final Callback callback = getCallback();
      if (callback != null)
      {
        callback.onDisplayRequested(this, true);
      }
    });
  }

  /**
   * Forwards only while display is requested, so swapping surfaces does not turn a cleared display
   * back on.
   */
  public synchronized void updateDisplaySurface(Surface surface)
  {
    if (!mDisplayRequested)
    {
      return;
    }

    setDisplaySurface(surface);
  }

  /**
   * Releases the native surface only when one was stored and the player is prepared; the request
   * flag is cleared in every case.
   */
  public synchronized void clearDisplaySurface()
  {
    if (mDisplaySurface != null)
    {
      mDisplaySurface = null;

      if (mPrepared)
      {
        Log.i(LOG_TAG, "Stopping Display");
        nativePlayerFinalizeDisplaySurface();
      }
    }
    mDisplayRequested = false;

    onGstreamerPostRunnable(() ->
    {
      final Callback callback = getCallback();
      if (callback != null)
      {
        callback.onDisplayRequested(this, false);
      }
    });
  }

  /**
   * Called from onPlayerInitialized to attach a surface stored before preparation completed; it
   * does nothing when no surface is stored.
   */
  private void startDisplayImpl()
  {
    synchronized (this)
    {
      if (!mPrepared)
      {
        return;
      }

      if (mDisplaySurface == null)
      {
        return;
      }

      Log.i(LOG_TAG, "Starting Display");
      nativePlayerSetDisplaySurface(mDisplaySurface);
    }
  }

  /**
   * Allows calls during preparation as well as after it; every caller already holds the monitor.
   */
  private void checkPreparedLocked()
  {
    if (!mPrepared && !mIsPreparing)
    {
      throw new IllegalStateException("GStreamerPlayer: must call prepare() before using the display and broadcast functionality");
    }
  }

  /**
   * The URI is swapped atomically, so a repeated value returns SAME without touching the name:
   * setURI("a","x") then setURI("a","y") leaves the name "x". When unprepared, onPlayerInitialized
   * applies the stored URI later.
   */
  public SetUriResponse setURI(String uri, String name)
  {
    if (getType() != Type.RTSP)
    {
      return SetUriResponse.NOT_SUPPORTED;
    }

    boolean setUri = !Objects.equals(mUri.getAndSet(uri), uri);

    if (!setUri)
    {
      return SetUriResponse.SAME;
    }

    mName.set(name);

    synchronized (this)
    {
      if (!mPrepared)
      {
        Log.i(LOG_TAG, "Setting URI (" + uri + ") on prepare");
      }
      else
      {
        Log.i(LOG_TAG, "Setting URI (" + uri + ") now");
        // Listeners hear that data is unavailable before the source switches.
        onPlayerDataUnavailable();
        nativePlayerSetURI(uri);
      }
    }
    return SetUriResponse.OK;
  }

  public String getURI()
  {
    return mUri.get();
  }

  /**
   * Sets the callback.
   *
   * @param callback the object receiving callbacks from GStreamerPlayer.
   */
  public synchronized void setCallback(Callback callback)
  {
    mCallback = callback;
  }

  private synchronized Callback getCallback()
  {
    return mCallback;
  }

  public synchronized boolean isBroadcastRestarting()
  {
    return mBroadcastRestarting;
  }

  public synchronized void setBroadcastRestarting(boolean broadcastRestarting)
  {
    mBroadcastRestarting = broadcastRestarting;
  }

  public synchronized boolean isBroadcastPending()
  {
    return mBroadcastPending;
  }

  public synchronized void setBroadcastPending(boolean broadcastPending)
  {
    mBroadcastPending = broadcastPending;
  }

  public synchronized boolean isBroadcastRequested()
  {
    return mBroadcastRequested;
  }

  public synchronized boolean isBroadcasting()
  {
    return mBroadcasting;
  }

  public synchronized long getBroadcastStartTime()
  {
    return mBroadcastStartTime;
  }

  /**
   * Resets the pending, restarting and restart-needed flags, and stores the config and socket. If
   * a broadcast was already requested and the player is prepared, the old native broadcast is
   * stopped before the new one starts. When unprepared, startUDPBroadcastImpl returns at once and
   * onPlayerInitialized starts the stored config later.
   */
  public synchronized void startUDPBroadcast(BroadcastConfig config, DatagramSocket broadcastSocket)
  {
    checkPreparedLocked();

    if (config == null)
    {
      throw new IllegalStateException("Config cannot be null");
    }

    final boolean requestedAlready = mBroadcastRequested;
    mBroadcastRestartNeeded.set(false);
    mBroadcastRequested = true;
    mBroadcastPending = false;
    mBroadcastRestarting = false;

    mBroadcastConfig = config;

    mBroadcastSocket = broadcastSocket;
    // With a null socket, mBroadcastFd keeps the value it had before.
    if (mBroadcastSocket != null)
    {
      ParcelFileDescriptor pfd = ParcelFileDescriptor.fromDatagramSocket(mBroadcastSocket);
      mBroadcastFd = pfd.getFd();
    }

    if (requestedAlready && mPrepared)
    {
      stopUDPBroadcastImpl();
    }

    startUDPBroadcastImpl();

    onGstreamerPostRunnable(() ->
    {
      final Callback callback = getCallback();
      if (callback != null)
      {
        callback.onBroadcastRequested(this, true);
      }
    });
  }

  /**
   * Reads config and descriptor under the monitor; does nothing when unprepared or when no config
   * is stored.
   */
  private void startUDPBroadcastImpl()
  {
    synchronized (this)
    {
      if (!mPrepared)
      {
        return;
      }

      BroadcastConfig config = mBroadcastConfig;
      int broadcastFd = mBroadcastFd;

      if (config == null)
      {
        return;
      }

      startUDPBroadcastImpl(config, broadcastFd);
    }
  }

  private void startUDPBroadcastImpl(BroadcastConfig config, int broadcastFd)
  {
    // The configured host name is preferred; otherwise the textual form of the configured address
    // is sent.
    final String host = (config.getHost() != null) ? config.getHost() : config.getAddress().getHostAddress();

    Log.i(LOG_TAG, "Starting Broadcast" +
      "\nAddr: " + host +
      "\nPort: " + config.getPort() +
      "\nFramerate: " + config.getFramerate() +
      "\nBitrate: " + config.getBitrate() +
      "\nWidth: " + config.getWidth() +
      "\nHeight: " + config.getHeight() +
      "\n");

    // sendSps is always true; orientation is passed as the enum ordinal.
    nativePlayerStartBroadcast(broadcastFd, true, config.getSsrc(), config.getSrtpEncKey(), config.getBitrate(), config.getFramerate(), config.getOrientationSetting().ordinal(), config.getWidth(), config.getHeight(), host, config.getPort());
  }

  /**
   * Stops the broadcast, but does not close the socket.
   *
   * @param broadcastRestarting whether the broadcast is restarting; also marks the broadcast as pending
   */
  // this could be called even if broadcasting hasn't started
  public synchronized void stopUDPBroadcast(boolean broadcastRestarting)
  {
    // A restarting stop also marks the broadcast as pending; a final stop clears the
    // restart-needed flag too.
    mBroadcastRestarting = broadcastRestarting;
    mBroadcastPending = broadcastRestarting;
    if (!broadcastRestarting)
    {
      mBroadcastRestartNeeded.set(false);
    }

    // The native stop runs only for a stored request on a prepared player, but the notification
    // below is posted in every case.
    if (mBroadcastRequested)
    {
      mBroadcastRequested = false;
      mBroadcastConfig = null;
      mBroadcastSocket = null;

      if (mPrepared)
      {
        stopUDPBroadcastImpl();
      }
    }

    onGstreamerPostRunnable(() ->
    {
      final Callback callback = getCallback();
      if (callback != null)
      {
        callback.onBroadcastRequested(this, false);
      }
    });
  }

  /**
   * 0 when no broadcast config is stored.
   */
  public synchronized int getBroadcastBitrate()
  {
    return (mBroadcastConfig != null) ? mBroadcastConfig.getBitrate() : 0;
  }

  private void stopUDPBroadcastImpl()
  {
    Log.i(LOG_TAG, "Stopping Broadcast");
    nativePlayerStopBroadcast();
  }

  /**
   * Ignored unless a broadcast is requested and the player is prepared; resumeUDPBroadcast follows
   * the same rule.
   */
  public synchronized void pauseUDPBroadcast()
  {
    if (mBroadcastRequested)
    {
      if (mPrepared)
      {
        pauseUDPBroadcastImpl();
      }
    }
  }

  private void pauseUDPBroadcastImpl()
  {
    Log.i(LOG_TAG, "Pausing Broadcast");
    nativePlayerPauseBroadcast();
  }

  public synchronized void resumeUDPBroadcast()
  {
    if (mBroadcastRequested)
    {
      if (mPrepared)
      {
        resumeUDPBroadcastImpl();
      }
    }
  }

  private void resumeUDPBroadcastImpl()
  {
    Log.i(LOG_TAG, "Resuming Broadcast");
    nativePlayerResumeBroadcast();
  }

  /**
   * The old socket is closed and replaced, then only the native sink is restarted with resync
   * true. With a null socket the descriptor stays at -1 after the close, and -1 is passed to
   * native code.
   */
  public synchronized void restartUDPBroadcast(DatagramSocket socket)
  {
    if (mBroadcastRequested)
    {
      if (mPrepared)
      {
        closeBroadcastSocketImpl();

        mBroadcastSocket = socket;
        if (mBroadcastSocket != null)
        {
          ParcelFileDescriptor pfd = ParcelFileDescriptor.fromDatagramSocket(mBroadcastSocket);
          mBroadcastFd = pfd.getFd();
        }

        restartUDPBroadcastImpl(mBroadcastFd);
      }
    }
  }

  private void restartUDPBroadcastImpl(int broadcastFd)
  {
    Log.i(LOG_TAG, "Restarting Broadcast");
    nativePlayerRestartBroadcastSink(broadcastFd, true);
  }

  private void closeBroadcastSocketImpl()
  {
    // Fields are cleared before close so no later native call receives the old descriptor.
    final DatagramSocket broadcastSocket = mBroadcastSocket;
    mBroadcastSocket = null;
    mBroadcastFd = -1;
    if (broadcastSocket != null)
    {
      broadcastSocket.close();
    }
  }

  // called from JNI
  private void onPlayerInitialized()
  {
    // Runs on the executor; ignored unless still preparing, for example after teardown. Stored
    // state is applied in order: URI, display surface, broadcast.
    onGstreamerPostRunnable(() ->
    {
      synchronized (this)
      {
        if (!mIsPreparing)
        {
          return;
        }

        setPrepared();
        final String curUri = getURI();
        if (curUri != null)
        {
          onPlayerDataUnavailable();
          nativePlayerSetURI(curUri);
        }
        startDisplayImpl();
        startUDPBroadcastImpl();
      }

      // Invoked after leaving the monitor, so other threads are not blocked while the callback
      // runs.
      final Callback callback = getCallback();
      if (callback != null)
      {
        callback.onPreparedChanged(this, true);
      }
    });
  }

  @SuppressWarnings("unused")
  private void onPlayerBroadcastStart()
  {
    // Ignored once unprepared. The start time is set only if none is stored: a broadcast started
    // at 10000 ms and restarted at 25000 ms still reports 10000.
    onGstreamerPostRunnable(() ->
    {
      synchronized (this)
      {
        if (!mPrepared)
        {
          return;
        }

        mBroadcasting = true;

        if (mBroadcastStartTime == -1)
        {
          mBroadcastStartTime = SystemClock.elapsedRealtime();
        }
      }

      final Callback callback = getCallback();
      if (callback != null)
      {
        callback.onBroadcastStart(this);
      }
    });
  }

  @SuppressWarnings("unused")
  private void onPlayerBroadcastStop()
  {
    // Clears the start time unless a restart is under way, so restarts keep the original time; the
    // socket is closed in every case.
    onGstreamerPostRunnable(() ->
    {
      synchronized (this)
      {
        if (!mPrepared)
        {
          return;
        }

        mBroadcasting = false;

        // Reset the time, unless we are just restarting
        if (!mBroadcastRestarting)
        {
          mBroadcastStartTime = -1;
        }

        closeBroadcastSocketImpl();
      }

      final Callback callback = getCallback();
      if (callback != null)
      {
        callback.onBroadcastStop(this);
      }
    });
  }

  // from JNI
  @SuppressWarnings("unused")
  private void onPlayerDisplayStart()
  {
    // Events arriving after teardown are dropped because mPrepared is false by then.
    onGstreamerPostRunnable(() ->
    {
      synchronized (this)
      {
        if (!mPrepared)
        {
          return;
        }

        mDisplaying = true;
      }

      final Callback callback = getCallback();
      if (callback != null)
      {
        callback.onDisplayStart(this);
      }
    });
  }

  // from JNI
  @SuppressWarnings("unused")
  private void onPlayerDisplayStop()
  {
    onGstreamerPostRunnable(() ->
    {
      synchronized (this)
      {
        if (!mPrepared)
        {
          return;
        }

        mDisplaying = false;
      }

      final Callback callback = getCallback();
      if (callback != null)
      {
        callback.onDisplayStop(this);
      }
    });
  }

  // from JNI
  @SuppressWarnings("unused")
  private void onPlayerDisplaySizeChanged(int width, int height)
  {
    // Native width and height are forwarded unchanged.
    onGstreamerPostRunnable(() ->
    {
      synchronized (this)
      {
        if (!mPrepared)
        {
          return;
        }
      }

      final Callback callback = getCallback();
      if (callback != null)
      {
        callback.onMediaSizeChanged(this, width, height);
      }
    });
  }

  // from JNI
  @SuppressWarnings("unused")
  private void onPlayerDataAvailable()
  {
    // Delivers data available only while prepared.
    onGstreamerPostRunnable(() ->
    {
      synchronized (this)
      {
        if (!mPrepared)
        {
          return;
        }
      }

      final Callback callback = getCallback();
      if (callback != null)
      {
        callback.onDataAvailable(this, true);
      }
    });
  }

  private void onPlayerDataUnavailable()
  {
    // Also posted by setURI and onPlayerInitialized before a new URI is applied.
    onGstreamerPostRunnable(() ->
    {
      synchronized (this)
      {
        if (!mPrepared)
        {
          return;
        }
      }

      final Callback callback = getCallback();
      if (callback != null)
      {
        callback.onDataAvailable(this, false);
      }
    });
  }

  // from JNI
  @SuppressWarnings("unused")
  private void onPlayerDataTimeout()
  {
    // Notifies listeners, then asks for a delayed replay.
    onGstreamerPostRunnable(() ->
    {
      synchronized (this)
      {
        if (!mPrepared)
        {
          return;
        }
      }

      final Callback callback = getCallback();
      if (callback != null)
      {
        callback.onDataTimeout(this);
      }

      checkRestart();
    });
  }

  @SuppressWarnings("unused")
  private void onPlayerEos()
  {
    // End of stream triggers a restart without notifying any listener.
    onGstreamerPostRunnable(() ->
    {
      synchronized (this)
      {
        if (!mPrepared)
        {
          return;
        }
      }

      checkRestart();
    });
  }

  /**
   * Collapses bursts into one replay: a timeout at 0 ms and an end of stream at 300 ms give one
   * nativePlayerPlay near 1000 ms. The flag clears when the task runs, and teardownImpl also
   * clears it.
   */
  private synchronized void checkRestart()
  {
    if (!mRestarting)
    {
      mRestarting = true;
      onGstreamerPostDelayedRunnable(() ->
      {
        synchronized (this)
        {
          mRestarting = false;
          restartImpl();
        }
      }, 1000);
    }
  }

  /**
   * Only calls play again; the pipeline is not rebuilt, and nothing happens unless prepared.
   */
  private void restartImpl()
  {
    if (!mPrepared)
    {
      return;
    }

    Log.i(LOG_TAG, "Restarting...");
    nativePlayerPlay();
  }

  /**
   * Work posted before prepare or after teardown is dropped without error.
   */
  private void onGstreamerPostRunnable(Runnable r)
  {
    ScheduledExecutorService executor = this.executor;
    if (executor != null)
    {
      executor.execute(r);
    }
  }

  private void onGstreamerPostDelayedRunnable(Runnable r, int delayMillis)
  {
    ScheduledExecutorService executor = this.executor;
    if (executor != null)
    {
      executor.schedule(r, delayMillis, TimeUnit.MILLISECONDS);
    }
  }

  // JNI functions
  public native void nativePlayerDumpGraph(String filename);

  private native void nativePlayerSetDisplaySurface(Surface display);

  private native void nativePlayerFinalizeDisplaySurface();

  private native void nativePlayerSetURI(String uri);

  private native void nativePlayerStop();

  private native void nativePlayerPlay();

  private native void nativePlayerPause();

  /**
   * All broadcast settings are passed in one call; orientationSetting is the enum ordinal.
   */
  private native void nativePlayerStartBroadcast(int fd, boolean sendSps, long ssrc, short[] srtpEncKey, int bitrate_kbps, int maxFramerate, int orientationSetting, int width, int height, String address, int port);

  private native void nativePlayerRestartBroadcastSink(int fd, boolean resync);

  private native void nativePlayerRestartBroadcastEncoder();

  private native void nativePlayerStopBroadcast();

  private native void nativePlayerPauseBroadcast();

  private native void nativePlayerResumeBroadcast();

  private native void nativePlayerSetDisplayOrientation(int orientationSetting);

  private native void nativePlayerSetBroadcastOrientation(int orientationSetting);

  /**
   * Static, so they can be set without a player instance; nothing in this class calls them.
   */
  public static native void nativePlayerSetNetwork(long socketAddress);

  public static native void nativePlayerSetBaseAddress(String baseAddress);

  private native void nativePlayerNewData();

  private native void nativePlayerNewPipeline();

  private native void nativePlayerNewCameraPipeline(int cameraId, int width, int height);

  private native void nativePlayerFinalizePipeline();

  private native void nativePlayerFinalizeData();

  private native void nativePlayerStartLoop();

  private native void nativePlayerStopLoop();
}
