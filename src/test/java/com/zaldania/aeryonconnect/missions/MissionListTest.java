/*
 * Seeds the host with two active missions, one of them with a participant, and one ended mission.
 * It signs in "ada" and checks the order, the avatar and the hidden participant slot. It then adds
 * "Charlie", ends "Alpha" and pulls the list, and checks the refreshed order and that Bob's avatar
 * still shows. showsAvatar defines a shown avatar for these checks.
 */
package com.zaldania.aeryonconnect.missions;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.SignedInHost;
import com.zaldania.aeryonconnect.views.MissionsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.UUID;

/**
 * Job: the signed-in user sees every active mission, newest first, with its participants'
 * avatars; pulling the list down shows missions created since and drops those that ended.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionListTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void listShowsActiveMissionsNewestFirstAndSwipeRefreshes() throws Exception {
        SignedInHost host = SignedInHost.start();
        host.acceptEula("ada");
        UUID alpha = host.ads.addMission("bob", "Alpha");
        // The 5 ms sleep keeps Bravo's creation later than Alpha's, so the newest-first order is
        // fixed.
        Thread.sleep(5);
        UUID bravo = host.ads.addMission("bob", "Bravo");
        // Bob's source on Bravo makes him a participant there; Alpha has none.
        host.ads.addSource(bravo, "bob", "bob-phone", "JSON_STREAMING");
        // The "Ended" mission is deactivated before sign-in, so it must never appear in the list.
        host.ads.deactivateMission(host.ads.addMission("bob", "Ended"));

        MissionsActivity missions = host.signIn("ada");
        SignedInHost.waitFor("the missions", () -> MissionScreens.rowNames(missions).size() == 2);
        assertEquals(Arrays.asList("Bravo", "Alpha"), MissionScreens.rowNames(missions));
        SignedInHost.waitFor("Bob's avatar on Bravo", () -> showsAvatar(missions, "Bravo"));
        // A mission with no participants hides its first participant slot.
        assertEquals(View.GONE, MissionScreens.row(missions, "Alpha").findViewById(R.id.participant1).getVisibility());

        host.ads.addMission("bob", "Charlie");
        host.ads.deactivateMission(alpha);
        MissionScreens.pullDown(missions.findViewById(R.id.swipeRefreshMissions));
        SignedInHost.waitFor("Charlie after the pull", () -> MissionScreens.rowNames(missions).contains("Charlie"));
        // "Alpha" ended and is gone; "Charlie", the newest, comes first.
        assertEquals(Arrays.asList("Charlie", "Bravo"), MissionScreens.rowNames(missions));
        SignedInHost.waitFor("Bob's avatar on Bravo after the pull", () -> showsAvatar(missions, "Bravo"));
    }

    private static boolean showsAvatar(MissionsActivity missions, String mission) {
        View participant = MissionScreens.row(missions, mission).findViewById(R.id.participant1);
        Drawable avatar = ((ImageView) participant.findViewById(R.id.userImage)).getDrawable();
        // An avatar counts as shown only when the slot is shown and holds a loaded bitmap 32
        // pixels wide.
        return participant.isShown() && avatar instanceof BitmapDrawable && ((BitmapDrawable) avatar).getBitmap().getWidth() == 32;
    }
}
