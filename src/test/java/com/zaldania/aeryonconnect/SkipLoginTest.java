/*
 * Creates a mission owned by another user, then taps Skip through LocalDevicesHost and checks the
 * logged-out missions screen. The missing-local-vehicle banner and Login are shown, and mission
 * creation is hidden. Logging in from there through the browser step must then show a list holding
 * exactly that one mission, along with the create button.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.aeryonconnect.views.MissionsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: Skip on the login screen opens the missions screen logged out (local vehicles only), from
 * which the user can still log in later.
 */
@RunWith(RobolectricTestRunner.class)
public class SkipLoginTest {

    @BeforeClass
    public static void trustStandIns() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void skipShowsTheLoggedOutMissionsView() throws Exception {
        SignedInHost host = SignedInHost.start();
        host.acceptEula("ada");
        host.ads.addMission("bob", "Alpha");

        MissionsActivity missions = LocalDevicesHost.skipLogin();
        // findViewById can return null until the logged-out view is in place, so the null check
        // comes before isShown.
        SignedInHost.waitFor("the logged-out view", () -> missions.findViewById(R.id.localVehicleMissingBanner) != null
                && missions.findViewById(R.id.localVehicleMissingBanner).isShown());
        assertTrue(missions.findViewById(R.id.btnLogin).isShown());
        assertFalse(missions.findViewById(R.id.createMission).isShown());

        missions.findViewById(R.id.btnLogin).performClick();
        // The sign-in is started from the missions screen itself, so authorize is given that
        // activity; the EULA was already accepted above.
        host.authorize(missions, "ada");
        SignedInHost.waitFor("the mission list", () -> {
            RecyclerView list = missions.findViewById(R.id.recyclerViewMissions);
            // One child matches the single mission created above; the list lookup is repeated on
            // each poll because the view may appear later.
            return list != null && list.isShown() && list.getChildCount() == 1 && missions.findViewById(R.id.createMission).isShown();
        });
    }
}
