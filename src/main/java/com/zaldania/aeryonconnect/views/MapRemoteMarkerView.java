/*
 * Draws a remote marker entity on the map as an inflated layout containing an image, a name label
 * and an avatar. The constructor caches the child views and tints the label background white once.
 * setLatLng keeps the public latLng field in step with MapMarkerView, and the two setters write
 * the label text and the avatar.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.entities.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class MapRemoteMarkerView extends MapMarkerView {
    public static MapRemoteMarkerView create(final @NonNull Context context,
                                             final @NonNull ViewGroup parentView,
                                             final LatLng latLng,
                                             final Marker marker) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching; the parent only supplies layout parameters.
        final ViewGroup markerView = (ViewGroup) inflater.inflate(R.layout.mission_remote_marker_icon, parentView, false);
        return new MapRemoteMarkerView(latLng, marker, markerView);
    }

    public LatLng latLng;
    public final Marker marker;
    public final View view;
    public final ImageView imgMarker;
    public final TextView labelName;
    public final ImageView labelAvatar;
    public final View labelContainer;

    public boolean zoomed;

    /**
     * The layout must contain the marker image, label name, avatar and label container IDs, or the
     * lookups below find nothing.
     */
    public MapRemoteMarkerView(final LatLng latLng, final Marker marker, final @NonNull View markerView) {
        super(latLng, markerView);

        this.latLng = latLng;
        this.marker = marker;
        view = markerView;

        imgMarker = markerView.findViewById(R.id.imgMarker);
        labelName = markerView.findViewById(R.id.labelName);
        labelAvatar = markerView.findViewById(R.id.labelAvatar);
        labelContainer = markerView.findViewById(R.id.clLabel);

        // Tinted only here; no method in this class changes the label color afterwards.
        DrawableCompat.setTint(labelContainer.getBackground(), Color.WHITE);
    }

    /**
     * Updates the public field before the base class, so readers of latLng match the marker's
     * position.
     */
    @Override
    public void setLatLng(final LatLng latLng) {
        this.latLng = latLng;
        super.setLatLng(latLng);
    }

    public void setLabelName(final String labelName) {
        this.labelName.setText(labelName);
    }

    public void setLabelAvatar(final Drawable drawable) {
        this.labelAvatar.setImageDrawable(drawable);
    }

}
