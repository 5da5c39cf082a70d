/*
 * Drives the switch of the video source to another participant end to end against the server stub.
 * A second user gets a source with a JSON stream and a video stream. Ada signs in, opens Alpha and
 * waits until the app subscribes to that user's events stream, and only then is the camera
 * announcement posted. The test opens the participants dialog and picks the participant, then
 * checks the shown source name and the ParticipantStore's video source. Last, it scans everything
 * the app posted on its own JSON streams for a BroadcastRequest.
 */
package com.zaldania.aeryonconnect.missions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.SignedInHost;
import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.AdsServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * Job: switch the video source to a remote participant. Bob's app announces two cameras, the
 * second one streaming; choosing Bob shows him as the source and, his streaming camera being
 * preferred, asks him to broadcast nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchVideoSourceTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void choosingARemoteParticipantShowsItsStreamingCamera() throws Exception {
        SignedInHost host = SignedInHost.start();
        SignedInHost.AdaAndAlpha adaAndAlpha = host.addAdaAndAlpha();
        host.ads.addUser("bob", "Bob", "Builder");
        // The trailing arguments give the formats of the streams created for the source; the
        // JSON_STREAMING one is used as the events stream.
        UUID bobSource = host.ads.addSource(adaAndAlpha.alpha(), "bob", "bob-phone", "JSON_STREAMING", "VIDEO_STREAMING");
        UUID bobEvents = host.ads.getStreamIds(bobSource, "JSON_STREAMING").get(0);
        MissionsActivity missions = host.signIn("ada");
        MissionScreens.selectMission(missions, "Alpha");
        // The announcement is posted only after this wait, so it reaches a subscription that
        // already exists.
        SignedInHost.waitFor("the app listening to Bob", () -> host.ads.isSubscribed(bobEvents));

        JsonArray cameras = new JsonArray();
        // The first camera is not streaming and the second is, so the streaming camera is not
        // simply the first in the list.
        cameras.add(camera("cam-eo", "EO", false));
        cameras.add(camera("cam-ir", "IR", true));
        JsonObject announcement = new JsonObject();
        announcement.add("cameras", cameras);
        MissionScreens.streamJsonAs(host, "bob", bobEvents, "com.zaldania.dataservice.AvailableCameras", announcement);
        // A count of exactly 1 shows that the app handled this single announcement before the
        // dialog is opened.
        SignedInHost.waitFor("Bob's cameras", () -> SourceStreamManager.getInstance().availableCamerasMessageCount.getValue() == 1);

        missions.findViewById(R.id.participantsControl).performClick();
        SignedInHost.waitFor("the switch dialog", () -> missions.getSupportFragmentManager().findFragmentByTag("missionSwitchSelect") != null);
        // The fragment is fetched again after the wait, because before the click was handled the
        // lookup returned null.
        DialogFragment dialog = (DialogFragment) missions.getSupportFragmentManager().findFragmentByTag("missionSwitchSelect");
        // The participant list in the dialog fills asynchronously, so the name is waited for
        // before the same lookup is repeated for the click.
        SignedInHost.waitFor("Bob in the dialog", () -> MissionScreens.findText(dialog.getDialog().getWindow().getDecorView(), "Bob Builder") != null);
        MissionScreens.findText(dialog.getDialog().getWindow().getDecorView(), "Bob Builder").performClick();

        TextView sourceName = missions.findViewById(R.id.txtSourceName);
        SignedInHost.waitFor("Bob as the source", () -> sourceName.isShown() && sourceName.getText().toString().equals("Bob Builder"));
        assertEquals(bobSource, SourceStreamManager.getInstance().getParticipantStore().getVideoSource().source.sourceId);
        // The check that follows is for an absence, so there is no condition to wait on; a fixed
        // pause gives the app time to send whatever it would send after the switch. Any
        // BroadcastRequest on the app's JSON streams then fails the test, with the message body as
        // the reason.
        Thread.sleep(1000);
        for (JsonElement stream : MissionScreens.appSource(host.ads, adaAndAlpha.alpha(), adaAndAlpha.ada()).getAsJsonArray("streams")) {
            if (stream.getAsJsonObject().get("format").getAsString().equals("JSON_STREAMING")) {
                for (AdsServer.JsonData sent : host.ads.getJsonData(UUID.fromString(stream.getAsJsonObject().get("id").getAsString()))) {
                    assertFalse(sent.body, "com.zaldania.dataservice.BroadcastRequest".equals(sent.schemaName));
                }
            }
        }
    }

    /**
     * Builds one entry of the cameras array: its id, its display name and whether it is streaming
     * now.
     */
    private static JsonObject camera(String id, String name, boolean streaming) {
        JsonObject camera = new JsonObject();
        camera.addProperty("cameraId", id);
        camera.addProperty("displayName", name);
        camera.addProperty("currentlyStreaming", streaming);
        return camera;
    }
}
