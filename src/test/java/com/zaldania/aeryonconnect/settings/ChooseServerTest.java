/*
 * Checks the Server row while signed out: settings open without a session, and the app starts on
 * the production ADS path. Picking index 2 in the sheet and pressing Done must relabel the row
 * Development and switch both the ADS URL and the OpenID Connect settings, meaning the client id
 * and the discovery URI, to the development server's.
 */
package com.zaldania.aeryonconnect.settings;

import static org.junit.Assert.assertEquals;

import android.widget.NumberPicker;
import android.widget.TextView;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.AdsApiManager;
import com.zaldania.aeryonconnect.views.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: while logged out, the Server row picks Production / Beta / Development; the label follows
 * and the app's ADS URL and sign-in settings switch to that server's.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseServerTest {

    @Test
    public void pickedServerIsLabelledAndUsed() throws Exception {
        // Opened without signing in, since the row is meant for use while logged out; no class
        // setup on SignedInHost is run.
        SettingsActivity settings = SettingsScreens.openSettings();
        TextView label = settings.findViewById(R.id.txtServerName);
        assertEquals("Production", label.getText().toString());
        assertEquals(AdsApiManager.ADS_API_PROD_PATH, AdsApiManager.getInstance().getAdsUrl());

        settings.findViewById(R.id.bgServerName).performClick();
        NumberPicker picker = SettingsScreens.sheetPicker(settings);
        // The picker's maximum is 3, so four values are offered; value 2 is the one that selects
        // Development.
        assertEquals(3, picker.getMaxValue());
        picker.setValue(2);
        SettingsScreens.sheetDone(settings);

        assertEquals("Development", label.getText().toString());
        assertEquals(AdsApiManager.ADS_API_DEV_PATH, AdsApiManager.getInstance().getAdsUrl());
        assertEquals("aeryonconnect-dev-client", AdsApiManager.getInstance().getOIDCConfig().getClientId());
        assertEquals("https://signin-dev.example/oauth2/default/.well-known/openid-configuration",
                AdsApiManager.getInstance().getOIDCConfig().getDiscoveryUri().toString());
    }
}
