/*
 * A Robolectric test that joins Alpha, adds the phone from the local chip, then presses Back and
 * checks that the mission is left everywhere. The checks cover the UI (the list fragment under the
 * "Top" tag and no mission title), ADS (no stream of the app's source still active) and the app's
 * shared state (SourceStreamManager's mission and participants, and the sticky
 * ActiveMissionEvent). The phone must be joined first, so that leaving has a participant to
 * remove.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.managers.events.ActiveMissionEvent;
import com.zaldania.aeryonconnect.missions.MissionScreens;
import com.zaldania.aeryonconnect.views.ActiveMissionsFragment;
import com.zaldania.aeryonconnect.views.MissionsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: Back leaves the mission: the list returns, the app's streams on ADS are closed and the
 * phone the user added from the local chip is no longer a participant.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveMissionTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void backLeavesTheMissionAndClosesTheAppsStreams() throws Exception {
        SignedInHost host = SignedInHost.start();
        SignedInHost.AdaAndAlpha adaAndAlpha = host.addAdaAndAlpha();
        MissionsActivity missions = MissionScreens.joinAlpha(host, adaAndAlpha);

        LocalDevicesHost.joinInternetWifi();
        LocalDevicesHost.missionActions(missions).findViewById(R.id.add_remove).performClick();
        // The phone counts as joined once the participant store holds exactly one entry;
        // isPhoneJoined is then checked to agree.
        SignedInHost.waitFor("the phone in the mission", () -> SourceStreamManager.getInstance().getParticipantStore().get().size() == 1);
        assertTrue(SourceStreamManager.getInstance().isPhoneJoined());

        missions.onBackPressed();
        // The list row, the create button and the missing mission title together tell the list
        // view from the mission view; the row alone would not.
        SignedInHost.waitFor("the mission list", () -> MissionScreens.rowNames(missions).contains("Alpha")
                && missions.findViewById(R.id.createMission) != null && missions.findViewById(R.id.txtMissionName) == null);
        assertTrue(missions.getSupportFragmentManager().findFragmentByTag("Top") instanceof ActiveMissionsFragment);
        // Polls because ADS learns of the closed streams asynchronously; any stream still marked
        // isActive keeps it waiting, and an empty streams array passes at once.
        SignedInHost.waitFor("the app's streams closed", () -> {
            for (JsonElement stream : MissionScreens.appSource(host.ads, adaAndAlpha.alpha(), adaAndAlpha.ada()).getAsJsonArray("streams")) {
                if (stream.getAsJsonObject().get("isActive").getAsBoolean()) {
                    return false;
                }
            }
            return true;
        });
        assertNull(SourceStreamManager.getInstance().setMission.getValue());
        // The sticky event is the last ActiveMissionEvent posted; its null mission means that
        // event announced no mission.
        assertNull(EventBus.getDefault().getStickyEvent(ActiveMissionEvent.class).mission);
        assertEquals(0, SourceStreamManager.getInstance().getParticipantStore().get().size());
        assertFalse(SourceStreamManager.getInstance().isPhoneJoined());
    }
}
