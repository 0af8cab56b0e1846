package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' map (a map renderer): it draws nothing, but keeps the camera, markers,
 * padding and listeners, and turns a point of its view into a LatLng by a fixed linear projection
 * around the camera target (256 pixels span 360 degrees at zoom 0). A draggable marker follows a
 * finger that lands on it and moves.
 */
public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    final int[] padding = new int[4];
    private final List<Marker> markers = new ArrayList<>();
    OnMapClickListener mapClickListener;
    OnMarkerDragListener markerDragListener;
    OnMyLocationButtonClickListener myLocationButtonClickListener;
    boolean myLocationEnabled;
    /** The fragment's view; its first child is the my-location button. */
    ViewGroup view;

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (view != null) {
            view.getChildAt(0).setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /** The draggable marker within 24 pixels of the point (from pointAt), or null. */
    Marker draggableMarkerAt(LatLng point) {
        double degrees = 24 * degreesPerPixel();
        for (Marker marker : markers) {
            if (marker.isDraggable() && Math.abs(marker.getPosition().latitude - point.latitude) <= degrees
                    && Math.abs(marker.getPosition().longitude - point.longitude) <= degrees) {
                return marker;
            }
        }
        return null;
    }

    /** The point under pixel (x, y) of a view w by h; the camera target sits at the padded centre. */
    LatLng pointAt(float x, float y, int w, int h) {
        double degreesPerPixel = degreesPerPixel();
        float cx = padding[0] + (w - padding[0] - padding[2]) / 2f;
        float cy = padding[1] + (h - padding[1] - padding[3]) / 2f;
        return new LatLng(target.latitude - (y - cy) * degreesPerPixel,
                target.longitude + (x - cx) * degreesPerPixel);
    }

    /** 256 pixels span 360 degrees at zoom 0, and each zoom level halves that. */
    private double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, zoom));
    }
}
