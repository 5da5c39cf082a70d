/*
 * Skips login and joins the base Wi-Fi. It opens the local vehicles from the found banner, then
 * opens Info from the mission name in the toolbar. Once the base pushes one aircraft state, it
 * checks the diagnostic rows; value finds a row by its label.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldania.aeryonconnect.views.InfoActivity;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.BaseStationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the base-station diagnostics on the Info screen, opened from the mission toolbar of the
 * local-devices view.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseStationInfoTest {

    @Test
    public void infoScreenShowsTheBaseStationLink() throws Exception {
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            BaseStationServer.Aircraft camel = base.addAircraft("FlyerSerial044", "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO");
            MissionsActivity missions = LocalDevicesHost.skipLogin();
            LocalDevicesHost.joinBaseWifi();
            View found = missions.findViewById(R.id.localVehicleFoundBanner);
            SignedInHost.waitFor("the aircraft banner", () -> found.getVisibility() == View.VISIBLE);

            found.performClick();
            // txtMissionName is looked up inside the wait because it may not be in the view tree
            // until the local-vehicles view shows.
            SignedInHost.waitFor("the toolbar of the local vehicles", () -> missions.findViewById(R.id.txtMissionName) != null);
            missions.findViewById(R.id.txtMissionName).performClick();
            InfoActivity info = LocalDevicesHost.startedActivity(missions, InfoActivity.class);
            ViewGroup rows = info.findViewById(R.id.rvInfo);

            base.pushAircraftState(camel, 45.0, -75.0, 120.0, 90.0);
            // Camel was added with one camera and only an aircraft state was pushed, so the
            // expected counts are 1 protocol message, 1 stream message and 0 gimbal states.
            SignedInHost.waitFor("the aircraft_state count", () -> "1".equals(value(rows, "Aircraft State")));

            assertEquals(base.address(), value(rows, "Address"));
            assertEquals("true", value(rows, "Connected"));
            assertEquals("1", value(rows, "Protocol Messages"));
            assertEquals("1", value(rows, "Stream Messages"));
            assertEquals("0", value(rows, "Gimbal State"));
        }
    }

    /** The value shown in the row of that name, null if no such row is on screen. */
    private static String value(ViewGroup rows, String name) {
        // Only rows currently present as children are searched, so a label not laid out returns
        // null just like a missing one.
        for (int i = 0; i < rows.getChildCount(); ++i) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.infoName)).getText().toString().equals(name)) {
                return ((TextView) row.findViewById(R.id.infoValue)).getText().toString();
            }
        }
        return null;
    }
}
