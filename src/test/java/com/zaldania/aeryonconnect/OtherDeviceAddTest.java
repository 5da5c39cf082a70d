/*
 * Drives the missions screen through LocalDevicesHost to add an RTSP device named "Gate" that
 * points at a local RtspServer. It checks the saved JSON entry and then selects the device as the
 * video source. It then polls until the server has seen the device URL, the source label names the
 * device and the progress spinner is hidden.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.RtspServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: add another RTSP device from the mission actions: it is saved, becomes a participant and,
 * chosen as the video source, plays.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherDeviceAddTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void addedDeviceIsSavedAndPlays() throws Exception {
        // Set before the activity is built, so the activity is created with the landscape
        // configuration.
        RuntimeEnvironment.setQualifiers("+land");
        try (RtspServer gate = new RtspServer()) {
            MissionsActivity missions = LocalDevicesHost.inMission(SignedInHost.start());

            LocalDevicesHost.addOtherDevice(missions, "Gate", gate.uri("gate"));
            // Uses contains rather than equality because the saved value is a JSON array that may
            // hold other entries. The entry itself must match exactly, with keys in the order name
            // then rtspURL, e.g. {"name":"Gate","rtspURL":"<uri of gate>"}.
            assertTrue(LocalDevicesHost.savedOtherDevices().contains("{\"name\":\"Gate\",\"rtspURL\":\"" + gate.uri("gate") + "\"}"));
            LocalDevicesHost.watch(missions, "Gate");

            TextView source = missions.findViewById(R.id.txtSourceName);
            View spinner = missions.findViewById(R.id.surfaceViewProgressIndicator);
            // All three conditions must hold in the same poll; waitFor fails after its timeout if
            // any of them stays false.
            SignedInHost.waitFor("the device playing", () -> gate.described().contains(gate.uri("gate"))
                    && source.getText().toString().equals(missions.getString(R.string.param_local, "Gate"))
                    && spinner.getVisibility() == View.GONE);
        }
    }
}
