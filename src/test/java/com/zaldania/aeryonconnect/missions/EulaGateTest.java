package com.zaldania.aeryonconnect.missions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.SignedInHost;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.aeryonconnect.views.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Job: the EULA gate. A user who has not accepted the EULA gets no token renewal, and Settings
 * makes them log out; nothing in the app accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class EulaGateTest {

    @BeforeClass
    public static void trustStandIns() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void userWithoutEulaIsNotRenewedAndIsLoggedOut() throws Exception {
        SignedInHost host = SignedInHost.start();
        host.ads.addMission("bob", "Alpha");
        MissionsActivity missions = host.signIn("eve");
        SignedInHost.waitFor("Alpha", () -> MissionScreens.rowNames(missions).contains("Alpha"));

        host.signIn.expireAccessTokens();
        host.ads.addMission("bob", "Bravo");
        MissionScreens.pullDown(missions.findViewById(R.id.swipeRefreshMissions));
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("Alpha"), MissionScreens.rowNames(missions));

        missions.findViewById(R.id.currentUserImage).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(missions).getNextStartedActivity()).setup().get();
        SignedInHost.waitFor("the EULA dialog", () -> MissionScreens.dialogShows(settings.getString(R.string.eula_not_accepted_title)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.endSession(settings);
        TextView auth = settings.findViewById(R.id.btnAuth);
        SignedInHost.waitFor("Log in", () -> auth.getText().toString().equals(settings.getString(R.string.btn_log_in)));
        assertFalse(host.ads.hasAcceptedEula("eve"));
    }
}
