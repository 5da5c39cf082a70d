/*
 * Lists one flyer's cameras as pager items. update copies the cameras and builds a bitmap URI for
 * each, in the same order, and those URIs supply the stable item ids. A tap reports the flyer's
 * outer list index and the camera index to the click listener. Each name label is marked selected
 * when the broadcast view model reports that camera's URL as broadcasting.
 */
package com.zaldania.aeryonconnect.views;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.datamodel.imagemanagement.FlyerCameraBitmapUtil;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.zaldania.aeryonconnect.viewmodels.AircraftCameraDisplayBroadcastViewModel;

import java.util.ArrayList;

public class FlyerFeedsAdapter extends PagerRecyclerView.PagerRecyclerAdapter<FlyerFeedViewHolder> {

    private AircraftCameraDisplayBroadcastViewModel mDisplayBroadcastViewModel;
    /* Serial number of this flyer. */
    private String mFlyerSerial;
    private final ArrayList<Camera> mFlyerFeeds;
    /**
     * Parallel to mFlyerFeeds, with the same order and length after each update.
     */
    private final ArrayList<Uri> mUris;
    private FlyerFeedsAdapterClickListener mClickListener;
    /**
     * Index of this flyer in the outer list, reported with every click.
     */
    private int mFlyerPosition;

    private int mPlaceholderDrawableId;
    private int mIRPlaceHolderDrawableId;

    FlyerFeedsAdapter(int width, int height, AircraftCameraDisplayBroadcastViewModel displayBroadcastViewModel) {
        super(width, height);
        mDisplayBroadcastViewModel = displayBroadcastViewModel;
        mFlyerFeeds = new ArrayList<>();
        mUris = new ArrayList<>();
        // Stable ids come from getItemId, which hashes each camera's URI.
        setHasStableIds(true);
    }

    public void update(
            ArrayList<Camera> flyerFeed,
            String flyerSerial,
            int flyerPosition,
            FlyerFeedsAdapterClickListener clickListener,
            int placeholderDrawableId,
            int irPlaceHolderDrawableId) {
        // A null list keeps the previous cameras, but their URIs are still rebuilt with the new
        // serial.
        if (flyerFeed != null) {
            mFlyerFeeds.clear();
            mFlyerFeeds.addAll(flyerFeed);
        }
        mFlyerSerial = flyerSerial;
        mFlyerPosition = flyerPosition;
        mClickListener = clickListener;
        mPlaceholderDrawableId = placeholderDrawableId;
        mIRPlaceHolderDrawableId = irPlaceHolderDrawableId;
        mUris.clear();
        for (Camera camera : mFlyerFeeds) {
            mUris.add(Uri.parse(FlyerCameraBitmapUtil.getFlyerCameraBitmapUrl(mFlyerSerial, camera.cameraName.getValue())));
        }
        notifyDataSetChanged();
    }

    @Override
    public FlyerFeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_flyer_feed, parent, false);
        itemView.setOnClickListener(v -> {
            // Read at tap time, so a listener set by a later update is used. The camera index
            // comes from the tag set in onBindViewHolder.
            FlyerFeedsAdapterClickListener clickListener = mClickListener;
            if (clickListener != null) {
                clickListener.onFlyerFeedClicked(parent, mFlyerPosition, (int) v.getTag());
            }
        });
        return new FlyerFeedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FlyerFeedViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setTag(position);

        String displayName = mFlyerFeeds.get(position).displayCameraName.getValue();
        String cameraUrl = mFlyerFeeds.get(position).url.getValue();
        holder.txtDisplayName.setText(displayName);

        // Highlights the label of the camera that is being broadcast.
        holder.txtDisplayName.setSelected(mDisplayBroadcastViewModel.isBroadcasting(cameraUrl));
    }

    @Override
    public int getItemCount() {
        if (mFlyerFeeds != null) {
            return mFlyerFeeds.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // This is the hash of the URI built in update for that camera.
        return mUris.get(position).hashCode();
    }
}
