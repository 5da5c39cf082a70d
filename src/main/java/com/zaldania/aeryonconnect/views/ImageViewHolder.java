/*
 * Row holder for the image list: it inflates view_holder_image and keeps the thumbnail image and
 * thumbnail button views so binding code need not look them up again.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.aeryonconnect.R;

class ImageViewHolder extends RecyclerView.ViewHolder {

    ImageView imgThumbnail;
    ImageView imgThumbBtn;

    ImageViewHolder(View itemView) {
        super(itemView);
        imgThumbnail = itemView.findViewById(R.id.imgThumb);
        imgThumbBtn = itemView.findViewById(R.id.imgThumbBtn);
    }

    static ImageViewHolder create(Context context, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_holder_image, parent, false);
        return new ImageViewHolder(view);
    }
}
