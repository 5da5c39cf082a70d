/*
 * Base activity that handles login, logout and mission picking, exposing them as two syncable
 * flags, loggedIn and missionPicked. A requested change on a flag goes to its sync provider, which
 * starts the web-auth login or logout or opens the mission picker. The flags' actual values come
 * back from LiveData observers in onCreate through processIncomingChange. Results of the web-auth
 * flow go to the AuthViewModel, and onActivityResult must forward to the current client. When a
 * mission is created while picking is active, the list is refreshed and the new mission is
 * selected by name. onCreate must run before the providers are used, since they read the view
 * models it fetches.
 */
package com.zaldania.aeryonconnect.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Network;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.GetMissionsResult;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.utils.DelayedDialogRunner;
import com.zaldania.aeryonconnect.viewmodels.AccessTokenViewModel;
import com.zaldania.aeryonconnect.viewmodels.AuthViewModel;
import com.zaldania.aeryonconnect.viewmodels.CurrentMissionViewModel;
import com.zaldania.aeryonconnect.viewmodels.MissionListViewModel;
import com.zaldania.aeryonconnect.viewmodels.MissionListViewModelFactory;
import com.zaldania.aeryonconnect.viewmodels.MissionSelectViewModel;
import com.zaldania.aeryonconnect.viewmodels.NetworkViewModel;
import com.zaldania.aeryonconnect.viewmodels.SettingsViewModel;
import com.zaldania.aeryonconnect.viewmodels.UserViewModel;
import com.zaldania.android.appdef.AndroidAppDef;
import com.fc.object.FCBoolean;
import com.fc.properties.syncable.SyncProvider;
import com.fc.properties.syncable.SyncableProperty;
import com.okta.oidc.AuthorizationStatus;
import com.okta.oidc.ResultCallback;
import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.util.AuthorizationException;

public abstract class AuthenticatedActivity extends BaseActivity {
    private static final String LOG_TAG = "SqVw-AuthenticatedActiv";
    /**
     * Delay passed to DelayedDialogRunner.show for the loading-mission dialog.
     */
    private static final long SELECTING_MISSION_DIALOG_DELAY_MS = 1500;
    protected NetworkViewModel mNetworkViewModel;
    protected AuthViewModel mAuthViewModel;
    protected AccessTokenViewModel mAccessTokenViewModel;
    protected CurrentMissionViewModel mCurrentMissionViewModel;
    protected SettingsViewModel mSettingsViewModel;
    protected UserViewModel mUserViewModel;
    protected MissionListViewModel mMissionListViewModel;
    protected MissionSelectViewModel mMissionSelectViewModel;

    /**
     * Web-auth client whose callback is registered. Only createWebAuthClient replaces it, and
     * onDestroy unregisters it.
     */
    private WebAuthClient client;
    /**
     * Non-null while a loading-mission dialog is pending or shown. It blocks a second dialog and
     * is cleared when selection ends.
     */
    private DelayedDialogRunner selectingMissionDialogRunner;

    /**
     * Set to true by pickMission and to false by createMission. The refresh observer also resets
     * it once it has used a result. It gates both the refresh after creation and the
     * auto-selection.
     */
    private boolean selectMissionPostCreation;
    /**
     * Name from the last successful create made while picking. It is compared by equals with
     * refreshed mission names and reset to "" after a match.
     */
    private String lastCreatedMissionName;
    /**
     * Built in the constructor as a field, so the lambda can remove this same instance from inside
     * itself.
     */
    private Observer<GetMissionsResult> missionRefreshObserver;

    public FCBoolean loggedIn = new FCBoolean(false);
    private LoggedInSyncProvider loggedInSyncProvider = new LoggedInSyncProvider();
    public FCBoolean missionPicked = new FCBoolean(false);
    private MissionPickedSyncProvider missionPickedSyncProvider = new MissionPickedSyncProvider();

    public AuthenticatedActivity() {
        selectMissionPostCreation = false;
        lastCreatedMissionName = "";
        // One-shot handler: it clears the flag and unregisters itself before checking the result,
        // so a failed refresh (code other than 0) also ends auto-selection. For example, after
        // creating "Survey A", a successful refresh whose list contains "Survey A" selects it. If
        // no name matches, lastCreatedMissionName keeps its value.
        missionRefreshObserver = missionsResult -> {
            if (missionsResult != null && selectMissionPostCreation) {
                selectMissionPostCreation = false;
                mMissionListViewModel.getLastRefreshMissionResult().removeObserver(missionRefreshObserver);
                if (missionsResult.getResult() == 0) {
                    for (Mission mission : mMissionListViewModel.getMissions().getValue()) {
                        if (mission.missionName.equals(lastCreatedMissionName)) {
                            mMissionSelectViewModel.setMission(mission);
                            lastCreatedMissionName = "";
                            break;
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ViewModelProvider vmProvider = new ViewModelProvider(this);
        // The mission list view model is built through the factory singleton; the other view
        // models use the default factory of this activity's store.
        mMissionListViewModel = new ViewModelProvider(this, MissionListViewModelFactory.getInstance()).get(MissionListViewModel.class);
        mMissionSelectViewModel = new ViewModelProvider(this).get(MissionSelectViewModel.class);


        mNetworkViewModel = vmProvider.get(NetworkViewModel.class);
        mAuthViewModel = vmProvider.get(AuthViewModel.class);
        mAccessTokenViewModel = vmProvider.get(AccessTokenViewModel.class);
        mCurrentMissionViewModel = vmProvider.get(CurrentMissionViewModel.class);
        mSettingsViewModel = vmProvider.get(SettingsViewModel.class);
        mUserViewModel = vmProvider.get(UserViewModel.class);

        // Outgoing requests go through the providers. Incoming values arrive from the observers
        // registered below.
        loggedIn.setSyncBidirectional();
        // Requests made on each flag are sent through its provider. Bidirectional sync also lets
        // observed values update the flags.
        loggedIn.setSyncProvider(loggedInSyncProvider);

        missionPicked.setSyncBidirectional();
        missionPicked.setSyncProvider(missionPickedSyncProvider);

        // The lambda parameter shadows the field, hence this.loggedIn.
        mAccessTokenViewModel.getLoggedIn().observe(this, loggedIn -> this.loggedIn.processIncomingChange(loggedIn));
        // missionPicked is true exactly when a current mission is set.
        mCurrentMissionViewModel.getCurrentMission().observe(this, currentMission -> missionPicked.processIncomingChange(currentMission != null));
        mCurrentMissionViewModel.getMissionSelecting().observe(this, selecting -> onMissionSelecting(selecting));

        //  This one is for listening for a mission pick cancelled across the app
        mCurrentMissionViewModel.getMissionPickCancelled().observe(this, cancelled -> {
           // A true value marks the pending missionPicked request as failed, with that message.
           if (cancelled) {
               missionPickedSyncProvider.cancelSync("Mission Pick Cancelled");
           }
        });

        // Acts only on a successful create (code 0) made while picking. It records the name,
        // starts a refresh and attaches the one-shot refresh observer.
        mMissionListViewModel.getLastCreateMissionResult().observe(this, res -> {
            if (res != null && res.getResultCode() == 0) {
                if (selectMissionPostCreation) {
                    lastCreatedMissionName = res.getMissionName();
                    mMissionListViewModel.refreshMissionList();
                    mMissionListViewModel.getLastRefreshMissionResult().observe(this, missionRefreshObserver);
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        //  Clear any stale mission pick cancelled value
        mCurrentMissionViewModel.resetMissionPickCancelled();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The flags are unbound and the callback unregistered so that neither calls back into this
        // destroyed activity.
        loggedIn.unBind();
        missionPicked.unBind();
        if(client != null) {
            client.unregisterCallback();
        }

    }

    // MAIN LOGIC that arranges for the Okta login/logout flow. /////////////////////////////////////////

    private void login() {
        loginImpl();
    }

    private void logout() {
        logoutImpl();
    }

    private void loginImpl() {

        // ask before an okta login on an unvalidated wifi network
        Network network = mNetworkViewModel.getActiveNetwork();
        // On Wi-Fi without validated connectivity the user must confirm before Okta is contacted.
        // The dialog cannot be dismissed, so one button must be chosen. Cancel shows a toast and
        // ends a pending loggedIn request as failed.
        if (mNetworkViewModel.isWifiNetwork(network) && !mNetworkViewModel.isValidatedNetwork(network)) {

            // Every button listener here is wrapped and tied to the dialog with clearOnDetach, in
            // the same way.
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog).create();
            dialog.setTitle(getString(R.string.dialog_title_turn_wifi_off));
            dialog.setMessage(getResources().getString(R.string.dialog_message_turn_wifi_off));
            AndroidAppDef.DetachableClickListener clickListener_ok_login = AndroidAppDef.wrapOnClick((dialogInterface, which) -> beginLoginProcess(true));
            clickListener_ok_login.clearOnDetach(dialog);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_button_ok), clickListener_ok_login);
            AndroidAppDef.DetachableClickListener clickListener_cancel_login = AndroidAppDef.wrapOnClick((dialogInterface, which) -> {
                    Toast.makeText(this, getString(R.string.login_canceled), Toast.LENGTH_LONG).show();
                    loggedIn.cancelSync();
            });
            clickListener_cancel_login.clearOnDetach(dialog);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel), clickListener_cancel_login);
            dialog.setCancelable(false);
            dialog.show();

        } else {
            // On any other network, including a validated Wi-Fi one, login starts without asking.
            beginLoginProcess(true);
        }
    }

    /**
     * Same Wi-Fi prompt as loginImpl, but Cancel only shows a toast and leaves loggedIn's sync
     * state unchanged.
     */
    private void logoutImpl() {

        // ask before an okta logout on an unvalidated wifi network
        Network network = mNetworkViewModel.getActiveNetwork();
        if (mNetworkViewModel.isWifiNetwork(network) && !mNetworkViewModel.isValidatedNetwork(network)) {

            AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog).create();
            dialog.setTitle(getString(R.string.dialog_title_turn_wifi_off));
            dialog.setMessage(getResources().getString(R.string.dialog_message_turn_wifi_off));
            AndroidAppDef.DetachableClickListener clickListener_ok_logout = AndroidAppDef.wrapOnClick((dialogInterface, which) -> beginLogoutProcess(true));
            clickListener_ok_logout.clearOnDetach(dialog);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_button_ok), clickListener_ok_logout);

            AndroidAppDef.DetachableClickListener clickListener_cancel_logout = AndroidAppDef.wrapOnClick((dialogInterface, which) ->
                    Toast.makeText(this, getString(R.string.logout_canceled), Toast.LENGTH_LONG).show());
            clickListener_cancel_logout.clearOnDetach(dialog);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel), clickListener_cancel_logout);
            dialog.setCancelable(false);
            dialog.show();

        } else {
            beginLogoutProcess(true);
        }
    }

    /**
     * Switch to the given WebAuthClient, registering a callback that will do the right stuff
     * when the okta login/logout flow completes.
     * @param webAuthClient
     */
    private void createWebAuthClient(WebAuthClient webAuthClient) {

        // Passing the current client does nothing. Otherwise the old callback is unregistered
        // first, so only one client reports back. A null client simply clears the field.
        if (client != webAuthClient) {
            if( client != null) {
                client.unregisterCallback();
            }

            client = webAuthClient;
            if (client != null) {

                // Cancel and error both lead to onOktaFailure; success goes to onOktaSuccess,
                // which checks the status.
                ResultCallback<AuthorizationStatus, AuthorizationException> callback = new ResultCallback<AuthorizationStatus, AuthorizationException>() {

                    @Override
                    public void onSuccess(@NonNull AuthorizationStatus status) {
                        onOktaSuccess(status);
                    }
                    @Override
                    public void onCancel() {
                        onOktaFailure();
                    }
                    @Override
                    public void onError(String error, AuthorizationException exception) {
                        onOktaFailure();
                    }

                };

                client.registerCallback(callback, this);
            }
        }
    }

    private void beginLoginProcess (boolean canCancel) {
        // The view model supplies the client. When it returns null, neither a callback nor a
        // sign-in is started. Both callers pass true for canCancel.
        WebAuthClient client = mAuthViewModel.onLoginStart(canCancel);
        createWebAuthClient(client);
        if (client != null) {
            client.signIn(this, null);
        }
    }

    private void beginLogoutProcess (boolean canCancel) {
        WebAuthClient client = mAuthViewModel.onLogoutStart(canCancel);
        createWebAuthClient(client);
        if (client != null) {
            client.signOutOfOkta(this);
        }
    }

    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the client can finish the browser-based flow and fire the
        // registered callback.
        if (client != null) {
            client.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void onOktaSuccess(AuthorizationStatus status) {

        // Only AUTHORIZED and SIGNED_OUT count as completion; any other status is reported as a
        // failure.
        if (status == AuthorizationStatus.AUTHORIZED) {
            // login completed
            mAuthViewModel.onLoginDone();
        } else if (status == AuthorizationStatus.SIGNED_OUT) {
            // logout completed
            mAuthViewModel.onLogoutDone();
        } else {
            // any other status is treated as a failure
            mAuthViewModel.onLoginLogoutFailure();
        }

    }

    private void onOktaFailure() {

        // our attempted operation failed
        mAuthViewModel.onLoginLogoutFailure();
        // Ends a pending loggedIn request as failed. This also happens when the failed operation
        // was a logout.
        loggedIn.cancelSync();

    }

    // LOGIN STATE QUERIES and EVENTS to/from repository //////////////////////////////

    /**
     * @return whether or not we're completely logged in
     */
    private boolean isLoggedIn () {
        // The LiveData Boolean is unboxed here.
        return mAccessTokenViewModel.getLoggedIn().getValue();
    }

    /**
     * @return whether or not a mission has been selected
     */
    private boolean isMissionSelected () {
        return mCurrentMissionViewModel.getCurrentMission().getValue() != null;
    }

    private boolean isMissionSelecting() {
        return mCurrentMissionViewModel.getMissionSelecting().getValue();
    }

    private void onMissionSelecting(boolean selecting) {
        // A repeated true while a runner exists is ignored. False dismisses the dialog and clears
        // the runner, so the next true builds a fresh, non-cancelable dialog.
        if (selecting) {
            if (selectingMissionDialogRunner != null) {
                return;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticatedActivity.this, R.style.Theme_AppCompat_DayNight_Dialog);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.loading_mission));
            builder.setMessage(getString(R.string.please_wait));
            AlertDialog dialog = builder.create();

            selectingMissionDialogRunner = new DelayedDialogRunner(dialog);

            Log.d(LOG_TAG, "Showing Selecting Mission");
            selectingMissionDialogRunner.show(SELECTING_MISSION_DIALOG_DELAY_MS);
        } else {
            if (selectingMissionDialogRunner != null) {
                Log.d(LOG_TAG, "Dismissing Selecting Mission");
                selectingMissionDialogRunner.dismiss();
                selectingMissionDialogRunner = null;
            }
        }
    }

    /**
     * create a mission
     */
    public void createMission() {
        // Clears auto-selection, so a mission created here is not joined or selected; the dialog
        // is told the same through joinMissionOnCreation=false.
        selectMissionPostCreation = false;

        CreateMissionDialogFragment dialog = new CreateMissionDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("joinMissionOnCreation", false);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "CREATE_MISSION_DIALOG");
    }

    /**
     * pick a mission
     */
    public void pickMission() {

        // While this stays true, a successful create result triggers a refresh and selection of
        // the new mission by name.
        selectMissionPostCreation = true;

        // Create an instance of the dialog fragment and show it
        MissionBottomSheetDialogFragment dialog = new MissionBottomSheetDialogFragment();
        dialog.show(getSupportFragmentManager(), dialog.getTag());
    }

    // LOGIN BUTTON HANDLING /////////////////////////////////////////////////////////////////////////////

    /**
     * Start the login flow.
     */
    public void toggleLogin () {

        // Always takes the login path, with the Wi-Fi prompt when it applies.
        login();

    }

    /**
     * Start the logout flow.
     */
    public void forceLogout () {

        // Always takes the logout path, with the Wi-Fi prompt when it applies.
        logout();
    }

    protected void maybeCancelPreviousAttempt() {
        // Marks any pending request on both flags as failed, so a new attempt does not wait on an
        // old one.
        loggedIn.cancelSync();
        missionPicked.cancelSync();
    }

    protected void maybePromptToProceed(AndroidAppDef.Completion completion) {
        String promptMessage = null;
        // Login is checked before mission. For example, being logged in without a mission prompts
        // select_mission, and having both passes true to completion without a dialog.
        if (!loggedIn.getValue()) {
            promptMessage = getResources().getString(R.string.login_to_mission);
        } else if (!missionPicked.getValue()) {
            promptMessage = getResources().getString(R.string.select_mission);
        }

        if (promptMessage == null) {
            completion.onComplete(true);
        } else {
            // The dialog's button result goes straight to completion.
            AndroidAppDef.getAppDef().presentOkCancelMessageDialog(this, "", promptMessage, (buttonId) -> {
                completion.onComplete(buttonId);
            });
        }
    }

    /**
     * A request for true opens the mission picker; a request for false does nothing. Monitoring
     * pushes the current selection state, and cancelling marks the send failed while keeping the
     * current value.
     */
    protected class MissionPickedSyncProvider implements SyncProvider {
        @Override
        public void sendOutgoingChange(SyncableProperty syncableProperty) {
            if ((Boolean) syncableProperty.getRequestedValue().getValue()) {
                pickMission();
            }
        }

        @Override
        public void monitorIncomingValueChange(SyncableProperty syncableProperty) {
            syncableProperty.processIncomingChange(isMissionSelected());
        }

        @Override
        public void unmonitorIncomingValueChange(SyncableProperty syncableProperty) {

        }

        @Override
        public void cancelSync(SyncableProperty syncableProperty, String message) {
            syncableProperty.updateSyncState(SyncableProperty.SyncState.SEND_FAILED, message, syncableProperty.getValue());
        }

        /**
         * Overload bound to missionPicked, used by the pick-cancelled observer.
         */
        public void cancelSync(String message) {
            cancelSync(missionPicked, message);
        }

        @Override
        public void unBind() {

        }
    }

    /**
     * A request for true starts login and a request for false starts logout, each with the Wi-Fi
     * prompt. Monitoring pushes the current logged-in value.
     */
    protected class LoggedInSyncProvider implements SyncProvider {
        @Override
        public void sendOutgoingChange(SyncableProperty syncableProperty) {
            if ((Boolean) syncableProperty.getRequestedValue().getValue()) {
                login();
            } else {
                logout();
            }
        }

        @Override
        public void monitorIncomingValueChange(SyncableProperty syncableProperty) {
            syncableProperty.processIncomingChange(isLoggedIn());
        }

        @Override
        public void unmonitorIncomingValueChange(SyncableProperty syncableProperty) {

        }

        @Override
        public void cancelSync(SyncableProperty syncableProperty, String message) {
            // Marks the send failed but keeps the property's current value, so the flag does not
            // move to the requested state.
            syncableProperty.updateSyncState(SyncableProperty.SyncState.SEND_FAILED, message, syncableProperty.getValue());
        }

        public void cancelSync(String message) {
            // Overload bound to the loggedIn flag.
            cancelSync(loggedIn, message);
        }

        @Override
        public void unBind() {

        }
    }

}
