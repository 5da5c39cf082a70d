/*
 * Signs in a user "eve" who has not accepted the EULA. It checks that pulling the list shows no
 * missions and that no source is created on "Alpha". From the avatar it opens Settings, where a
 * non-cancelable EULA dialog leads to sign-out. Once the EULA is accepted on the host, the same
 * user signs in again and joining "Alpha" adds a source.
 */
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

import java.util.List;
import java.util.UUID;

/**
 * Job: the EULA gate. ADS answers a user who has not accepted the EULA only what tells that state,
 * so the list stays empty and nothing is created; Settings makes them log out, and nothing in the
 * app accepts it. Once the user accepts it outside the app, the same user lists and joins.
 */
@RunWith(RobolectricTestRunner.class)
public class EulaGateTest {

    @BeforeClass
    public static void trustStandIns() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void userWithoutEulaGetsNothingAndIsLoggedOut() throws Exception {
        SignedInHost host = SignedInHost.start();
        UUID alpha = host.ads.addMission("bob", "Alpha");
        MissionsActivity missions = host.signIn("eve");
        MissionScreens.pullDown(missions.findViewById(R.id.swipeRefreshMissions));
        // There is no positive condition to wait for, so the main looper is idled every 100 ms for
        // about three seconds before the empty list is checked.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(), MissionScreens.rowNames(missions));
        // No source was created on "Alpha" for eve.
        assertEquals(0, host.ads.getMission(alpha).getAsJsonArray("sources").size());

        missions.findViewById(R.id.currentUserImage).performClick();
        // Robolectric only records the intent for SettingsActivity, so the activity is built and
        // set up from that intent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(missions).getNextStartedActivity()).setup().get();
        SignedInHost.waitFor("the EULA dialog", () -> MissionScreens.dialogShows(settings.getString(R.string.eula_not_accepted_title)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog cannot be dismissed, so its positive button is the only way on.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.endSession(settings);
        TextView auth = settings.findViewById(R.id.btnAuth);
        SignedInHost.waitFor("Log in", () -> auth.getText().toString().equals(settings.getString(R.string.btn_log_in)));
        // Nothing on the way to Log in recorded an acceptance for eve on the host.
        assertFalse(host.ads.hasAcceptedEula("eve"));

        host.acceptEula("eve");
        MissionsActivity accepted = host.signIn("eve");
        MissionScreens.selectMission(accepted, "Alpha");
        // One source on "Alpha" after the join confirms that the accepted user now gets through.
        SignedInHost.waitFor("Eve's source on ADS", () -> host.ads.getMission(alpha).getAsJsonArray("sources").size() == 1);
    }
}
