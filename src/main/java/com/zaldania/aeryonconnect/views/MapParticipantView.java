/*
 * Draws a mission participant on the map as an inflated vehicle-icon layout, holding references to
 * its label, status icons, vehicle image and yaw indicator. The selected, telemetry and video
 * setters each store their flag and then call updateMarkerViewState. That method rebuilds the
 * colors, icon images, icon visibility and label shape from those three flags and from
 * participant.local. setLatLng keeps the public latLng field in step with the position held by
 * MapMarkerView. The other setters write directly to one child view.
 */
package com.zaldania.aeryonconnect.views;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.entities.Participant;
import com.mapbox.mapboxsdk.geometry.LatLng;

import de.hdodenhof.circleimageview.CircleImageView;

public class MapParticipantView extends MapMarkerView {
    /**
     * Inflates without attaching to the parent, which only supplies layout parameters; the caller
     * decides where the marker view is placed.
     */
    public static MapParticipantView create(final @NonNull Context context,
                                            final @NonNull ViewGroup parentView,
                                            final LatLng latLng,
                                            final Participant participant) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final ViewGroup markerView = (ViewGroup) inflater.inflate(R.layout.mission_vehicle_icon, parentView, false);
        return new MapParticipantView(latLng, participant, markerView);
    }


    public LatLng latLng;
    public Participant participant;
    public final View view;
    public final View labelContainer;
    public final View iconContainer;
    public final TextView labelName;
    public final ImageView labelIcon;
    public final ImageView localIcon;
    public final ImageView telemetryIcon;
    public final ImageView broadcastingIcon;
    public final CircleImageView vehicleType;
    public final ProgressBar yawIndicator;
    public boolean zoomed;

    private boolean selected;
    private boolean providingTelemetry;
    private boolean providingVideo;

    /**
     * Child views are looked up once here, so the inflated layout must contain every one of these
     * IDs.
     */
    public MapParticipantView(final LatLng latLng, final Participant participant, final @NonNull View markerView) {
        super(latLng, markerView);

        this.latLng = latLng;
        this.participant = participant;
        view = markerView;
        labelContainer = markerView.findViewById(R.id.clLabel);
        iconContainer = markerView.findViewById(R.id.clIcons);
        labelName = markerView.findViewById(R.id.labelName);
        labelIcon = markerView.findViewById(R.id.labelAvatar);
        localIcon = markerView.findViewById(R.id.localIcon);
        telemetryIcon = markerView.findViewById(R.id.telemetryIcon);
        broadcastingIcon = markerView.findViewById(R.id.broadcastingIcon);
        vehicleType = markerView.findViewById(R.id.vehicleInnerImg);
        yawIndicator = markerView.findViewById(R.id.vehicleYaw);
    }

    /**
     * Each state setter stores its flag and then redraws the whole marker, so the order in which
     * flags are set does not change the final look.
     */
    public void setSelected(final boolean selected) {
        this.selected = selected;
        updateMarkerViewState();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setProvidingTelemetry(final boolean providingTelemetry) {
        this.providingTelemetry = providingTelemetry;
        updateMarkerViewState();
    }

    public void setProvidingVideo(final boolean providingVideo) {
        this.providingVideo = providingVideo;
        updateMarkerViewState();
    }

    /**
     * Recomputed from scratch on each call. For example, with selected false, a local participant,
     * telemetry true and video false: the background is white, the icon strip is light gray, the
     * text is black and the images are the deselected ones. The local and telemetry icons are
     * shown and the broadcasting icon is hidden, so the label gets the left-rounded shape and the
     * icon container is visible.
     */
    private void updateMarkerViewState() {
        int backgroundColor = Color.WHITE;
        int leftColor = Color.WHITE;
        int textColor = Color.BLACK;

        if (selected) {
            backgroundColor = ContextCompat.getColor(view.getContext(), R.color.primary);
            textColor = Color.WHITE;
        } else {
            leftColor = Color.LTGRAY;
        }

        labelName.setTextColor(textColor);
        if (selected) {
            localIcon.setImageResource(R.drawable.status_base_selected);
            telemetryIcon.setImageResource(R.drawable.status_location_selected);
            broadcastingIcon.setImageResource(R.drawable.status_broadcasting_selected);
        } else {
            localIcon.setImageResource(R.drawable.status_base_deselected);
            telemetryIcon.setImageResource(R.drawable.status_location_deselected);
            broadcastingIcon.setImageResource(R.drawable.status_broadcasting_deselected);
        }

        // Non-local participants never show the local or telemetry icons; only video decides
        // whether the broadcasting icon shows.
        if (participant.local) {
            localIcon.setVisibility(VISIBLE);
            telemetryIcon.setVisibility(providingTelemetry ? VISIBLE : GONE);
            broadcastingIcon.setVisibility(providingVideo ? VISIBLE : GONE);
        } else {
            localIcon.setVisibility(GONE);
            telemetryIcon.setVisibility(GONE);
            broadcastingIcon.setVisibility(providingVideo ? VISIBLE : GONE);
        }

        // When any status icon is visible, the label uses a left-rounded shape so it joins the
        // icon strip; otherwise the label is fully rounded and the strip is hidden.
        if (localIcon.getVisibility() == VISIBLE ||
                telemetryIcon.getVisibility() == VISIBLE ||
                broadcastingIcon.getVisibility() == VISIBLE) {
            labelContainer.setBackground(view.getContext().getDrawable(R.drawable.rounded_left_corner));
            iconContainer.setVisibility(VISIBLE);
        } else {
            labelContainer.setBackground(view.getContext().getDrawable(R.drawable.rounded_corner));
            iconContainer.setVisibility(GONE);
        }

        // Tinting comes after the background swap above, so the color applies to the shape now in
        // use; the icon strip is tinted even when it is hidden.
        DrawableCompat.setTint(labelContainer.getBackground(), backgroundColor);
        DrawableCompat.setTint(iconContainer.getBackground(), leftColor);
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

    /**
     * Label Name is present or not
     *
     * @return True if Label Name is present otherwise false
     */
    public boolean hasLabelName() {
        // False when the text is either null or empty.
        return this.labelName.getText() != null && this.labelName.getText().length() != 0;
    }

    /**
     * Set Label Name in Text View
     *
     * @param labelName Label Name
     */
    public void setLabelName(final String labelName) {
        this.labelName.setText(labelName);
    }

    /**
     * True once any drawable is set, whether from a resource or directly.
     */
    public boolean hasLabelIcon() {
        return this.labelIcon.getDrawable() != null;
    }

    public void setLabelIcon(final int resId) {
        this.labelIcon.setImageResource(resId);
    }

    public void setLabelIconScale(float scaleX, float scaleY) {
        this.labelIcon.setScaleX(scaleX);
        this.labelIcon.setScaleY(scaleY);
    }

    public void setLabelIcon(final Drawable drawable) {
        this.labelIcon.setImageDrawable(drawable);
    }

    public void setLabelIconVisibility(final int visibility) {
        this.labelIcon.setVisibility(visibility);
    }

    public void setVehicleTypeIcon(final int resId) {
        this.vehicleType.setImageResource(resId);
    }

    public void setVehicleTypeIcon(final Drawable drawable) {
        this.vehicleType.setImageDrawable(drawable);
    }

    public void setVehicleTypeScale(float scaleX, float scaleY) {
        this.vehicleType.setScaleX(scaleX);
        this.vehicleType.setScaleY(scaleY);
    }

    /**
     * Rotates the whole indicator view about its pivot; positive degrees turn it clockwise.
     */
    public void setYaw(final float degrees) {
        this.yawIndicator.setRotation(degrees);
    }

    public void setYawIndicatorVisibility(final int visibility) {
        this.yawIndicator.setVisibility(visibility);
    }
}
