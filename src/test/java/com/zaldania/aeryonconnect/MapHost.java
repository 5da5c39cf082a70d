/*
 * Robolectric helpers that act out the map pane for the map tests: they grant location and bind
 * the location service, feed simulated GPS fixes, find marker views among the map view's children
 * and check them against the map's projection, send a three-finger tap, and count a mission's
 * uploads on the ADS server. Most steps block in SignedInHost.waitFor until the app's UI reaches
 * the state they need. That includes registered GPS listeners, an inflated map, a shown or closed
 * dialog, and a marker in place. RemoteApp is a second user who talks to the same ADS server over
 * HTTP; it must join a mission before it can send on the stream it gets back.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.zaldania.aeryonconnect.missions.MissionScreens;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.location.LocationService;
import com.zaldania.stubs.AdsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The map pane as the user sees it (the map view, its camera, the markers on it, the three-finger
 * tap), what Android gives the app for the phone's location, and another participant's app.
 */
final class MapHost {

    private MapHost() {
    }

    /** Android binds the app's location service when the app asks for it. */
    static void bindLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, LocationService.class);
        // Robolectric does not start a service on bindService by itself. Registering the binder of
        // a set-up LocationService under this intent makes a later bindService for the same intent
        // connect to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName(app, LocationService.class),
                Robolectric.setupService(LocationService.class).onBind(service));
    }

    /** The user has allowed the app to use the location, and Android binds its location service. */
    static void allowLocation() {
        // Granted in the shadow application, so the app's permission checks pass without any
        // request dialog; the binding is set up after that.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        bindLocationService();
    }

    /** The phone's GPS gets a fix (degrees), once the app listens to GPS. */
    static void gpsFix(double lat, double lon) throws InterruptedException {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // simulateLocation only reaches listeners registered at that moment, so a fix sent before
        // the app listens to GPS would be lost.
        SignedInHost.waitFor("GPS updates", () -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // The GPS gives at most one fix a second (the app asks for that).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        // Both timestamps are read after the clock moved on by a second, so each fix from this
        // method is newer than the previous one.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
    }

    /** The map pane of the mission view, once the view shows it. */
    static MapView mapView(MissionsActivity missions) throws InterruptedException {
        // findViewById returns null until the mission view has inflated the map pane.
        SignedInHost.waitFor("the map", () -> missions.findViewById(R.id.mapView) != null);
        return missions.findViewById(R.id.mapView);
    }

    /**
     * Once the mission view shows the base station's aircraft, the user adds every local device
     * (aircraft and phone) to the mission from the sheet.
     */
    static void addAllDevices(MissionsActivity missions) throws InterruptedException {
        ImageView chip = missions.findViewById(R.id.chipImage);
        // The chip's drawable resource shows the base-station state only once the aircraft is
        // known, so the sheet is not opened too early.
        SignedInHost.waitFor("the base station chip", () -> shadowOf(chip.getDrawable()).getCreatedFromResId() == R.drawable.chip_base_station);
        missions.findViewById(R.id.localParticipantsControl).performClick();
        // The sheet is found by its fragment tag; add_all is the row that adds every local device.
        BroadcastHost.tapSheetRow(missions, "missionActionSelect", R.id.add_all);
    }

    /**
     * Taps the marker's label, sets the switch of the settings dialog and taps Done; returns
     * whether the switch was on before.
     */
    static boolean setSharing(MissionsActivity missions, View marker, int switchId, boolean on) throws InterruptedException {
        marker.findViewById(R.id.labelName).performClick();
        SignedInHost.waitFor("the settings", () -> MissionScreens.shownDialog(missions, "participantSettingsSelect") != null);
        View dialog = MissionScreens.shownDialog(missions, "participantSettingsSelect");
        Switch share = dialog.findViewById(switchId);
        boolean was = share.isChecked();
        // performClick toggles a Switch, so it is clicked only when its state differs. Example:
        // the switch is on and on is false, so it is clicked once and the method returns true.
        if (was != on) {
            share.performClick();
        }
        dialog.findViewById(R.id.done_button).performClick();
        // Waiting for the fragment to go means a following call never finds the old dialog.
        SignedInHost.waitFor("the settings to close", () -> missions.getSupportFragmentManager().findFragmentByTag("participantSettingsSelect") == null);
        return was;
    }

    /** The map the view shows (its camera and projection). */
    static MapboxMap map(MapView mapView) {
        // A one-element array holds the result, because the lambda can only capture an effectively
        // final variable.
        MapboxMap[] map = new MapboxMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        // getMapAsync may post its callback to the main looper; idling runs it, and the assert
        // fails if the map still has not arrived.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the map is not ready", map[0]);
        return map[0];
    }

    /** The marker labelled with the name, or null. */
    static View marker(MapView mapView, String label) {
        // Only direct children of the map view are searched; markers carry a labelName view. With
        // two markers of the same label, the first child wins.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            TextView name = mapView.getChildAt(i).findViewById(R.id.labelName);
            if (name != null && name.getText().toString().equals(label)) {
                return mapView.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the labelled marker to cover the point of the map at lat, lon (degrees). */
    static View waitForMarkerAt(MapView mapView, String label, double lat, double lon) throws InterruptedException {
        SignedInHost.waitFor(label + " at " + lat + ", " + lon, () -> {
            // The marker is looked up again on every poll, since the view that carries a label can
            // change while waiting.
            View marker = marker(mapView, label);
            return marker != null && marker.getVisibility() == View.VISIBLE && covers(mapView, marker, lat, lon);
        });
        return marker(mapView, label);
    }

    /** True when the marker view covers the screen point of lat, lon. */
    static boolean covers(MapView mapView, View marker, double lat, double lon) {
        PointF point = point(mapView, lat, lon);
        // Bounds are inclusive and in the map view's own coordinates. Example: a marker at x = 100
        // that is 60 wide covers x from 100 to 160, so a point at x = 130 is inside.
        return point.x >= marker.getX() && point.x <= marker.getX() + marker.getWidth()
                && point.y >= marker.getY() && point.y <= marker.getY() + marker.getHeight();
    }

    /** The screen point of lat, lon in the map view. */
    static PointF point(MapView mapView, double lat, double lon) {
        // Each call fetches the map again, which idles the main looper.
        return map(mapView).getProjection().toScreenLocation(new LatLng(lat, lon));
    }

    /** Three fingers touch the middle of the map and lift again without moving. */
    static void threeFingerTap(MapView mapView) {
        long time = SystemClock.uptimeMillis();
        float x = mapView.getWidth() / 2f;
        float y = mapView.getHeight() / 2f;
        // Actions and pointer counts pair up by index: one finger down, a second and a third, then
        // the third lifts, the second, and the first.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_DOWN,
                MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP};
        int[] pointers = {1, 2, 3, 3, 2, 1};
        for (int i = 0; i < actions.length; i++) {
            int count = pointers[i];
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int p = 0; p < count; p++) {
                properties[p] = new MotionEvent.PointerProperties();
                properties[p].id = p;
                properties[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[p] = new MotionEvent.PointerCoords();
                // The fingers are spread 40 px apart to the right of the middle, so they count as
                // distinct touches.
                coords[p].x = x + 40 * p;
                coords[p].y = y;
                coords[p].pressure = 1;
                coords[p].size = 1;
            }
            // For POINTER_DOWN and POINTER_UP the pointer index sits above
            // ACTION_POINTER_INDEX_SHIFT, and it is the last pointer here. Example: the third
            // finger down has count 3, so index 2. An up event still lists the pointer that lifts.
            int action = actions[i] | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            if (actions[i] == MotionEvent.ACTION_DOWN || actions[i] == MotionEvent.ACTION_UP) {
                // DOWN and UP carry no pointer index, so the bare action is used.
                action = actions[i];
            }
            // All events share the down time and lie 10 ms apart, so the whole tap spans 50 ms.
            MotionEvent event = MotionEvent.obtain(time, time + i * 10, action, count, properties, coords,
                    0, 0, 1, 1, 0, 0, 0, 0);
            mapView.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs whatever the map posted while handling the tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many JSON messages of the schema the mission's streams received on ADS. */
    static int uploads(AdsServer ads, UUID missionId, String schemaName) {
        int count = 0;
        // Counts across every source and stream that the ADS server lists for the mission. Only
        // messages whose schema name matches exactly are counted.
        for (JsonElement source : ads.getMission(missionId).getAsJsonArray("sources")) {
            for (JsonElement stream : source.getAsJsonObject().getAsJsonArray("streams")) {
                for (AdsServer.JsonData data : ads.getJsonData(UUID.fromString(stream.getAsJsonObject().get("id").getAsString()))) {
                    if (schemaName.equals(data.schemaName)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /** Another participant's app in the mission, talking to ADS with the token of its user, who has accepted the EULA. */
    static final class RemoteApp {
        /**
         * Media type of every request body this app posts.
         */
        private static final MediaType JSON = MediaType.get("application/json");
        private final SignedInHost host;
        private final String token;

        RemoteApp(SignedInHost host, String username) throws IOException {
            this.host = host;
            // The constructor already talks to ADS: accepting the EULA for the user yields the
            // bearer token used on every post.
            token = host.acceptEula(username);
        }

        /** Joins the mission as an app source with one JSON stream; returns the stream's id. */
        UUID join(UUID missionId, String sourceName) throws IOException {
            JsonObject tag = new JsonObject();
            tag.addProperty("name", "com.zaldania.ads.tags.device_type");
            tag.addProperty("value", "app");
            // The one tag marks the source's device type as an app.
            JsonArray tags = new JsonArray();
            tags.add(tag);
            JsonObject stream = new JsonObject();
            stream.addProperty("format", "JSON_STREAMING");
            JsonArray streams = new JsonArray();
            streams.add(stream);
            JsonObject source = new JsonObject();
            source.addProperty("missionId", missionId.toString());
            source.addProperty("name", sourceName);
            source.add("tags", tags);
            source.add("streams", streams);
            // The ADS response to the post describes the created source, including the id of each
            // stream.
            JsonObject created = JsonParser.parseString(post("mission/source", source.toString())).getAsJsonObject();
            // Exactly one stream was asked for, so the first stream in the response is it.
            return UUID.fromString(created.getAsJsonArray("streams").get(0).getAsJsonObject().get("id").getAsString());
        }

        /** Streams one JSON message on the stream. */
        void send(UUID streamId, String schemaName, String json) throws IOException {
            // The schema name travels as a query parameter; the message body is posted as given.
            post("mission/stream/data/jsonstreaming/" + streamId + "?schemaName=" + schemaName, json);
        }

        private String post(String path, String json) throws IOException {
            Request request = new Request.Builder().url(host.ads.getUrl() + path)
                    .header("Authorization", "Bearer " + token).post(RequestBody.create(JSON, json)).build();
            // A new client per call; try-with-resources closes the response. Any status outside
            // 2xx becomes an IOException naming the path and the code.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException(path + ": " + response.code());
                }
                return response.body().string();
            }
        }
    }
}
