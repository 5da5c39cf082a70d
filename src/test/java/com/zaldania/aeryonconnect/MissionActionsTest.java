/*
 * Robolectric test of the mission actions on the video view's local chip. "Add all devices" must
 * create the aircraft's ADS source with a protocol on some stream and an image stream. It must
 * also leave two participants, with the phone joined. "Select devices" with both switches off must
 * close every stream of that source and leave no participants and no joined phone.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.missions.MissionScreens;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.BaseStationServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Job: the mission actions of the video view's local chip. "Add all devices" joins the base
 * station's aircraft (its ADS source, streams and their protocols) and the phone; "select devices"
 * with both switched off takes them out again (streams closed, participants gone).
 */
@RunWith(RobolectricTestRunner.class)
public class MissionActionsTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void addAllDevicesThenDeselectThem() throws Exception {
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            base.addAircraft("FlyerSerial044", "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO");
            SignedInHost host = SignedInHost.start();
            SignedInHost.AdaAndAlpha adaAndAlpha = host.addAdaAndAlpha();
            MissionsActivity missions = LocalDevicesHost.enterAlphaOnInternetWifi(host);
            AircraftSource camel = LocalDevicesHost.addAllDevices(missions);
            // The source is looked up on ADS by the mission, user and device kind shown.
            JsonObject camelSource = MissionScreens.source(host.ads, adaAndAlpha.alpha(), adaAndAlpha.ada(), "aircraft");
            assertNotNull(camelSource);
            boolean protocolSet = false;
            boolean imageStream = false;
            for (JsonElement stream : camelSource.getAsJsonArray("streams")) {
                // It is enough that any one stream has a protocol and any one stream has IMAGE
                // format.
                protocolSet |= host.ads.getProtocol(id(stream)) != null;
                imageStream |= stream.getAsJsonObject().get("format").getAsString().equals("IMAGE");
            }
            assertTrue(protocolSet);
            assertTrue(imageStream);
            // Two participants: the aircraft and the phone.
            assertEquals(2, SourceStreamManager.getInstance().getParticipantStore().get().size());
            assertTrue(SourceStreamManager.getInstance().isPhoneJoined());

            LocalDevicesHost.missionActions(missions).findViewById(R.id.select_devices).performClick();
            SignedInHost.waitFor("the device selection", () -> MissionScreens.shownDialog(missions, "participantSelect") != null);
            View selection = MissionScreens.shownDialog(missions, "participantSelect");
            // Each switch is found by a content description of "sw_" plus the device's name; the
            // phone's name is the phone camera option string.
            switchOff(selection, "sw_Camel");
            switchOff(selection, "sw_" + missions.getString(R.string.phone_camera_option));
            selection.findViewById(R.id.done_button).performClick();
            // Streams are closed, not removed, so the wait ends only when no stream of the source
            // reports isActive.
            SignedInHost.waitFor("Camel's streams closed", () -> {
                for (JsonElement stream : MissionScreens.source(host.ads, adaAndAlpha.alpha(), adaAndAlpha.ada(), "aircraft").getAsJsonArray("streams")) {
                    if (stream.getAsJsonObject().get("isActive").getAsBoolean()) {
                        return false;
                    }
                }
                return true;
            });
            assertEquals(0, SourceStreamManager.getInstance().getParticipantStore().get().size());
            assertFalse(SourceStreamManager.getInstance().isPhoneJoined());
        }
    }

    private static void switchOff(View view, String description) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one view must carry the description, so a missing or doubled switch fails with
        // the description as the message.
        assertEquals(description, 1, found.size());
        ((Switch) found.get(0)).setChecked(false);
    }

    private static UUID id(JsonElement stream) {
        return UUID.fromString(stream.getAsJsonObject().get("id").getAsString());
    }
}
