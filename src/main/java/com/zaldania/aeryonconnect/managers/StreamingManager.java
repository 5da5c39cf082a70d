/*
 * Starts and stops StreamingService to match what is being broadcast, and builds the notification
 * that service shows. Three sticky EventBus events update four flags for aircraft and device
 * telemetry and video. After each change updateStreamingNotification starts the service when any
 * flag is set and stops it when none is. init must run once before any of this, and because the
 * subscriptions are sticky, registering replays the last posted events at once.
 */
package com.zaldania.aeryonconnect.managers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.events.ActiveMissionEvent;
import com.zaldania.aeryonconnect.managers.events.BroadcastingAircraftVideoEvent;
import com.zaldania.aeryonconnect.managers.events.BroadcastingDeviceVideoEvent;
import com.zaldania.aeryonconnect.receivers.StopBroadcastReceiver;
import com.zaldania.aeryonconnect.services.StreamingService;
import com.zaldania.aeryonconnect.views.MissionsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StreamingManager
{
    public static final String CHANNEL_ID_BROADCASTS = "Zaldania_Notification_Channel_Broadcasts"; //$NON-NLS-1$
    public static final int NOTIFICATION_ID_BROADCASTING = 100;

    private static final int REQUEST_CODE_VIEW_MAIN = 120;
    private static final int REQUEST_CODE_STOP_STREAMING = 130;

    /**
     * Exists from class load; events reach it only after init registers it.
     */
    private static StreamingManager sStreamingManager = new StreamingManager();
    private Context mAppContext;

    // Whether the aircraft's telemetry is currently being broadcast.
    private boolean mBroadcastingAircraftTelemetry;

    // Whether the aircraft's video is currently being broadcast.
    private boolean mBroadcastingAircraftVideo;

    // Whether the device's telemetry is currently being broadcast.
    private boolean mBroadcastingDeviceTelemetry;

    // Whether the device's video is currently being broadcast.
    private boolean mBroadcastingDeviceVideo;

    // Whether the broadcasting notification channel has already been created or not (Android Oreo)
    private boolean mBroadcastingNotificationChannelExists;

    private StreamingManager()
    {
    }

    public static StreamingManager getInstance()
    {
        return sStreamingManager;
    }

    public void init(Context context)
    {
        if (mAppContext != null)
        {
            // Prevents a second EventBus registration, which EventBus rejects for the same
            // subscriber.
            throw new IllegalStateException("Already init");
        }

        // Set before registering, because sticky events can be delivered during register and need
        // mAppContext to start or stop the service.
        mAppContext = context;
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onActiveMissionEvent(ActiveMissionEvent event)
    {
        // One event updates both telemetry flags together.
        mBroadcastingAircraftTelemetry = event.isProvidingAircraftSourceTelemetry();
        mBroadcastingDeviceTelemetry = event.isPhoneProvidingTelemetry();
        updateStreamingNotification();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBroadcastingAircraftVideoEvent(BroadcastingAircraftVideoEvent event)
    {
        // A non-null URI is taken to mean aircraft video is being broadcast.
        mBroadcastingAircraftVideo = event.getUri() != null;
        updateStreamingNotification();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBroadcastingDeviceVideoEvent(BroadcastingDeviceVideoEvent event)
    {
        mBroadcastingDeviceVideo = event.isEnabled();
        updateStreamingNotification();
    }

    /**
     * Update the device's streaming notification. If there is no streaming happening, stop the streaming service.
     * Else ensure it is running.
     */
    private void updateStreamingNotification()
    {
        // For example, with only device video on, this branch is skipped and the service is
        // started if it is not already running.
        if (!mBroadcastingAircraftVideo && !mBroadcastingAircraftTelemetry && !mBroadcastingDeviceVideo && !mBroadcastingDeviceTelemetry)
        {
            // Checking first avoids stopping a service that is not running, and starting it twice.
            if (isServiceRunning())
            {
                StreamingService.stop(mAppContext);
            }
        }
        else
        {
            if (!isServiceRunning())
            {
                StreamingService.start(mAppContext);
            }
        }
    }

    private boolean isServiceRunning()
    {
        ActivityManager manager = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for StreamingService by class name among the running services; on newer Android
        // versions the list holds only this app's own services, which is enough for this check.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (StreamingService.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a "broadcasting information" notification which can be used with the {@link StreamingService} to inform the user that
     * broadcasting is active.
     *
     * @param context <code>Context</code>for access to the notification API.
     * @return the generated notification.
     */
    public Notification createBroadcastingNotification(Context context)
    {
        // On Android O and later the channel must exist before a notification is posted to it.
        createNotificationChannelIfNeeded(context);

        Intent intent = MissionsActivity.getIntent(context);
        intent.setAction(Intent.ACTION_VIEW);
        // Brings an existing MissionsActivity to the front instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
        // the tap always uses the newly built intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, REQUEST_CODE_VIEW_MAIN, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent stopStreamingIntent = new Intent(context, StopBroadcastReceiver.class);
        // The notification's stop button sends a broadcast to StopBroadcastReceiver.
        PendingIntent stopStreamingPendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_STOP_STREAMING, stopStreamingIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_BROADCASTS)
                .setContentTitle(context.getString(R.string.app_name))
                .setTicker(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_broadcasting))
                .setSmallIcon(R.drawable.zaldania_logo_white)
                .setOngoing(true)
                .setContentIntent(
                        contentIntent).addAction(R.drawable.ic_stop_black, context.getString(R.string.stop), stopStreamingPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return builder.build();
    }

    public void createNotificationChannelIfNeeded(Context context)
    {
        // Below Android O there are no channels; once the channel is known to exist, later calls
        // skip the system query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !mBroadcastingNotificationChannelExists)
        {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel broadcastingNotification = mNotificationManager.getNotificationChannel(CHANNEL_ID_BROADCASTS);
            // Channels persist across app restarts, so an earlier run may already have created it.
            if (broadcastingNotification == null)
            {
                String name = context.getString(R.string.notification_channel_name_broadcasting);
                String description = context.getString(R.string.notification_channel_description_broadcasting);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel clickActionsChannel = new NotificationChannel(CHANNEL_ID_BROADCASTS, name, importance);
                clickActionsChannel.setDescription(description);
                mNotificationManager.createNotificationChannel(clickActionsChannel);
                mBroadcastingNotificationChannelExists = true;
            }
            else
            {
                mBroadcastingNotificationChannelExists = true;
            }
        }
    }
}
