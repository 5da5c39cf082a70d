/*
 * Joins "Alpha" as "ada" through MissionScreens.joinAlpha. It checks the app's source on ADS:
 * every stream is active and the stream formats are as expected. It then checks the fragments on
 * screen, the mission held by SourceStreamManager, and the sticky ActiveMissionEvent.
 */
package com.zaldania.aeryonconnect.missions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.zaldania.aeryonconnect.SignedInHost;
import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.managers.events.ActiveMissionEvent;
import com.zaldania.aeryonconnect.views.MapFragment;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.aeryonconnect.views.VideoFeedFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Job: tapping a mission joins it: the app's own source with its telemetry, events and video
 * streams is created on ADS, and the screen turns to the video and map view titled with the
 * mission's name.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinMissionTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void tappingAMissionJoinsItOnAdsAndShowsItsView() throws Exception {
        SignedInHost host = SignedInHost.start();
        SignedInHost.AdaAndAlpha adaAndAlpha = host.addAdaAndAlpha();
        MissionsActivity missions = MissionScreens.joinAlpha(host, adaAndAlpha);
        List<String> formats = new ArrayList<>();
        // Each stream of the app's source must be active; its format is collected for the check
        // below.
        for (JsonElement stream : MissionScreens.appSource(host.ads, adaAndAlpha.alpha(), adaAndAlpha.ada()).getAsJsonArray("streams")) {
            assertTrue(stream.getAsJsonObject().get("isActive").getAsBoolean());
            formats.add(stream.getAsJsonObject().get("format").getAsString());
        }
        // Sorting makes the check independent of the order ADS lists the streams in, and it
        // expects two JSON_STREAMING and one VIDEO_STREAMING.
        Collections.sort(formats);
        assertEquals(Arrays.asList("JSON_STREAMING", "JSON_STREAMING", "VIDEO_STREAMING"), formats);

        // The "Top" and "Bottom" tags locate the two halves of the mission view.
        assertTrue(missions.getSupportFragmentManager().findFragmentByTag("Top") instanceof VideoFeedFragment);
        assertTrue(missions.getSupportFragmentManager().findFragmentByTag("Bottom") instanceof MapFragment);
        assertEquals(adaAndAlpha.alpha(), SourceStreamManager.getInstance().setMission.getValue().missionId);
        // The name is read from the sticky event, which stays after it is posted.
        assertEquals("Alpha", EventBus.getDefault().getStickyEvent(ActiveMissionEvent.class).mission.missionName);
    }
}
