/*
 * Helpers the settings tests call to reach SettingsActivity and to work its picker bottom sheets.
 * Robolectric does not start activities here: each step takes the intent the current activity last
 * recorded on its shadow and builds that activity itself through start, so callers get the new
 * activity back and must call next in the order a user would move. After a click that posts work,
 * the main looper is idled so fragments, sheets and recorded intents are in place before the next
 * lookup.
 */
package com.zaldania.aeryonconnect.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.SignedInHost;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.aeryonconnect.views.PickerBottomSheetDialogFragment;
import com.zaldania.aeryonconnect.views.SettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Walks the app to its Settings screen as a user does: from the launcher (Skip, or signed in) to
 * the mission toolbar's avatar; and works the screen's bottom sheets.
 */
final class SettingsScreens {

    /** Logged out: launcher, Skip, the avatar. */
    static SettingsActivity openSettings() throws Exception {
        Activity login = SignedInHost.startLauncher();
        // Lets the launcher's queued start-up work run before Skip is looked up and clicked.
        ShadowLooper.idleMainLooper();
        login.findViewById(R.id.txtBtnSkip).performClick();
        Activity missions = next(login);
        missions.findViewById(R.id.currentUserImage).performClick();
        return (SettingsActivity) next(missions);
    }

    /** Signs in Grace Hopper (grace@example.com, EULA accepted) and opens Settings from the mission toolbar's avatar. */
    static SettingsActivity openSettingsSignedIn() throws Exception {
        SignedInHost host = SignedInHost.start();
        host.ads.addUser("grace@example.com", "Grace", "Hopper");
        host.acceptEula("grace@example.com");
        // signIn returns the missions screen once sign-in is done, so the avatar can be clicked at
        // once.
        MissionsActivity missions = host.signIn("grace@example.com");
        missions.findViewById(R.id.currentUserImage).performClick();
        return (SettingsActivity) next(missions);
    }

    /** Taps the settings row, which shows; returns the picker of the bottom sheet it opens. */
    static NumberPicker openSheet(SettingsActivity settings, int rowId) {
        View row = settings.findViewById(rowId);
        // Fails early if the row is hidden; clicking a hidden row would otherwise open no sheet
        // and fail later in shownSheet with a less clear message.
        assertTrue(row.isShown());
        row.performClick();
        return sheetPicker(settings);
    }

    /** The picker of the settings bottom sheet that is showing. */
    static NumberPicker sheetPicker(FragmentActivity activity) {
        // Idles first because a dialog fragment is shown through a queued fragment transaction;
        // without this, shownSheet finds no visible sheet and throws.
        ShadowLooper.idleMainLooper();
        return shownSheet(activity).getPicker();
    }

    /** Taps the showing sheet's Done. */
    static void sheetDone(FragmentActivity activity) {
        shownSheet(activity).requireView().findViewById(R.id.txtDone).performClick();
        // Lets the dismissal and any activity start that Done posts take effect before the caller
        // reads the result.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first visible PickerBottomSheetDialogFragment. Hidden or dismissed ones are
     * skipped, and when none is visible the test fails with an AssertionError rather than getting
     * null.
     */
    private static PickerBottomSheetDialogFragment shownSheet(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof PickerBottomSheetDialogFragment && fragment.isVisible())
                return (PickerBottomSheetDialogFragment) fragment;
        throw new AssertionError("no settings sheet is showing");
    }

    /** Starts the activity that {@code from} asked for last. */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each intent is used once. When
        // nothing was recorded it gives null, and start then throws a NullPointerException.
        return start(shadowOf(from).getNextStartedActivity());
    }

    static Activity start(Intent intent) throws Exception {
        // Only explicit intents work, since the class comes from the component name; a class that
        // is not an Activity makes asSubclass throw ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the activity visible. Passing the intent
        // lets the activity read the extras it was started with.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
