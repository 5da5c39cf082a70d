/*
 * Drives the flyer list: adapter position 0 is a header, followed by one row per aircraft, or by a
 * single searching/no-flyers row when the list is empty. Each flyer row holds a nested
 * RecyclerView with its own FlyerFeedsAdapter for that aircraft's cameras. All nested lists share
 * one view pool. Their scroll positions are saved per flyer index and restored on bind. Image
 * counts are grouped by source name and summed per aircraft serial when a row binds.
 * setRecyclerViewSize must be given positive values before any flyer row is created.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.datamodel.database.querieresults.ImageCount;
import com.zaldania.aeryonconnect.managers.entities.Aircraft;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.zaldania.aeryonconnect.viewmodels.AircraftCameraDisplayBroadcastViewModel;
import com.zaldania.aeryonconnect.viewmodels.SettingsViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter that gives a view for each flyer in the local network.
 */
public class FlyerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called from a flyer row's broadcast button with the aircraft at the list index stored in
     * that button's tag.
     */
    public interface BroadcastClickListener {
        void onBroadcastClick(Aircraft aircraft);
    }

    private static final String LOG_TAG = "SqVw-FlyerAdapter";

    /**
     * Rows placed before the flyers, used to turn adapter positions into list indices: position 3
     * maps to index 2. getItemViewType shows the header only while this equals 1.
     */
    private static int LOCAL_FLYERS_HEADER_COUNT = 1;
    private static final int VIEW_TYPE_HEADER = 0;  // The top element of the list containing the title
    private static final int VIEW_TYPE_FEED_ITEM = 1;  // The item view that represents a flyer (FlyerViewHolder)
    /**
     * Shown once, after the header, when there are no aircraft and either the searching or
     * no-flyers flag is set.
     */
    private static final int VIEW_TYPE_EMPTY_FEED = 2;   // Empty item

    private List<Aircraft> mAircrafts;
    /**
     * Keyed by ImageCount.sourceName and read during bind with the aircraft serial, so counts only
     * show when the two match.
     */
    private Map<String, List<ImageCount>> mImageCountMap;
    private boolean mShowBroadcastingButton;//controls the state of the broadcast button
    /**
     * Set by setRefreshing and cleared by updateList. While either this or the next flag is true,
     * every non-header position reports the empty view type.
     */
    private boolean mShowSearchingFlyers;
    private boolean mShowNoFlyersAvailable;

    /**
     * Passed to every FlyerFeedsAdapter created for a flyer row. Rows created before a later
     * setRecyclerViewSize call keep the old size.
     */
    private int mItemFullWidth;
    private int mItemFullHeight;

    // Keep the last scroll position of the feed list of each flyer item,
    // so when that flyer item is recycled, the feed in the item can
    // still be snapped back to the last position it was scrolled to.
    private HashMap<Integer, Integer> mFlyerFeedListPositions;

    // Keep track of the last opened flyer so it can be refreshed on resume.
    private int mLastOpenedFlyerIndex;

    private BroadcastClickListener mRequestToBroadcastFlyerListener;
    private SettingsViewModel mSettingsViewModel;
    /**
     * One pool shared by every flyer row's nested list, so feed item views can move between rows.
     * Its caps are keyed by this adapter's view-type constants.
     */
    private RecyclerView.RecycledViewPool mFeedRecyclerViewPool;
    private AircraftCameraDisplayBroadcastViewModel mDisplayBroadcastViewModel;

    /**
     * Records the flyer index for onResume, then switches the player only while broadcasting and
     * only to a different URL. If not broadcasting, or the URL matches the current uri, nothing
     * changes. An index out of range is swallowed by the catch.
     */
    private FlyerFeedsAdapterClickListener flyerAdapterClickListener = (parent, flyerPosition, cameraPosition) -> {
        mLastOpenedFlyerIndex = flyerPosition; // Needed to update Flyer on Resume
        try {
            Aircraft aircraft = mAircrafts.get(flyerPosition);
            Camera camera = aircraft.cameras.get(cameraPosition);
            String aircraftName = aircraft.name.getValue();
            String cameraName = camera.cameraName.getValue();
            String cameraUrl = camera.url.getValue();
            if (!mDisplayBroadcastViewModel.broadcasting.getValue() || cameraUrl.equals(mDisplayBroadcastViewModel.uri.getValue())) {
                // If we are not broadcasting or the Uri is the same as the one we currently watching,
                // there's no need to do anything.
                return;
            }
            mDisplayBroadcastViewModel.switchPlayerUrl(camera);
        } catch (IndexOutOfBoundsException e) {
        }
    };

    /**
     * Starts with no aircraft, no flags set and no opened flyer (-1). The broadcast button setting
     * is read from the settings view model only here, so later changes to it are not seen by this
     * adapter.
     */
    FlyerAdapter(
            SettingsViewModel settingsViewModel,
            AircraftCameraDisplayBroadcastViewModel displayBroadcastViewModel,
            BroadcastClickListener requestToBroadcastFlyerListener
    ) {
        mSettingsViewModel = settingsViewModel;
        mDisplayBroadcastViewModel = displayBroadcastViewModel;
        mRequestToBroadcastFlyerListener = requestToBroadcastFlyerListener;
        mAircrafts = new ArrayList<>();
        mFlyerFeedListPositions = new HashMap<>();
        mImageCountMap = new HashMap<>();
        mShowBroadcastingButton = mSettingsViewModel.streamingEnabled.getValue();//toggle the state of broadcast button
        mShowSearchingFlyers = false;
        mShowNoFlyersAvailable = false;
        mLastOpenedFlyerIndex = -1;

        // The caps are small: at most 1 view each for the header and empty types, and 9 for feed
        // items.
        mFeedRecyclerViewPool = new RecyclerView.RecycledViewPool();
        mFeedRecyclerViewPool.setMaxRecycledViews(VIEW_TYPE_HEADER, 1);
        mFeedRecyclerViewPool.setMaxRecycledViews(VIEW_TYPE_EMPTY_FEED, 1);
        mFeedRecyclerViewPool.setMaxRecycledViews(VIEW_TYPE_FEED_ITEM, 9);
    }

    /**
     * Must run before the first flyer row is created, otherwise createFlyerViewHolder throws.
     */
    public void setRecyclerViewSize(int width, int height) {
        mItemFullWidth = width;
        mItemFullHeight = height;
    }

    /**
     * Stores the map itself, not a copy, so positions saved afterwards are written into the
     * caller's map.
     */
    void setFlyerFeedScrollPositions(HashMap<Integer, Integer> adapters) {
        mFlyerFeedListPositions = adapters;
    }

    /**
     * Update the data
     *
     * @param newAircrafts List
     */
    void updateList(List<Aircraft> newAircrafts) {
        mAircrafts.clear();
        mAircrafts.addAll(newAircrafts);
        // Searching animation is stopped
        // If feed list is empty at init
        mShowSearchingFlyers = false;
        // An empty update switches to the no-flyers row; any aircraft switches back to flyer rows.
        if (mAircrafts.size() == 0) {
            mShowNoFlyersAvailable = true;
        } else {
            mShowNoFlyersAvailable = false;
        }
        notifyDataSetChanged();
    }

    int getFlyerCount() {
        return mAircrafts.size();
    }

    /**
     * Rebuilds the grouping from scratch on each call. For example, counts from sources A, A and B
     * give A with two entries and B with one.
     */
    void updateImageCounts(List<ImageCount> imageCounts) {
        mImageCountMap.clear();
        for (ImageCount ic : imageCounts) {
            List<ImageCount> icList = mImageCountMap.get(ic.sourceName);
            if (icList == null) {
                icList = new ArrayList<>();
                mImageCountMap.put(ic.sourceName, icList);
            }
            icList.add(ic);
        }
        notifyDataSetChanged();
    }

    /**
     * Updates (by index) the last opened Flyer.
     * Should trigger updating the paused frame in the media player.
     */
    void onResume() {
        // Skipped when no flyer has been opened or the list is empty. The header offset turns list
        // index 2 into adapter position 3.
        if (mLastOpenedFlyerIndex >= 0 && mAircrafts.size() > 0){
            notifyItemChanged(mLastOpenedFlyerIndex + LOCAL_FLYERS_HEADER_COUNT);
        }
    }

    /**
     * With an empty list, true shows the searching row and false shows the no-flyers row. With
     * aircraft present, false clears both flags.
     */
    void setRefreshing(boolean status) {
        mShowSearchingFlyers = status;
        mShowNoFlyersAvailable = !status && (mAircrafts.size() == 0);
        notifyDataSetChanged();
    }

    /**
     * Returns the live map that this adapter keeps writing to.
     */
    HashMap<Integer, Integer> getFlyerFeedScrollPositions() {
        return mFlyerFeedListPositions;
    }

    /**
     * Inflates the view for the feed item types based on the view type
     *
     * @return The view holder for the view type.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any unrecognised view type also gets a flyer row.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return createHeaderViewHolder(parent);
            case VIEW_TYPE_EMPTY_FEED:
                return createEmptyFeedViewHolder(parent);
            case VIEW_TYPE_FEED_ITEM:
            default:
                return createFlyerViewHolder(parent);
        }
    }

    private FeedsHeaderViewHolder createHeaderViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_feeds_header, parent, false);
        return new FeedsHeaderViewHolder(view);
    }

    private EmptyLocalFeedViewHolder createEmptyFeedViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_empty_local_feed, parent, false);
        return new EmptyLocalFeedViewHolder(view);
    }

    /**
     * Each flyer row gets its own FlyerFeedsAdapter but uses the shared pool. The row's listeners
     * do not capture a flyer. They read the list index from view tags that onBindViewHolder sets,
     * so they follow the row as it is recycled.
     */
    private FlyerViewHolder createFlyerViewHolder(@NonNull ViewGroup parent) {

        if (mItemFullWidth <= 0 || mItemFullHeight <= 0) {
            throw new IllegalStateException("RecyclerView width and height should be defined before attaching the adapter to the recyclerview");
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_flyer, parent, false);
        FlyerViewHolder flyerViewHolder = new FlyerViewHolder(view);
        // Nested scrolling is turned off and the size is fixed for the inner list.
        flyerViewHolder.flyerRecyclerView.setNestedScrollingEnabled(false);
        flyerViewHolder.flyerRecyclerView.setHasFixedSize(true);

        FlyerFeedsAdapter feedsAdapter = new FlyerFeedsAdapter(mItemFullWidth, mItemFullHeight,
                mDisplayBroadcastViewModel);
        flyerViewHolder.flyerRecyclerView.setAdapter(feedsAdapter);

        flyerViewHolder.flyerRecyclerView.setRecycledViewPool(mFeedRecyclerViewPool);
        flyerViewHolder.flyerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A position is saved only once scrolling has stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) flyerViewHolder.flyerRecyclerView.getLayoutManager();
                    // This can be RecyclerView.NO_POSITION (-1) when no item is fully visible.
                    // Binding ignores that value because it only scrolls for positions above 0.
                    int scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                    // Save the last scroll position of this flyer
                    Object tag = flyerViewHolder.flyerRecyclerView.getTag();
                    // The tag is null until the row is first bound, so nothing is saved before
                    // then.
                    if (tag != null && tag instanceof Integer) {
                        mFlyerFeedListPositions.put((int)tag, scrollPosition);
                    }
                }
            }
        });

        // Uses the setting read in the constructor. onBindViewHolder may override it from the
        // broadcast state.
        flyerViewHolder.setShowBroadcastingButton(mShowBroadcastingButton);
        flyerViewHolder.imgBroadcastBtn.setOnClickListener(v -> {
            // The tag is the flyer list index set during bind.
            int flyerPosition = (Integer) v.getTag();
            mRequestToBroadcastFlyerListener.onBroadcastClick(mAircrafts.get(flyerPosition));
        });

        flyerViewHolder.imageCountView.setOnClickListener(v -> {
            int flyerPosition = (Integer) v.getTag();
            Context context = v.getContext();
            // Opens the image screen for the tagged aircraft's serial.
            Intent intent = FlyerImagesActivity.getIntent(context, mAircrafts.get(flyerPosition).serial.getValue(), null);
            context.startActivity(intent);
        });

        return flyerViewHolder;
    }

    /**
     * Updates the view with data.
     *
     * @param holder   The view holder to bind.
     * @param position Adapter position, used to get the flyer from the flyer list.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_HEADER:
                FeedsHeaderViewHolder headerViewHolder = (FeedsHeaderViewHolder) holder;
                // The header's secondary text is cleared on each bind.
                headerViewHolder.setSecondaryText("");
                break;
            case VIEW_TYPE_EMPTY_FEED:
                EmptyLocalFeedViewHolder emptyFeedViewHolder = (EmptyLocalFeedViewHolder) holder;
                // The same row shows either the searching state or the no-flyers state, depending
                // on this flag.
                emptyFeedViewHolder.setSearching(mShowSearchingFlyers);
                break;
            case VIEW_TYPE_FEED_ITEM:
                FlyerViewHolder flyerViewHolder = (FlyerViewHolder) holder;
                int flyerListIndex = getFlyerListIndex(position);
                // The index is -1 for the header offset or an empty list. In that case the row is
                // left as it is.
                if (flyerListIndex < 0 || mAircrafts == null || mAircrafts.get(flyerListIndex) == null) {
                    return;
                }

                Aircraft aircraft = mAircrafts.get(flyerListIndex);
                if (aircraft == null) {
                    return;
                }

                // These tags let the scroll listener and the click listeners map this recycled row
                // back to the right flyer.
                flyerViewHolder.flyerRecyclerView.setTag(flyerListIndex);
                flyerViewHolder.imageCountView.setTag(flyerListIndex);
                flyerViewHolder.flyerName.setText(aircraft.name.getValue());

                final int placeholderDefault, placeholderDefaultIr;
                // Placeholder art rotates by adapter position. Position 1 gets set 2, position 2
                // gets set 3, and position 3 gets set 1.
                int mod = position % 3;
                if (mod == 0) {
                    placeholderDefault = R.drawable.camera_default1;
                    placeholderDefaultIr = R.drawable.camera_default_ir_1;
                } else if (mod == 1) {
                    placeholderDefault = R.drawable.camera_default2;
                    placeholderDefaultIr = R.drawable.camera_default_ir_2;
                } else {
                    placeholderDefault = R.drawable.camera_default3;
                    placeholderDefaultIr = R.drawable.camera_default_ir_3;
                }

                // Get the last known scroll position of this flyer
                int scrollPosition = 0;
                // A saved position is used only when its key is also below the map's size. With
                // entries for indices 0 and 5, only index 0 is restored.
                if (mFlyerFeedListPositions.size() > 0 && flyerListIndex < mFlyerFeedListPositions.size() && mFlyerFeedListPositions.containsKey(flyerListIndex)) {
                    scrollPosition = mFlyerFeedListPositions.get(flyerListIndex);
                }

                // Position 0 or a saved -1 leads to no scroll call.
                if (scrollPosition > 0) {
                    // Scroll the flyer's feeds to the right position
                    flyerViewHolder.flyerRecyclerView.scrollToPosition(scrollPosition);
                }

                Context context = flyerViewHolder.flyerRecyclerView.getContext();
                // This is the adapter attached when the row was created. The update pushes this
                // aircraft's cameras, serial, index, the shared click listener and the chosen
                // placeholders.
                FlyerFeedsAdapter feedsAdapter = (FlyerFeedsAdapter) flyerViewHolder.flyerRecyclerView.getAdapter();
                feedsAdapter.update(
                        mAircrafts.get(flyerListIndex).cameras.getValue(),
                        mAircrafts.get(flyerListIndex).serial.getValue(), flyerListIndex,
                        flyerAdapterClickListener, placeholderDefault, placeholderDefaultIr);
                feedsAdapter.setAmountOfFlyers(mAircrafts.size());

                feedsAdapter.setItemDividerHeight((int) context.getResources().getDimension(R.dimen.flyer_list_divider_height));

                // Cleared on every bind so a recycled row does not carry over a selected state.
                flyerViewHolder.imgBroadcastBtn.setSelected(false);

                Boolean broadcastRequested = mDisplayBroadcastViewModel.broadcastRequested.getValue();
                Boolean broadcasting = mDisplayBroadcastViewModel.broadcasting.getValue();
                // While a broadcast is requested but not yet running, a spinner replaces the
                // button. A null request leaves the button as it was.
                if (broadcastRequested != null) {
                    if (broadcastRequested && !broadcasting) {
                        flyerViewHolder.setShowBroadcastRequestedLoadingSpinner(true);
                        flyerViewHolder.setShowBroadcastingButton(false);
                    } else {
                        flyerViewHolder.setShowBroadcastRequestedLoadingSpinner(false);
                        flyerViewHolder.setShowBroadcastingButton(true);
                    }
                }

                flyerViewHolder.imgBroadcastBtn.setTag(flyerListIndex);

                int availableImagesCount = 0;
                int newImagesCount = 0;
                // Sums every entry for this serial. Entries of (3 available, 1 new) and (2, 0)
                // show 5 and 1; no entries show 0 and 0.
                List<ImageCount> counts = mImageCountMap.get(aircraft.serial.getValue());
                if (counts != null) {
                    for (ImageCount count : counts) {
                        availableImagesCount += count.availableImagesCount;
                        newImagesCount += count.newImagesCount;
                    }
                }
                flyerViewHolder.updateImagesCountView(availableImagesCount, newImagesCount);
                break;
            default:
                Log.w(LOG_TAG, "onBindViewHolder: No ViewHolder binding implemented for this view type");
                break;
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Saves the inner list's position before the row is reused for another flyer. A holder
        // without an adapter position maps to -1 and is skipped.
        if (holder.getItemViewType() == VIEW_TYPE_FEED_ITEM) {
            int flyerListIndex = getFlyerListIndex(holder.getAdapterPosition());
            if (flyerListIndex >= 0) {
                FlyerViewHolder flyerHolder = (FlyerViewHolder) holder;
                LinearLayoutManager layoutManager = (LinearLayoutManager) flyerHolder.flyerRecyclerView.getLayoutManager();
                int scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                mFlyerFeedListPositions.put(flyerListIndex, scrollPosition);
            }
        }

        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // When neither flag is set, every non-header position is a flyer row.
        if (position == 0 && LOCAL_FLYERS_HEADER_COUNT == 1) {
            return VIEW_TYPE_HEADER;
        } else if (mShowNoFlyersAvailable || mShowSearchingFlyers) {
            return VIEW_TYPE_EMPTY_FEED;
        } else {
            return VIEW_TYPE_FEED_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Four aircraft give 5 rows. An empty list gives 2 rows while a flag is set, otherwise the
        // header alone.
        int itemCount = LOCAL_FLYERS_HEADER_COUNT;
        if (mAircrafts != null && !mAircrafts.isEmpty()) {
            itemCount += mAircrafts.size();
        } else {
            // Empty feed item
            if (mShowNoFlyersAvailable || mShowSearchingFlyers) {
                itemCount += 1;
            }
        }
        return itemCount;
    }

    /**
     * Gets the flyer list index based on the view index.
     *
     * @param index View index.
     * @return The index of the associated flyer in the flyer list, or -1.
     */
    private int getFlyerListIndex(int index) {
        // Position 3 gives index 2. Position 0, or any position while the list is empty, gives -1.
        int flyerIndex = index - LOCAL_FLYERS_HEADER_COUNT;
        if (mAircrafts == null || mAircrafts.isEmpty() || flyerIndex < 0) {
            flyerIndex = -1; // empty item
        }
        return flyerIndex;
    }
}
