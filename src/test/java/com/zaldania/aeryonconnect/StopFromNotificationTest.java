/*
 * Drives a phone-camera broadcast and then ends it from the Stop action in the streaming service's
 * foreground notification. Robolectric only records a started service, so the test takes the
 * queued start intent and builds the service from it. It also registers that service as running
 * with the shadow ActivityManager. It then fires the notification's first action and waits until a
 * stop is requested for the same service class. nextService drains the shadow's start or stop
 * queue until it finds a StreamingService intent.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.zaldania.aeryonconnect.services.StreamingService;
import com.zaldania.aeryonconnect.views.MissionsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.function.Supplier;

/**
 * Job: while the phone shares its camera and position with the mission, the streaming service
 * runs in the foreground with its notification; the notification's Stop ends the broadcast and the
 * sharing, and the app stops the service.
 */
@RunWith(RobolectricTestRunner.class)
public class StopFromNotificationTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void notificationStopEndsEveryBroadcastAndTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInHost host = SignedInHost.start();
        MissionsActivity missions = BroadcastHost.enterOwnMission(host, "Rescue");
        View button = BroadcastHost.showPhoneCamera(missions);
        button.performClick();
        // Both conditions must hold: bytes have reached ADS, and the button has turned selected in
        // the app.
        SignedInHost.waitFor("the broadcast", () -> host.ads.getMediaBytesReceived() > 0 && button.isSelected());

        // Android creates the service the app started and lists it as running.
        Intent started = nextService(() -> shadowOf(app).getNextStartedService());
        assertNotNull(started);
        // Runs onCreate, then onStartCommand with flags 0 and startId 1, as for a first start; the
        // foreground notification checked below comes out of these calls.
        ServiceController<StreamingService> service = Robolectric.buildService(StreamingService.class, started).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        // Without this list the shadow ActivityManager reports no running services. The single
        // entry carries the started intent's component, so it names StreamingService.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_broadcasting), notification.extras.getString(Notification.EXTRA_TEXT));
        // Stop must be the notification's first action, index 0, since that is the one sent below.
        assertEquals(app.getString(R.string.stop), notification.actions[0].title.toString());

        // Sending the PendingIntent delivers it as a tap would. The stop request follows
        // asynchronously, hence the wait on the stopped-service queue.
        notification.actions[0].actionIntent.send();
        SignedInHost.waitFor("the service to be stopped", () -> nextService(() -> shadowOf(app).getNextStoppedService()) != null);
        assertFalse(button.isSelected());
        assertEquals(View.GONE, missions.findViewById(R.id.txtBroadcastTime).getVisibility());
        BroadcastHost.assertNoMoreMedia(host.ads);
        // Takes the service built here through onDestroy, ending its lifecycle before the test
        // ends.
        service.destroy();
    }

    /** The next StreamingService intent of those Android was asked to start (or stop), or null. */
    private static Intent nextService(Supplier<Intent> next) {
        // Each get() removes an intent from the shadow's queue, so intents for other components
        // are dropped as the loop passes them. A null means the queue is empty.
        for (Intent intent = next.get(); intent != null; intent = next.get()) {
            if (intent.getComponent() != null && StreamingService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
