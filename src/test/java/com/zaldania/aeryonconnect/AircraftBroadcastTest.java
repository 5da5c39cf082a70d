package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zaldania.aeryonconnect.missions.MissionScreens;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.BaseStationServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: broadcast an aircraft camera into the mission. Adding the local devices to the mission
 * starts the broadcast at once; ADS refusing the SRTP info shows "broadcast not ready". The
 * sheet's "start broadcasting" asks again: a 500 is retried, then the player sends the video to
 * the host and port ADS named, and the toolbar shows the timer and quality icon; "stop
 * broadcasting" ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class AircraftBroadcastTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void aircraftCameraIsBroadcastToTheMission() throws Exception {
        SignedInHost host = SignedInHost.start();
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            host.acceptEula(BroadcastHost.USER);
            host.ads.addMission(BroadcastHost.USER, "Rescue");
            base.addAircraft("FlyerSerial044", "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO");
            LocalDevicesHost.joinBaseWifi();
            MissionsActivity missions = BroadcastHost.enterMission(host, "Rescue");
            View timer = missions.findViewById(R.id.txtBroadcastTime);
            View quality = missions.findViewById(R.id.iconBroadcastQuality);

            host.ads.failSrtpRequests(404, 1);
            BroadcastHost.waitForBaseStationChip(missions);
            missions.findViewById(R.id.localParticipantsControl).performClick();
            BroadcastHost.tapSheetRow(missions, "missionActionSelect", R.id.add_all);
            String notReady = missions.getString(R.string.start_broadcast_error_broadcast_not_ready);
            SignedInHost.waitFor("broadcast not ready", () -> MissionScreens.showsText(missions, notReady));

            host.ads.failSrtpRequests(500, 1);
            missions.findViewById(R.id.localParticipantsControl).performClick();
            BroadcastHost.tapSheetRow(missions, "missionActionSelect", R.id.start_broadcasting);
            SignedInHost.waitFor("video at the ADS media port", () -> host.ads.getMediaBytesReceived() > 0
                    && timer.getVisibility() == View.VISIBLE && quality.getVisibility() == View.VISIBLE);

            missions.findViewById(R.id.localParticipantsControl).performClick();
            BroadcastHost.tapSheetRow(missions, "missionActionSelect", R.id.stop_broadcasting);
            SignedInHost.waitFor("the broadcast to end", () -> timer.getVisibility() == View.GONE);
            assertEquals(View.GONE, quality.getVisibility());
            BroadcastHost.assertNoMoreMedia(host.ads);
        }
    }
}
