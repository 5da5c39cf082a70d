/*
 * Drives Settings from the Server row's bottom sheet into the custom host screen, fills its three
 * fields one at a time while checking when Create turns on, and then checks that Settings shows
 * Custom and that signing in goes through that host. SignedInHost supplies the host, its user and
 * the accepted EULA, and SettingsScreens reaches Settings and works the sheet. Each screen is
 * built from the intent the previous one recorded, so the steps must run in this order.
 */
package com.zaldania.aeryonconnect.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.SignedInHost;
import com.zaldania.aeryonconnect.views.CreateCustomHostAddressActivity;
import com.zaldania.aeryonconnect.views.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job: Server → Custom opens the custom host screen; Create needs host, client id and issuer, then
 * stores them and selects Custom, and the app signs in against that host.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomHostTest {

    @BeforeClass
    public static void trustStandIns() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void createdCustomHostIsSelectedAndUsed() throws Exception {
        SignedInHost host = SignedInHost.startStandIns();
        host.ads.addUser("ada", "Ada", "Lovelace");
        host.acceptEula("ada");
        SettingsActivity settings = SettingsScreens.openSettings();
        settings.findViewById(R.id.bgServerName).performClick();
        // The picker value is chosen before Done; the test then expects Done to have started
        // CreateCustomHostAddressActivity.
        SettingsScreens.sheetPicker(settings).setValue(3);
        SettingsScreens.sheetDone(settings);

        CreateCustomHostAddressActivity screen = (CreateCustomHostAddressActivity) SettingsScreens.next(settings);
        TextView create = screen.findViewById(R.id.btnCreateCustomHost);
        EditText hostAddress = screen.findViewById(R.id.edtTxtHostAddress);
        // The fields are filled one at a time so the test sees Create stay off with only host and
        // client id, turn on once the issuer is added, and turn off again when the host is
        // cleared.
        assertFalse(create.isEnabled());
        hostAddress.setText(host.ads.getUrl());
        ((EditText) screen.findViewById(R.id.editTxtClientId)).setText(SignedInHost.CLIENT_ID);
        assertFalse(create.isEnabled());
        ((EditText) screen.findViewById(R.id.editTxtIssuer)).setText(host.signIn.getIssuer());
        assertTrue(create.isEnabled());
        hostAddress.setText("");
        assertFalse(create.isEnabled());
        // Puts the host back so all three fields hold text again before Create is clicked.
        hostAddress.setText(host.ads.getUrl());
        create.performClick();
        assertTrue(screen.isFinishing());
        // Runs the main-thread work queued after the custom host screen finishes, so Settings has
        // updated its server name before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Custom", ((TextView) settings.findViewById(R.id.txtServerName)).getText().toString());

        settings.findViewById(R.id.btnAuth).performClick();
        // authorize finishes the sign-in that btnAuth started, for the user added as ada. The name
        // field fills later, so waitFor polls until it reads the first and last names given to
        // addUser.
        host.authorize(settings, "ada");
        TextView name = settings.findViewById(R.id.txtZaldaniaId);
        SignedInHost.waitFor("the user's name", () -> name.getText().toString().equals("Ada Lovelace"));
    }
}
