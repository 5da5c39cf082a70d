/*
 * Builds CustomBitrateActivity on its own and tries the height field with bad input. An empty
 * field must turn Save off. A zero must set the must-be-greater-than-zero error on the field, keep
 * the screen open and leave both stored preferences untouched. The bitrate setting must stay LOW
 * and the custom JSON must keep its default.
 */
package com.zaldania.aeryonconnect.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.EditText;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.PreferencesManager;
import com.zaldania.aeryonconnect.views.CustomBitrateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: the custom bitrate screen refuses an empty field (Save off) and a zero (error, nothing stored). */
@RunWith(RobolectricTestRunner.class)
public class CustomBitrateRefusalTest {

    @Test
    public void emptyOrZeroFieldIsRefused() {
        CustomBitrateActivity screen = Robolectric.buildActivity(CustomBitrateActivity.class).setup().get();
        EditText height = screen.findViewById(R.id.edtTxtQualityHeight);
        Button save = screen.findViewById(R.id.btnSaveQuality);

        height.setText("");
        assertFalse(save.isEnabled());

        height.setText("0");
        save.performClick();
        // getError returns a CharSequence, so String.valueOf makes it comparable with the resource
        // string; a missing error would read "null" and fail.
        assertEquals(screen.getString(R.string.must_be_gt_zero), String.valueOf(height.getError()));
        // The screen not finishing shows that Save was refused rather than accepted with the bad
        // value.
        assertFalse(screen.isFinishing());
        assertEquals("LOW", PreferencesManager.getInstance().bitrateSetting.getValue());
        assertEquals("", PreferencesManager.getInstance().customBitrateJson.getValue());
    }
}
