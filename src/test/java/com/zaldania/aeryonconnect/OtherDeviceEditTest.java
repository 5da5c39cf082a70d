/*
 * Starts already watching "Gate" at the server's "old" path and opens that device's menu to choose
 * Change URL. It types the "new" path, waits for the server to be asked for the new URL, and
 * checks the whole saved list.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;

import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.RtspServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: change the RTSP address of the other device being watched: the new address is saved and
 * plays.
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

            LocalDevicesHost.otherDeviceMenu(missions).findViewById(R.id.other_change_url).performClick();
            // A null name is passed here, yet the expected saved entry below still carries the
            // name "Gate".
            LocalDevicesHost.typeOtherDevice(missions, null, gate.uri("new"));

            SignedInHost.waitFor("the new address playing", () -> gate.described().contains(gate.uri("new")));
            // Exact equality on the whole array proves that the edit replaced the single entry
            // rather than appending a second one.
            assertEquals("[{\"name\":\"Gate\",\"rtspURL\":\"" + gate.uri("new") + "\"}]", LocalDevicesHost.savedOtherDevices());
        }
    }
}
