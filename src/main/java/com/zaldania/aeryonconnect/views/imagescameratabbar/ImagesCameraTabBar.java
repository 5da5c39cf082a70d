/*
 * Tab bar that maps each tab position to the TabCamera at the same index in mCameras. setCameras
 * rebuilds the list and the tabs together, and the tab selected listener turns a change of tab
 * into a CameraSelectedListener call with that index and camera.
 */
package com.zaldania.aeryonconnect.views.imagescameratabbar;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab per camera, in the order given. As a TabLayout, its first child holds the tab views in
 * tab order, so callers can hide a single tab by index.
 */
public class ImagesCameraTabBar extends TabLayout {

    public static class TabCamera {
        public String displayName;
        public String cameraId;
    }

    public interface CameraSelectedListener {
        void onCameraSelected(int index, TabCamera tabCamera);
    }

    /**
     * Kept in tab order, so a tab's position indexes it directly.
     */
    private final List<TabCamera> mCameras = new ArrayList<>();
    private CameraSelectedListener mCameraSelectedListener;

    public ImagesCameraTabBar(Context context) {
        this(context, null);
    }

    public ImagesCameraTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // Only a change of tab is reported; selecting the current tab again is not.
                final int index = tab.getPosition();
                // Guards the list lookup against a position that has no matching camera.
                if (mCameraSelectedListener != null && index >= 0 && index < mCameras.size()) {
                    mCameraSelectedListener.onCameraSelected(index, mCameras.get(index));
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    /**
     * Replaces all tabs and selects selectedIndex when it is in range. The first added tab is
     * selected by TabLayout itself, so an out of range index leaves tab 0 selected.
     */
    public void setCameras(Context context, List<TabCamera> cameras, int selectedIndex) {
        // The list is refilled before any tab is added, because adding the first tab selects it
        // and the listener then reads mCameras.get(0).
        mCameras.clear();
        removeAllTabs();
        mCameras.addAll(cameras);
        for (TabCamera camera : cameras) {
            addTab(newTab().setText(camera.displayName));
        }
        // With three cameras, index 2 selects the third tab and reports camera 2, while index 0
        // reselects tab 0 and reports nothing more.
        if (selectedIndex >= 0 && selectedIndex < getTabCount()) {
            getTabAt(selectedIndex).select();
        }
    }

    public void setCameraSelectedListener(CameraSelectedListener listener) {
        // A null listener stops the reports; setting one does not report the tab that is already
        // selected.
        mCameraSelectedListener = listener;
    }
}
