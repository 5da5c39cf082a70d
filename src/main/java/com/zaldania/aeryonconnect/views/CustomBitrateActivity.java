/*
 * Lets the user enter width, height, bitrate and frame rate for a custom stream quality and saves
 * them to SettingsViewModel. init fills the four fields from the stored JSON or from defaults,
 * then attaches text watchers that keep isSet in step with which fields are non-empty; Save is
 * enabled only while all four are filled. Pressing Save checks that each value is a positive
 * integer, stores them as a JSON object keyed by the Field names, switches bitrateSetting to
 * CUSTOM and closes the activity. A switch writes showADSBitrate straight to the view model on
 * every change.
 */
package com.zaldania.aeryonconnect.views;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.viewmodels.SettingsViewModel;
import com.zaldania.gstreamer.BitrateSetting;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomBitrateActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Enum names double as the JSON keys, for example {"width":"640","height":"360",...}.
     */
    public enum Field {
        width, height, bitrate, framerate
    }

    private static final String TAG = "CustomBitrateActivity";
    private Button btnCancel;
    private Button btnSave;
    private SettingsViewModel settingsViewModel;
    private Map<Field, EditText> editTextMap = new HashMap<>();
    /**
     * Fields whose text is currently non-empty; Save is enabled when it holds all four.
     */
    private Set<Field> isSet = new HashSet<>();
    private Switch showADSBitrate;

    public CustomBitrateActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    protected void init() {
        setContentView(R.layout.dialog_create_custom_bitrate);
        settingsViewModel = new ViewModelProvider(CustomBitrateActivity.this).get(SettingsViewModel.class);
        btnCancel = findViewById(R.id.btnCancelQuality);
        btnSave = findViewById(R.id.btnSaveQuality);

        editTextMap.put(Field.width, findViewById(R.id.edtTxtQualityWidth));
        editTextMap.put(Field.height, findViewById(R.id.edtTxtQualityHeight));
        editTextMap.put(Field.bitrate, findViewById(R.id.edtTxtQualityBitrate));
        editTextMap.put(Field.framerate, findViewById(R.id.edtTxtQualityFrameRate));

        showADSBitrate = findViewById(R.id.showADSBitrate);
        showADSBitrate.setChecked(settingsViewModel.showADSBitrate.getValue());
        showADSBitrate.setOnCheckedChangeListener((compoundButton, b) ->
                settingsViewModel.showADSBitrate.setValue(b));

        // Fields are filled before the watchers are attached, so setValue marks each filled field
        // itself and enableSaveButton then reflects the result.
        populateFieldsFromJson();
        enableSaveButton();
        addTextChangeListeners();
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    protected void addTextChangeListeners() {
        editTextMap.forEach((field, editText) -> editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveButtonVisibility(editable, field);
            }
        }));
    }

    /**
     * Toggles Save's enabled state rather than its visibility: clearing a field removes it from
     * isSet and disables Save, and typing into it adds it back.
     */
    protected void updateSaveButtonVisibility(Editable editable, Field field) {
        if (editable.toString().isEmpty()) {
            isSet.remove(field);
        } else {
            isSet.add(field);
        }

        enableSaveButton();
    }

    protected void populateFieldsFromJson() {
        String customBitrateJson = settingsViewModel.customBitrateJson.getValue();
        if (customBitrateJson == null || customBitrateJson.isEmpty()) {
            // With nothing stored, the fields start at 640x360, bitrate 500 and 15 fps.
            setValue(Field.width, String.valueOf(640));
            setValue(Field.height, String.valueOf(360));
            setValue(Field.bitrate, String.valueOf(500));
            setValue(Field.framerate, String.valueOf(15));

            return;
        }


        try {
            JSONObject obj = new JSONObject(customBitrateJson);
            for (Field field : Field.values()) {
                // A key missing from the JSON leaves its field empty and out of isSet, so Save
                // starts disabled; getString also turns numeric values into text.
                if (obj.has(field.toString())) {
                    setValue(field, obj.getString(field.toString()));
                }
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and any field left empty keeps Save disabled.
            Log.e(TAG, "Unable to parse custom bitrate json", e);
        }
    }

    private void setValue(Field field, String value) {
        EditText editText = editTextMap.get(field);
        if (editText != null) {
            editText.setText(value);
            isSet.add(field);
        }
    }

    private void enableSaveButton() {
        // This checks only that the fields are non-empty; their content is checked on Save.
        btnSave.setEnabled(isSet.size() == CustomBitrateActivity.Field.values().length);
    }

    private String getValue(Field field) {
        EditText editText = editTextMap.get(field);
        return editText == null ? "" : editText.getText().toString();
    }

    private void customBitrateValidations() {
        boolean isOk = true;
        // Every invalid field gets an error, not just the first; focus goes to each in turn, so
        // width "0" and framerate "abc" leave focus on framerate.
        for (Field field : Field.values()) {
            if (!isValid(field)) {
                isOk = false;
                EditText editText = editTextMap.get(field);
                if (editText != null) {
                    editText.requestFocus();
                    editText.setError(getString(R.string.must_be_gt_zero));
                }
            }
        }

        if (isOk) {
            JSONObject obj = new JSONObject();
            try {
                for (Field field : Field.values()) {
                    // Values are stored as the typed strings, for example "500", not as JSON
                    // numbers.
                    obj.put(field.toString(), getValue(field));
                }
            } catch (JSONException e) {
                // A failure is logged, and the object built so far is still saved below.
                Log.e(TAG, "Unable to create a custom bitrate json", e);
            }

            settingsViewModel.customBitrateJson.setValue(obj.toString());
            settingsViewModel.bitrateSetting.setValue(BitrateSetting.CUSTOM.toString());

            finish();
        }

    }

    private boolean isValid(Field field) {
        String val = getValue(field);
        if (val.isEmpty()) {
            return false;
        }

        try {
            // Only positive whole numbers pass; "-5" fails the comparison, while "1.5" and values
            // past Integer.MAX_VALUE throw and are rejected.
            return Integer.parseInt(val) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, which chooses the action by view id.
        switch (view.getId()) {

            case R.id.btnSaveQuality:
                customBitrateValidations();
                break;
            case R.id.btnCancelQuality:
                finish();
                break;
        }
    }

    /**
     * Returns the live map, not a copy, so changes made through it reach this activity's fields.
     */
    protected Map<Field, EditText> getEditTextMap() {
        return this.editTextMap;
    }

    public SettingsViewModel getSettingsViewModel() {
        return settingsViewModel;
    }
}
