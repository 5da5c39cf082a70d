/*
 * Shows a three-row picker for how camera change requests are handled: automatically, by
 * prompting, or by ignoring them. It starts on the row matching the stored setting and writes the
 * chosen name back when a row is picked.
 */
package com.zaldania.aeryonconnect.views;

import android.widget.NumberPicker;

import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.viewmodels.SettingsViewModel;

/**
 * {@link CameraRequestsBottomSheetDialogFragment} is a {@link PickerBottomSheetDialogFragment} that
 * allows the user to configure how the app should handle requests to change the camera being displayed.
 */
public class CameraRequestsBottomSheetDialogFragment extends PickerBottomSheetDialogFragment {

    private SettingsViewModel mSettingsViewModel;

    @Override
    protected void setupViewModels() {
        mSettingsViewModel = new ViewModelProvider(this).get(SettingsViewModel.class);
    }

    @Override
    protected void setupPicker(NumberPicker picker) {
        int recommendedIndex;

        // Row 0 is automatic, 1 is prompt and 2 is ignore; an unrecognised stored value starts on
        // the automatic row.
        switch (mSettingsViewModel.cameraRequestSetting.getValue()) {
            case "PROMPT":
                recommendedIndex = 1;
                break;
            case "IGNORE":
                recommendedIndex = 2;
                break;
            case "AUTOMATIC":
            default:
                recommendedIndex = 0;
                break;
        }

        // Only the maximum is set, so the range runs from the NumberPicker's default minimum of 0
        // up to 2.
        picker.setMaxValue(2);
        picker.setValue(recommendedIndex);
        // Any index other than 0 or 1 gets the ignore label, matching the else branch in
        // processSelection.
        picker.setFormatter(i -> {
            if (i == 0) {
                return getString(R.string.camera_change_request_automatic);
            } else if (i == 1) {
                return getString(R.string.camera_change_request_prompt);
            } else {
                return getString(R.string.camera_change_request_ignore);
            }
        });
    }

    @Override
    protected void processSelection(int selection) {
        // The mapping must stay the same as in setupPicker, or the picker would reopen on a
        // different row than the one saved.
        if (selection == 0) {
            mSettingsViewModel.cameraRequestSetting.setValue("AUTOMATIC");
        } else if (selection == 1) {
            mSettingsViewModel.cameraRequestSetting.setValue("PROMPT");
        } else {
            mSettingsViewModel.cameraRequestSetting.setValue("IGNORE");
        }
    }
}
