package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' marker (a map renderer): a marker on the map, where it stands and whether it can be dragged. */
public class Marker {
    private LatLng position;
    private final boolean draggable;

    public Marker(MarkerOptions options) {
        position = options.position;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
