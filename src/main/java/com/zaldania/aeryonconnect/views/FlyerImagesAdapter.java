/*
 * Turns a flat list of images into a sectioned grid. Images are grouped by mission id, or by
 * flight directory when the mission id is null, and each section opens with a full-width header
 * showing the mission and a formatted date. setImages rebuilds two maps from adapter position: one
 * to a header, one to an index in mImages. getItemViewType, getItemId and binding all depend on
 * these maps. Each image gets a state model whose download and fetch streams trigger a full
 * rebind, and clearImages must detach these before the list is replaced. Thumbnails load through
 * Glide at the size from setImageSize, and an image is flagged as seen once it loads.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.aeryonconnect.viewmodels.FlyerImageStateModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FlyerImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String LOG_TAG = "SqVw-FlyerImagesAdapt";

    /**
     * Header rows take every grid column through getSpanSizeLookUp, and image rows take one.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_IMAGE = 1;

    private OnImageSelectListener mOnImageSelectListener;
    /**
     * Keyed by adapter position. A position with an entry here is a header row, and any other
     * position is an image.
     */
    private SparseArray<HeaderContainer> mHeaderPositionContainer;
    /**
     * Maps adapter position to index in mImages for image rows.
     */
    private SparseIntArray mImageAdapterActualPosition;
    private int mGridColCount;
    private GridLayoutManager.SpanSizeLookup mGridLayoutSpanLookupSize;

    private ArrayList<ImageContainer> mImages;

    /**
     * Zero until the activity's layout listener first reports the grid width.
     */
    private int imageWidth;
    private int imageHeight;

    FlyerImagesAdapter(int gridLayoutSpanCount, OnImageSelectListener listener) {
        mGridColCount = gridLayoutSpanCount;
        mOnImageSelectListener = listener;

        // Stable ids come from getItemId: the hash of the mission or date for headers, and the
        // Image hash for images.
        setHasStableIds(true);
    }

    public void clearImages(LifecycleOwner owner) {
        // Does nothing before the first setImages call.
        if(mImages != null) {
            for (ImageContainer cur : mImages) {
                cur.vm.getImageStreaming().removeObservers(owner);
                cur.vm.getFullImageFetched().removeObservers(owner);
                cur.vm.clear();
            }
        }
    }

    public void setImages(LifecycleOwner owner,  List<Image> images, String selectedMissionId) {
        // The old state models are detached first; otherwise their observers would keep rebinding
        // after the list is replaced.
        clearImages(owner);

        mImages = new ArrayList<>();
        mHeaderPositionContainer = new SparseArray<>();
        mImageAdapterActualPosition = new SparseIntArray();

        // A null list leaves empty maps, so getItemCount returns 0.
        if(images == null) { // Remove everything
            notifyDataSetChanged();
            return;
        }

        final int count = images.size();
        List<List<ImageContainer>> imageImageLists = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final Image image = images.get(i);

            final ImageContainer container = new ImageContainer();

            FlyerImageStateModel viewModel = new FlyerImageStateModel(image);
            // Prefers the thumbnail and falls back to the full image. An image with neither is
            // dropped and its state model is cleared.
            File fileThumb = viewModel.getFileThumb();
            if (fileThumb == null) {
                fileThumb = viewModel.getFileFull();
            }
            if (fileThumb == null) {
                viewModel.clear();
                continue;
            }

            // Any change in streaming or full-image fetch state rebinds the whole list, which
            // updates the download button.
            viewModel.getImageStreaming().observe(owner, downloading -> {
                notifyDataSetChanged();
            });
            viewModel.getFullImageFetched().observe(owner, downloading -> {
                notifyDataSetChanged();
            });

            container.image = image;
            container.vm = viewModel;
            container.file = fileThumb;

            // Finds or creates the section for this image's mission or flight directory and
            // appends the image in input order.
            List<ImageContainer> map = getImagesList(imageImageLists, image);
            map.add(container);
        }

        // Sort the missions
        sortImageLists(imageImageLists, selectedMissionId);

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");

        // Position trace for two sections of 3 and 2 images: header at 0, images at 1–3 map to
        // mImages 0–2, header at 4, images at 5–6 map to 3–4.
        int headerPosition = 0;
        int actualImagePos = 0;
        // Show images
        for(int i = 0; i < imageImageLists.size(); i++) {
            final List<ImageContainer> images2 = imageImageLists.get(i);

            // A section is never empty, since it is created only when an image is added. Its
            // header uses its first image in input order.
            final Image firstImage = images2.get(0).image;

            HeaderContainer headerContainer = new HeaderContainer();
            headerContainer.mission = firstImage.getMissionId();
            // Only sections with a mission id get the primary color. Sections grouped by flight
            // directory have a null mission and show the "no mission" label.
            headerContainer.leftPrimary = firstImage.getMissionId() != null;
            // createdAt is as the aircraft writes it, yyyyMMddHHmmss and one more digit:
            // 202005181225270 is May 18, 2020.
            headerContainer.date = sdf.format(new SimpleDateFormat("yyyyMMddHHmmss")
                    .parse(String.valueOf(firstImage.getCreatedAt() / 10), new ParsePosition(0)));

            mHeaderPositionContainer.put(headerPosition, headerContainer);
            mImageAdapterActualPosition.put(++headerPosition, actualImagePos);

            for(ImageContainer container : images2) {
                mImages.add(container);
                mImageAdapterActualPosition.put(headerPosition++, actualImagePos++);
            }
        }

        notifyDataSetChanged();
    }

    private static void sortImageLists(List<List<ImageContainer>> imageImageLists, String selectedMissionId) {
        // Ensure selected mission always on top, then sort by most recent
        Collections.sort(imageImageLists, (List<ImageContainer> o1, List<ImageContainer> o2) -> {
            // Compares sections by their first images only.
            Image i1 = o1.get(0).image;
            Image i2 = o2.get(0).image;

            String o1Mission = i1.getMissionId();
            String o2Mission = i2.getMissionId();

            // Sections are ordered with the selected mission first, then sections that have a
            // mission before those without, then by newer createdAt first.
            if (!isEmptyOrNull(selectedMissionId)) {
                if (Objects.equals(selectedMissionId, o1Mission)) {
                    return -1;
                }

                if (Objects.equals(selectedMissionId, o2Mission)) {
                    return 1;
                }
            }

            if (!isEmptyOrNull(o1Mission) && isEmptyOrNull(o2Mission)) {
                return -1;
            }

            if (isEmptyOrNull(o1Mission) && !isEmptyOrNull(o2Mission)) {
                return 1;
            }

            long o1CreatedAt = i1.getCreatedAt();
            long o2CreatedAt = i2.getCreatedAt();
            if (o1CreatedAt > o2CreatedAt) {
                return -1;
            }

            if (o1CreatedAt < o2CreatedAt) {
                return 1;
            }

            return 0;
        });
    }

    private static boolean isEmptyOrNull(String s) {
        return s == null || s.isEmpty();
    }

    private static List<ImageContainer> getImagesList(List<List<ImageContainer>> imageSections, Image image) {
        // Linear search keyed by mission id, or flight directory when that is null. For example,
        // two images without a mission in flight directories A and B make two sections.
        for(List<ImageContainer> list : imageSections) {
            if(list.isEmpty()) {
                continue;
            }

            ImageContainer container = list.get(0);
            Image listImage = container.image;
            String missionId = listImage.getMissionId();
            if(missionId == null) {
                missionId = listImage.getFlightDir();
            }

            String fileMissionId = image.getMissionId();
            if(fileMissionId == null) {
                fileMissionId = image.getFlightDir();
            }

            if(Objects.equals(missionId, fileMissionId)) {
                return list;
            }
        }

        // Create a new section
        List<ImageContainer> newMissionList = new ArrayList<>();
        imageSections.add(newMissionList);

        return newMissionList;
    }

    GridLayoutManager.SpanSizeLookup getSpanSizeLookUp() {
        // Created once and reused, so the activity and adapter share one lookup.
        if (mGridLayoutSpanLookupSize == null) {
            mGridLayoutSpanLookupSize = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == VIEW_TYPE_HEADER) ? mGridColCount : 1;
                }
            };
        }

        return mGridLayoutSpanLookupSize;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return ImagesHeaderViewHolder.create(context, parent);
            case VIEW_TYPE_IMAGE:
                ImageViewHolder viewHolder = ImageViewHolder.create(context, parent);
                viewHolder.imgThumbnail.setOnClickListener((v) -> {
                    if (mOnImageSelectListener != null) {
                        // The tag is an index into mImages, not an adapter position;
                        // onBindImageViewHolder sets it.
                        int index = (int) v.getTag();
                        ImageContainer container = mImages.get(index);
                        mOnImageSelectListener.onImageSelected(index, container);
                    }
                });
                return viewHolder;
            default:
                // Only the two view types returned by getItemViewType can reach this switch.
                throw new IllegalStateException();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_HEADER) {
            onBindHeaderViewHolder((ImagesHeaderViewHolder) holder, position);
        } else {
            onBindImageViewHolder((ImageViewHolder) holder, position);
        }
    }

    private static class HeaderContainer {
        private String mission;
        private boolean leftPrimary;
        private String date;
    }

    private void onBindHeaderViewHolder(@NonNull ImagesHeaderViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.imageHeaderBg));

        final HeaderContainer container = mHeaderPositionContainer.get(position);

        // A null mission shows the "no mission" string resource.
        String missionName = container.mission != null ? container.mission : context.getString(R.string.no_mission);
        holder.txtLeftHeader.setText(missionName);
        if (container.leftPrimary) {
            holder.txtLeftHeader.setTextColor(ContextCompat.getColor(context, R.color.primary));
        } else {
            holder.txtLeftHeader.setTextColor(ContextCompat.getColor(context, R.color.text));
        }

        holder.txtRightHeader.setText(container.date);
    }

    void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    private void onBindImageViewHolder(@NonNull ImageViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        final int index = getImageIndex(position);
        final ImageContainer container = mImages.get(index);
        final Image image = container.image;
        final File file = container.file;

        // The click listener reads the image index from this tag
        holder.imgThumbnail.setTag(index);

        // Both state-model streams must already hold values, since each is unboxed to a boolean
        // here.
        final boolean isDownloading = (boolean) container.vm.getImageStreaming().getValue();
        if(isDownloading) {
            holder.imgThumbBtn.setBackgroundResource(R.drawable.uploading_image);
            holder.imgThumbBtn.setVisibility(View.VISIBLE);
        } else {
            holder.imgThumbBtn.setBackgroundResource(R.drawable.download_image);

            // When not streaming, the download button shows only if the full image is neither
            // fetched nor on disk.
            boolean fullImageAvailable = (boolean) container.vm.getFullImageFetched().getValue() || container.vm.getFileFull() != null;
            if (!fullImageAvailable) {
                holder.imgThumbBtn.setVisibility(View.VISIBLE);
            } else {
                holder.imgThumbBtn.setVisibility(View.GONE);
            }
        }

        // setImages drops every image without a file, so every bound container has one.
        if (file != null) {
            Log.i(LOG_TAG, "Displaying: " + file.toString());

            Glide.with(context)
                    .load(file)
                    .centerCrop()
                    .override(imageWidth, imageHeight)
                    .listener(new VisibleRequestListener(image))
                    .into(holder.imgThumbnail);
        }
    }

    /**
     * Marks the image as seen when its bitmap is ready. Returning false in both callbacks lets
     * Glide handle the view as usual.
     */
    private class VisibleRequestListener implements RequestListener {
        private final Image mImage;

        private VisibleRequestListener(Image image) {
            mImage = image;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            if (mImage != null) {
                mImage.flagAsSeen();
            }
            return false;
        }
    }

    private int getImageIndex(int position) {
        // SparseIntArray returns 0 for a missing key, so this must be called only for image
        // positions.
        return mImageAdapterActualPosition.get(position);
    }

    @Override
    public int getItemCount() {
        // Count is images plus headers, and it stays 0 until setImages has built both maps.
        return mImages != null && mHeaderPositionContainer != null ? mImages.size() + mHeaderPositionContainer.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Needs the header map, so it is valid only after setImages; with a count of 0 no
        // positions are asked for.
        return mHeaderPositionContainer.get(position) != null ? VIEW_TYPE_HEADER : VIEW_TYPE_IMAGE;
    }

    @Override
    public long getItemId(int position) {
        if(getItemViewType(position) == VIEW_TYPE_HEADER) {
            final HeaderContainer headerContainer = mHeaderPositionContainer.get(position);
            return headerContainer.mission == null ? headerContainer.date.hashCode() : headerContainer.mission.hashCode();
        }

        final int index = getImageIndex(position);
        final ImageContainer container = mImages.get(index);
        return container.image.hashCode();
    }

    /**
     * Receives the index in the image list and its container, not the adapter position.
     */
    public interface OnImageSelectListener {
        void onImageSelected(int index, ImageContainer container);
    }
}
