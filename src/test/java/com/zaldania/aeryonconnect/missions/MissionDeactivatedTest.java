/*
 * Joins "Alpha" as "ada" and then deactivates it on the host. It advances the main looper's clock
 * until the mission-ended dialog appears, and checks the dialog's message. It then checks that the
 * list fragment is back under "Top" and that SourceStreamManager holds no mission.
 */
package com.zaldania.aeryonconnect.missions;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.SignedInHost;
import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.views.ActiveMissionsFragment;
import com.zaldania.aeryonconnect.views.MissionsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job: a mission that ends on ADS while the user is in it: the app's next mission refresh finds
 * it gone, shows the mission-ended dialog and returns to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionDeactivatedTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void endedMissionShowsTheDialogAndTheList() throws Exception {
        SignedInHost host = SignedInHost.start();
        SignedInHost.AdaAndAlpha adaAndAlpha = host.addAdaAndAlpha();
        MissionsActivity missions = MissionScreens.joinAlpha(host, adaAndAlpha);

        host.ads.deactivateMission(adaAndAlpha.alpha());
        String title = missions.getString(R.string.mission_deleted_title);
        // Time passes on the phone, a second a check, until the app's mission refresh finds it gone.
        SignedInHost.waitFor("the mission-ended dialog", () -> {
            // Advancing the looper's clock by a second runs whatever the app has scheduled for
            // that time, so delayed refreshes fire without real waiting.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return MissionScreens.dialogShows(title);
        });
        // The dialog's message is shown as well as its title.
        assertTrue(MissionScreens.dialogShows(missions.getString(R.string.mission_deleted_message)));
        SignedInHost.waitFor("the list", () -> missions.getSupportFragmentManager().findFragmentByTag("Top") instanceof ActiveMissionsFragment);
        // Leaving the mission clears the mission held by SourceStreamManager.
        assertNull(SourceStreamManager.getInstance().setMission.getValue());
    }
}
