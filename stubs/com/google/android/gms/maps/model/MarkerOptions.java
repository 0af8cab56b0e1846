package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' marker options (a map renderer): where a marker stands and its title. */
public class MarkerOptions {
    LatLng position;
    private String title;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
