/*
 * Holds the views of one flyer row: its name, a nested feed list, an image-count badge, a
 * broadcast indicator and a request spinner. All are looked up once in the constructor, and the
 * methods below only toggle their visibility or content.
 */
package com.zaldania.aeryonconnect.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.aeryonconnect.R;

class FlyerViewHolder extends RecyclerView.ViewHolder {
    RecyclerView flyerRecyclerView;

    TextView flyerName;

    ImageCountView imageCountView;
    ImageView imgBroadcastBtn;
    ProgressBar pgbBroadcastRequested;

    FlyerViewHolder(View view) {
        super(view);

        this.flyerRecyclerView = view.findViewById(R.id.recyclerViewFlyerFeeds);
        this.flyerName = view.findViewById(R.id.txtDroneName);
        this.imageCountView = view.findViewById(R.id.imgCountView);
        this.imgBroadcastBtn = view.findViewById(R.id.imgBroadcastIndicator);
        this.pgbBroadcastRequested = view.findViewById(R.id.pgbBroadcastRequested);
    }

    void setShowBroadcastingButton(boolean shouldShow) {
        if(shouldShow) {
            imgBroadcastBtn.setVisibility(View.VISIBLE);
        } else {
            imgBroadcastBtn.setVisibility(View.GONE);
        }
    }

    void setShowBroadcastRequestedLoadingSpinner(boolean showSpinner) {
        if(showSpinner) {
            pgbBroadcastRequested.setVisibility(View.VISIBLE);
        } else {
            pgbBroadcastRequested.setVisibility(View.GONE);
        }
    }

    /**
     * A count below 1 hides the badge. Otherwise the badge shows the received count, or is cleared
     * when nothing has arrived: count 5 and received 0 gives a visible, cleared badge, while
     * received 3 shows 3.
     */
    void updateImagesCountView(int count, int receivedCount) {
        if(count < 1) {
            imageCountView.setVisibility(View.GONE);
            return;
        }

        imageCountView.setVisibility(View.VISIBLE);
        if (receivedCount < 1) {
            imageCountView.clearCount();
        } else {
            imageCountView.setCount(receivedCount);
        }
    }
}
