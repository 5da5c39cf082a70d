package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.zaldania.aeryonconnect.R;

/**
 * A RecyclerView that behaves like a ViewPager: One item at a time, centered at screen, with
 *  optional margins around items for "peeking" at the next/previous item.
 */
public class PagerRecyclerView extends RecyclerView {

    private int mPageMargin;

    public PagerRecyclerView(Context context) {
        this(context, null);
    }

    public PagerRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skip setup in the layout editor preview.
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerRecyclerView, 0, 0);
            // Index 0 is the first attribute of the styleable. A missing value means a margin of 0
            // px.
            mPageMargin = a.getDimensionPixelSize(0, 0);
            a.recycle();
        } else {
            mPageMargin = 0;
        }
        // A horizontal list with PagerSnapHelper settles on one item per fling.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        SnapHelper mSnapHelper = new PagerSnapHelper();
        mSnapHelper.attachToRecyclerView(this);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // null is rejected too, so the adapter cannot be cleared through this method.
        if (!(PagerRecyclerAdapter.class.isInstance(adapter))) {
            throw new IllegalArgumentException("adapter must be an instance of PagerRecyclerAdapter");
        }
        ((PagerRecyclerAdapter)adapter).setItemMargin(mPageMargin);
        super.setAdapter(adapter);
    }

    /**
     * Adapter that sizes each item from the full size, the page margins, the divider height
     * and the amount of flyers shown.
     */
    abstract static class PagerRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        private int mItemMargin = 0;

        /**
         * -1 means the height has not been captured yet. It is taken from the first bound holder.
         */
        private int mItemOriginalHeight = -1;
        private int mItemFullHeight;
        private int mItemFullWidth;
        private int mDividerHeight;
        private int mNumberOfFlyers;

        PagerRecyclerAdapter(int fullWidth, int fullHeight) {
            mItemFullWidth = fullWidth;
            mItemFullHeight = fullHeight;
        }

        /**
         * Sets the margin around each item (which creates the overlay preview effect).
         */
        void setItemMargin(int margin) {
            mItemMargin = margin;
        }

        /**
         * Saves the divider height between the flyables
         */
        void setItemDividerHeight(int height) {
            mDividerHeight = height;
        }

        /**
         * Saves the amount of flyables that are shown in the view
         */
        void setAmountOfFlyers(int amount) {
            mNumberOfFlyers = amount;
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            if (mItemOriginalHeight == -1) {
                mItemOriginalHeight = holder.itemView.getLayoutParams().height;
            }
            //when amount is 1 or 2, the height is split between them
            //when it is more, the height of a cell is a third of the layout
            int itemHeight = mNumberOfFlyers <= 2 ? mItemFullHeight / mNumberOfFlyers : mItemFullHeight / 3;
            itemHeight = itemHeight - mDividerHeight;
            // Margins apply only when there is more than one item, so a lone item fills the width.
            // For example, 1000 - 2 * 40 = 920.
            int itemWidth = getItemCount() > 1 ? mItemFullWidth - (mItemMargin * 2) : mItemFullWidth;
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        }
    }
}
