/*
 * Creates a mission with a member whose source has a video stream, enters it and switches the
 * video to that member. It then plays the sender's side of the signalling by hand on the ADS
 * server: wait for the app's offer, push an answer and an ICE candidate, and wait for the spinner
 * to go and a candidate to appear among the signals. The signal helper scans the recorded messages
 * for the first one of a given type.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldania.aeryonconnect.views.MissionsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

/**
 * Job: watch a remote participant's video. Picking another member's source opens the ADS video
 * signalling socket of its stream; the app offers to receive video, the sender answers with its
 * video and a candidate, the app sends its own candidate, and the first frame replaces the
 * spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteVideoTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void remoteParticipantVideoPlays() throws Exception {
        SignedInHost host = SignedInHost.start();
        host.acceptEula(BroadcastHost.USER);
        UUID missionId = host.ads.addMission(BroadcastHost.USER, "Rescue");
        host.ads.addUser("bob", "Bob", "Builder");
        UUID bobSource = host.ads.addSource(missionId, "bob", "Bob's phone", "VIDEO_STREAMING");
        // The first VIDEO_STREAMING stream id of the source is the channel on which every signal
        // below is read and sent.
        UUID video = host.ads.getStreamIds(bobSource, "VIDEO_STREAMING").get(0);
        MissionsActivity missions = BroadcastHost.enterMission(host, "Rescue");

        BroadcastHost.switchVideoSource(missions, "Bob Builder");
        SignedInHost.waitFor("the offer", () -> hasSignal(host.ads.getVideoSignals(video), "offer"));
        View spinner = missions.findViewById(R.id.surfaceViewProgressIndicator);
        // Checked after the offer and before any answer, so the spinner must be up while no video
        // can have arrived yet.
        assertEquals(View.VISIBLE, spinner.getVisibility());

        JsonObject answer = new JsonObject();
        answer.addProperty("type", "answer");
        // The answer describes one send-only H264 video section whose mid is video0. The candidate
        // below refers to it through sdpMid "video0" and sdpMLineIndex 0, so these values must
        // change together.
        answer.addProperty("sdp", "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 127.0.0.1\r\na=mid:video0\r\na=sendonly\r\n"
                + "a=rtpmap:96 H264/90000\r\na=imageattr:96 send [x=640,y=480]\r\n");
        host.ads.sendVideoSignal(video, answer.toString());
        JsonObject candidate = new JsonObject();
        candidate.addProperty("type", "candidate");
        candidate.addProperty("candidate", "candidate:1 1 udp 2130706431 127.0.0.1 50000 typ host");
        candidate.addProperty("sdpMid", "video0");
        candidate.addProperty("sdpMLineIndex", 0);
        host.ads.sendVideoSignal(video, candidate.toString());

        // Both conditions are polled together; the candidate check reads the same signal list that
        // held the offer.
        SignedInHost.waitFor("the first frame", () -> spinner.getVisibility() == View.GONE
                && hasSignal(host.ads.getVideoSignals(video), "candidate"));
    }

    /**
     * True when signal finds at least one message of that type.
     */
    private static boolean hasSignal(List<String> signals, String type) {
        return signal(signals, type) != null;
    }

    private static JsonObject signal(List<String> signals, String type) {
        // Returns the first message in list order whose "type" equals the argument, or null when
        // none does. Every message must parse as a JSON object that has a "type" field, because a
        // missing field makes get return null before getAsString.
        for (String text : signals) {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            if (type.equals(json.get("type").getAsString())) {
                return json;
            }
        }
        return null;
    }
}
