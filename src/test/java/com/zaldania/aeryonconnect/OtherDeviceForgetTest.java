/*
 * Watches "Gate", opens its menu, picks Forget and confirms in the dialog that follows. It then
 * waits until the saved list is the empty JSON array and the video status text is visible with the
 * none-selected message.
 */
package com.zaldania.aeryonconnect;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.RtspServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: forget the other device being watched, after confirming: it is no longer saved, and the
 * video view has no source.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherDeviceForgetTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void forgottenDeviceIsGone() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        try (RtspServer gate = new RtspServer()) {
            MissionsActivity missions = LocalDevicesHost.watchOtherDevice("Gate", gate.uri("gate"));

            // The click only opens a confirmation dialog, and nothing is removed until its
            // positive button is pressed. That dialog is read back as the most recently shown one.
            LocalDevicesHost.otherDeviceMenu(missions).findViewById(R.id.other_forget).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            TextView status = missions.findViewById(R.id.surfaceViewStatusDescription);
            // The saved list and the status view are checked in one poll, so a removal that leaves
            // the old source shown still times out.
            SignedInHost.waitFor("the device forgotten", () -> LocalDevicesHost.savedOtherDevices().equals("[]")
                    && status.isShown() && status.getText().toString().equals(missions.getString(R.string.none_selected)));
        }
    }
}
