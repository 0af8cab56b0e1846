/*
 * Lets the user pick a point on a map and saves it to the session. onCreate takes a starting point
 * from the stored tlat/tlng values, or from GPS when those are missing, shows it as coordinates
 * and a geocoded address, and then asks for the map. onMapReady places a draggable marker and
 * listens for drags, taps and the my-location button; each of these replaces latitude_v and
 * longitude_v and refreshes both text views. The confirm button writes whatever point those fields
 * hold back to the session with a geoChanged flag and closes the screen.
 */
package com.galsavio.SpecialOfficer.tasks;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.GPSTracker;
import com.common.ImageLoadingUtils;
import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ConfirmOnMap extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    /**
     * latitude_v/longitude_v are the one selected point shared by every listener and by the
     * confirm button; they stay 0.0 if neither the session nor GPS supplies a value.
     */
    private double longitude_v;
    private double latitude_v;
    MaterialDialog progress;
    MaterialDialog dialog;
    private SessionManager session;
    private SimpleDateFormat dateFormatter;
    private ImageLoadingUtils utils;
    TextView loc, gpstxt;
    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_location);

        session = new SessionManager(this);

        setTitle("Confirm Location");

        progress = new MaterialDialog.Builder(this)
                .title("Fetching Data")
                .content("Please Wait...")
                .progress(true, 0)
                .build();

        dialog = new MaterialDialog.Builder(this)
                .title("alert")
                .content("...")
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        loc = (TextView) findViewById(R.id.location);
        gpstxt = (TextView) findViewById(R.id.gps);
        // Both keys must be present and hold parseable numbers, because a malformed string throws
        // NumberFormatException here and onCreate fails.
        if (session.hasVal("tlat") && session.hasVal("tlng")) {
            latitude_v = Double.parseDouble(session.getStrVal("tlat"));
            longitude_v = Double.parseDouble(session.getStrVal("tlng"));
            gpstxt.setText(latitude_v + "," + longitude_v);
            loc.setText(getAddress(latitude_v, longitude_v));
        } else {
            // When GPS cannot give a location, only the settings prompt is shown and the point
            // stays at 0.0, 0.0, which confirm would then store as "0.0".
            gps = new GPSTracker(ConfirmOnMap.this);
            // check if GPS enabled
            if (!gps.canGetLocation())
                gps.showSettingsAlert();
            else {
                gps.getLocation();
                latitude_v = gps.getLatitude();
                longitude_v = gps.getLongitude();
                gpstxt.setText(latitude_v + "," + longitude_v);
                loc.setText(getAddress(latitude_v, longitude_v));
                Log.d("MapsActivity", "Loc: " + gps.getLatitude() + " - " + gps.getLongitude());
            }
        }

        // The map is requested only after the starting point is set, because setUpMap centres the
        // camera and marker on it.
        setUpMapIfNeeded();
        TextView confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The point is stored as strings, so 37.42 becomes "37.42"; the next visit reads
                // these back in onCreate instead of asking GPS.
                session.storeVal("tlat", String.valueOf(latitude_v));
                session.storeVal("tlng", String.valueOf(longitude_v));
                session.storeVal("geoChanged", "yes");
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setUpMapIfNeeded requests the map again only while mMap is still null, which is before
        // onMapReady has run.
        setUpMapIfNeeded();
    }

    /***
     * Requests the map asynchronously if it has not been set up yet;
     * {@link #onMapReady(GoogleMap)} finishes the setup.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        // Without fine or coarse location permission, setup stops here with no my-location layer,
        // marker or listeners, so the point can't be changed on the map and confirm stores the
        // starting point.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude_v, longitude_v), 16.0f));
        // The 180-pixel top padding shifts the map's controls and camera centre below that strip.
        mMap.setPadding(0, 180, 20, 20);
        // Dropping this marker after a drag changes latitude_v/longitude_v, as map taps and the
        // my-location button do.
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(latitude_v, longitude_v))
                .title("GPS Pointer").draggable(true);
        // Only this first marker is draggable; markers added later by taps or the my-location
        // button use default options and cannot be dragged.
        mMap.addMarker(options);

        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The point where the marker is dropped becomes the value the confirm button stores.
                latitude_v = marker.getPosition().latitude;
                longitude_v = marker.getPosition().longitude;
                gpstxt.setText(latitude_v + "," + longitude_v);
                loc.setText(getAddress(latitude_v, longitude_v));
            }
        });

        // This handler re-reads GPS instead of using the map's own location dot, then redraws a
        // single marker titled with the session's bid value.
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                gps = new GPSTracker(ConfirmOnMap.this);
                // check if GPS enabled
                if (!gps.canGetLocation())
                    gps.showSettingsAlert();
                else {
                    gps.getLocation();
                    latitude_v = gps.getLatitude();
                    longitude_v = gps.getLongitude();
                    gpstxt.setText(latitude_v + "," + longitude_v);
                    loc.setText(getAddress(latitude_v, longitude_v));
                    Log.d("MapsActivity", "Loc: " + gps.getLatitude() + " - " + gps.getLongitude());

                    mMap.clear();
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude_v, longitude_v), 16.0f));
                    mMap.addMarker(new MarkerOptions().position(new LatLng(latitude_v, longitude_v)).title(session.getStrVal("bid")));
                    Log.d("MapsActivity", "Loc: " + gps.getLatitude() + " - " + gps.getLongitude());
                }
                // Returning false lets the map also run its default move to the my-location point
                // after this handler.
                return false;
            }
        });

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {

                latitude_v = point.latitude;
                longitude_v = point.longitude;
                gpstxt.setText(latitude_v + "," + longitude_v);
                loc.setText(getAddress(latitude_v, longitude_v));
                // clear() removes every marker, including the first draggable one, so only the
                // tapped point stays marked.
                mMap.clear();
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude_v, longitude_v), 16.0f));
                mMap.addMarker(new MarkerOptions().position(new LatLng(latitude_v, longitude_v)).title(session.getStrVal("bid")));
            }
        });

    }

    /**
     * Returns the first geocoder match's address lines joined, or "na" when the lookup finds
     * nothing or throws IOException, for example with no network or geocoding service.
     */
    private String getAddress(Double lat, Double lng) {
        String add = "na";
        Geocoder geocoder = new Geocoder(this);
        List<Address> addresses;
        try {
            // The lookup blocks the calling thread until it returns, and asking for at most one
            // result means only addresses.get(0) is used.
            addresses = geocoder.getFromLocation(lat, lng, 1);
            if (null != addresses && !addresses.isEmpty()) {
                Log.d("Address", "Address: " + addresses.get(0));
                Address address = addresses.get(0);
                add = "";
                // Lines 0 to getMaxAddressLineIndex() are joined with ", ". With no lines nothing
                // is added and line 0 (null) is used.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                    add = add + (i > 0 ? ", " : "") + address.getAddressLine(i);
                if (add.length() == 0) {
                    add = address.getAddressLine(0);
                }
                return add;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return add;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map must be saved before setUpMap runs, because setUpMap and all its listeners
        // dereference mMap.
        mMap = googleMap;
        setUpMap();
    }

}
