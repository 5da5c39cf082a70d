/*
 * Holds one camera feed tile's snapshot image and display name, looked up once when the tile is
 * created, for use by FlyerFeedsAdapter.
 */
package com.zaldania.aeryonconnect.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.aeryonconnect.R;

class FlyerFeedViewHolder extends RecyclerView.ViewHolder {

    ImageView imgFlyerFeedSnapshot;
    TextView txtDisplayName;

    FlyerFeedViewHolder(View view) {
        super(view);

        imgFlyerFeedSnapshot = view.findViewById(R.id.imgFlyerFeedSnapshot);
        txtDisplayName = view.findViewById(R.id.txtDisplayName);
    }
}
