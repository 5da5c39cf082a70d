/*
 * Tests the access token lifecycle through the missions list's pull-to-refresh. Each round expires
 * the tokens on the sign-in stub and adds a new mission on the server, so a new row can appear
 * only if the list call succeeded after renewal. In the second round renewal is also made to fail,
 * which must bring up the expiry dialog. Its positive button is checked to be Log out and pressed,
 * and the missions screen must then return to its signed-out state.
 */
package com.zaldania.aeryonconnect.missions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.SignedInHost;
import com.zaldania.aeryonconnect.managers.AdsApiManager;
import com.zaldania.aeryonconnect.views.MissionsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: a call answered 401 renews the access token and is retried, and the user stays logged in;
 * when renewal fails, the "token expired" dialog offers Log out, which signs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenExpiryTest {

    @BeforeClass
    public static void trustStandIns() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void expiredTokenIsRenewedThenExpiryDialogLogsOut() throws Exception {
        SignedInHost host = SignedInHost.start();
        host.acceptEula("ada");
        MissionsActivity missions = host.signIn("ada");

        host.signIn.expireAccessTokens();
        // A mission owned by another user gives the refresh something new to list; Alpha showing
        // up proves that the 401 was followed by a successful retry.
        host.ads.addMission("bob", "Alpha");
        MissionScreens.pullDown(missions.findViewById(R.id.swipeRefreshMissions));
        SignedInHost.waitFor("Alpha with a renewed token", () -> MissionScreens.rowNames(missions).contains("Alpha"));
        assertTrue(AdsApiManager.getInstance().loggedIn.getValue());

        host.signIn.expireAccessTokens();
        // Refresh fails only from here on, so the first round renewed its token normally.
        host.signIn.setRefreshFails(true);
        host.ads.addMission("bob", "Bravo");
        MissionScreens.pullDown(missions.findViewById(R.id.swipeRefreshMissions));
        // The wait matches the dialog by its title text, among the views of the most recent
        // dialog.
        SignedInHost.waitFor("the token expired dialog", () -> MissionScreens.dialogShows(missions.getString(R.string.access_token_expired_title)));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(missions.getString(R.string.btn_log_out), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.endSession(missions);
        // The login button shown and the create-mission control hidden together show that the
        // screen went back to its signed-out layout.
        SignedInHost.waitFor("the login view", () -> missions.findViewById(R.id.btnLogin) != null && missions.findViewById(R.id.btnLogin).isShown());
        assertTrue(!missions.findViewById(R.id.createMission).isShown());
    }
}
