/*
 * Checks the camera-request row on the signed-in settings screen. The row starts labelled
 * Automatic. The sheet's picker runs up to 2, and picking 2 and pressing Done must store IGNORE
 * and relabel the row with the Ignore text. Picker value, stored name and shown label all come
 * from the same choice.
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

/** Job: the camera-request row picks Automatic / Prompt / Ignore; the choice is stored and labelled. */
@RunWith(RobolectricTestRunner.class)
public class CameraRequestPolicyTest {

    @BeforeClass
    public static void trustStandIns() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void pickedPolicyIsStoredAndLabelled() throws Exception {
        SettingsActivity settings = SettingsScreens.openSettingsSignedIn();
        TextView label = settings.findViewById(R.id.txtCameraRequestLevel);
        assertEquals(settings.getString(R.string.camera_change_request_automatic), label.getText().toString());

        NumberPicker picker = SettingsScreens.openSheet(settings, R.id.bgCameraRequestSelection);
        // A maximum of 2 gives three entries, 0 to 2, matching Automatic, Prompt and Ignore.
        assertEquals(2, picker.getMaxValue());
        picker.setValue(2);
        SettingsScreens.sheetDone(settings);

        assertEquals("IGNORE", PreferencesManager.getInstance().cameraRequestSetting.getValue());
        assertEquals(settings.getString(R.string.camera_change_request_ignore), label.getText().toString());
    }
}
