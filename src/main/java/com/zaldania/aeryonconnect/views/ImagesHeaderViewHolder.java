/*
 * Header row holder for the image list: it inflates view_holder_images_header and keeps its left
 * and right text views for the adapter to fill.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.aeryonconnect.R;

public class ImagesHeaderViewHolder extends RecyclerView.ViewHolder
{
    TextView txtLeftHeader;
    TextView txtRightHeader;

    public ImagesHeaderViewHolder(View itemView)
    {
        super(itemView);
        txtLeftHeader = itemView.findViewById(R.id.txtImagesLeft);
        txtRightHeader = itemView.findViewById(R.id.txtImagesRight);
    }

    static ImagesHeaderViewHolder create(Context context, ViewGroup parent)
    {
        // Inflated against the parent without attaching, so RecyclerView does the insertion while
        // the parent's layout params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.view_holder_images_header, parent, false);
        return new ImagesHeaderViewHolder(view);
    }
}
