/*
 * Creates a user with an avatar image and accepts the EULA for them outside the app. It signs in
 * through the launcher and the browser step and waits for the avatar bitmap in the toolbar. It
 * then taps the avatar and checks that Settings shows the full name and a log-out button.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.aeryonconnect.views.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job: sign in from the login screen; the toolbar shows the user's avatar and Settings their name. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void trustStandIns() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void signedInUserSeesAvatarAndName() throws Exception {
        SignedInHost host = SignedInHost.start();
        host.ads.addUser("ada", "Ada", "Lovelace");
        host.ads.setUserImage("ada", true);
        host.acceptEula("ada");

        MissionsActivity missions = host.signIn("ada");
        ImageView avatar = missions.findViewById(R.id.currentUserImage);
        // Polls until the image view holds a bitmap drawable 32 pixels wide; any other drawable
        // fails the instanceof test first, so the cast is only reached for bitmaps.
        SignedInHost.waitFor("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 32);

        avatar.performClick();
        // The avatar click starts Settings through an intent that Robolectric records, and
        // building the activity from that intent gives it the same extras.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(missions).getNextStartedActivity()).setup().get();
        // Runs work posted to the main thread during setup, so the name field is filled before it
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Ada Lovelace", ((TextView) settings.findViewById(R.id.txtZaldaniaId)).getText().toString());
        assertEquals(settings.getString(R.string.btn_log_out), ((TextView) settings.findViewById(R.id.btnAuth)).getText().toString());
    }
}
