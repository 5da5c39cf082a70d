/*
 * Runs one scenario in which a remote participant asks for one of the app's cameras, and checks
 * each camera-request setting. The flow goes through a base station server, a signed-in host and
 * the missions screen: an aircraft with EO and IR cameras is added, a remote phone subscribes, and
 * the same BroadcastRequest JSON is streamed three times, under PROMPT, IGNORE and AUTOMATIC. The
 * camera id in the request is read back from what the app announced to ADS, so the request always
 * names a camera the app published. Each phase waits for its own on-screen result before the
 * setting changes, so the phases must stay in this order.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.zaldania.aeryonconnect.managers.PreferencesManager;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.zaldania.aeryonconnect.missions.MissionScreens;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.AdsServer;
import com.zaldania.stubs.BaseStationServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

/**
 * Job: a remote participant asks for one of the cameras the app announced. The camera-request
 * setting decides: PROMPT asks (Allow / Ignore), IGNORE tells the user it was ignored, AUTOMATIC
 * switches the broadcast and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastRequestTest {

    /**
     * Passed to streamJsonAs as the type of every streamed request.
     */
    private static final String BROADCAST_REQUEST = "com.zaldania.dataservice.BroadcastRequest";

    @BeforeClass
    public static void trust() {
        // Runs once for the class, before the test method calls SignedInHost.start.
        SignedInHost.trustStandIns();
    }

    @Test
    public void broadcastRequestFollowsTheCameraRequestSetting() throws Exception {
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            base.addAircraft("FlyerSerial044", "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO", "IR");
            SignedInHost host = SignedInHost.start();
            SignedInHost.AdaAndAlpha adaAndAlpha = host.addAdaAndAlpha();
            UUID bobEvents = host.addBobsPhone(adaAndAlpha.alpha());
            MissionsActivity missions = LocalDevicesHost.enterAlphaOnInternetWifi(host);
            AircraftSource camel = LocalDevicesHost.addAllDevices(missions);
            // Waiting here makes sure the app subscribes to the phone's events before any request
            // is streamed.
            SignedInHost.waitFor("the app listening to Bob", () -> host.ads.isSubscribed(bobEvents));
            // Bob's app reads the cameras the app announced and asks for the IR one.
            SignedInHost.waitFor("the IR camera announced", () -> announcedCameraId(host.ads, adaAndAlpha.alpha(), adaAndAlpha.ada(), "IR") != null);
            JsonObject request = new JsonObject();
            request.addProperty("messageHeader", "BroadcastRequest");
            // The id is looked up again rather than reused, because the wait above only proved it
            // was non-null.
            request.addProperty("cameraId", announcedCameraId(host.ads, adaAndAlpha.alpha(), adaAndAlpha.ada(), "IR"));
            // Taken as the IR camera, the second of the "EO", "IR" pair passed to addAircraft; its
            // names fill the expected strings.
            Camera ir = camel.aircraft.getValue().cameras.getValue().get(1);
            // Format arguments shared by all three expected strings: the camera's display name,
            // the flyer name, then the requester's display name.
            Object[] what = {ir.displayCameraName.getValue(), ir.flyerName.getValue(), "Bob Builder"};

            PreferencesManager.getInstance().cameraRequestSetting.setValue("PROMPT");
            MissionScreens.streamJsonAs(host, "bob", bobEvents, BROADCAST_REQUEST, request);
            SignedInHost.waitFor("the prompt", () -> MissionScreens.dialogShows(missions.getString(R.string.dialog_title_camera_change_request)));
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(MissionScreens.dialogShows(missions.getString(R.string.dialog_message_camera_change_request, what)));
            ((AlertDialog) prompt).getButton(Dialog.BUTTON_NEGATIVE).performClick();
            // The next phase waits for the prompt to close, so a dialog still open from this phase
            // cannot satisfy its checks.
            SignedInHost.waitFor("the prompt gone", () -> !prompt.isShowing());

            PreferencesManager.getInstance().cameraRequestSetting.setValue("IGNORE");
            MissionScreens.streamJsonAs(host, "bob", bobEvents, BROADCAST_REQUEST, request);
            SignedInHost.waitFor("the ignored snackbar", () -> MissionScreens.showsText(missions, missions.getString(R.string.ignoring_broadcast_camera_change, what)));

            PreferencesManager.getInstance().cameraRequestSetting.setValue("AUTOMATIC");
            MissionScreens.streamJsonAs(host, "bob", bobEvents, BROADCAST_REQUEST, request);
            SignedInHost.waitFor("the accepted snackbar", () -> MissionScreens.showsText(missions, missions.getString(R.string.accepting_broadcast_camera_change, what)));
            // Under AUTOMATIC no prompt is expected, so the last dialog seen, the earlier prompt,
            // must still be closed.
            assertFalse(prompt.isShowing());
        }
    }

    /** The id of the camera, by name, that the app's latest AvailableCameras on ADS lists; null if none. */
    private static String announcedCameraId(AdsServer ads, UUID missionId, UUID userId, String name) {
        // Scans every announced camera and keeps the last one whose displayName contains the name,
        // so a substring match also counts; the result stays null when nothing matches or the list
        // is empty.
        String id = null;
        for (JsonObject camera : MissionScreens.announcedCameras(ads, missionId, userId)) {
            if (camera.get("displayName").getAsString().contains(name)) {
                id = camera.get("cameraId").getAsString();
            }
        }
        return id;
    }
}
