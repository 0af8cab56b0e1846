/*
 * Gives callers the device position from the platform location service. getLocation uses the GPS
 * provider when it is on and the network provider otherwise. It takes that provider's last known
 * fix, or requests one update that arrives later through onLocationChanged. Both routes fill the
 * location, latitude and longitude fields that the getters read. canGetLocation and
 * showSettingsAlert let a caller check the providers first and send the user to the settings
 * screen.
 */
package com.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * Reads the phone's position from the GPS or network provider. getLocation() takes the last
 * known fix; when there is none it asks for one update, which later lands in onLocationChanged.
 */
public class GPSTracker implements LocationListener {

    private static final String TAG = "GPSTracker";

    private Context mContext;
    private LocationManager locationManager;
    /**
     * Holds the last fix passed to onLocationChanged. It is null until a fix arrives, and latitude
     * and longitude stay 0.0 until then.
     */
    private Location location;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS or the network provider is switched on.
     */
    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public Location getLocation() {
        try {
            // With both providers off, the network provider is still chosen, so its stored last
            // fix can be returned. The enabled check below stops any update from being requested
            // in that case.
            String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                // Sending the cached fix through the listener method keeps the three fields set in
                // one place.
                onLocationChanged(last);
            } else if (locationManager.isProviderEnabled(provider)) {
                // The null looper makes the callback arrive on the calling thread's looper. This
                // call's return value therefore does not yet hold the new fix; a later getLocation
                // or the getters see it.
                locationManager.requestSingleUpdate(provider, this, null);
            }
        } catch (SecurityException e) {
            // Without location permission these calls throw, and the fields keep whatever an
            // earlier fix left in them.
            Log.d(TAG, "No location permission: " + e.getMessage());
        }
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the user to switch location on; Settings opens the system's location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS Settings")
                .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Latitude and longitude are copied here so the getters can read them without touching the
        // Location object.
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
