package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaldania.aeryonconnect.missions.MissionScreens;
import com.zaldania.aeryonconnect.views.MissionBottomSheetDialogFragment;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.BaseStationServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: join a mission with local devices already present. The user views the local vehicles
 * (aircraft and phone), then from the local chip picks a mission in the picker sheet; the devices
 * join it on ADS and the "local devices added" snackbar shows.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinWithLocalDevicesTest {

    /**
     * Runs once for the class, before any test starts a server.
     */
    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void pickingAMissionAddsTheLocalDevices() throws Exception {
        // try-with-resources closes the base station even when an assertion fails.
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            base.addAircraft("FlyerSerial044", "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO");
            SignedInHost host = SignedInHost.start();
            SignedInHost.AdaAndAlpha adaAndAlpha = host.addAdaAndAlpha();
            MissionsActivity missions = host.signIn("ada");
            SignedInHost.waitFor("the list", () -> MissionScreens.rowNames(missions).contains("Alpha"));
            LocalDevicesHost.joinInternetWifi();
            View banner = missions.findViewById(R.id.localVehicleBanner);
            // isShown also needs every ancestor visible, which is stricter than the banner's own
            // visibility.
            SignedInHost.waitFor("the local vehicles banner", banner::isShown);
            banner.performClick();
            String localVehicles = missions.getString(R.string.local_vehicles);
            SignedInHost.waitFor("the local vehicles view", () -> MissionScreens.showsText(missions, localVehicles));

            missions.findViewById(R.id.localParticipantsControl).performClick();
            // The picker is looked up afresh on each poll, since the fragment may not exist yet; a
            // max value of 1 means the entry at index 1, chosen next, exists, and the title check
            // below confirms that it is Alpha.
            SignedInHost.waitFor("the mission picker", () -> picker(missions) != null && picker(missions).getPicker().getMaxValue() == 1);
            picker(missions).getPicker().setValue(1);
            // requireView would throw for a fragment without a view; the resumed check in picker
            // means one is present.
            picker(missions).requireView().findViewById(R.id.txtDone).performClick();

            String added = missions.getString(R.string.local_devices_added_to_mission);
            SignedInHost.waitFor("the local devices added snackbar", () -> MissionScreens.showsText(missions, added));
            TextView title = missions.findViewById(R.id.txtMissionName);
            SignedInHost.waitFor("the mission view", () -> title.getText().toString().equals("Alpha"));
            // The app's own source must already be on ADS, while the aircraft's source is waited
            // for below.
            assertNotNull(MissionScreens.appSource(host.ads, adaAndAlpha.alpha(), adaAndAlpha.ada()));
            SignedInHost.waitFor("Camel's source on ADS", () -> MissionScreens.source(host.ads, adaAndAlpha.alpha(), adaAndAlpha.ada(), "aircraft") != null);
        }
    }

    /**
     * Returns the first picker sheet that is resumed, or null when none is; instances not resumed
     * are skipped.
     */
    private static MissionBottomSheetDialogFragment picker(MissionsActivity missions) {
        for (Fragment fragment : missions.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MissionBottomSheetDialogFragment && fragment.isResumed()) {
                return (MissionBottomSheetDialogFragment) fragment;
            }
        }
        return null;
    }
}
