/*
 * Checks how the Custom bitrate is unlocked and used on the signed-in settings screen. A press
 * held on the bitrate row for five seconds of looper time must vibrate and store the unlock.
 * Releasing opens the bitrate sheet, whose picker now starts at 0; choosing 0 and pressing Done
 * opens the custom bitrate screen. Filling its four fields and saving must close that screen,
 * store the values as JSON and select CUSTOM, with the settings row labelled to match.
 */
package com.zaldania.aeryonconnect.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.SignedInHost;
import com.zaldania.aeryonconnect.managers.PreferencesManager;
import com.zaldania.aeryonconnect.views.SettingsActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job: holding the bitrate row 5 s unlocks Custom (vibration, stored); Custom opens the custom
 * bitrate screen, whose Save stores the values and selects Custom.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomBitrateTest {

    @BeforeClass
    public static void trustStandIns() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void holdingBitrateRowUnlocksCustomWhichIsSavedAndSelected() throws Exception {
        SettingsActivity settings = SettingsScreens.openSettingsSignedIn();
        View row = settings.findViewById(R.id.bgBitrateSelection);
        assertTrue(row.isShown());

        long down = SystemClock.uptimeMillis();
        // Only the down event is sent here, so the row is still held while the looper clock moves.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the main looper by five seconds runs the tasks due in that span, standing in
        // for a five-second hold.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Vibrator vibrator = settings.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(PreferencesManager.getInstance().customBitrateUnlocked.getValue());
        // The up event keeps the original down time, so it ends the same gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();

        // Releasing the row opens the bitrate sheet, which now offers Custom.
        NumberPicker picker = SettingsScreens.sheetPicker(settings);
        // The minimum dropping to 0 shows that Custom has been added to the sheet.
        assertEquals(0, picker.getMinValue());
        picker.setValue(0);
        SettingsScreens.sheetDone(settings);
        // The custom bitrate screen started by choosing Custom.
        Activity custom = SettingsScreens.next(settings);

        ((TextView) custom.findViewById(R.id.edtTxtQualityWidth)).setText("1280");
        ((TextView) custom.findViewById(R.id.edtTxtQualityHeight)).setText("720");
        ((TextView) custom.findViewById(R.id.edtTxtQualityBitrate)).setText("1800");
        ((TextView) custom.findViewById(R.id.edtTxtQualityFrameRate)).setText("25");
        custom.findViewById(R.id.btnSaveQuality).performClick();
        // The looper is idled so that Save's follow-up work has run before the stored values are
        // read.
        ShadowLooper.idleMainLooper();

        assertTrue(custom.isFinishing());
        // The stored JSON keeps each field as an integer under width, height, bitrate and
        // framerate.
        JSONObject json = new JSONObject(PreferencesManager.getInstance().customBitrateJson.getValue());
        assertEquals(1280, json.getInt("width"));
        assertEquals(720, json.getInt("height"));
        assertEquals(1800, json.getInt("bitrate"));
        assertEquals(25, json.getInt("framerate"));
        assertEquals("CUSTOM", PreferencesManager.getInstance().bitrateSetting.getValue());
        assertEquals(settings.getString(R.string.bitrate_setting_custom), ((TextView) settings.findViewById(R.id.txtBitrateLevel)).getText().toString());
    }
}
