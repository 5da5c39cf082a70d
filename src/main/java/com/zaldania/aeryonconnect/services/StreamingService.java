/*
 * Runs as a foreground service that shows the streaming notification and holds a partial wake lock
 * until it is destroyed. Callers go through start and stop, which route through the shared
 * LAUNCHER, so a stop issued during creation takes effect once onCreate finishes. Both onCreate
 * and onStartCommand run doSetup, and the null check there keeps the second run from acquiring a
 * second wake lock. Removing the app's task posts a BroadcastStopEvent on the default EventBus.
 */
package com.zaldania.aeryonconnect.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.zaldania.aeryonconnect.managers.StreamingManager;
import com.zaldania.aeryonconnect.managers.events.broadcast.BroadcastStopEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Android service that keeps the foreground notification running and handles wake lock.
 */
public class StreamingService extends Service {

    /**
     * Static, so the static start and stop methods and the instance's onCreate share the same
     * starting and pending-stop flags.
     */
    public final static ForegroundServiceLauncher LAUNCHER = new ForegroundServiceLauncher(StreamingService.class);
    private final IBinder mBinder = new StreamingServiceBinder();
    private PowerManager.WakeLock wakeLock;

    public static void start(Context context) {
        LAUNCHER.startService(context);
    }

    public static void stop(Context context) {
        LAUNCHER.stopService(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        doSetup();
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        doSetup();
        // Runs after doSetup, so startForeground has already been called when a deferred stop
        // makes the service stop itself. A service launched with startForegroundService is
        // expected to call startForeground even if it stops right away.
        LAUNCHER.onServiceCreated(this);
    }

    private void doSetup() {
        Notification notification = StreamingManager.getInstance().createBroadcastingNotification(getApplicationContext());
        // Uses notification id 100, so a repeat call replaces the same notification rather than
        // adding one.
        startForeground(100, notification);

        // Only one wake lock is held; it is released in onDestroy
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ZaldaniaConnect:StreamingService");
            wakeLock.acquire();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // doSetup runs in every onCreate, so the lock acquired there is released here.
        wakeLock.release();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        BroadcastStopEvent event = new BroadcastStopEvent();
        EventBus.getDefault().post(event);
    }

    public class StreamingServiceBinder extends Binder {
        public StreamingService getService() {
            return StreamingService.this;
        }
    }

}
