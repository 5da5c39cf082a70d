/*
 * Provides shared setup for the app's activities: a subclass calls setLayoutIds, then
 * super.onCreate, which inflates that layout, gets the view models and starts observing the active
 * broadcast prompt. Between onResume and onPause the activity is registered on both the default
 * EventBus and ViewEventBus. Its subscriber methods turn mission deactivation, broadcast
 * ignored/changed and snackbar events into dialogs or snackbars. The broadcast prompt dialog
 * answers by posting an accept or decline event back onto the default EventBus.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.events.MissionDeactivatedEvent;
import com.zaldania.aeryonconnect.managers.events.broadcast.BroadcastChangedEvent;
import com.zaldania.aeryonconnect.managers.events.broadcast.BroadcastIgnoredEvent;
import com.zaldania.aeryonconnect.managers.events.broadcast.request.BroadcastAcceptEvent;
import com.zaldania.aeryonconnect.managers.events.broadcast.request.BroadcastDeclineEvent;
import com.zaldania.aeryonconnect.managers.events.broadcast.request.BroadcastPromptEvent;
import com.zaldania.aeryonconnect.viewmodels.AdsRequestViewModel;
import com.zaldania.aeryonconnect.viewmodels.AircraftCameraDisplayBroadcastViewModel;
import com.zaldania.aeryonconnect.viewmodels.DisplayBroadcastViewModel;
import com.zaldania.aeryonconnect.viewmodels.SettingsViewModel;
import com.zaldania.aeryonconnect.views.events.SnackBarEvent;
import com.zaldania.aeryonconnect.views.events.ViewEventBus;
import com.zaldania.android.appdef.AndroidAppDef;
import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * {@link BaseActivity} is a base class for all other activities in the app.
 * It contains setup code for handling generic events like snackbars.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Protected so subclasses can read settings; it is null until onCreate has run.
     */
    protected SettingsViewModel mSettingsViewModel;

    private AircraftCameraDisplayBroadcastViewModel mDisplayBroadcastViewModel;
    private AdsRequestViewModel mAdsRequestViewModel;
    /**
     * The prompt dialog now on screen; it is cancelled and replaced whenever a different prompt
     * event arrives.
     */
    private AlertDialog broadcastPromptDialog;
    /**
     * The last prompt event handled, compared by identity so that the same event delivered again
     * does not rebuild the dialog.
     */
    private BroadcastPromptEvent promptEvent;
    /**
     * -1 means setLayoutIds has not been called yet; onCreate checks for it.
     */
    private int mActivityLayoutResId = -1;
    private int mSnackbarParentId = -1;

    /**
     * Sets the layout resource Id's to be used with the activity.
     * @param activityLayoutResId The key resource Id of the activity layout.
     * @param snackbarParentId The resource Id to use as the root parent element for snackbars.
     */
    public void setLayoutIds(int activityLayoutResId, int snackbarParentId) {
        // Must be called in the subclass's onCreate before super.onCreate, because the base
        // onCreate reads both ids at once.
        mActivityLayoutResId = activityLayoutResId;
        mSnackbarParentId = snackbarParentId;
    }

    /**
     * We don't want the caller to rely on the base implementation, thus we take care of setting the layout
     * of the activity.
     * @param savedInstanceState - Android passes this in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fails fast if either id is still -1, rather than inflating a missing layout or later
        // looking up a missing snackbar parent.
        if (mActivityLayoutResId == -1 || mSnackbarParentId == -1) {
            throw new IllegalStateException("Must call setLayoutIds before calling super.onCreate");
        }

        super.onCreate(savedInstanceState);
        setContentView(mActivityLayoutResId);
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        mSettingsViewModel = viewModelProvider.get(SettingsViewModel.class);
        mDisplayBroadcastViewModel = viewModelProvider.get(AircraftCameraDisplayBroadcastViewModel.class);
        mAdsRequestViewModel = viewModelProvider.get(AdsRequestViewModel.class);
        // The observer is bound to this activity's lifecycle, so prompts are only handled while
        // the activity is active. LiveData redelivers the current value when the observer becomes
        // active again, which is why onBroadcastPromptEvent ignores an event it has already
        // handled.
        mAdsRequestViewModel.getActiveBroadcastPromptEvent().observe(this, this::onBroadcastPromptEvent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a broadcast left running while streaming is disabled is stopped
        // as soon as any activity returns to the foreground.
        if (!mSettingsViewModel.streamingEnabled.getValue()) {
            mDisplayBroadcastViewModel.stopBroadcast();
        }

        // Subscribers receive events only while resumed. A sticky MissionDeactivatedEvent posted
        // while no activity was registered is delivered at this registration.
        EventBus.getDefault().register(this);
        ViewEventBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors the registration in onResume; an activity that is paused or in the background
        // gets no bus events.
        EventBus.getDefault().unregister(this);
        ViewEventBus.getInstance().unregister(this);
    }

    /**
     * Shows at most one prompt dialog at a time. A new event cancels any dialog already showing. A
     * null event only clears the dialog. A non-null event builds a dialog whose Allow and Ignore
     * buttons post accept and decline events that carry the prompt's token, camera and sender.
     */
    public void onBroadcastPromptEvent(BroadcastPromptEvent broadcastPromptEvent) {
        if (promptEvent == broadcastPromptEvent) {
            return;
        }
        promptEvent = broadcastPromptEvent;
        // The old dialog is cancelled before the null check, so clearing the active prompt in the
        // view model also closes its dialog.
        if (broadcastPromptDialog != null && broadcastPromptDialog.isShowing()) {
            broadcastPromptDialog.cancel();
            broadcastPromptDialog = null;
        }

        if (promptEvent == null) {
            return;
        }

        broadcastPromptDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog).create();

        broadcastPromptDialog.setTitle(getString(R.string.dialog_title_camera_change_request));
        String message = getString(R.string.dialog_message_camera_change_request,
                broadcastPromptEvent
                        .getCamera().displayCameraName.getValue(),
                broadcastPromptEvent
                        .getCamera().flyerName.getValue(),
                broadcastPromptEvent
                        .getSender());

        // Both reply events are built up front from the same token, camera and sender, so the
        // buttons answer exactly the prompt that was shown.
        BroadcastDeclineEvent declineEvent = new BroadcastDeclineEvent(
                broadcastPromptEvent.getToken(),
                broadcastPromptEvent.getCamera(),
                broadcastPromptEvent.getSender());

        BroadcastAcceptEvent acceptEvent = new BroadcastAcceptEvent(
                broadcastPromptEvent.getToken(),
                broadcastPromptEvent.getCamera(),
                broadcastPromptEvent.getSender());

        broadcastPromptDialog.setMessage(message);
        // Each button's click is wrapped through AndroidAppDef and attached to the dialog with
        // clearOnDetach; a click posts the matching reply event.
        AndroidAppDef.DetachableClickListener mPositiveListener = AndroidAppDef.wrapOnClick((dialog, which) -> sendEvent(acceptEvent));
        mPositiveListener.clearOnDetach(broadcastPromptDialog);
        broadcastPromptDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.dialog_button_allow),
                mPositiveListener);
        AndroidAppDef.DetachableClickListener mNegativeListener = AndroidAppDef.wrapOnClick((dialog, which) -> sendEvent(declineEvent));
        mNegativeListener.clearOnDetach(broadcastPromptDialog);
        broadcastPromptDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.dialog_button_ignore),
                mNegativeListener);
        // Back presses and touches outside the dialog do not dismiss it, so the prompt is closed
        // only by a button or by a newer prompt event.
        broadcastPromptDialog.setCancelable(false);

        broadcastPromptDialog.show();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMissionDeactivatedEvent(MissionDeactivatedEvent missionDeactivatedEvent) {
        // Removing the sticky event first means it is shown once and is not redelivered at the
        // next registration in any activity.
        EventBus.getDefault().removeStickyEvent(missionDeactivatedEvent);
        // Only reason codes 2, 5, 3 and 4 show a dialog, each with its own title and message; any
        // other reason shows nothing.
        if (missionDeactivatedEvent.getReason() == 2) {
            AndroidAppDef.getAppDef().presentOkMessageDialog(this,
                    getResources().getString(R.string.error),
                    getResources().getString(R.string.error_retry_limit_reached_message),
                    null);
        } else if (missionDeactivatedEvent.getReason() == 5) {
            AndroidAppDef.getAppDef().presentOkMessageDialog(this,
                    getResources().getString(R.string.error),
                    getResources().getString(R.string.error_mission_load_failed_message),
                    null);
        } else if (missionDeactivatedEvent.getReason() == 3) {
            AndroidAppDef.getAppDef().presentOkMessageDialog(this,
                    getResources().getString(R.string.mission_deleted_title),
                    getResources().getString(R.string.mission_deleted_message),
                    null);
        } else if (missionDeactivatedEvent.getReason() == 4) {
            AndroidAppDef.getAppDef().presentOkMessageDialog(this,
                    getResources().getString(R.string.error_auth_title),
                    getResources().getString(R.string.error_auth_message),
                    null);
        }
    }

    public void showSnackbar(String text) {
        showSnackbar(text, Snackbar.LENGTH_LONG);
    }

    public void showSnackbar(String text, @Snackbar.Duration int duration) {
        showSnackbar(text, duration, null, null);
    }

    public void showSnackbar(String text, @Snackbar.Duration int duration, String actionText, View.OnClickListener clickListener) {
        // The parent view is looked up in the current layout by the id given to setLayoutIds.
        Snackbar snackbar = Snackbar.make(findViewById(mSnackbarParentId), text, duration);
        // The action is added only when both the label and the listener are non-null; if either is
        // missing, the snackbar shows plain text.
        if (actionText != null && clickListener != null) {
            snackbar.setAction(actionText, clickListener);
        }

        // Raise the snackbar above other views on the page.
        snackbar.getView().setZ(500);
        snackbar.show();
    }

    /**
     * Posts to the default EventBus; the prompt dialog's buttons use this to send accept and
     * decline replies.
     */
    private void sendEvent(Object o) {
        EventBus.getDefault().post(o);
    }

    /**
     * Show a snackbar with a message explaining that the received broadcast was ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastIgnoredEvent(BroadcastIgnoredEvent broadcastIgnoredEvent) {
        // A snackbar is shown only for automatically ignored broadcasts; other ignore events
        // produce no message here.
        if (broadcastIgnoredEvent.isAutomatic()) {
            showSnackbar(getString(R.string.ignoring_broadcast_camera_change,
                    broadcastIgnoredEvent.getCamera().displayCameraName.getValue(),
                    broadcastIgnoredEvent
                                    .getCamera().flyerName.getValue(),
                    broadcastIgnoredEvent
                                    .getSender()));
        }
    }

    /**
     * Show a snackbar with a message explaining that the broadcast camera was changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastChangedEvent(BroadcastChangedEvent broadcastChangedEvent) {
        // With no result value, a snackbar is shown only for automatic camera changes. Otherwise
        // the result is mapped to a string resource, and -1 from toRes means there is no message
        // to show.
        if (broadcastChangedEvent.getRes() == null) {
            if (broadcastChangedEvent.isAutomatic()) {
                showSnackbar(getString(R.string.accepting_broadcast_camera_change,
                        broadcastChangedEvent.getCamera().displayCameraName.getValue(),
                        broadcastChangedEvent
                                        .getCamera().flyerName.getValue(),
                        broadcastChangedEvent
                                        .getSender()));
            }
        } else {
            int resId = DisplayBroadcastViewModel.toRes(broadcastChangedEvent.getRes());
            if (resId != -1) {
                showSnackbar(getString(resId));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSnackBarEvent(SnackBarEvent snackBarEvent) {
        // Forwards every field of the event, so the action is shown only when the event carries
        // both actionText and actionClickListener.
        showSnackbar(snackBarEvent.text,
                snackBarEvent.length,
                snackBarEvent.actionText,
                snackBarEvent.actionClickListener);
    }
}
