/*
 * Pads items in a RecyclerView with the same spacing on all four sides. Since neighbours each add
 * their own padding, a spacing of 8 leaves a gap of 16 between them.
 */
package com.zaldania.aeryonconnect.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FlyerImageItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpacing;

    public FlyerImageItemDecoration(int dimension) {
        mSpacing = dimension;
    }

    @Override
    public void getItemOffsets(
            @NonNull Rect outRect,
            @NonNull View view,
            @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state
    ) {
        super.getItemOffsets(outRect, view, parent, state);
        // Views with no adapter position, which reports as -1, get zero offsets instead.
        if (parent.getChildAdapterPosition(view) >= 0) {
            outRect.left = mSpacing;
            outRect.right = mSpacing;
            outRect.bottom = mSpacing;
            outRect.top = mSpacing;
        } else {
            outRect.top = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            outRect.left = 0;
        }
    }
}
