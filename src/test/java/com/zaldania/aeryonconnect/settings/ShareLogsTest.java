/*
 * Opens Settings without signing in, then double-taps the profile picture and checks the chooser
 * this starts: it wraps a SEND_MULTIPLE intent with read permission granted, and every stream
 * comes from the app's file provider. Each shared file is read through the content resolver, and
 * the taps are repeated until the joined text holds the MissionManager start-up line or ten
 * seconds pass.
 */
package com.zaldania.aeryonconnect.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zaldania.aeryonconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Job: double-tapping the profile picture in Settings shares the app's log files. */
@RunWith(RobolectricTestRunner.class)
public class ShareLogsTest {

    @Test
    public void doubleTapOnProfilePictureSharesTheAppLog() throws Exception {
        Activity settings = SettingsScreens.openSettings();

        // The host's logcat copies the log in the background: double-tap again until the shared
        // files hold the app's start-up lines (bounded).
        String shared = "";
        // Ten seconds with a 200 ms sleep per round allows about 50 rounds of double taps.
        long end = System.currentTimeMillis() + 10_000;
        while (!shared.contains("Initializing MissionManager") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            settings.findViewById(R.id.imgUserPic).performClick();
            settings.findViewById(R.id.imgUserPic).performClick();
            Intent chooser = shadowOf(settings).getNextStartedActivity();
            // Null means the two taps started nothing this round, so the loop sleeps and taps
            // again.
            if (chooser == null)
                continue;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // Resets so that only the files shared in this round count toward the match.
            shared = "";
            for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
                assertEquals("com.zaldania.aeryonconnect.fileprovider", uri.getAuthority());
                try (InputStream in = settings.getContentResolver().openInputStream(uri)) {
                    shared += new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        // Reached after a match or when the deadline passes; only the second case fails here.
        assertTrue(shared.contains("Initializing MissionManager"));
    }
}
