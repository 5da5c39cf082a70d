/*
 * Keeps one view placed over a map coordinate: setLatLng stores the coordinate and calls update,
 * which turns it into screen pixels through the projection the manager supplied, lets the optional
 * listener shift the point, and writes it to the view's X and Y.
 */
package com.zaldania.aeryonconnect.views;

import android.graphics.PointF;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.Projection;

/**
 * A view shown over the map at a LatLng. MapMarkerViewManager adds it to the MapView and moves it
 * whenever the camera or a view's layout changes.
 */
public class MapMarkerView {

    /**
     * Gets the screen point of the LatLng and returns where the view's top-left corner goes.
     */
    public interface OnPositionUpdateListener {
        PointF onUpdate(PointF pointF);
    }

    private final View view;
    private LatLng latLng;
    private Projection projection;
    private OnPositionUpdateListener onPositionUpdateListener;

    /**
     * Calls nothing overridable: subclass fields are not set yet.
     */
    public MapMarkerView(LatLng latLng, View view) {
        this.latLng = latLng;
        this.view = view;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
        // Moves the view at once if the projection is already set; otherwise the new coordinate
        // waits for the manager's first update.
        update();
    }

    public void setOnPositionUpdateListener(OnPositionUpdateListener listener) {
        this.onPositionUpdateListener = listener;
    }

    View getView() {
        return view;
    }

    void setProjection(Projection projection) {
        this.projection = projection;
    }

    /**
     * Does nothing until the manager has given the projection.
     */
    void update() {
        if (projection == null) {
            return;
        }

        PointF point = projection.toScreenLocation(latLng);
        if (onPositionUpdateListener != null) {
            // The returned point replaces the projected one; for example, returning (x - width /
            // 2, y - height) puts the view's bottom centre on the coordinate.
            point = onPositionUpdateListener.onUpdate(point);
        }
        view.setX(point.x);
        view.setY(point.y);
    }
}
