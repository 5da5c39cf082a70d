/*
 * Robolectric test of points of interest. A second ADS user sends a POIRequest message into the
 * mission, and the test waits for a pin labelled with its text. Tapping the pin opens a dialog
 * with the sender, the coordinates and the text. The negative button closes it and keeps the pin;
 * the positive button removes the pin.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mapbox.mapboxsdk.maps.MapView;
import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.missions.MissionScreens;
import com.zaldania.aeryonconnect.views.MissionsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

/**
 * Job: points of interest. A POI another participant sends into the mission shows as a pin with
 * its text; tapping the pin shows the sender, the coordinates and the text, with Done (the pin
 * stays) and Delete (the pin goes).
 */
@RunWith(RobolectricTestRunner.class)
public class MapPoiMarkersTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void poiShowsAsAPinThatCanBeDeleted() throws Exception {
        SignedInHost host = SignedInHost.start();
        host.acceptEula(BroadcastHost.USER);
        UUID rescue = host.ads.addMission("bob", "Rescue");
        MapHost.RemoteApp bob = new MapHost.RemoteApp(host, "bob");
        UUID bobStream = bob.join(rescue, "Bob's phone");
        MissionsActivity missions = BroadcastHost.enterMission(host, "Rescue");
        MapView mapView = MapHost.mapView(missions);
        // The map's socket asks for no past messages (see MapParticipantMarkersTest), so a POI
        // sent before the live connection was up would never arrive.
        SignedInHost.waitFor("the mission's live connection", () -> SourceStreamManager.getInstance().adsConnection.getValue());

        // The key identifies the POI; the timestamp is the current time in UTC milliseconds.
        bob.send(bobStream, "com.zaldania.dataservice.POIRequest", "{\"messageHeader\":\"POIRequest\",\"key\":\"poi-1\","
                + "\"tsUtc\":" + System.currentTimeMillis() + ",\"lat\":45.4215296,\"lon\":-75.6971931,\"height\":0,\"text\":\"Landing zone\"}");
        // A pin's label is the POI's text.
        View pin = MapHost.waitForMarkerAt(mapView, "Landing zone", 45.4215296, -75.6971931);

        AlertDialog info = tapPin(pin);
        assertNotNull(MissionScreens.findText(info.getWindow().getDecorView(), "bob"));
        // 45.4215296 shows as 45.42153 and -75.6971931 as -75.697193, with the text on the next
        // line.
        assertNotNull(MissionScreens.findText(info.getWindow().getDecorView(), "(45.42153, -75.697193)\nLanding zone"));
        // Done is the negative button; the pin must survive it.
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SignedInHost.waitFor("the dialog to close", () -> !info.isShowing());
        assertTrue(MapHost.marker(mapView, "Landing zone") != null);

        // Delete is the positive button; the pin must disappear.
        tapPin(pin).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInHost.waitFor("the pin to go", () -> MapHost.marker(mapView, "Landing zone") == null);
    }

    private static AlertDialog tapPin(View pin) throws InterruptedException {
        pin.findViewById(R.id.imgMarker).performClick();
        // The closed dialog still counts as the latest until a new one shows, so checking
        // isShowing makes the second tap wait for its own dialog.
        SignedInHost.waitFor("the POI dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
