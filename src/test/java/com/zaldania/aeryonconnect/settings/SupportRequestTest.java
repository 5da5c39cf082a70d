/*
 * Signs Grace Hopper in through SettingsScreens and opens the support request from Settings, after
 * setting the device name in global settings. It checks that the body holds the device name, SDK
 * level, app version name and code, and the user's name and e-mail. It then checks the intents
 * started by Submit and by the USA phone number, and the dialog that Back shows. Each intent is
 * taken from the support activity's shadow right after its click, which removes it, so the steps
 * must keep this order.
 */
package com.zaldania.aeryonconnect.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.SignedInHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job: the support request row opens a prefilled request (device, Android and app version,
 * and the signed-in user's name and e-mail) that Submit sends as an e-mail through a chooser; the
 * phone numbers dial; Back asks before leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportRequestTest {

    @BeforeClass
    public static void trustStandIns() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void supportRequestIsPrefilledSentDialledAndConfirmedOnBack() throws Exception {
        // The device's name is the host's part (Android keeps it in the global settings).
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DEVICE_NAME, "Field tablet 7");
        // The device name is set before this call so that it is in place when the support screen
        // fills its body.
        Activity settings = SettingsScreens.openSettingsSignedIn();
        settings.findViewById(R.id.bgSupportRequest).performClick();
        Activity support = SettingsScreens.next(settings);

        String body = ((TextView) support.findViewById(R.id.editTextEmailBody)).getText().toString();
        // The expected version is read from the package manager rather than written into the test,
        // so the check holds for any build.
        PackageInfo app = support.getPackageManager().getPackageInfo(support.getPackageName(), 0);
        // Passing the body as the assertion message prints the whole text when a check fails.
        assertTrue(body, body.contains("Field tablet 7"));
        assertTrue(body, body.contains(String.valueOf(Build.VERSION.SDK_INT)));
        // Version name and version code must appear together, separated by one space.
        assertTrue(body, body.contains(app.versionName + " " + app.versionCode));
        assertTrue(body, body.contains("Grace Hopper"));
        assertTrue(body, body.contains("grace@example.com"));

        support.findViewById(R.id.txtSubmit).performClick();
        Intent chooser = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // Mail apps are targeted through a mailto selector, while the SEND intent itself carries
        // one recipient and the text.
        assertEquals("mailto", email.getSelector().getData().getScheme());
        assertEquals(1, email.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        // Uses contains rather than equals, so the sent text may add to the body shown on screen.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(body));

        TextView usa = support.findViewById(R.id.txtContactInfoUSA);
        usa.performClick();
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        // The number in the tel URI, cut at its first ';', must appear in the row's visible text.
        assertTrue(usa.getText().toString().contains(dial.getData().getSchemeSpecificPart().split(";")[0]));

        support.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Back only shows the dialog. The activity keeps running until the positive button is
        // clicked and the main looper runs.
        assertFalse(support.isFinishing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(support.isFinishing());
    }
}
