/*
 * Checks that the three manager singletons exist once the application is up. It also checks that
 * the single launcher activity opens on the login screen with the login and skip buttons showing.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zaldania.aeryonconnect.managers.BaseStationManager;
import com.zaldania.aeryonconnect.managers.DisplayBroadcastManager;
import com.zaldania.aeryonconnect.managers.SourceStreamManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsTheAppOnTheLoginScreen() throws Exception {
        // The cast throws ClassCastException unless the application Robolectric built is a
        // CommandApplication.
        CommandApplication app = (CommandApplication) RuntimeEnvironment.getApplication();
        assertNotNull(SourceStreamManager.getInstance());
        assertNotNull(BaseStationManager.getInstance());
        assertNotNull(DisplayBroadcastManager.getInstance());

        // Exactly one launcher activity is expected; none or several fails here, before the login
        // screen starts.
        assertEquals(1, SignedInHost.launcherActivities().size());
        Activity login = SignedInHost.startLauncher();
        TextView btnLogin = login.findViewById(R.id.btnLogin);
        TextView skip = login.findViewById(R.id.txtBtnSkip);
        assertTrue(btnLogin.isShown());
        assertTrue(skip.isShown());
        assertEquals(View.VISIBLE, login.findViewById(R.id.coordinatorLayoutLogin).getVisibility());
    }
}
