/*
 * Signs in, opens Settings from the avatar and checks that its button reads Log out. It then taps
 * the button and plays the browser end-session step through SignedInHost. It waits for the button
 * to read Log in and checks that the server name row in Settings and the Login button on the
 * missions screen are visible.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.aeryonconnect.views.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: sign out from Settings; Settings and the missions screen return to their logged-out views. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @BeforeClass
    public static void trustStandIns() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void logOutInSettingsShowsTheLoginView() throws Exception {
        SignedInHost host = SignedInHost.start();
        host.acceptEula("ada");
        MissionsActivity missions = host.signIn("ada");
        missions.findViewById(R.id.currentUserImage).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(missions).getNextStartedActivity()).setup().get();
        TextView auth = settings.findViewById(R.id.btnAuth);
        assertEquals(settings.getString(R.string.btn_log_out), auth.getText().toString());

        auth.performClick();
        // endSession waits for the sign-out activity that the click started, so it must come after
        // performClick.
        host.endSession(settings);
        SignedInHost.waitFor("Log in", () -> auth.getText().toString().equals(settings.getString(R.string.btn_log_in)));
        assertTrue(settings.findViewById(R.id.bgServerName).isShown());
        // The missions screen, still alive behind Settings, must have switched to its logged-out
        // view as well.
        assertTrue(missions.findViewById(R.id.btnLogin).isShown());
    }
}
