/*
 * Shows a picker of Custom, High, Medium and Low streaming bitrates, starting on the option that
 * matches the stored setting. Custom is offered only when it has been unlocked. Picking High,
 * Medium or Low writes that name into the setting, while picking Custom opens
 * CustomBitrateActivity instead.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Intent;
import android.widget.NumberPicker;

import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.viewmodels.SettingsViewModel;

/**
 * {@link BitrateBottomSheetDialogFragment} is a {@link PickerBottomSheetDialogFragment} that allows the
 * user to configure the bitrate that should be used for streaming.
 */
public class BitrateBottomSheetDialogFragment extends PickerBottomSheetDialogFragment {
    private SettingsViewModel mSettingsViewModel;

    /**
     * Picker row indices. CUSTOM is 0, so raising the picker's minimum to 1 hides it.
     */
    public static final int CUSTOM = 0;
    public static final int HIGH = 1;
    public static final int MEDIUM = 2;
    public static final int LOW = 3;


    @Override
    protected void setupViewModels() {
        mSettingsViewModel = new ViewModelProvider(this).get(SettingsViewModel.class);
    }

    @Override
    protected void setupPicker(NumberPicker picker) {
        int recommendedIndex;
        // "STANDARD" shares the Medium row with "MEDIUM", and any unrecognised value starts on
        // Low.
        switch (mSettingsViewModel.bitrateSetting.getValue()) {
            case "CUSTOM":
                recommendedIndex = CUSTOM;
                break;
            case "HIGH":
                recommendedIndex = HIGH;
                break;
            case "MEDIUM":
            case "STANDARD":
                recommendedIndex = MEDIUM;
                break;
            case "LOW":
            default:
                recommendedIndex = LOW;
                break;
        }

        boolean isCustomUnlocked = mSettingsViewModel.customBitrateUnlocked.getValue();

        picker.setMaxValue(3);
        // When custom bitrate is locked, row 0 is excluded by starting the range at 1.
        picker.setMinValue(isCustomUnlocked ? 0 : 1);
        picker.setValue(recommendedIndex);
        // Turns a row index into its label; any index outside 0 to 2 is labelled Low.
        picker.setFormatter(i -> {
            switch (i) {
                case CUSTOM:
                    return getString(R.string.bitrate_setting_custom);
                case HIGH:
                    return getString(R.string.bitrate_setting_high);
                case MEDIUM:
                    return getString(R.string.bitrate_setting_medium);
                case LOW:
                default:
                    return getString(R.string.bitrate_setting_low);
            }
        });
    }

    @Override
    protected void processSelection(int selection) {
        // Custom writes no setting here and only opens the custom bitrate screen. Medium is always
        // stored as "MEDIUM", never "STANDARD".
        switch (selection) {
            case CUSTOM:
                startActivity(new Intent(getActivity(), CustomBitrateActivity.class));
                break;
            case HIGH:
                mSettingsViewModel.bitrateSetting.setValue("HIGH");
                break;
            case MEDIUM:
                mSettingsViewModel.bitrateSetting.setValue("MEDIUM");
                break;
            case LOW:
            default:
                mSettingsViewModel.bitrateSetting.setValue("LOW");
                break;
        }
    }
}
