/*
 * Shows an AlertDialog that asks for a mission name and asks MissionListViewModel to create it,
 * reporting problems as snackbar events on ViewEventBus. onCreateDialog builds the dialog and the
 * name field, onResume wires the Create and Cancel buttons, and the observer set up in
 * onCreateView closes the dialog once a create result arrives. Both view models come from the
 * hosting activity, so the mission list and the cancel signal are shared with the screen that
 * opened the dialog. The duplicate-name, error and Cancel-button paths call
 * setMissionPickCancelled before closing.
 */
package com.zaldania.aeryonconnect.views;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.viewmodels.CurrentMissionViewModel;
import com.zaldania.aeryonconnect.viewmodels.MissionListViewModel;
import com.zaldania.aeryonconnect.views.events.SnackBarEvent;
import com.zaldania.aeryonconnect.views.events.ViewEventBus;

/**
 * DialogFragment for creating a mission
 */
public class CreateMissionDialogFragment extends DialogFragment {

    private MissionListViewModel mMissionListViewModel;
    private CurrentMissionViewModel mCurrentMissionViewModel;

    private EditText mEdtTxtMissionName;
    private View mView;

    public CreateMissionDialogFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both lookups use the activity as owner, so values set here outlive the dialog and are
        // seen by the host.
        mCurrentMissionViewModel = new ViewModelProvider(getActivity()).get(CurrentMissionViewModel.class);
        mMissionListViewModel = new ViewModelProvider(getActivity()).get(MissionListViewModel.class);

        mMissionListViewModel.getMissions();

        // A null result is ignored and leaves the dialog open; code 0 closes it silently, while -2
        // and any other code show a message and signal cancellation first.
        mMissionListViewModel.getLastCreateMissionResult().observe(getViewLifecycleOwner(), createMissionResult -> {
            if (createMissionResult != null) {
                switch (createMissionResult.getResultCode()) {
                    case 0:
                        break;
                    // mission with this name already exists
                    case -2: {
                        showSnackbar(R.string.message_mission_already_exists);
                        mCurrentMissionViewModel.setMissionPickCancelled();
                        break;
                    }
                    default:
                        showSnackbar(R.string.server_error_default);
                        mCurrentMissionViewModel.setMissionPickCancelled();
                }

                dismiss();
            }
        });

        // mView was inflated in onCreateDialog, which DialogFragment calls before onCreateView.
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Drops the reference so the fragment does not keep the destroyed view.
        mView = null;
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.Theme_AppCompat_DayNight_Dialog);
        builder.setTitle(getContext().getString(R.string.dialog_title_create_mission));

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mView = inflater.inflate(R.layout.dialog_create_mission, null);
        mEdtTxtMissionName = mView.findViewById(R.id.edtTxtMissionName);
        mEdtTxtMissionName.addTextChangedListener(new TextWatcher() {
            // Valid means not blank after trimming and at most 50 characters counting surrounding
            // spaces, so "  ab  " passes while "   " and a 51-letter name fail.
            public boolean isValid(String str) {
                return !str.trim().equals("")
                        && str.length() <= 50;
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableCreateMissionButton(isValid(s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        builder.setView(mView);

        // Null listeners here; onResume installs the real handlers once the buttons exist.
        builder.setNegativeButton(getContext().getString(R.string.dialog_button_cancel), null);
        builder.setPositiveButton(getContext().getString(R.string.dialog_btn_create), null);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Create starts disabled on every resume; the text watcher enables it after the next valid
        // edit.
        enableCreateMissionButton(false);

        if (getDialog() != null) {
            final AlertDialog dialog = (AlertDialog) getDialog();

            // Setting the listener on the Button itself replaces AlertDialog's default handler, so
            // a click no longer closes the dialog by itself; closing happens only where dismiss is
            // called or in the result observer.
            Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
            button.setOnClickListener(view -> {
                if (mEdtTxtMissionName != null) {
                    String missionName = mEdtTxtMissionName.getText().toString().trim();
                    if (missionName.length() != 0) {
                        // A name already held by the view model closes the dialog at once without
                        // a create request.
                        if (mMissionListViewModel.hasMission(missionName)) {
                            showSnackbar(R.string.message_mission_already_exists);
                            mCurrentMissionViewModel.setMissionPickCancelled();
                            dialog.dismiss();
                        } else {
                            // The dialog stays open; the getLastCreateMissionResult observer
                            // closes it when the result arrives.
                            mMissionListViewModel.createMission(missionName);
                        }

                    } else {
                        // Reached for a whitespace-only name; clearing the field also disables
                        // Create through the text watcher.
                        mEdtTxtMissionName.setText("");
                        Toast.makeText(getActivity().getApplicationContext(), getContext().getString(R.string.invalid_mission_name), Toast.LENGTH_LONG).show();
                    }
                }
            });

            Button cancelButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            cancelButton.setOnClickListener(view -> {
                mCurrentMissionViewModel.setMissionPickCancelled();
                dialog.dismiss();
            });
        }
    }

    private void enableCreateMissionButton(boolean value) {
        if (getDialog() != null) {
            ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE).setEnabled(value);
        }
    }

    /**
     * Posts the resolved text as a SnackBarEvent; the dialog shows nothing itself, and whatever
     * handles the event displays it.
     */
    private void showSnackbar(@StringRes int message) {
        String text = getContext().getString(message);
        SnackBarEvent event = new SnackBarEvent(text);
        ViewEventBus.getInstance().post(event);
    }
}
