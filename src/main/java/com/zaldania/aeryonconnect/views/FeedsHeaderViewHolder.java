/*
 * Keeps a reference to the header's secondary TextView so the adapter can replace its text on each
 * bind without another view lookup.
 */
package com.zaldania.aeryonconnect.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.aeryonconnect.R;

/**
 * Header ViewHolder for RecyclerView that contains local and remote feeds list
 */
class FeedsHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView mTxtSecondary;

    FeedsHeaderViewHolder(@NonNull View itemView) {
        super(itemView);

        mTxtSecondary = itemView.findViewById(R.id.txtSecondary);
    }

    void setSecondaryText(String secondaryText) {
        mTxtSecondary.setText(secondaryText);
    }
}
