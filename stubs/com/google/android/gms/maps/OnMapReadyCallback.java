package com.google.android.gms.maps;

/** Stand-in for Google Maps' ready callback (a map renderer). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
