/*
 * Signs in to the user's own mission, shows the phone camera through BroadcastHost and toggles its
 * broadcast button twice. The first tap must bring media bytes to the ADS server, select the
 * button and show the timer. The second tap must hide the timer, deselect the button and stop
 * further media.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.zaldania.aeryonconnect.views.MissionsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: broadcast the phone camera into the mission. With the phone as the mission's video source
 * its camera previews, and the broadcast button sends the video to the host and port ADS named;
 * the button and the toolbar timer follow it, and a second tap stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCameraBroadcastTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void phoneCameraIsBroadcastToTheMission() throws Exception {
        SignedInHost host = SignedInHost.start();
        MissionsActivity missions = BroadcastHost.enterOwnMission(host, "Rescue");
        View button = BroadcastHost.showPhoneCamera(missions);

        button.performClick();
        View timer = missions.findViewById(R.id.txtBroadcastTime);
        // Any positive byte count is taken as proof that video was sent; the button state and the
        // timer are checked in the same poll.
        SignedInHost.waitFor("video at the ADS media port", () -> host.ads.getMediaBytesReceived() > 0
                && button.isSelected() && timer.getVisibility() == View.VISIBLE);

        button.performClick();
        // Only the timer is polled here; the button and the media stream are checked once, after
        // it has gone.
        SignedInHost.waitFor("the broadcast to end", () -> timer.getVisibility() == View.GONE);
        assertFalse(button.isSelected());
        BroadcastHost.assertNoMoreMedia(host.ads);
    }
}
