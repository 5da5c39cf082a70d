/*
 * Shows a two-column grid of snapshot images from one source, with one tab per camera that
 * supports snapshots. onCreate reads the source name and camera id from saved state or the launch
 * intent, then keeps only the source's snapshot-capable cameras. It builds the adapter and grid,
 * and creates a view model for the source and the chosen camera's display name; that view model's
 * image list feeds the adapter. Tapping a tab changes the view model's camera name and asks for a
 * scroll to top on the next list. With several cameras, each tab is shown only when its images
 * include the selected mission.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.ads.model.AvailableCamera;
import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.utils.CameraUtils;
import com.zaldania.aeryonconnect.viewmodels.FlyerImagesViewModel;
import com.zaldania.aeryonconnect.viewmodels.FlyerImagesViewModelFactory;
import com.zaldania.aeryonconnect.viewmodels.MissionSelectViewModel;
import com.zaldania.aeryonconnect.views.imagescameratabbar.ImagesCameraTabBar;

import java.util.ArrayList;
import java.util.List;

public class FlyerImagesActivity extends BaseActivity {
    private static final String LOG_TAG = "SqVw-FlyerImagesActivity";

    /**
     * Header rows span all of these columns through the adapter's span lookup, and image cells
     * take one column each.
     */
    private static final int GRID_COL_COUNT = 2;

    /**
     * The same keys are used for the launch intent extras and the saved-state bundle, so
     * parseActivityData can read either source with one set of keys.
     */
    private static final String EXTRA_SOURCE_NAME = "FlyerImagesActivity.EXTRA_SOURCE_NAME";
    private static final String EXTRA_SELECTED_CAMERA_ID = "FlyerImagesActivity.EXTRA_SELECTED_CAMERA_ID";

    private String mSourceName;
    private String mSelectedCameraId;

    /**
     * Tab index i, tabCameras index i and mCameras index i all refer to the same camera, and
     * setTabVisible relies on this.
     */
    private ArrayList<AvailableCamera> mCameras = new ArrayList<>();

    private MissionSelectViewModel mMissionSelectViewModel;

    private FlyerImagesViewModel mFlyerImagesViewModel;
    private FlyerImagesAdapter mFlyerImagesAdapter;
    /**
     * Starts at 0, so when no camera id was requested, or the id matches no camera, the first tab
     * is used.
     */
    private int mSelectedCameraIndex;
    /**
     * Set by the tab listener and reset by the first image list that arrives after a camera
     * switch.
     */
    private boolean mScrollToTopSwitchedCamera;

    /**
     * The source name must be non-empty, otherwise the activity finishes itself in onCreate.
     */
    public static Intent getIntent(Context context, String sourceName, String selectedCameraId) {
        Intent intent = new Intent(context, FlyerImagesActivity.class);

        intent.putExtra(EXTRA_SOURCE_NAME, sourceName);
        intent.putExtra(EXTRA_SELECTED_CAMERA_ID, selectedCameraId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutIds(R.layout.activity_flyer_images, R.id.coordinatorLayoutFlyerImagesActivity);

        super.onCreate(savedInstanceState);

        // Created before parseActivityData, which asks this view model for the source's available
        // cameras.
        mMissionSelectViewModel = new ViewModelProvider(this).get(MissionSelectViewModel.class);

        parseActivityData(savedInstanceState);

        // When the source name is missing, isActivityDataValid has already called finish() and
        // none of the setup below runs.
        if(isActivityDataValid()) {
            Toolbar toolbar = findViewById(R.id.toolbarFlyerImagesActivity);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            final RecyclerView recyclerView = findViewById(R.id.recyclerViewFlyerImages);
            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Each cell is square and half the grid width, matching the two columns: a
                    // width of 1080 gives 540x540, which Glide uses as its override size.
                    final int width = right - left;
                    final int imageWidth = width / 2;
                    final int imageHeight = imageWidth;

                    // The listener is registered before the adapter is assigned, so an early
                    // layout pass finds no adapter.
                    if (mFlyerImagesAdapter != null) {
                        mFlyerImagesAdapter.setImageSize(imageWidth, imageHeight);
                    }
                }
            });

            mFlyerImagesAdapter = new FlyerImagesAdapter(GRID_COL_COUNT, new FlyerImagesAdapter.OnImageSelectListener() {
                @Override
                public void onImageSelected(int index, ImageContainer imageContainer) {
                    // ImageActivity reads the tapped image from this shared holder, which is reset
                    // on resume and on destroy.
                    ImageViewState.set(imageContainer);
                    startActivity(ImageActivity.getIntent(getApplicationContext()));
                }
            });
            recyclerView.setAdapter(mFlyerImagesAdapter);

            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), GRID_COL_COUNT);
            layoutManager.setSpanSizeLookup(mFlyerImagesAdapter.getSpanSizeLookUp());

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new FlyerImageItemDecoration(0));

            // With no snapshot-capable cameras the grid stays empty: no images view model is
            // created and the tab bar is left as inflated.
            final int camerasCount = mCameras.size();
            if (camerasCount == 0) {
                return;
            }

            final ArrayList<ImagesCameraTabBar.TabCamera> tabCameras = new ArrayList<>();

            for (int i = 0; i < camerasCount; i++) {
                final AvailableCamera cur = mCameras.get(i);

                ImagesCameraTabBar.TabCamera tab = new ImagesCameraTabBar.TabCamera();
                tab.displayName = CameraUtils.getDisplayCameraNameFromCameraName(cur.getDisplayName());
                tab.cameraId = cur.getCameraId();

                tabCameras.add(tab);

                // If several cameras share the requested id, the last one wins.
                if (mSelectedCameraId != null && mSelectedCameraId.equals(tab.cameraId)) {
                    mSelectedCameraIndex = i;
                }
            }

            // Auto-select the requested camera, or the first one
            FlyerImagesViewModelFactory flyerImagesViewModelFactory = new FlyerImagesViewModelFactory(mSourceName, tabCameras.get(mSelectedCameraIndex).displayName);
            // ViewModelProvider reuses an existing instance across recreation, so the selected
            // camera's name here only applies to the first creation.
            mFlyerImagesViewModel = new ViewModelProvider(this,flyerImagesViewModelFactory).get(FlyerImagesViewModel.class);
            // Reads the selected mission on each emission, so that mission's section is put first;
            // the mission name serves as the mission id.
            mFlyerImagesViewModel.getImages().observe(this, images -> {
                Mission selectedMission = mMissionSelectViewModel.getMission().getValue();
                String selectedMissionId = selectedMission != null ? selectedMission.missionName : null;
                mFlyerImagesAdapter.setImages(FlyerImagesActivity.this, images, selectedMissionId);
                // Scrolls only after a camera switch, so ordinary data updates do not move the
                // list.
                if(mScrollToTopSwitchedCamera) {
                    recyclerView.smoothScrollToPosition(0);
                    mScrollToTopSwitchedCamera = false;
                }
            });

            ImagesCameraTabBar cameraTapBar = findViewById(R.id.imagesCameraBar);
            cameraTapBar.setCameras(this, tabCameras, mSelectedCameraIndex);
            // After a tap the view model switches cameras, and its next emission reaches the
            // observer above with the new camera's images.
            cameraTapBar.setCameraSelectedListener((index, tabCamera) -> {
                mSelectedCameraIndex = index;
                mSelectedCameraId = tabCamera.cameraId;
                mScrollToTopSwitchedCamera = true;

                mFlyerImagesViewModel.setCameraName(tabCamera.displayName);
            });

            // A single camera needs no tabs. If none was requested, camera 0 is selected
            // explicitly so that its images load and its id is saved.
            if (camerasCount == 1) {
                if(mSelectedCameraId == null) {
                    ImagesCameraTabBar.TabCamera tabCamera = tabCameras.get(0);
                    mSelectedCameraId = tabCamera.cameraId;
                    mSelectedCameraIndex = 0;

                    mFlyerImagesViewModel.setCameraName(tabCamera.displayName);

                    cameraTapBar.getTabAt(0).select();
                }

                // If only 1 camera is available, remove the tabs
                cameraTapBar.setVisibility(View.GONE);
            } else { // More than 1 camera
                // Each tab gets its own image stream, used only to show or hide that tab.
                for (int i = 0; i < camerasCount; i++) {
                    final ImagesCameraTabBar.TabCamera tabCamera = tabCameras.get(i);
                    setupTabVisibilityUpdate(tabCamera.displayName, i);
                }
            }

        }
    }

    /**
     * Derives the name from the decoded camera id rather than from the camera's display name.
     */
    private String getCameraName(AvailableCamera cur) {
        return CameraUtils.getCameraName(CameraUtils.decodeCameraId(cur.getCameraId()));
    }

    @Override
    protected void onDestroy() {
        // Removes the per-image observers and clears each state model before resetting the shared
        // image holder.
        super.onDestroy();

        if (mFlyerImagesAdapter != null) {
            mFlyerImagesAdapter.clearImages(FlyerImagesActivity.this);
        }

        ImageViewState.set(null);
    }

    @Override
    protected void onResume() {
        // Rebinds every row on return, so thumbnails and download buttons reflect the current
        // state models.
        super.onResume();
        if (mFlyerImagesAdapter != null) {
            mFlyerImagesAdapter.notifyDataSetChanged();
        }

        ImageViewState.set(null);
    }

    private void parseActivityData(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so a camera the user picked by tab survives
        // recreation.
        if (savedInstanceState != null) {
            mSourceName = savedInstanceState.getString(EXTRA_SOURCE_NAME);
            mSelectedCameraId = savedInstanceState.getString(EXTRA_SELECTED_CAMERA_ID);
        } else {
            mSourceName = getIntent().getStringExtra(EXTRA_SOURCE_NAME);
            mSelectedCameraId = getIntent().getStringExtra(EXTRA_SELECTED_CAMERA_ID);
        }

        // Cleared first so that a second parse does not duplicate cameras.
        mCameras.clear();
        List<AvailableCamera> cameras = mMissionSelectViewModel.getAvailableCamerasForSource(mSourceName);
        for (AvailableCamera camera : cameras) {
            // Only camera types that support snapshots get a tab.
            if (CameraUtils.cameraTypeSupportsSnapshots(camera.getTypeNum())) {
                mCameras.add(camera);
            }
        }

        if(mCameras.isEmpty()) {
        }
    }

    /**
     * Applies visibility at once from the stream's current value, which may be null and hides the
     * tab while a mission is selected, and then applies it again on every emission.
     */
    public void setupTabVisibilityUpdate(String cameraName, int tabIndex) {
        String correctedCameraName = CameraUtils.getCorrectedCameraName(cameraName);
        final LiveData<List<Image>> tabImages = mFlyerImagesViewModel.getImages(correctedCameraName);
        updateTabVisibility(correctedCameraName, tabImages.getValue(), tabIndex);

        tabImages.observe(FlyerImagesActivity.this, (List<Image> model) -> updateTabVisibility(cameraName, model, tabIndex));
    }

    protected void updateTabVisibility(String cameraName, @Nullable List<Image> images, int tabIndex) {
        // Three cases: with no mission selected the tab is shown; with a known list it is shown
        // only if an image belongs to the mission; with no list yet it is hidden.
        final Mission mission = mMissionSelectViewModel.getMission().getValue();
        if (mission == null) {
            // No filter, show all tabs
            setTabVisible(tabIndex, true);
        } else if (images != null) {
            boolean hasImagesForCurrentMission = hasImagesForCurrentMission(images);
            setTabVisible(tabIndex, hasImagesForCurrentMission);
        } else {
            setTabVisible(tabIndex, false);
        }
    }

    /**
     * Returns true with no mission selected. Otherwise an image must have a non-null mission id
     * equal to the mission name, so an empty list gives false.
     */
    protected boolean hasImagesForCurrentMission(List<Image> images) {
        final Mission mission = mMissionSelectViewModel.getMission().getValue();
        if (mission == null) {
            return true;
        }

        for(Image image : images) {
            if (image.getMissionId() != null && image.getMissionId().equals(mission.missionName)) {
                return true;
            }
        }

        return false;
    }

    protected void setTabVisible(int tabIndex, boolean visible) {
        final ImagesCameraTabBar tabBar = findViewById(R.id.imagesCameraBar);
        final int visibility = visible ? View.VISIBLE : View.GONE;
        // Tab views are the children of the tab bar's first child, in the same order as
        // tabCameras.
        final ViewGroup viewGroup = (ViewGroup) tabBar.getChildAt(0);
        final View tabView = viewGroup.getChildAt(tabIndex);
        tabView.setVisibility(visibility);

        // When no camera is chosen yet, the first tab to become visible is selected. For example,
        // with a mission set, tab 0 has no images for it and is hidden, while tab 1 does and
        // becomes the selection with mCameras[1]'s id.
        if(visible && mSelectedCameraId == null) {
            mSelectedCameraId = mCameras.get(tabIndex).getCameraId();
            mSelectedCameraIndex = tabIndex;

            tabBar.getTabAt(tabIndex).select();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the camera currently chosen, which the tab listener may have changed since
        // launch.
        outState.putString(EXTRA_SOURCE_NAME, mSourceName);
        outState.putString(EXTRA_SELECTED_CAMERA_ID, mSelectedCameraId);

        super.onSaveInstanceState(outState);
    }

    /**
     * Calls finish() on a null or empty source name and returns false; the caller must skip all
     * setup in that case.
     */
    private boolean isActivityDataValid() {
        boolean isValid = true;

        if (mSourceName == null || mSourceName.isEmpty()) {
            isValid = false;
            finish();
        }

        return isValid;
    }
}
