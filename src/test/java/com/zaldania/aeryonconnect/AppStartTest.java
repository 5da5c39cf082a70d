package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;


import com.zaldania.aeryonconnect.managers.BaseStationManager;
import com.zaldania.aeryonconnect.managers.DisplayBroadcastManager;
import com.zaldania.aeryonconnect.managers.SourceStreamManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsTheAppOnTheLoginScreen() throws Exception {
        CommandApplication app = (CommandApplication) RuntimeEnvironment.getApplication();
        assertNotNull(SourceStreamManager.getInstance());
        assertNotNull(BaseStationManager.getInstance());
        assertNotNull(DisplayBroadcastManager.getInstance());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        Class<? extends Activity> launcherClass = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        Activity login = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        TextView btnLogin = login.findViewById(R.id.btnLogin);
        TextView skip = login.findViewById(R.id.txtBtnSkip);
        assertTrue(btnLogin.isShown());
        assertTrue(skip.isShown());
        assertEquals(View.VISIBLE, login.findViewById(R.id.coordinatorLayoutLogin).getVisibility());
    }
}
