/*
 * Builds a signed-in user with a mission and a second member whose phone has a JSON stream, then
 * enters that mission over Wi-Fi next to a local base station server. It streams a POIRequest
 * message as that member. It checks that the message reaches the base station as a marker request
 * and is kept in the active mission as exactly one remote marker.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.zaldania.aeryonconnect.managers.events.ActiveMissionEvent;
import com.zaldania.aeryonconnect.managers.entities.Marker;
import com.zaldania.aeryonconnect.missions.MissionScreens;
import com.zaldania.stubs.BaseStationServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Job: a point of interest that a remote participant sends into the mission reaches the app over
 * its ADS live connection, is kept as a remote marker from that sender, and goes on to the local
 * base station.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiRequestTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void remotePoiGoesToTheBaseStation() throws Exception {
        // Try-with-resources closes the base station even when a wait times out.
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            SignedInHost host = SignedInHost.start();
            UUID alpha = host.addAdaAndAlpha().alpha();
            UUID bobEvents = host.addBobsPhone(alpha);
            LocalDevicesHost.enterAlphaOnInternetWifi(host);
            // Both waits come before the message is sent, so the POI cannot be streamed before the
            // app subscribes to the member's stream or before the base station link is up.
            SignedInHost.waitFor("the app listening to Bob", () -> host.ads.isSubscribed(bobEvents));
            SignedInHost.waitFor("the base station link", () -> base.linkCount() > 0);

            JsonObject poi = new JsonObject();
            poi.addProperty("messageHeader", "POIRequest");
            poi.addProperty("key", "poi-1");
            poi.addProperty("tsUtc", System.currentTimeMillis());
            poi.addProperty("lat", 45.1);
            poi.addProperty("lon", -75.2);
            poi.addProperty("height", 30.0);
            poi.addProperty("text", "Landing zone");
            // The fourth argument is the message type string; the JSON body carries its own
            // messageHeader, key, timestamp, position, height and text.
            MissionScreens.streamJsonAs(host, "bob", bobEvents, "com.zaldania.dataservice.POIRequest", poi);

            // Matches any recorded request whose path starts with /remoteuser/marker and whose
            // marker query parameter contains the POI text.
            SignedInHost.waitFor("the marker at the base station", () -> base.requests().stream().anyMatch(r ->
                    r.getPath().startsWith("/remoteuser/marker") && r.getRequestUrl().queryParameter("marker").contains("Landing zone")));
            List<Marker> markers = new ArrayList<>();
            // Reads the last posted sticky ActiveMissionEvent; getRemoteMarkers fills the list it
            // is given.
            EventBus.getDefault().getStickyEvent(ActiveMissionEvent.class).getRemoteMarkers(markers);
            assertEquals(1, markers.size());
            assertEquals("Landing zone", markers.get(0).text);
            // The expected display name is the first and last names given to addUser, joined by a
            // space.
            assertEquals("Bob Builder", markers.get(0).getSender().displayName);
        }
    }
}
