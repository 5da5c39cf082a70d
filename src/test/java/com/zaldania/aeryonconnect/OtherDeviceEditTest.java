package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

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
 * Job: change the RTSP address of the other device being watched, with a turn of the screen while
 * the dialog shows: the new address is saved and plays.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherDeviceEditTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void changedUrlIsSavedAndPlays() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        try (RtspServer gate = new RtspServer()) {
            MissionsActivity missions = LocalDevicesHost.watchOtherDevice("Gate", gate.uri("old"));
            SignedInHost.waitFor("the old address playing", () -> gate.described().contains(gate.uri("old")));

            LocalDevicesHost.otherDeviceMenu(missions).findViewById(R.id.other_change_url).performClick();
            // The screen turns while the dialog shows: the system builds the activity and the dialog again.
            missions.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog restored = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(gate.uri("old"), ((EditText) restored.findViewById(R.id.other_url)).getText().toString());
            LocalDevicesHost.typeOtherDevice((MissionsActivity) restored.getOwnerActivity(), null, gate.uri("new"));

            SignedInHost.waitFor("the new address playing", () -> gate.described().contains(gate.uri("new")));
            assertEquals("[{\"name\":\"Gate\",\"rtspURL\":\"" + gate.uri("new") + "\"}]", LocalDevicesHost.savedOtherDevices());
        }
    }
}
