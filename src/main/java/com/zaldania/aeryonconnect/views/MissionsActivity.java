/*
 * Runs the main mission screen: it picks which fragments fill the top and bottom containers from
 * the login state, the selected mission, the local participants and the screen orientation.
 * LiveData from the mission-selection, user, broadcast and image-count view models flows into
 * setters that store each value and refresh the matching toolbar views. Each refresh looks its
 * view up by id and returns quietly when the current toolbar does not contain it. Two toolbar
 * layouts are swapped in place, tracked by currentToolbar. The login listener is attached only
 * between onResume and onPause, and Back clears an active mission before it leaves the activity.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.datamodel.database.querieresults.ImageCount;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.entities.Participant;
import com.zaldania.aeryonconnect.managers.entities.UserAvatar;
import com.zaldania.aeryonconnect.managers.events.LocalDevicesAddedToMissionEvent;
import com.zaldania.aeryonconnect.viewmodels.AircraftCameraDisplayBroadcastViewModel;
import com.zaldania.aeryonconnect.viewmodels.DeviceCameraDisplayBroadcastViewModel;
import com.zaldania.aeryonconnect.viewmodels.FlyerImagesCountByCamerasViewModel;
import com.zaldania.android.appdef.AndroidAppDef;
import com.fc.properties.observable.ValueChangeListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MissionsActivity extends AuthenticatedActivity
        implements LoginMissionsFragment.OnLoginMissionFragmentInteractionListener,
                    EmptyMissionsFragment.OnEmptyMissionFragmentInteractionListener
{
    /**
     * In landscape, chooses whether the single top container shows the map (true) or the video
     * feed (false); it is set by the map/video toggle in the mission toolbar.
     */
    private boolean mapSelected;

    /**
     * Cached copies of the mission-selection LiveData values, so the fragment and toolbar updates
     * can read them at any time without querying the view model.
     */
    private @Nullable Mission selectedMission;
    private @Nullable List<Participant> localParticipants;
    private @Nullable Participant videoSource;
    /**
     * Layout id of the toolbar currently inflated, used to skip re-inflating the same toolbar; it
     * starts at 0, so the first toolbar request always inflates.
     */
    private int currentToolbar;
    private AircraftCameraDisplayBroadcastViewModel mAircraftCameraDisplayBroadcastViewModel;
    private DeviceCameraDisplayBroadcastViewModel mDeviceCameraDisplayBroadcastViewModel;

    private FlyerImagesCountByCamerasViewModel mFlyerImagesCountViewModel;
    /**
     * The image-count query currently observed for the video source; it is kept so its observer
     * can be removed before a new query replaces it.
     */
    private LiveData<List<ImageCount>> mLiveData;

    /**
     * Reacts to changes of the inherited loggedIn flag by rebuilding the fragments, so the login
     * screen and mission list swap as the user logs in or out.
     */
    private ValueChangeListener<Boolean> mLoggedInStateListener = new ValueChangeListener<Boolean>() {
        @Override
        public void valueChanged() {
            updateFragment();
            // The mission list is fetched again only on the change to logged in, not on logout.
            if (newValue) {
                refreshMissionList();
            }
        }
    };

     /**
      * Builds a plain launch intent with no extras, so the Login branch in onCreate is not taken.
      */
     public static Intent getIntent(Context context) {
        return new Intent(context, MissionsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutIds(R.layout.activity_missions, R.id.coordinatorLayoutMissions);

        super.onCreate(savedInstanceState);

        // All three view models are scoped to this activity, so they survive configuration changes
        // such as rotation together with their broadcast and count state.
        mAircraftCameraDisplayBroadcastViewModel = new ViewModelProvider(this).get(AircraftCameraDisplayBroadcastViewModel.class);
        mDeviceCameraDisplayBroadcastViewModel = new ViewModelProvider(this).get(DeviceCameraDisplayBroadcastViewModel.class);

        mFlyerImagesCountViewModel = new ViewModelProvider(this).get(FlyerImagesCountByCamerasViewModel.class);

        mMissionSelectViewModel.getMission().observe(this, this::setMission);
        mMissionSelectViewModel.getLocalParticipants().observe(this, this::setLocalParticipants);
        mMissionSelectViewModel.getVideoSource().observe(this, this::setVideoSource);

        mUserViewModel.getUserAvatar().observe(this, this::setUserAvatar);

        // Every broadcast value from either view model recomputes both indicators from scratch,
        // because the aircraft broadcast takes precedence over the device broadcast and one change
        // can flip which of them is shown.
        mAircraftCameraDisplayBroadcastViewModel.adsBitrate.observe(this, x -> updateBroadcastingBitrate());
        mAircraftCameraDisplayBroadcastViewModel.broadcastBitrate.observe(this, x -> updateBroadcastingBitrate());
        mAircraftCameraDisplayBroadcastViewModel.broadcasting.observe(this, b -> { updateBroadcastingBitrate(); updateBroadcastingTime(); });
        mAircraftCameraDisplayBroadcastViewModel.broadcastStartEpoch.observe(this, x -> updateBroadcastingTime());
        mDeviceCameraDisplayBroadcastViewModel.broadcastBitrate.observe(this, x -> updateBroadcastingBitrate());
        mDeviceCameraDisplayBroadcastViewModel.broadcasting.observe(this, b -> { updateBroadcastingBitrate(); updateBroadcastingTime(); });
        mDeviceCameraDisplayBroadcastViewModel.broadcastStartEpoch.observe(this, x -> updateBroadcastingTime());

        this.mAccessTokenViewModel.getAccessTokenState().observe(this, tokenState -> {
            // State 3: the access token has expired
            if (tokenState == 3)
            {
                AndroidAppDef.getAppDef().presentMessageDialog(this,
                        getResources().getString(R.string.access_token_expired_title),
                        getResources().getString(R.string.access_token_expired_desc),
                        null,
                        getResources().getString(R.string.btn_log_out),
                        getResources().getString(R.string.dialog_button_close),
                        (confirmed) -> {
                            if (confirmed)
                                forceLogout();
                        });
            }
        });

        // Keep the screen on when the app is running
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The Login extra is handled only on first creation; after a rotation or recreation the
        // saved state exists and this block is skipped.
        if (savedInstanceState == null)
        {
            if (getIntent().getBooleanExtra("Login", false))
                onLogin();
            else
                refreshMissionList();

            // Drop the extras so the login request is not handled again.
            getIntent().replaceExtras(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalDevicesAddedToMissionEvent(LocalDevicesAddedToMissionEvent event) {
        showSnackbar(getResources().getString(R.string.local_devices_added_to_mission));
    }

    /**
     * Reached from the mission name, source name and broadcast quality icon in the mission
     * toolbar.
     */
    public void goToInfo() {
        Intent intent = new Intent(this, InfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered here and removed in onPause, so login changes only rebuild fragments while
        // the activity is in the foreground; the update and refresh that follow catch up on
        // anything that changed while paused.
        loggedIn.addValueChangeListener(mLoggedInStateListener);
        updateFragment();
        refreshMissionList();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        loggedIn.removeValueChangeListener(mLoggedInStateListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow goes through onBackPressed, so it clears the mission the same
            // way the Back key does.
            case android.R.id.home:
                {
                    onBackPressed();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Receives each mission-selection change; a null mission means none is selected and sends the
     * layout back to the list or the login screen.
     */
    private void setMission(@Nullable Mission mission)
    {
        selectedMission = mission;
        updateFragment();
        updateMissionName();
        updateSourceName();
        updateBroadcastingTime();
        updateBroadcastingBitrate();
    }

    /**
     * A non-empty participant list shows the mission view even without a selected mission or a
     * login, because both layout choosers test it first.
     */
    private void setLocalParticipants(@Nullable List<Participant> participants)
    {
        localParticipants = participants;
        updateFragment();
    }

    /**
     * Besides the label, a new source switches which image-count query feeds the toolbar badge.
     */
    private void setVideoSource(@Nullable Participant videoSource)
    {
        this.videoSource = videoSource;
        updateSourceName();
        updateSourceImages();
    }

    /**
     * The view exists only in the mission toolbar, so with the missions toolbar showing this
     * returns without doing anything.
     */
    private void updateMissionName()
    {
        TextView missionNameText = findViewById(R.id.txtMissionName);
        if (missionNameText == null)
            return;

        // With no mission selected, the screen is showing local vehicles only, and the label says
        // so.
        if (selectedMission != null)
            missionNameText.setText(selectedMission.missionName);
        else
            missionNameText.setText(R.string.local_vehicles);
    }

    private void updateSourceName()
    {
        TextView sourceNameText = findViewById(R.id.txtSourceName);
        if (sourceNameText == null)
            return;

        if (videoSource != null)
        {
            // The local marker is added only inside a mission, where local and remote participants
            // can both appear; without a mission every source is local, so the plain name is used.
            if (selectedMission != null && videoSource.local)
                sourceNameText.setText(getString(R.string.param_local, videoSource.getDisplayName()));
            else
                sourceNameText.setText(videoSource.getDisplayName());
            sourceNameText.setVisibility(View.VISIBLE);
        }
        else
        {
            sourceNameText.setText(null);
            sourceNameText.setVisibility(View.GONE);
        }
    }

    /**
     * Grades how well the received stream keeps up with the sent one as playbackBitrate divided by
     * broadcastingBitrate; for example 600 over 1000 gives 0.6, which falls in the good band of
     * 0.5 up to 0.75.
     */
    private void updateBroadcastingBitrate()
    {
        ImageView qualityIcon = findViewById(R.id.iconBroadcastQuality);
        if (qualityIcon == null)
            return;

        int playbackBitrate = mAircraftCameraDisplayBroadcastViewModel.adsBitrate.getValue();
        int broadcastingBitrate = 0;
        // The aircraft broadcast is checked first, so its bitrate wins when both view models
        // report broadcasting.
        if (mAircraftCameraDisplayBroadcastViewModel.broadcasting.getValue())
            broadcastingBitrate = mAircraftCameraDisplayBroadcastViewModel.broadcastBitrate.getValue();
        else if (mDeviceCameraDisplayBroadcastViewModel.broadcasting.getValue())
            broadcastingBitrate = mDeviceCameraDisplayBroadcastViewModel.broadcastBitrate.getValue();

        // No active broadcast leaves the bitrate at 0; hiding the icon here also keeps the
        // division below from running with a zero divisor.
        if (broadcastingBitrate == 0)
        {
            qualityIcon.setVisibility(View.GONE);
        }
        else
        {
            double ratio = ((double) playbackBitrate) / broadcastingBitrate;
            if (ratio > 0.75)
                qualityIcon.setImageResource(R.drawable.quality_great);
            else if (ratio >= 0.5)
                qualityIcon.setImageResource(R.drawable.quality_good);
            else if (ratio >= 0.3)
                qualityIcon.setImageResource(R.drawable.quality_ok);
            else if (ratio > 0.0)
                qualityIcon.setImageResource(R.drawable.quality_poor);
            else
                qualityIcon.setImageResource(R.drawable.quality_none);
            qualityIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the broadcast timer starting from the broadcast's start epoch, which is held as a
     * string in the view models and parsed here; -1 stands for no broadcast running.
     */
    private void updateBroadcastingTime() {
        Chronometer timer = findViewById(R.id.txtBroadcastTime);
        if (timer == null)
            return;

        long broadcastStart = -1;
        if (mAircraftCameraDisplayBroadcastViewModel.broadcasting.getValue())
            broadcastStart = Long.parseLong(mAircraftCameraDisplayBroadcastViewModel.broadcastStartEpoch.getValue());
        else if (mDeviceCameraDisplayBroadcastViewModel.broadcasting.getValue())
            broadcastStart = Long.parseLong(mDeviceCameraDisplayBroadcastViewModel.broadcastStartEpoch.getValue());

        // Comparing against the current base lets repeated updates with the same start leave a
        // running timer alone instead of stopping and restarting it.
        if (timer.getBase() != broadcastStart)
        {
            timer.stop();
            timer.setBase(broadcastStart);
            if (broadcastStart >= 0) {
                timer.start();
                timer.setVisibility(View.VISIBLE);
            }
            else {
                timer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first leaves the mission or local view by clearing the selection, and only when
        // nothing is selected does it close the activity.
        if (selectedMission != null || (localParticipants != null && localParticipants.size() > 0))
        {
            // Read before reset(), so the snackbar appears only when a broadcast was running at
            // the moment Back was pressed.
            boolean wasBroadcasting = mAircraftCameraDisplayBroadcastViewModel.isBroadcastingAnyUrl() || mDeviceCameraDisplayBroadcastViewModel.isBroadcasting();
            mMissionSelectViewModel.reset();
            updateFragment();
            if (wasBroadcasting)
                showSnackbar(getResources().getString(R.string.broadcast_stopped));
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Called from every state change; the landscape and portrait choosers below check the same
     * states in the same order, and only the fragment layout differs.
     */
    private void updateFragment() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
             updateFragmentLandscape();
        else
             updateFragmentPortrait();
    }

    private void updateFragmentLandscape()
    {
        // Priority: local participants first, then the login screen when logged out, then the
        // selected mission, and otherwise the mission list.
        if (localParticipants != null && localParticipants.size() > 0)
        {
            setLandscapeViewFragment();
        }
        else if (!loggedIn.getValue())
        {
            setLandscapeLoginMissionFragment();
        }
        else if (selectedMission != null)
        {
            setLandscapeViewFragment();
            // Only an open mission in landscape goes fullscreen; local participants keep whatever
            // system UI flags were set before, and the list restores them.
            setFullscreen(true);
        }
        else
        {
            setLandscapeMissionListFragment();
            setFullscreen(false);
        }
        updateToolbar();
    }

    private void setFullscreen(boolean fullscreen) {
        // Sticky immersive mode hides the navigation bar and lets a swipe show it for a moment; 0
        // clears all flags and restores the normal system bars.
        int flags = fullscreen ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void updateFragmentPortrait()
    {
        if (localParticipants != null && localParticipants.size() > 0)
        {
            setPortraitViewFragment();
        }
        else if (!loggedIn.getValue())
        {
            setPortraitLoginMissionFragment();
        }
        else if (selectedMission != null)
        {
            setPortraitViewFragment();
        }
        else
        {
            setPortraitMissionListFragment();
        }
        updateToolbar();
    }


    /**
     * Uses INVISIBLE when logged out, so the button keeps its space in the toolbar, whereas
     * setMissionsViewToolbar uses GONE when it first inflates it.
     */
    private void updateToolbar() {
        View view = findViewById(R.id.createMission);
        if (view != null)
            view.setVisibility(loggedIn.getValue() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Swaps the mission toolbar for the missions-list toolbar in the same parent, then wires the
     * avatar and create-mission buttons that exist only in this layout.
     */
    private void setMissionsViewToolbar()
    {
        if (currentToolbar == R.layout.toolbar_missions)
            return;
        currentToolbar = R.layout.toolbar_missions;

        ViewGroup toolbarParent = null;
        Toolbar oldToolbar = findViewById(R.id.toolbar_mission);
        if (oldToolbar != null) {
            toolbarParent = (ViewGroup) oldToolbar.getParent();
            if (toolbarParent != null)
            {
                toolbarParent.removeView(oldToolbar);
            }
        }
        // With no old toolbar found, the parent stays null and the layout is inflated unattached;
        // findViewById then searches that detached view.
        Toolbar toolbar = getLayoutInflater().inflate(R.layout.toolbar_missions, toolbarParent).findViewById(R.id.toolbar_missions);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        CircleImageView userView = findViewById(R.id.currentUserImage);
        userView.setOnClickListener(v -> goToSettings(false));

        View createMissionView = findViewById(R.id.createMission);
        createMissionView.setVisibility(!loggedIn.getValue() ? View.GONE : View.VISIBLE);
        createMissionView.setOnClickListener(v -> createMission());

        // Pushes the current avatar at once, because the avatar observer may have fired while this
        // toolbar was not present.
        setUserAvatar(mUserViewModel.getUserAvatar().getValue());
    }

    /**
     * The reverse swap, installing the mission toolbar with an up arrow and wiring its toggle,
     * image count and info links.
     */
    private void setMissionViewToolbar()
    {
        if (currentToolbar == R.layout.toolbar_mission)
            return;
        currentToolbar = R.layout.toolbar_mission;

        ViewGroup toolbarParent = null;
        Toolbar oldToolbar = findViewById(R.id.toolbar_missions);
        if (oldToolbar != null) {
            toolbarParent = (ViewGroup) oldToolbar.getParent();
            if (toolbarParent != null)
            {
                toolbarParent.removeView(oldToolbar);
            }
        }
        Toolbar toolbar = getLayoutInflater().inflate(R.layout.toolbar_mission, toolbarParent).findViewById(R.id.toolbar_mission);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SegmentedControl mapVideoToggle = findViewById(R.id.toggleMapVideo);
        if (mapVideoToggle != null) {
            // A newly inflated toggle is always checked to video, while mapSelected keeps its last
            // value.
            mapVideoToggle.check(R.id.toggleVideo);
            mapVideoToggle.setOnCheckedChangeListener((group, checkedId) -> {
                mapSelected = checkedId == R.id.toggleMap;
                // this will call updateToolbar()
                updateFragmentLandscape();
            });
            mapVideoToggle.setEnabled(true);
        }

        View imageCountView = findViewById(R.id.imgCountView);
        if (imageCountView != null) {
            imageCountView.setOnClickListener(v -> {
                                                // Captures the source at click time; the aircraft
                                                // source name is preferred, and the images screen
                                                // opens only when one of the two names is available.
                                                Participant source = videoSource;
                                                if (source != null) {
                                                    String sourceName = null;
                                                    if (source.aircraftSource != null)
                                                        sourceName = source.aircraftSource.sourceName;
                                                    else if (source.source != null)
                                                        sourceName = source.source.sourceName;

                                                    if (sourceName != null) {
                                                        Intent intent = FlyerImagesActivity.getIntent(MissionsActivity.this, sourceName, null);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
        }

        TextView missionName = findViewById(R.id.txtMissionName);
        missionName.setOnClickListener(v -> goToInfo());

        TextView sourceName = findViewById(R.id.txtSourceName);
        sourceName.setOnClickListener(v -> goToInfo());
        ImageView bitRateIcon = findViewById(R.id.iconBroadcastQuality);
        bitRateIcon.setOnClickListener(v -> goToInfo());

        // The newly inflated views start empty, so every label and indicator is filled again from
        // the cached state.
        updateMissionName();
        updateSourceName();
        updateBroadcastingTime();
        updateBroadcastingBitrate();
    }

    private void setPortraitLoginMissionFragment()
    {
        // The fragment under the Top tag is replaced only when it is not already a login fragment,
        // so repeated updates keep the existing instance and its state.
        Fragment topFragment = getSupportFragmentManager().findFragmentByTag("Top");
        if (topFragment == null || !topFragment.getClass().equals(LoginMissionsFragment.class))
        {
            setPortraitFragment(LoginMissionsFragment.newInstance());
            setMissionsViewToolbar();
        }
        // Portrait uses the bottom container only for the mission view; hiding it here gives the
        // whole screen to the top fragment.
        FrameLayout bottomFrame = findViewById(R.id.bottom);
        if (bottomFrame != null) {
            bottomFrame.setVisibility(View.GONE);
        }
    }

    private void setLandscapeLoginMissionFragment()
    {
        Fragment topFragment = getSupportFragmentManager().findFragmentByTag("Top");
        if (topFragment == null || !topFragment.getClass().equals(LoginMissionsFragment.class))
        {
            setLandscapeFragment(LoginMissionsFragment.newInstance());
            setMissionsViewToolbar();
        }
    }

    private void setPortraitMissionListFragment()
    {
        Fragment topFragment = getSupportFragmentManager().findFragmentByTag("Top");
        if (topFragment == null || !topFragment.getClass().equals(ActiveMissionsFragment.class))
        {
            setPortraitFragment(ActiveMissionsFragment.newInstance());
            setMissionsViewToolbar();
        }
        FrameLayout bottomFrame = findViewById(R.id.bottom);
        if (bottomFrame != null) {
            bottomFrame.setVisibility(View.GONE);
        }
     }

    private void setLandscapeMissionListFragment()
    {
        Fragment topFragment = getSupportFragmentManager().findFragmentByTag("Top");
        if (topFragment == null || !topFragment.getClass().equals(ActiveMissionsFragment.class))
        {
            setLandscapeFragment(ActiveMissionsFragment.newInstance());
            setMissionsViewToolbar();
        }
    }

    private void setPortraitViewFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment topFragment = fragmentManager.findFragmentByTag("Top");
        // The video and map pair is replaced together whenever either position is missing or holds
        // a different fragment type.
        boolean setFragments = topFragment == null || !topFragment.getClass().equals(VideoFeedFragment.class);
        Fragment bottomFragment = fragmentManager.findFragmentByTag("Bottom");
        setFragments = setFragments || bottomFragment == null || !bottomFragment.getClass().equals(MapFragment.class);

        if (setFragments)
            setPortraitFragments(VideoFeedFragment.newInstance(), MapFragment.newInstance());
        FrameLayout bottomFrame = findViewById(R.id.bottom);
        if (bottomFrame != null) {
            bottomFrame.setVisibility(View.VISIBLE);
        }
        setMissionViewToolbar();
    }

    private void setLandscapeViewFragment()
    {
        Fragment topFragment = getSupportFragmentManager().findFragmentByTag("Top");
        // The wanted type follows mapSelected, so flipping the toggle replaces the top fragment
        // while an unchanged choice keeps it.
        if (topFragment == null || !topFragment.getClass().equals(mapSelected ? MapFragment.class : VideoFeedFragment.class))
            setLandscapeFragment(mapSelected ? MapFragment.newInstance() : VideoFeedFragment.newInstance());
        setMissionViewToolbar();
    }


    /**
     * Puts one fragment under the Top tag and removes any Bottom fragment in the same transaction,
     * so a map left over from the portrait mission view does not linger.
     */
    private void setPortraitFragment(@NonNull Fragment top) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.top, top, "Top");
        Fragment bottomFragment = fragmentManager.findFragmentByTag("Bottom");
        if (bottomFragment != null)
            ft.remove(bottomFragment);
        ft.commit();
    }

    /**
     * Both replacements commit in a single transaction, so the video and map fragments appear
     * together.
     */
    private void setPortraitFragments(@NonNull Fragment top, @NonNull Fragment bottom) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.top, top, "Top");
        ft.replace(R.id.bottom, bottom, "Bottom");
        ft.commit();
    }

    /**
     * Same steps as setPortraitFragment: replace the top fragment and drop any bottom one, so
     * switching orientation or screens leaves no stale map behind.
     */
    private void setLandscapeFragment(@NonNull Fragment top) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.top, top, "Top");
        Fragment bottomFragment = fragmentManager.findFragmentByTag("Bottom");
        if (bottomFragment != null)
            ft.remove(bottomFragment);
        ft.commit();
    }

    /**
     * Runs only while the missions toolbar is inflated, because the avatar view lives inside it;
     * otherwise the avatar is applied when that toolbar is next built.
     */
    private void setUserAvatar(UserAvatar avatar) {
        Toolbar toolbar = findViewById(R.id.toolbar_missions);
        if (toolbar == null)
            return;

        CircleImageView userView = findViewById(R.id.currentUserImage);
        if (avatar != null)
        {
            // Decodes the whole stored byte array as an image; a null avatar falls back to the
            // default user picture.
            final Bitmap bm = BitmapFactory.decodeByteArray(avatar.bytes, 0, avatar.bytes.length);
            userView.setImageBitmap(bm);
        } else
            userView.setImageResource(R.drawable.settings_default_user);
    }

    private void refreshMissionList()
    {
        // Mission lists are fetched only for a logged-in user; when logged out the call does
        // nothing.
        if (loggedIn.getValue())
        {
            mMissionListViewModel.refreshMissionList();
        }
    }

    /**
     * Image counts are tracked only for aircraft sources: the earlier query's observer is removed
     * first, so only one query at a time feeds the badge.
     */
    private void updateSourceImages() {
        Participant sourceParticipant = this.videoSource;
        Mission sourceMission = this.selectedMission;
        if (sourceParticipant != null && sourceParticipant.isAircraft()) {
            if (mLiveData != null) {
                mLiveData.removeObserver(imageCountObserver);
                mLiveData = null;
            }
            String sourceName = sourceParticipant.getSourceName();
            // Inside a mission the counts are limited to that mission's name; outside one they
            // cover every image from the source.
            if (sourceMission != null)
                mLiveData = mFlyerImagesCountViewModel.getImageCountsSourceMission(sourceName, sourceMission.missionName);
            else
                mLiveData = mFlyerImagesCountViewModel.getImageCountsSource(sourceParticipant.aircraftSource.sourceName);
            mLiveData.observe(this, imageCountObserver);
        }
        else {
            if (mLiveData != null) {
                mLiveData.removeObserver(imageCountObserver);
                mLiveData = null;
            }
            // For a missing or non-aircraft source the badge is given zero counts, which hides it.
            setImagesCountView(0, 0);
        }
    }

    /**
     * Held in a field so the same observer instance can be passed to removeObserver when the query
     * changes.
     */
    private Observer<List<ImageCount>> imageCountObserver = this::updateImageCounts;

    /**
     * Sums the per-camera rows; for example rows of 3 available with 1 new and 2 available with 0
     * new give 5 available and 1 new, and a null list gives 0 and 0.
     */
    private void updateImageCounts(@Nullable List<ImageCount> imageCounts) {
        int availableImageCount = 0;
        int newImagesCount = 0;

        if (imageCounts != null) {
            for (ImageCount ic : imageCounts) {
                availableImageCount += ic.availableImagesCount;
                newImagesCount += ic.newImagesCount;
            }
        }
        setImagesCountView(availableImageCount, newImagesCount);
    }

    private void setImagesCountView(int availableImagesCount, int newImagesCount) {
        // The count view belongs to the mission toolbar, so nothing is shown while the missions
        // toolbar is up.
        Toolbar toolbar = findViewById(R.id.toolbar_mission);
        if (toolbar == null)
            return;

        ImageCountView imagesCountView = findViewById(R.id.imgCountView);

        // A count below 1 hides the badge but keeps its space in the toolbar.
        if (availableImagesCount < 1)
            imagesCountView.setVisibility(View.INVISIBLE);
        else {
            imagesCountView.setVisibility(View.VISIBLE);
            if ((availableImagesCount) > 0) {
                imagesCountView.setCount(availableImagesCount);

                // When no images are new, clearCount is called right after the available count is
                // set.
                if (newImagesCount == 0)
                    imagesCountView.clearCount();
            }
        }
    }

    /**
     * The Login extra tells the settings screen whether to start a login; the avatar button passes
     * false.
     */
    private void goToSettings(boolean needsLogin)
    {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("Login", needsLogin);
        startActivity(intent);
    }

    @Override
    public void onLogin()
    {
        // Only flips the flag when it is currently false, so a repeated login request does not set
        // it again.
        if (!loggedIn.getValue()) {
            loggedIn.setValue(true);
        }
    }

    @Override
    public void onAddMission() {

    }
}
