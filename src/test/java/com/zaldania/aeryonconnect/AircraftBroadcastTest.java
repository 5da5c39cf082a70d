/*
 * Drives the broadcast flow through the mission screen. A base station server reports the aircraft
 * Camel with EO and IR cameras, and the test sets how the ADS server answers SRTP requests and
 * reads the media it receives. The steps must run in this order: the first failure hits the
 * automatic start, the second hits the sheet's start, and the camera switch needs a broadcast
 * already running. streamingCameras reads what the app last announced to ADS, which is how the
 * announced state is checked.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import com.zaldania.aeryonconnect.missions.MissionScreens;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.BaseStationServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: broadcast an aircraft camera into the mission. Adding the local devices to the mission
 * starts the broadcast at once; ADS refusing the SRTP info shows "broadcast not ready". The
 * sheet's "start broadcasting" asks again: a 500 is retried, then the player sends the video to
 * the host and port ADS named, and the toolbar shows the timer and quality icon; "stop
 * broadcasting" ends it. The app announces a camera as streaming exactly while it is broadcast,
 * also after the broadcast moves to another camera.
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
            SignedInHost.AdaAndAlpha adaAndAlpha = host.addAdaAndAlpha();
            base.addAircraft("FlyerSerial044", "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO", "IR");
            LocalDevicesHost.joinBaseWifi();
            MissionsActivity missions = BroadcastHost.enterMission(host, "Alpha");
            View timer = missions.findViewById(R.id.txtBroadcastTime);
            View quality = missions.findViewById(R.id.iconBroadcastQuality);

            // ADS refuses the SRTP request with 503 once. The broadcast that "add all" starts at
            // once therefore fails and the not-ready message shows.
            host.ads.failSrtpRequests(503, 1);
            BroadcastHost.waitForBaseStationChip(missions);
            missions.findViewById(R.id.localParticipantsControl).performClick();
            BroadcastHost.tapSheetRow(missions, "missionActionSelect", R.id.add_all);
            String notReady = missions.getString(R.string.start_broadcast_error_broadcast_not_ready);
            SignedInHost.waitFor("broadcast not ready", () -> MissionScreens.showsText(missions, notReady));
            // The pause gives any late announcement time to reach ADS before the check that no
            // camera is streaming.
            Thread.sleep(500);
            assertEquals(List.of(), streamingCameras(host, adaAndAlpha));

            // A 500 is retried this time, so the sheet's start still ends with video bytes at the
            // ADS media port and with the timer and quality icon shown.
            host.ads.failSrtpRequests(500, 1);
            missions.findViewById(R.id.localParticipantsControl).performClick();
            BroadcastHost.tapSheetRow(missions, "missionActionSelect", R.id.start_broadcasting);
            SignedInHost.waitFor("video at the ADS media port", () -> host.ads.getMediaBytesReceived() > 0
                    && timer.getVisibility() == View.VISIBLE && quality.getVisibility() == View.VISIBLE);
            SignedInHost.waitFor("EO announced", () -> streamingCameras(host, adaAndAlpha).equals(List.of("EO")));

            // Watching Camel and picking its IR camera moves the broadcast to it.
            BroadcastHost.switchVideoSource(missions, missions.getString(R.string.param_local, "Camel"));
            ViewGroup segments = missions.findViewById(R.id.cameraStreamsControl);
            SignedInHost.waitFor("Camel's cameras", () -> segments.getChildCount() == 2);
            // The test expects the second segment to be Camel's IR camera, matching the order
            // given to addAircraft. Clicking it moves both the broadcast and the announcement from
            // EO to IR.
            segments.getChildAt(1).performClick();
            SignedInHost.waitFor("IR announced", () -> streamingCameras(host, adaAndAlpha).equals(List.of("IR")));

            missions.findViewById(R.id.localParticipantsControl).performClick();
            BroadcastHost.tapSheetRow(missions, "missionActionSelect", R.id.stop_broadcasting);
            SignedInHost.waitFor("the broadcast to end", () -> timer.getVisibility() == View.GONE);
            assertEquals(View.GONE, quality.getVisibility());
            // After stop, the received media count must hold steady and the announced list must
            // become empty.
            BroadcastHost.assertNoMoreMedia(host.ads);
            SignedInHost.waitFor("no camera announced", () -> streamingCameras(host, adaAndAlpha).isEmpty());
        }
    }

    /** The cameras that the app's latest AvailableCameras on ADS announces as streaming. */
    private static List<String> streamingCameras(SignedInHost host, SignedInHost.AdaAndAlpha adaAndAlpha) {
        // Keeps only cameras whose currentlyStreaming is true, in announcement order. An entry
        // missing either key makes camera.get return null and the call throw.
        List<String> names = new ArrayList<>();
        for (JsonObject camera : MissionScreens.announcedCameras(host.ads, adaAndAlpha.alpha(), adaAndAlpha.ada())) {
            if (camera.get("currentlyStreaming").getAsBoolean()) {
                names.add(camera.get("displayName").getAsString());
            }
        }
        return names;
    }
}
