package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for Google Maps' map fragment (a map renderer): a plain grey view. Lifting a finger on
 * it hands the point under the finger to the map's OnMapClickListener, unless the finger landed on
 * a draggable marker and moved: then the marker follows it and the OnMarkerDragListener hears the
 * drag start, each move and the drop. Its "My location" button,
 * shown inside the map's padding while my-location is enabled, calls the
 * OnMyLocationButtonClickListener and, unless that returns true, moves the camera to the last
 * known GPS fix.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private Marker touched;
    private boolean dragging;

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        view.setPadding(map.padding[0], map.padding[1], map.padding[2], map.padding[3]);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LatLng point = map.pointAt(event.getX(), event.getY(), v.getWidth(), v.getHeight());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touched = map.draggableMarkerAt(point);
                    dragging = false;
                } else if (touched != null && event.getAction() == MotionEvent.ACTION_MOVE) {
                    touched.setPosition(point);
                    if (map.markerDragListener != null) {
                        if (!dragging) {
                            map.markerDragListener.onMarkerDragStart(touched);
                        }
                        map.markerDragListener.onMarkerDrag(touched);
                    }
                    dragging = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP && dragging) {
                    touched.setPosition(point);
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDragEnd(touched);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && map.mapClickListener != null) {
                    map.mapClickListener.onMapClick(point);
                }
                return true;
            }
        });
        Button button = new Button(inflater.getContext());
        button.setText("My location");
        button.setVisibility(map.myLocationEnabled ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.myLocationButtonClickListener == null || !map.myLocationButtonClickListener.onMyLocationButtonClick()) {
                    moveToLastFix(v.getContext());
                }
            }
        });
        view.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        map.view = view;
        return view;
    }

    private void moveToLastFix(Context context) {
        try {
            Location fix = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix != null) {
                map.moveCamera(new CameraUpdate(new LatLng(fix.getLatitude(), fix.getLongitude()), map.zoom));
            }
        } catch (SecurityException e) {
            // no location permission: the camera stays
        }
    }
}
