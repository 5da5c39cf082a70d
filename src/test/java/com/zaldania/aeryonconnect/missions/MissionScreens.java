/*
 * Test helpers that read and drive the mission screens as a user would, and inspect what the app
 * sent to the ADS server stub. The row helpers walk the RecyclerView's attached children, so they
 * see only rows that are currently laid out. selectMission and joinAlpha poll with
 * SignedInHost.waitFor until a row, the mission view or the server-side streams appear. The source
 * lookups read the mission JSON that AdsServer keeps, and announcedCameras follows a source's
 * JSON_STREAMING streams to the messages posted on them. The text helpers search a view tree
 * recursively and match only shown TextViews whose text is exactly equal.
 */
package com.zaldania.aeryonconnect.missions;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.SignedInHost;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.AdsServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Reads the mission screens as a user sees them: the list rows and the texts on the screen. */
public final class MissionScreens {

    private MissionScreens() {
    }

    /** The names of the mission rows shown, top to bottom. */
    public static List<String> rowNames(Activity activity) {
        // Returns an empty list while the activity has no mission list, because the loop guard
        // checks for null. Only children currently attached to the RecyclerView are read, so rows
        // scrolled out of view are absent. Every row is expected to hold a txtMission TextView.
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerViewMissions);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtMission)).getText().toString());
        }
        return names;
    }

    /** The row showing the mission of that name. */
    public static View row(Activity activity, String name) {
        // Unlike rowNames, this does not allow a missing list. A failed lookup reports the names
        // that were found, so a misspelt name shows up at once.
        RecyclerView list = activity.findViewById(R.id.recyclerViewMissions);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txtMission)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + rowNames(activity));
    }

    /** Taps the mission's row once it is listed and waits for the mission view titled with its name. */
    public static void selectMission(Activity activity, String name) throws InterruptedException {
        // The list fills asynchronously, so the wait comes before the click; clicking first would
        // make row() throw. The second wait requires the title to be shown and to match, so a
        // mission view still open for another mission does not end it.
        SignedInHost.waitFor("the row " + name, () -> rowNames(activity).contains(name));
        row(activity, name).performClick();
        SignedInHost.waitFor("the mission view of " + name, () -> {
            TextView title = activity.findViewById(R.id.txtMissionName);
            return title != null && title.isShown() && name.equals(title.getText().toString());
        });
    }

    /**
     * Ada signs in from the launcher and taps "Alpha"; returns the missions screen once the app's
     * source there on ADS has its three streams.
     */
    public static MissionsActivity joinAlpha(SignedInHost host, SignedInHost.AdaAndAlpha adaAndAlpha) throws Exception {
        MissionsActivity missions = host.signIn("ada");
        selectMission(missions, "Alpha");
        // The poll ends only when the app's source exists and carries exactly three streams; fewer
        // or more keep it waiting.
        SignedInHost.waitFor("the app's streams on ADS", () -> {
            JsonObject source = appSource(host.ads, adaAndAlpha.alpha(), adaAndAlpha.ada());
            return source != null && source.getAsJsonArray("streams").size() == 3;
        });
        return missions;
    }

    /**
     * The mission's source that the user's app created on ADS (device_type application), as the
     * server keeps it; null if there is none.
     */
    public static JsonObject appSource(AdsServer ads, UUID missionId, UUID userId) {
        // The "app" value of the device_type tag singles out the source the user's app created.
        return source(ads, missionId, userId, "app");
    }

    /** The cameras of the latest AvailableCameras that the user's app sent on its events stream; none before the first. */
    public static List<JsonObject> announcedCameras(AdsServer ads, UUID missionId, UUID userId) {
        List<JsonObject> cameras = new ArrayList<>();
        // appSource returns null until the app has created its source, and this line would then
        // throw NullPointerException, so callers wait for the source first.
        for (JsonElement stream : appSource(ads, missionId, userId).getAsJsonArray("streams")) {
            if (!stream.getAsJsonObject().get("format").getAsString().equals("JSON_STREAMING")) {
                continue;
            }
            // Messages are taken in the order the server returns them. Each AvailableCameras
            // message clears the list before refilling it, so only the last one counts: a message
            // with two cameras followed by one with a single camera leaves one entry. Other
            // schemas are skipped.
            for (AdsServer.JsonData sent : ads.getJsonData(UUID.fromString(stream.getAsJsonObject().get("id").getAsString()))) {
                if ("com.zaldania.dataservice.AvailableCameras".equals(sent.schemaName)) {
                    cameras.clear();
                    for (JsonElement camera : JsonParser.parseString(sent.body).getAsJsonObject().getAsJsonArray("cameras")) {
                        cameras.add(camera.getAsJsonObject());
                    }
                }
            }
        }
        return cameras;
    }

    /** The user's source with that device_type tag in the mission as the server keeps it; null if none. */
    public static JsonObject source(AdsServer ads, UUID missionId, UUID userId, String deviceType) {
        // Skips sources created by other users and sources whose tags are not a JSON array. The
        // first source with any tag that has the device_type name and the given value is returned.
        for (JsonElement source : ads.getMission(missionId).getAsJsonArray("sources")) {
            JsonObject json = source.getAsJsonObject();
            if (!json.get("createdUserId").getAsString().equals(userId.toString()) || !json.get("tags").isJsonArray()) {
                continue;
            }
            for (JsonElement tag : json.getAsJsonArray("tags")) {
                if (tag.getAsJsonObject().get("name").getAsString().equals("com.zaldania.ads.tags.device_type")
                        && tag.getAsJsonObject().get("value").getAsString().equals(deviceType)) {
                    return json;
                }
            }
        }
        return null;
    }

    /**
     * A finger pulls the view down from its top by 400 px, in steps, and lifts. Robolectric draws
     * no frames, so the view is drawn twice with the animations this started due to end, as
     * the screen's frames would.
     */
    public static void pullDown(ViewGroup view) {
        // Every event shares one down time, and each move is timestamped down + y, so the times
        // rise with the finger. The finger starts at y 10 and moves in 20 px steps from 30 to 410,
        // which is a 400 px pull; x stays at the horizontal centre.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, 410, 0));
        // Each child's animation is backdated by its full duration plus 1 ms against the view's
        // drawing time, so the next draw finds it already over.
        for (int i = 0; i < view.getChildCount(); i++) {
            Animation animation = view.getChildAt(i).getAnimation();
            if (animation != null) {
                animation.setStartTime(view.getDrawingTime() - animation.computeDurationHint() - 1);
            }
        }
        // The bitmap takes the view's size, so the view must already be laid out with a non-zero
        // width and height; Bitmap.createBitmap rejects zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        view.draw(canvas);
    }

    /** True when the dialog shown last is showing and reads the text. */
    public static boolean dialogShows(String text) {
        // ShadowDialog reports only the most recently created dialog, so an older dialog that is
        // still showing is never checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && showsText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * A remote participant's app streams JSON into the mission: POST
     * mission/stream/data/jsonstreaming/{streamId} with the access token of its user, who has
     * accepted the EULA.
     */
    public static void streamJsonAs(SignedInHost host, String username, UUID streamId, String schemaName, JsonObject body) throws IOException {
        // The call is synchronous, and try-with-resources closes the response. A status outside
        // 2xx becomes an IOException carrying the code, so the test fails at this call rather than
        // later on a missing message.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(host.ads.getUrl() + "mission/stream/data/jsonstreaming/" + streamId + "?schemaName=" + schemaName)
                .header("Authorization", "Bearer " + host.acceptEula(username))
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("stream data answered " + response.code());
            }
        }
    }

    /** True when a shown text view of the activity's window reads the text (e.g. a snackbar). */
    public static boolean showsText(Activity activity, String text) {
        return showsText(activity.getWindow().getDecorView(), text);
    }

    private static boolean showsText(View view, String text) {
        return findText(view, text) != null;
    }

    /** The content of the resumed dialog fragment with that tag, null if none. */
    public static View shownDialog(FragmentActivity activity, String tag) {
        // Gives null both when no fragment has the tag and when it exists but is not resumed, for
        // example before it has started or after it is dismissed.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isResumed() ? fragment.getView() : null;
    }

    /** The shown text view under the view that reads the text, null if none. */
    public static View findText(View view, String text) {
        // Pre-order, depth-first search: a view is tested before its children, and the first match
        // in child order wins. isShown is false if the view or any ancestor is hidden, so text in
        // hidden branches never matches.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
