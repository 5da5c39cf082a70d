/*
 * LinearLayoutManager whose vertical scrolling can be turned off at runtime; canScrollVertically
 * reports a flag that starts as true.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class SetScrollableLayoutManager extends LinearLayoutManager {

    private boolean mCanScrollVertically = true;

    public SetScrollableLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return mCanScrollVertically;
    }

    /**
     * Takes effect the next time the RecyclerView queries canScrollVertically.
     */
    public void setCanScrollVertically(boolean canScroll) {
        mCanScrollVertically = canScroll;
    }
}
