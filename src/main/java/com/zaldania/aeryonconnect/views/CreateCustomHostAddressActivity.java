/*
 * Lets the user enter a custom server host URL, client id and issuer, prefilled from the stored
 * URL and the stored JSON. The Create button is enabled only while all three fields are non-empty,
 * tracked by three flags that the text watchers update. Create checks the fields again, stores the
 * URL, a JSON object with client_id and issuer_uri, and the Custom server type, then closes the
 * screen. Cancel closes it without saving.
 */
package com.zaldania.aeryonconnect.views;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.ServerAddressType;
import com.zaldania.aeryonconnect.viewmodels.ServerSettingsViewModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCustomHostAddressActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mEdtTxtHostAddress;
    private EditText mEdtTxtClientId;
    private EditText mEdtTxtIssuer;
    private Button mBtnCancel;
    private Button mBtnCreate;
    /**
     * Each flag is true while its field holds text. The flags are set in init and then kept
     * current by the text watchers.
     */
    private boolean isClientIdSet;
    private boolean isHostSet;
    private boolean isIssuerSet;
    private ServerSettingsViewModel mServerSettingsViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_custom_host);
        mServerSettingsViewModel = new ViewModelProvider(this).get(ServerSettingsViewModel.class);
        mEdtTxtHostAddress = findViewById(R.id.edtTxtHostAddress);
        mEdtTxtClientId = findViewById(R.id.editTxtClientId);
        mEdtTxtIssuer = findViewById(R.id.editTxtIssuer);
        mBtnCancel = findViewById(R.id.btnCancelCustomHost);
        mBtnCreate = findViewById(R.id.btnCreateCustomHost);
        // init runs before the watchers are added, so its setText calls trigger no watcher, and it
        // sets the flags and button state itself.
        init();
        mEdtTxtHostAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each watcher updates its own flag and recomputes the button state from all three
                // flags.
                if (editable.toString().isEmpty()) {
                    isHostSet = false;
                } else {
                    isHostSet = true;
                }
                enableCreateButton(isHostSet, isClientIdSet, isIssuerSet);
            }
        });

        mEdtTxtClientId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    isClientIdSet = false;
                } else {
                    isClientIdSet = true;
                }
                enableCreateButton(isHostSet, isClientIdSet, isIssuerSet);
            }
        });

        mEdtTxtIssuer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    isIssuerSet = false;
                } else {
                    isIssuerSet = true;
                }
                enableCreateButton(isHostSet, isClientIdSet, isIssuerSet);
            }
        });

        mBtnCancel.setOnClickListener(this);
        mBtnCreate.setOnClickListener(this);
    }


    private void init() {
        String customJsonValue = mServerSettingsViewModel.getCustomServerJson().getValue();
        String customHostValue = mServerSettingsViewModel.getCustomServerUrl().getValue();
        String clientId = null;
        String issuerUrl = null;

        try {
            // If the stored JSON does not parse, or lacks a key, the JSONException is caught. Any
            // value not yet read stays null, and its field is left empty.
            JSONObject jsonObject = new JSONObject(customJsonValue);
            clientId = jsonObject.getString("client_id");
            issuerUrl = jsonObject.getString("issuer_uri");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A flag is set only when a stored value is present, so a missing value keeps Create
        // disabled until the user types it.
        if (customHostValue != null) {
            mEdtTxtHostAddress.setText(customHostValue);
            isHostSet = true;
        }
        if (clientId != null) {
            mEdtTxtClientId.setText(clientId);
            isClientIdSet = true;
        }
        if (issuerUrl != null) {
            mEdtTxtIssuer.setText(issuerUrl);
            isIssuerSet = true;
        }

        // Sets the initial button state from whatever was prefilled.
        enableCreateButton(isHostSet, isClientIdSet, isIssuerSet);
    }

    private void enableCreateButton(boolean isHostSet, boolean isClientIdSet, boolean isIssuerSet){
        if(isHostSet && isClientIdSet && isIssuerSet){
            mBtnCreate.setEnabled(true);
        } else {
            mBtnCreate.setEnabled(false);
        }
    }

    /**
     * Checks the fields in order: host, then client id, then issuer. The first empty field gets
     * focus and an error, and nothing is saved. With all three filled, it saves the URL, the JSON
     * and the server type in that order, then finishes.
     */
    private void customHostValidations() {
        String hostUrl = mEdtTxtHostAddress.getText().toString();
        String clientId = mEdtTxtClientId.getText().toString();
        String issuerUrl = mEdtTxtIssuer.getText().toString();

        if (hostUrl.isEmpty()) {
            mEdtTxtHostAddress.requestFocus();
            mEdtTxtHostAddress.setError("Invalid Url");
        } else if (clientId.isEmpty()) {
            mEdtTxtClientId.requestFocus();
            mEdtTxtClientId.setError("Invalid Id");
        } else if (issuerUrl.isEmpty()) {
            mEdtTxtIssuer.requestFocus();
            mEdtTxtIssuer.setError("Invalid Issuer");
        } else {
            JSONObject newJson = new JSONObject();
            try {
                newJson.put("client_id", clientId);
                newJson.put("issuer_uri", issuerUrl);
                mServerSettingsViewModel.setCustomServerUrl(hostUrl);
                mServerSettingsViewModel.setCustomServerJson(newJson.toString());
                mServerSettingsViewModel.setServerType(ServerAddressType.Custom.name());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // finish is also reached when building the JSON throws, in which case the activity
            // closes without saving anything.
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the click is told apart by view id.
        int id = view.getId();
        if (id == R.id.btnCancelCustomHost) {
            finish();
        } else if (id == R.id.btnCreateCustomHost) {
            customHostValidations();
        }
    }
}
