/*
 * Binds the placeholder row in a RecyclerView for local feeds and switches it between a searching
 * state, with a progress spinner, and a no-feeds-found message.
 */
package com.zaldania.aeryonconnect.views;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.aeryonconnect.R;

class EmptyLocalFeedViewHolder extends RecyclerView.ViewHolder {
    private ProgressBar mProgressBar;
    private TextView mTxtSearchingLocalFeeds;
    private TextView mTxtNoLocalFeeds;

    EmptyLocalFeedViewHolder(View itemView) {
        super(itemView);

        mProgressBar = itemView.findViewById(R.id.progressBar);
        mTxtSearchingLocalFeeds = itemView.findViewById(R.id.txtSearchingForLocalFeeds);
        mTxtNoLocalFeeds = itemView.findViewById(R.id.txtNoLocalFeedsAvailable);
    }

    /**
     * Only one of the two states shows at a time; GONE rather than INVISIBLE means the hidden
     * views take up no space.
     */
    void setSearching(boolean isSearching) {
        if(isSearching) {
            mTxtNoLocalFeeds.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mTxtSearchingLocalFeeds.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mTxtSearchingLocalFeeds.setVisibility(View.GONE);
            mTxtNoLocalFeeds.setVisibility(View.VISIBLE);
        }
    }
}
