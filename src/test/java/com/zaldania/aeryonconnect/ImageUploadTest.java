/*
 * Follows one image from capture to ADS. The app enters a mission on the host, the aircraft
 * appears on the map after a state push, and turning on its share-images switch leads to an IMAGE
 * stream for it on the mission. An image the aircraft gets after that shows up on the stream as
 * two uploads, thumbnail then full image, each equal byte for byte to the files the app kept. The
 * helpers walk the mission's sources and streams on the ADS server to find the IMAGE streams and
 * gather what they received.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.maps.MapView;
import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.AdsServer;
import com.zaldania.stubs.AircraftServer;
import com.zaldania.stubs.BaseStationServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Job: send images to the mission. With the aircraft added to the mission, its settings on the
 * map show "share images" on; an image it then captures is fetched and sent to its ADS image
 * stream, the thumbnail first and then the full image, and both are flagged sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void capturedImageIsSentToTheMission() throws Exception {
        // Started outside the try-with-resources, so it is not closed along with the servers.
        SignedInHost host = SignedInHost.start();
        try (AircraftServer aircraft = new AircraftServer(LocalDevicesHost.AIRCRAFT_IP);
                BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            host.acceptEula(BroadcastHost.USER);
            UUID rescue = host.ads.addMission("bob", "Rescue");
            // The aircraft has only an EO camera, matching the single EO image added later.
            BaseStationServer.Aircraft camel = base.addAircraft(ImagesHost.SERIAL, "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO");
            LocalDevicesHost.joinBaseWifi();
            MissionsActivity missions = BroadcastHost.enterMission(host, "Rescue");
            MapView mapView = MapHost.mapView(missions);
            MapHost.addAllDevices(missions);
            // The state push gives the aircraft a position, and the test then waits for its
            // marker.
            base.pushAircraftState(camel, 45.40, -75.70, 100, 0);
            SignedInHost.waitFor("the aircraft on the map", () -> MapHost.marker(mapView, "Camel") != null);
            assertTrue(MapHost.setSharing(missions, MapHost.marker(mapView, "Camel"), R.id.share_images_switch, true));
            // The image is added only after this stream exists.
            SignedInHost.waitFor("the aircraft's image stream", () -> !imageStreams(host.ads, rescue).isEmpty());

            String eo = aircraft.addImage(ImagesHost.FLIGHT_DIR, "IMG_202012150001_EO", 202012150001000L);
            // The two waits run in order: the thumbnail arrives first, then the full image.
            SignedInHost.waitFor("the thumbnail on ADS", () -> uploads(host.ads, rescue).size() == 1);
            SignedInHost.waitFor("the full image on ADS", () -> uploads(host.ads, rescue).size() == 2);
            List<AdsServer.Image> uploads = uploads(host.ads, rescue);
            assertEquals("IMG_202012150001_EO", uploads.get(0).fileName);
            // Each upload is compared byte for byte with the local copy the app kept.
            assertArrayEquals(Files.readAllBytes(ImagesHost.localCopy(ImagesHost.thumbnailPath(eo)).toPath()), uploads.get(0).data);
            assertArrayEquals(Files.readAllBytes(ImagesHost.localCopy(eo).toPath()), uploads.get(1).data);
            SignedInHost.waitFor("the sent flags", () -> {
                Image image = ImagesHost.storedImages().get(0);
                return image.isSentThumb() && image.isSentImgFull();
            });
            // The stored image carries the mission name as its mission id.
            assertEquals("Rescue", ImagesHost.storedImages().get(0).getMissionId());
        }
    }

    /** The ids of the mission's IMAGE streams. */
    private static List<UUID> imageStreams(AdsServer ads, UUID missionId) {
        // Matches the IMAGE format ignoring case and skips other formats; the list is empty when
        // the mission has no such stream, which the earlier wait relies on.
        List<UUID> ids = new ArrayList<>();
        for (JsonElement source : ads.getMission(missionId).getAsJsonArray("sources")) {
            for (JsonElement stream : ((JsonObject) source).getAsJsonArray("streams")) {
                if ("IMAGE".equalsIgnoreCase(((JsonObject) stream).get("format").getAsString())) {
                    ids.add(UUID.fromString(((JsonObject) stream).get("id").getAsString()));
                }
            }
        }
        return ids;
    }

    /** What the mission's image streams received, in order. */
    private static List<AdsServer.Image> uploads(AdsServer ads, UUID missionId) {
        // Concatenated in stream order and then in the order each stream received them; with one
        // stream, this is the upload order.
        List<AdsServer.Image> images = new ArrayList<>();
        for (UUID id : imageStreams(ads, missionId)) {
            images.addAll(ads.getImages(id));
        }
        return images;
    }
}
