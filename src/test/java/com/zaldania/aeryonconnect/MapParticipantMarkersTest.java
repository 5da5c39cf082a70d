/*
 * Robolectric test of where participants appear on the map. The local user and a second ADS user
 * are set up in one mission, and an aircraft on the base station. The test feeds a GPS fix,
 * aircraft state and remote telemetry. It then waits until each marker covers its point: the phone
 * under the user's name, the aircraft under its name, the remote participant under its username.
 */
package com.zaldania.aeryonconnect;

import com.mapbox.mapboxsdk.maps.MapView;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.BaseStationServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Job: the participants on the map. In a joined mission with the local devices added, the phone
 * shows at its GPS fix, the local aircraft where its base-station telemetry puts it, and another
 * participant where the ADS telemetry socket says (radians there, degrees on the map).
 */
@RunWith(RobolectricTestRunner.class)
public class MapParticipantMarkersTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void participantsShowWhereTheyAre() throws Exception {
        // Sets the screen density the map and its markers are laid out under.
        RuntimeEnvironment.setQualifiers("xxhdpi");
        // Done before start so the location service is bound when the map appears.
        MapHost.allowLocation();
        SignedInHost host = SignedInHost.start();
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            host.acceptEula(BroadcastHost.USER);
            UUID rescue = host.ads.addMission("bob", "Rescue");
            // The remote app joins before the local user enters, so its stream is already part of
            // the mission.
            UUID bobStream = new MapHost.RemoteApp(host, "bob").join(rescue, "Bob's phone");
            BaseStationServer.Aircraft camel = base.addAircraft("FlyerSerial044", "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO");
            MissionsActivity missions = BroadcastHost.enterMission(host, "Rescue");
            LocalDevicesHost.joinBaseWifi();
            MapView mapView = MapHost.mapView(missions);
            MapHost.addAllDevices(missions);

            // Degrees, as the phone's GPS gives them.
            MapHost.gpsFix(45.38, -75.72);
            base.pushAircraftState(camel, 45.40, -75.70, 100, 30);
            // Bob's phone reports where it is every moment, as phones do: the map's telemetry
            // socket, opened again as the mission's streams change, asks for no past messages.
            ScheduledExecutorService bobsPhone = Executors.newSingleThreadScheduledExecutor();
            // Starts at once and repeats every 200 ms. Math.toRadians(45.42) is about 0.7927, and
            // the map has to turn it back into 45.42 degrees.
            bobsPhone.scheduleWithFixedDelay(() -> host.ads.pushTelemetry(bobStream, "com.zaldania.ads.device_telemetry.mobile_device_state",
                    Math.toRadians(45.42), Math.toRadians(-75.66), 80, 0, 0, 0), 0, 200, TimeUnit.MILLISECONDS);

            MapHost.waitForMarkerAt(mapView, BroadcastHost.USER, 45.38, -75.72);
            MapHost.waitForMarkerAt(mapView, "Camel", 45.40, -75.70);
            // The remote participant is labelled with its username, not with the source name it
            // joined under.
            MapHost.waitForMarkerAt(mapView, "bob", 45.42, -75.66);
            bobsPhone.shutdownNow();
        }
    }
}
