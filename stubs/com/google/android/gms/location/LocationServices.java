package com.google.android.gms.location;

/** Stand-in for Google Play services' location services (a device service): the API key handed to the client builder. */
public class LocationServices {
    public static final Object API = new Object();
}
