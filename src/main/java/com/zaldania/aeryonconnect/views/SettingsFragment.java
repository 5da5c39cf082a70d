/*
 * Drives the settings screen: the signed-in user's name and avatar, the login/logout button, the
 * server address, the streaming switch, the mission, bitrate and camera-request choices and the
 * support link. Fragment-scoped view models and the activity-scoped AuthViewModel and
 * AccessTokenViewModel feed LiveData observers that fill in the texts. updateSettingsUi picks
 * which rows are visible from the host activity's loggedIn value, and it runs again whenever
 * loggedIn or the access token state changes. Login readiness enables the auth button and can
 * click it once automatically when the "Login" argument was set. Holding the bitrate row for five
 * seconds vibrates and unlocks the custom bitrate setting.
 */
package com.zaldania.aeryonconnect.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.LogManager;
import com.zaldania.aeryonconnect.managers.ServerAddressType;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.entities.User;
import com.zaldania.aeryonconnect.managers.entities.UserAvatar;
import com.zaldania.aeryonconnect.utils.DoubleClickListener;
import com.zaldania.aeryonconnect.viewmodels.AccessTokenViewModel;
import com.zaldania.aeryonconnect.viewmodels.AircraftCameraDisplayBroadcastViewModel;
import com.zaldania.aeryonconnect.viewmodels.AuthViewModel;
import com.zaldania.aeryonconnect.viewmodels.CurrentMissionViewModel;
import com.zaldania.aeryonconnect.viewmodels.ServerSettingsViewModel;
import com.zaldania.aeryonconnect.viewmodels.SettingsViewModel;
import com.zaldania.aeryonconnect.viewmodels.UserViewModel;
import com.zaldania.android.appdef.AndroidAppDef;
import com.zaldania.gstreamer.BitrateSetting;
import com.fc.properties.observable.ValueChangeListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

public class SettingsFragment extends Fragment {
    /**
     * Only a press held the full delay lets this message reach MyHandler, because it is posted on
     * ACTION_DOWN and removed on ACTION_UP, on ACTION_CANCEL and in onPause.
     */
    final private static int MSG_WHAT_UNLOCK_BITRATE_SETTINGS = 1;
    /**
     * How long, in milliseconds, the bitrate row must stay pressed before the custom bitrate
     * setting unlocks.
     */
    public static final int UNLOCK_CUSTOM_LONG_PRESS_DELAY_MILLIS = 5000;
    public static final int UNLOCK_VIBRATION_DURARTION = 100;

    private ImageView mProfileImage;
    private TextView mTxtZaldaniaId;
    private Button mBtnAuth;
    private TextView mTxtMission;
    private ScrollView mScrollView;
    private TextView mTxtServer;
    private View mBgServer;
    private TextView mTxtStreaming;
    private View mBgStreaming;
    private Switch mSwitchStreaming;
    private TextView mTxtSettingsInfo;
    private TextView mTxtMissionLabel;
    private ConstraintLayout mClMission;
    private View mBgMission;
    private TextView mTxtServerLabel;
    private TextView mTxtBitrateLabel;
    private TextView mTxtBitrateLevel;
    private View mBgBitrateSettings;

    private TextView mTxtCameraRequestLabel;
    private TextView mTxtCameraRequestLevel;
    private View mBgCameraRequestSettings;
    private View mBgSupportRequest;

    /**
     * Set from the "Login" argument in onCreate; onLoginReady uses it to click the auth button
     * once, and onLoginNotReady clears it.
     */
    private boolean mLoginOnReady;

    private UserViewModel mUserViewModel;
    private ServerSettingsViewModel mServerSettingsViewModel;
    private CurrentMissionViewModel mCurrentMissionViewModel;
    private AuthViewModel mAuthViewModel;
    private AccessTokenViewModel mAccessTokenViewModel;
    private SettingsViewModel mSettingsViewModel;
    private AircraftCameraDisplayBroadcastViewModel mDisplayBroadcastViewModel;

    /**
     * Last bitrate value the observer saw; it stays null until the first emission, so the first
     * delivery never shows the restart notice.
     */
    private String mBitrateSettings;

    /**
     * Holds the application context and the settings view model instead of the fragment. On the
     * unlock message it vibrates for UNLOCK_VIBRATION_DURARTION ms and sets customBitrateUnlocked
     * to true.
     */
    private static class MyHandler extends Handler {
        private final Context context;
        private final SettingsViewModel vm;

        private MyHandler (Context context, SettingsViewModel vm) {
            this.context = context;
            this.vm = vm;
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_WHAT_UNLOCK_BITRATE_SETTINGS) {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(UNLOCK_VIBRATION_DURARTION);
                vm.customBitrateUnlocked.setValue(true);
            }
        }
    }
    private Handler mHandler;

    public static SettingsFragment newInstance() {
      return new SettingsFragment();
    }

    public static String getToolbarTitle(Context context) {
        return context.getString(R.string.settings);
      }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments and a missing "Login" key both give false.
        mLoginOnReady = args != null && args.getBoolean("Login", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // These view models live as long as this fragment, while the activity provider below
        // shares AuthViewModel and AccessTokenViewModel with the host activity.
        ViewModelProvider provider = new ViewModelProvider(this);

        mUserViewModel = provider.get(UserViewModel.class);
        mServerSettingsViewModel = provider.get(ServerSettingsViewModel.class);
        mCurrentMissionViewModel = provider.get(CurrentMissionViewModel.class);
        mDisplayBroadcastViewModel = provider.get(AircraftCameraDisplayBroadcastViewModel.class);
        mSettingsViewModel = provider.get(SettingsViewModel.class);

        ViewModelProvider activityProvider = new ViewModelProvider(getActivity());
        mAuthViewModel = activityProvider.get(AuthViewModel.class);
        mAccessTokenViewModel = activityProvider.get(AccessTokenViewModel.class);

        // Built from the application context, so a delayed unlock message keeps no reference to
        // the activity.
        mHandler = new MyHandler(getActivity().getApplicationContext(), mSettingsViewModel);
        mScrollView = (ScrollView) view.findViewById(R.id.svSetting);
        mProfileImage = (ImageView) view.findViewById(R.id.imgUserPic);
        mTxtZaldaniaId = (TextView) view.findViewById(R.id.txtZaldaniaId);
        mBtnAuth = (Button) view.findViewById(R.id.btnAuth);
        mBgStreaming = (View) view.findViewById(R.id.bgEnableStreaming);
        mTxtStreaming = (TextView) view.findViewById(R.id.txtEnableStreaming);
        mSwitchStreaming = (Switch) view.findViewById(R.id.switchEnableStreaming);
        mTxtSettingsInfo = (TextView) view.findViewById(R.id.txtSettingsInfo);
        mBgMission = (View) view.findViewById(R.id.bgMissionName);
        mTxtMission = (TextView) view.findViewById(R.id.txtMissionName);
        mTxtMissionLabel = (TextView) view.findViewById(R.id.txtMissionNameLabel);
        mClMission = (ConstraintLayout) view.findViewById(R.id.clMissionName);
        mBgBitrateSettings = (View) view.findViewById(R.id.bgBitrateSelection);
        mTxtBitrateLabel = (TextView) view.findViewById(R.id.txtBitrateLevelLabel);
        mTxtBitrateLevel = (TextView) view.findViewById(R.id.txtBitrateLevel);
        mBgServer = (View) view.findViewById(R.id.bgServerName);
        mTxtServer = (TextView) view.findViewById(R.id.txtServerName);
        mTxtServerLabel = (TextView) view.findViewById(R.id.txtServerNameLabel);
        mBgCameraRequestSettings = (View) view.findViewById(R.id.bgCameraRequestSelection);
        mTxtCameraRequestLabel = (TextView) view.findViewById(R.id.txtCameraRequestLevelLabel);
        mTxtCameraRequestLevel = (TextView) view.findViewById(R.id.txtCameraRequestLevel);
        mBgSupportRequest = view.findViewById(R.id.bgSupportRequest);

        // The switch takes its initial state from the view model before the listener is attached,
        // so this call does not write the value back or change any row visibility.
        mSwitchStreaming.setChecked(mSettingsViewModel.streamingEnabled.getValue());
        // A toggle stores the new value, always hides the mission rows, and shows the bitrate and
        // camera-request rows only when the switch is checked.
        mSwitchStreaming.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSettingsViewModel.streamingEnabled.setValue(isChecked);
            setMissionViewsVisibility(View.GONE);
            setBitrateSettingsVisibility(isChecked ? View.VISIBLE : View.GONE);
            setCameraRequestSettingsVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        // A double tap on the profile picture shares the log files through LogManager.
        mProfileImage.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                LogManager.shareLogFiles(getContext());
            }
        });

        // Like the other handlers here, this casts the host activity to AuthenticatedActivity, so
        // the fragment works only inside that activity.
        mBgMission.setOnClickListener(view1 -> {
            ((AuthenticatedActivity) getActivity()).pickMission();
        });

        // One button serves both actions: it logs out when logged in and otherwise calls
        // toggleLogin.
        mBtnAuth.setOnClickListener(view12 -> {
            AuthenticatedActivity activity = (AuthenticatedActivity)getActivity();

            if(isLoggedIn())
                activity.forceLogout();
            else
                activity.toggleLogin();
        });

        mBgBitrateSettings.setOnClickListener(view13 -> {
            BitrateBottomSheetDialogFragment bottomSheetDialogFragment = new BitrateBottomSheetDialogFragment();
            bottomSheetDialogFragment.show(getFragmentManager(), bottomSheetDialogFragment.getTag());
        });

        // A long press on the bitrate selection unlocks the custom bitrate setting
        mBgBitrateSettings.setOnTouchListener((v, event) -> {
            // Returning false leaves the event unconsumed, so a short tap still reaches the click
            // listener that opens the bitrate sheet. Example: a finger goes down at t=0 and
            // schedules the unlock for t=5000; if it lifts at t=1200, the message is removed and
            // only the sheet opens; if it is held past t=5000, the handler fires.
            if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_UNLOCK_BITRATE_SETTINGS, UNLOCK_CUSTOM_LONG_PRESS_DELAY_MILLIS);
            else if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
                mHandler.removeMessages(MSG_WHAT_UNLOCK_BITRATE_SETTINGS);

            return false;
        });

        mBgServer.setOnClickListener(view14 -> {
            ServerAddressBottomSheetDialogFragment bottomSheetDialogFragment = new ServerAddressBottomSheetDialogFragment();
            bottomSheetDialogFragment.show(getFragmentManager(), bottomSheetDialogFragment.getTag());
        });

        mBgSupportRequest.setOnClickListener(view16 -> {
            Intent intent = new Intent(getActivity(), SupportRequestActivity.class);
            startActivity(intent);
        });

        mBgCameraRequestSettings.setOnClickListener(view15 -> {
            BottomSheetDialogFragment bottomSheetDialogFragment = new CameraRequestsBottomSheetDialogFragment();
            bottomSheetDialogFragment.show(getFragmentManager(), bottomSheetDialogFragment.getTag());
        });

        // A null value is ignored; true leads to onLoginReady and false to onLoginNotReady.
        mAuthViewModel.getLoginReady().observe(getViewLifecycleOwner(), aBoolean -> {
            if(aBoolean!=null)
            {
                if(aBoolean)
                    onLoginReady();
                else
                    onLoginNotReady();
            }
        });

        mCurrentMissionViewModel.getCurrentMission().observe(getViewLifecycleOwner(), mission -> {
            setMissionText(mission);
        });

        // The restart notice appears only when an earlier value exists, a broadcast is running and
        // the new value differs from the earlier one. Example: the earlier value is "LOW" and
        // "HIGH" arrives while broadcasting, so the notice shows. The first delivery, with the
        // earlier value still null, shows nothing.
        mSettingsViewModel.bitrateSetting.observe(getViewLifecycleOwner(), bitrateSetting -> {
            Boolean broadcasting = mDisplayBroadcastViewModel.broadcasting.getValue();
            if(mBitrateSettings != null && broadcasting && !Objects.equals(mBitrateSettings, mSettingsViewModel.bitrateSetting.getValue()))
                AndroidAppDef.getAppDef().presentNotification(getContext(), getString(R.string.take_effect_on_broadcast_restart));

            setBitrateText(bitrateSetting);

            mBitrateSettings = bitrateSetting;
        });

        mSettingsViewModel.cameraRequestSetting.observe(getViewLifecycleOwner(), cameraRequestSetting -> {
            setCameraRequestText(cameraRequestSetting);
        });

        mUserViewModel.getUser().observe(getViewLifecycleOwner(), user -> {
            setUser(user);
        });

        mUserViewModel.getUserAvatar().observe(getViewLifecycleOwner(), avatar -> {
            setUserAvatar(avatar);
        });

        // The server type string is shown unchanged as the server text.
        mServerSettingsViewModel.getServerType().observe(getViewLifecycleOwner(),hostUrl -> {
            setHostUrlText(hostUrl);
        });

        // The state value itself is not used; updateSettingsUi reads the current state again when
        // it rebuilds the rows.
        mAccessTokenViewModel.getAccessTokenState().observe(getViewLifecycleOwner(), state -> {
            updateSettingsUi();
        });

        return view;
    }

    /**
     * A user who has not accepted the EULA gets a dialog that cannot be cancelled, whose OK forces
     * a logout, and the name is not updated. The dialog is skipped when there is no activity. A
     * null user clears and hides the name.
     */
    private void setUser(User user) {
        if(user != null) {
            if(!user.acceptEula) {
                AuthenticatedActivity activity = (AuthenticatedActivity) getActivity();
                if (activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.eula_not_accepted_title)
                            .setMessage(
                                    R.string.eula_not_accepted_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    (dialog, id) -> activity.forceLogout());
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            else {
                setUserIdText(user.displayName);
            }
        } else setUserIdText(null);
    }

    /**
     * The avatar bytes are decoded into a bitmap; a null avatar falls back to the default user
     * drawable.
     */
    private void setUserAvatar(UserAvatar avatar) {
        if(avatar != null)
        {
            Bitmap avatarBitmap = BitmapFactory.decodeByteArray(avatar.bytes, 0, avatar.bytes.length);
            mProfileImage.setImageBitmap(avatarBitmap);
        }
        else
        {
            mProfileImage.setImageResource(R.drawable.settings_default_user );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registered in onResume and removed in onPause, so a change of loggedIn rebuilds the rows
     * only while the fragment is resumed.
     */
    private ValueChangeListener<Boolean> mLoggedInStateListener = new ValueChangeListener<Boolean>() {
        @Override
        public void valueChanged() {
           updateSettingsUi();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        ((AuthenticatedActivity)getActivity()).loggedIn.addValueChangeListener(mLoggedInStateListener);
        // Brings the switch back in line with the view model on resume; unchecking it runs the
        // change listener, which also updates row visibility.
        if(mSwitchStreaming.isEnabled() && !mSettingsViewModel.streamingEnabled.getValue())
            mSwitchStreaming.setChecked(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((AuthenticatedActivity)getActivity()).loggedIn.removeValueChangeListener(mLoggedInStateListener);
        // Removes any pending unlock so a press that started before leaving the screen cannot
        // unlock the setting.
        mHandler.removeMessages(MSG_WHAT_UNLOCK_BITRATE_SETTINGS);
    }

    /**
     * A null mission or a null mission name shows an empty string.
     */
    private void setMissionText(Mission mission) {
        if(mTxtMission != null)
        {
            String missionToShow = "";
            if(mission != null && mission.missionName != null) {
                missionToShow = mission.missionName;
            }

            mTxtMission.setText(missionToShow);
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the name's space in the layout, so the surrounding views do
     * not move.
     */
    private void setUserIdText(String name) {
        if(name != null && name.length() > 0)
        {
            mTxtZaldaniaId.setText(name);
            mTxtZaldaniaId.setVisibility(View.VISIBLE);
        }
        else {
            mTxtZaldaniaId.setText("");
            mTxtZaldaniaId.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any string that is not a BitrateSetting constant falls back to LOW. For example, "HIGH"
     * shows the high label, while "foo" makes valueOf throw, so the low label shows.
     */
    private void setBitrateText(String bitrateStr) {
        BitrateSetting setting;

        try {
            setting = BitrateSetting.valueOf(bitrateStr);
        } catch (Exception e) {
            setting = BitrateSetting.LOW;
        }

        switch (setting) {
            case LOW: mTxtBitrateLevel.setText(R.string.bitrate_setting_low); break;
            case MEDIUM: mTxtBitrateLevel.setText(R.string.bitrate_setting_medium); break;
            case HIGH: mTxtBitrateLevel.setText(R.string.bitrate_setting_high); break;
            case CUSTOM: mTxtBitrateLevel.setText(R.string.bitrate_setting_custom); break;
        }
    }

    /**
     * Known values map to localized strings; any other value is shown as its raw text.
     */
    private void setCameraRequestText(String requestStr) {
        String text = requestStr;
        switch (requestStr) {
            case "AUTOMATIC": text = getString(R.string.camera_change_request_automatic); break;
            case "PROMPT": text = getString(R.string.camera_change_request_prompt); break;
            case "IGNORE": text = getString(R.string.camera_change_request_ignore); break;
        }
        mTxtCameraRequestLevel.setText(text);
    }

    private void setHostUrlText(String hostUrl) {
        mTxtServer.setText(hostUrl);
    }

    /**
     * When logged in, the server and streaming rows are hidden, and the bitrate and camera-request
     * rows are shown only if streaming is enabled; otherwise they keep their current visibility.
     * When logged out, only the server rows stay visible and the info text is hidden.
     */
    private void updateSettingsUi() {
        if(isLoggedIn())
        {
            mBtnAuth.setText(getString(R.string.btn_log_out));
            setHostAddressViewsVisibility(View.GONE);
            setStreamingViewsVisibility(View.GONE);

            if(mSettingsViewModel.streamingEnabled.getValue()) {
                setMissionViewsVisibility(View.GONE);
                setBitrateSettingsVisibility(View.VISIBLE);
                setCameraRequestSettingsVisibility(View.VISIBLE);
            }

            // An access token state of 3 shows the access_token_expired_full text in place of the
            // broadcasting info.
            if(mAccessTokenViewModel.getAccessTokenState().getValue() == 3)
                mTxtSettingsInfo.setText(R.string.access_token_expired_full);
            else
                mTxtSettingsInfo.setText(R.string.txt_settings_broadcasting_info);

            mTxtSettingsInfo.setVisibility(View.VISIBLE);
        }
        else {
            mBtnAuth.setText(getString(R.string.btn_log_in));
            setHostAddressViewsVisibility(View.VISIBLE);
            setStreamingViewsVisibility(View.GONE);
            setMissionViewsVisibility(View.GONE);
            setBitrateSettingsVisibility(View.GONE);
            setCameraRequestSettingsVisibility(View.GONE);
            mTxtSettingsInfo.setVisibility(View.GONE);
        }
    }

    /**
     * The mission row consists of two views: its background and its constraint layout.
     */
    private void setMissionViewsVisibility(int visibility) {
        mBgMission.setVisibility(visibility);
        mClMission.setVisibility(visibility);
    }

    private void setBitrateSettingsVisibility(int visibility) {
        mTxtBitrateLabel.setVisibility(visibility);
        mTxtBitrateLevel.setVisibility(visibility);
        mBgBitrateSettings.setVisibility(visibility);
    }

    private void setStreamingViewsVisibility(int visibility) {
        mTxtStreaming.setVisibility(visibility);
        mBgStreaming.setVisibility(visibility);
        mSwitchStreaming.setVisibility(visibility);
    }

    private void setCameraRequestSettingsVisibility(int visibility) {
        mTxtCameraRequestLabel.setVisibility(visibility);
        mTxtCameraRequestLevel.setVisibility(visibility);
        mBgCameraRequestSettings.setVisibility(visibility);
    }


    private void setHostAddressViewsVisibility(int visibility) {
        mTxtServerLabel.setVisibility(visibility);
        mTxtServer.setVisibility(visibility);
        mBgServer.setVisibility(visibility);
    }

    private void onLoginReady() {
        mBtnAuth.setEnabled(true);

        updateSettingsUi();
        // The automatic click happens once, on the first ready signal while mLoginOnReady is true.
        // onLoginNotReady clears the flag, so after a not-ready signal no automatic click follows.
        if(mLoginOnReady) {
            // Both the field and the argument bundle are cleared, because onCreate reads "Login"
            // from the arguments again when the fragment is recreated.
            mLoginOnReady = false;
            Bundle args = getArguments();
            if(args != null)
                args.putBoolean("Login", false);
            // performClick runs the auth button listener, which logs in or out depending on
            // isLoggedIn.
            mBtnAuth.performClick();
        }
    }

    /**
     * The auth button is disabled and any pending automatic login is cancelled before the error
     * dialog is shown.
     */
    private void onLoginNotReady() {
        mBtnAuth.setEnabled(false);
        mLoginOnReady = false;

        updateSettingsUi();
        // A Custom server type gets a message about the custom configuration; every other type
        // gets the login-unavailable message.
        if(mServerSettingsViewModel.getServerType().getValue().equals(ServerAddressType.Custom.name()))
            AndroidAppDef.getAppDef().presentOkMessageDialog(getContext(), getString(R.string.server_error_title), getString(R.string.server_error_custom_config_problem), null);
        else {
            AndroidAppDef.getAppDef().presentOkMessageDialog(getContext(), getString(R.string.server_error_title), getString(R.string.server_error_login_not_available), null);
        }
    }

    /**
     * Reads the host activity's loggedIn property, so the fragment must be attached to an
     * AuthenticatedActivity when this is called.
     */
    private boolean isLoggedIn() {
        return ((AuthenticatedActivity)getActivity()).loggedIn.getValue();
    }
}
