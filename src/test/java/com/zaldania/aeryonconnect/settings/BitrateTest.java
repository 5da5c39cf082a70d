/*
 * Checks the bitrate row on the signed-in settings screen. The row starts labelled Low; picking
 * value 1 in the sheet and pressing Done stores HIGH and relabels the row High. A picker minimum
 * of 1 shows that the Custom slot at 0 is out of reach, whereas CustomBitrateTest sees a minimum
 * of 0 once Custom is unlocked.
 */
package com.zaldania.aeryonconnect.settings;

import static org.junit.Assert.assertEquals;

import android.widget.NumberPicker;
import android.widget.TextView;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.SignedInHost;
import com.zaldania.aeryonconnect.managers.PreferencesManager;
import com.zaldania.aeryonconnect.views.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the bitrate row picks High / Medium / Low (Custom stays locked); the choice is stored and labelled. */
@RunWith(RobolectricTestRunner.class)
public class BitrateTest {

    @BeforeClass
    public static void trustStandIns() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void pickedBitrateIsStoredAndLabelled() throws Exception {
        SettingsActivity settings = SettingsScreens.openSettingsSignedIn();
        TextView label = settings.findViewById(R.id.txtBitrateLevel);
        assertEquals(settings.getString(R.string.bitrate_setting_low), label.getText().toString());

        NumberPicker picker = SettingsScreens.openSheet(settings, R.id.bgBitrateSelection);
        // A minimum of 1 means Custom is left off the sheet while it is locked.
        assertEquals(1, picker.getMinValue());
        // Value 1 is the first entry the locked sheet offers, and the assertions below show it
        // maps to HIGH.
        picker.setValue(1);
        SettingsScreens.sheetDone(settings);

        assertEquals("HIGH", PreferencesManager.getInstance().bitrateSetting.getValue());
        assertEquals(settings.getString(R.string.bitrate_setting_high), label.getText().toString());
    }
}
