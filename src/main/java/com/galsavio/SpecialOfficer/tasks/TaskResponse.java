/*
 * Builds a form screen from a JSON list of task inputs kept in the session, then sends the answers
 * to the server. onCreate parses the "tasks" array and, for each entry, inflates one or more row
 * views by input_type, tagging each input view with a prefix plus the entry id ("text", "image",
 * "geo", "address", "remarks", "verify", "radio"). submitData re-reads the same array and finds
 * the views again through those tags, so the two input_type branches must stay in step. Photos go
 * through the camera app to a temp file named from the task id and input id, and are compressed in
 * onActivityResult; geotag rows are filled from GPSTracker and can be replaced after the map
 * screen through session keys read in onPostResume. webService posts the collected map off the UI
 * thread and returns to MainActivity after a successful reply is acknowledged.
 */
package com.galsavio.SpecialOfficer.tasks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.GPSTracker;
import com.common.Helper;
import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.activities.MainActivity;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location listener and Play services connection callback; the client these
 * callbacks serve is built in InitViews during onCreate, before onStart connects it.
 */
public class TaskResponse extends AppCompatActivity implements LocationListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener  {

    SessionManager session;
    public TextView title;
    public LinearLayout tasklist;
    /**
     * Holds "taskid_inputid" for the most recent image row rendered or tapped, and after a capture
     * the file name taken from mUri, so its value depends on which of those ran last.
     */
    private String tag = "";
    public Typeface head,desc;
    /**
     * File URI of the photo being captured; onActivityResult derives both the file name and the
     * input id from it, so it must still be set when the camera returns.
     */
    private Uri mUri;
    private Button submit;
    private MaterialDialog progress, progressgps;
    private MaterialDialog popAlert;
    GPSTracker gps;
    /**
     * Last coordinates read, shared by every geotag row; written by rendergeo from GPSTracker and
     * by onLocationChanged, and 0.0 until either runs.
     */
    private double latitude_v,longitude_v;

    private GoogleMap mMap;
    private String TAG="TaskResponse";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * Update intervals in milliseconds for the LocationRequest built in createLocationRequest.
     */
    private static final long INTERVAL = 1000;
    private static final long FASTEST_INTERVAL = 500;

    /**
     * Request code sent with the camera intent.
     */
    private static final int TAKE_PICTURE = 100;
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * Asks for high-accuracy fixes about every 1000 ms and accepts them as often as every 500 ms;
     * InitViews calls it before building the API client.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_response);

        session=new SessionManager(this);
        title=(TextView)findViewById(R.id.title);

        tasklist=(LinearLayout)findViewById(R.id.tasklist);

        // Screen title and task id both come from values stored in the session before this screen
        // opens.
        title.setText(session.getStrVal("ttitle"));

        tag=session.getStrVal("taskid");

        // Non-cancelable spinner shown by webService.onPreExecute and closed either in
        // onPostExecute or in onDestroy.
        progress = new MaterialDialog.Builder(this)
                .title("Fetching Data")
                .content("...")
                .cancelable(false)
                .progress(true, 0).build();
        progressgps = new MaterialDialog.Builder(this)
                .title("Getting GPS..")
                .content("...")
                .cancelable(false)
                .progress(true, 0).build();
        // One dialog reused for server replies; onPostExecute swaps its title and content before
        // showing it.
        popAlert = new MaterialDialog.Builder(this)
                .title("Errors Found!")
                .content("Please check your data!")
                .positiveText("Ok")
                .build();


        submit = (Button) findViewById(R.id.submitupdate);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
            }
        });

        // Runs the permission, settings and Play services checks and builds the API client before
        // any row is inflated, so the client exists by the time onStart connects it.
        InitViews();

            try {
                // A malformed array or an entry missing a key throws JSONException, caught below;
                // rows added before the bad entry stay on screen and later entries are skipped.
                JSONArray jsonarray = new JSONArray(session.getStrVal("tasks"));
                if (jsonarray.length() > 0) {
                    for (int i=0;i<jsonarray.length();i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                        String id=jsonobject.getString("id");
                        String input_type=jsonobject.getString("input_type");
                        String input_name=jsonobject.getString("input_name");
                        // The value is discarded, but getString throws when the key is absent, so
                        // every entry must carry "required" or parsing stops here.
                        jsonobject.getString("required");

                        // Input types map to rows as 1 text, 2 image, 3 geotag, 4 text plus image,
                        // 5 image plus geotag, 6 all three, 7 confirm with remarks, 8 yes/no;
                        // other values add nothing. Combined rows share one id and differ only by
                        // tag prefix.
                        if (input_type.equals("1")) {
                            tasklist.addView(rendertext(id,input_name));
                        }
                        else if (input_type.equals("2")) {
                            tasklist.addView(renderimg(id,input_name));
                        }
                        else if (input_type.equals("3")) {
                            tasklist.addView(rendergeo(id,input_name));
                        } else if (input_type.equals("4")) {
                            tasklist.addView(rendertext(id,input_name));
                            tasklist.addView(renderimg(id,input_name));
                        } else if (input_type.equals("5")) {
                            tasklist.addView(renderimg(id,input_name));
                            tasklist.addView(rendergeo(id,input_name));
                        } else if (input_type.equals("6")) {
                            tasklist.addView(rendertext(id,input_name));
                            tasklist.addView(renderimg(id,input_name));
                            tasklist.addView(rendergeo(id,input_name));
                        }else if (input_type.equals("7")) {
                            tasklist.addView(renderconfirm(id));
                        } else if (input_type.equals("8")) {
                            tasklist.addView(renderbool(id,input_name));
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
    }


    /**
     * Walks the same "tasks" array as onCreate and reads each answer back from the view tagged for
     * that entry, then hands the filled map to webService.
     */
    private void submitData() {

        try {
            JSONArray jsonarray = new JSONArray(session.getStrVal("tasks"));
            if (jsonarray.length() > 0) {

                // A LinkedHashMap keeps fields in insertion order, so the fixed fields go before
                // the per-input answers; the raw Map type matches webService's Map parameter.
                Map nameValuePairs = new LinkedHashMap<>();

                nameValuePairs.put("submitTask", "true");
                nameValuePairs.put("task_id", session.getStrVal("taskid"));
                nameValuePairs.put("username", session.getStrVal("mobile"));
                // Location fields are added only when the session holds them, so a missing one is
                // omitted rather than sent empty.
                if (session.hasVal("mandal")) nameValuePairs.put("mandal", session.getStrVal("mandal"));
                if (session.hasVal("division")) nameValuePairs.put("division", session.getStrVal("division"));
                if (session.hasVal("panchayat")) nameValuePairs.put("panchayat", session.getStrVal("panchayat"));
                if (session.hasVal("district")) nameValuePairs.put("district", session.getStrVal("district"));

                for (int i=0;i<jsonarray.length();i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    String id = jsonobject.getString("id");
                    String input_type = jsonobject.getString("input_type");
                    // Values discarded; the calls still throw JSONException if either key is
                    // missing, which aborts the whole submission.
                    jsonobject.getString("input_name");
                    jsonobject.getString("required");

                    if (input_type.equals("1")) {
                        // The view must exist with this tag, set by rendertext for the same id;
                        // only JSONException is caught here, so a null lookup would end the click
                        // with an exception.
                        TextView et = (TextView) tasklist.findViewWithTag("text" + id);
                        nameValuePairs.put("text" + id, String.valueOf(et.getText()));
                    }
                    else if (input_type.equals("2")) {
                        // Only the expected file name is sent, built the same way renderimg names
                        // the capture; task "12" and input "3" give "12_3.jpg".
                        nameValuePairs.put("image" + id, session.getStrVal("taskid") + "_" + id + ".jpg");
                    }
                    else if (input_type.equals("3")) {
                        TextView et = (TextView) tasklist.findViewWithTag("geo" + id);
                        // Sends the coordinate field as it reads on screen, in the form "lat,lng"
                        // written by rendergeo or onPostResume.
                        nameValuePairs.put("geo" + id, String.valueOf(et.getText()));
                    }
                    else if (input_type.equals("4")) {
                        TextView et = (TextView) tasklist.findViewWithTag("text" + id);
                        nameValuePairs.put("text" + id, String.valueOf(et.getText()));
                        nameValuePairs.put("image" + id, session.getStrVal("taskid") + "_" + id + ".jpg");
                    } else if (input_type.equals("5")) {
                        TextView et = (TextView) tasklist.findViewWithTag("geo" + id);
                        nameValuePairs.put("geo" + id, String.valueOf(et.getText()));
                        nameValuePairs.put("image" + id, session.getStrVal("taskid") + "_" + id + ".jpg");
                    } else if (input_type.equals("6")) {
                        TextView et = (TextView) tasklist.findViewWithTag("text" + id);
                        nameValuePairs.put("text" + id, String.valueOf(et.getText()));
                        nameValuePairs.put("image" + id, session.getStrVal("taskid") + "_" + id + ".jpg");
                        et = (TextView) tasklist.findViewWithTag("geo" + id);
                        nameValuePairs.put("geo" + id, String.valueOf(et.getText()));
                    } else if (input_type.equals("7")) {
                        TextView et = (TextView)tasklist.findViewWithTag("remarks"+id);
                        nameValuePairs.put("remarks"+id, String.valueOf(et.getText()));
                        // Starts as "1", so with neither button checked (getCheckedRadioButtonId
                        // returns -1) the answer sent is the same as confirm; "2" only when the
                        // second button is checked.
                        String response="1";

                        RadioGroup rg = (RadioGroup)tasklist.findViewWithTag("verify"+id);
                        if (rg.getCheckedRadioButtonId()== R.id.confirm) {
                            response="1";
                        } else if (rg.getCheckedRadioButtonId()== R.id.notconfirm) {
                            response="2";
                        }

                        nameValuePairs.put("radio" + id, response);
                    } else if (input_type.equals("8")) {
                        // Same default as the confirm row: "1" for yes or for no selection, "2"
                        // only for no.
                        String response="1";
                        RadioGroup rg = (RadioGroup)tasklist.findViewWithTag("radio"+id);
                        if (rg.getCheckedRadioButtonId()== R.id.yes) {
                            response="1";
                        } else if (rg.getCheckedRadioButtonId()== R.id.no) {
                            response="2";
                        }

                        nameValuePairs.put("radio" + id, response);
                    }

                }

                // Run AsyncTask
                webService w = new webService();
                // execute runs onPreExecute on the UI thread and then postData on a background
                // thread with this map as its only argument.
                w.execute(nameValuePairs);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a text row without a parent and tags its EditText "text"+id, the key submitData
     * uses to read the answer; the title goes in as the floating hint.
     */
    private View rendertext(final String id, String title) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(com.galsavio.SpecialOfficer.R.layout.task_format_1, null);
        TextView et_input_id=(TextView)view.findViewById(R.id.input_id);
        TextInputLayout name_title = (TextInputLayout)view.findViewById(R.id.tilTextName);
        TextView tv = (TextView)view.findViewById(R.id.text_name);
        EditText et =(EditText)view.findViewById(R.id.text_input);

        name_title.setTypeface(desc);
        et_input_id.setText(id);
        name_title.setHint(title);

        et.setTag("text" + id);

        return view;
    }


    /**
     * Inflates an image row whose ImageView is tagged "image"+id so onActivityResult can show the
     * compressed preview in the right row; tapping it starts the camera.
     */
    private View renderimg(final String id, String title) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(com.galsavio.SpecialOfficer.R.layout.task_format_2, null);
        TextView et_input_id=(TextView)view.findViewById(R.id.input_id);
        TextView name_title = (TextView)view.findViewById(R.id.image_name);
        final ImageView iv = (ImageView)view.findViewById(R.id.image_input);

        name_title.setTypeface(desc);
        et_input_id.setText(id);
        name_title.setText(title);

        iv.setTag("image" + id);
        // Set at render time for the latest row only; the click handler recomputes it from its own
        // id because later rows overwrite this field.
        tag=session.getStrVal("taskid") + "_" + id;

        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Capture needs at least 10 MB free on external storage; below that only a toast
                // is shown.
                if (TaskResponse.getAvailableSpaceInMB() >= 10) {

                    // Allow passing a file:// URI to the camera app on API 24+
                    if (Build.VERSION.SDK_INT >= 24) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // A failed mkdirs is only logged and the capture still starts with the same
                    // target path.
                    File folder = new File(Environment.getExternalStorageDirectory() + "/prisaptemp");
                    if (!folder.exists()) {
                        boolean success = folder.mkdirs();
                        if (!success) {
                            Log.d("Report", "Dirs not made");

                        }
                    }

                    // Recomputed from this row's id so that the file name, and therefore the id
                    // recovered in onActivityResult, belongs to the tapped row.
                    tag = session.getStrVal("taskid") + "_" + id;
                    File photoFile = new File(Environment.getExternalStorageDirectory() + "/prisaptemp",tag + ".jpg");
                    Log.d("StartCapture", "File: "+Environment.getExternalStorageDirectory() + "/prisaptemp/"+tag+".jpg");
                    // EXTRA_OUTPUT makes the camera write the full image to this file instead of
                    // returning a thumbnail; mUri keeps the same path for onActivityResult.
                    photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    mUri = Uri.fromFile(photoFile);
                    startActivityForResult(photoCaptureIntent, TAKE_PICTURE);

                }else {
                    Toast.makeText(TaskResponse.this,
                            "Memory full kindly empty some space", Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }


    /**
     * Fills a geotag row at render time from a new GPSTracker, which replaces the gps field on
     * every call. When no location can be read, the settings alert is shown and the row keeps
     * whatever latitude_v/longitude_v already hold, "0.0,0.0" for the first row.
     */
    private View rendergeo(final String id, String title) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(com.galsavio.SpecialOfficer.R.layout.task_format_3, null);
        TextView et_input_id=(TextView)view.findViewById(R.id.input_id);
        TextView name_title = (TextView)view.findViewById(R.id.geotag_name);
        EditText coordinates =(EditText)view.findViewById(R.id.etGeoCoordinates);
        EditText address =(EditText)view.findViewById(R.id.etAddress);

        name_title.setTypeface(desc);
        address.setTypeface(desc);
        coordinates.setTypeface(head);

        et_input_id.setText(id);
        name_title.setText(title);
        Log.d("TaskREsponse","Geotag name: "+name_title);

        // Coordinates and address are tagged separately so onPostResume can update both for the
        // row whose id came back from the map screen.
        coordinates.setTag("geo" + id);
        address.setTag("address" + id);

        gps = new GPSTracker(TaskResponse.this);
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        } else {
            gps.getLocation();
            latitude_v = gps.getLatitude();
            longitude_v = gps.getLongitude();
        }
        Log.d("rendergeo", latitude_v + " , " + longitude_v);
        coordinates.setText(latitude_v + "," + longitude_v);
        // The address comes from getAddress and is "na" when there is no network, no match or a
        // geocoder IOException.
        address.setText(getAddress(latitude_v, longitude_v));

        // Passes the current shared coordinates and this row's id to the map screen through the
        // session; onPostResume later reads "tlat", "tlng" and "geotag" back.
        coordinates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.storeVal("tlat", String.valueOf(latitude_v));
                session.storeVal("tlng", String.valueOf(longitude_v));
                session.storeVal("geotag",id);
                startActivity(new Intent(TaskResponse.this, ConfirmOnMap.class));
            }
        });
        return view;
    }

    /**
     * Yes/no row whose RadioGroup is tagged "radio"+id; submitData compares its checked id with
     * R.id.yes and R.id.no.
     */
    private View renderbool(String id, String title) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.task_format_8, null);
        TextView et_input_id=(TextView)view.findViewById(R.id.input_id);
        TextView et_name = (TextView)view.findViewById(R.id.boolean_name);

        RadioGroup rg = (RadioGroup)view.findViewById(R.id.boolean_radio);

        et_name.setTypeface(desc);

        et_input_id.setText(id);
        et_name.setText(title);

        rg.setTag("radio" + id);

        return view;
    }

    // Verification screen
    private View renderconfirm(final String id) {
        LayoutInflater inflater = (LayoutInflater)  getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.task_format_7, null);
        TextView et_input_id=(TextView)view.findViewById(R.id.input_id);

        final RadioGroup rg = (RadioGroup)view.findViewById(R.id.verify_radio);
        final EditText tv = (EditText)view.findViewById(R.id.remarks);

        et_input_id.setText(id);
        tv.setTag("remarks" + id);

        rg.setTag("verify" + id);

        return view;
    }

    /**
     * Runs after every return to this screen. When "geoChanged" is in the session, "tlat" and
     * "tlng" must hold parseable numbers and "geotag" must name an existing geotag row, or the
     * parse or the text update throws.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (session.hasVal("geoChanged")) {
            Double lat = Double.parseDouble(session.getStrVal("tlat"));
            Double lng = Double.parseDouble(session.getStrVal("tlng"));
            final String tv_tag = session.getStrVal("geotag");
            TextView gps = (TextView) tasklist.findViewWithTag("geo" + tv_tag);
            TextView addr = (TextView) tasklist.findViewWithTag("address" + tv_tag);
            gps.setText(lat + "," + lng);
            addr.setText(getAddress(lat, lng));

            // Removing the flag and coordinates makes the update happen once per map visit;
            // "geotag" stays stored and is overwritten on the next coordinate tap.
            session.removeVal("geoChanged");
            session.removeVal("tlat");
            session.removeVal("tlng");
        }
    }

    /**
     * Multiplies available blocks by block size after casting both to long, so large volumes don't
     * overflow int, then divides by 1,048,576 and truncates; 5,000 blocks of 4,096 bytes are
     * 20,480,000 bytes, which gives 19 MB.
     */
    public static long getAvailableSpaceInMB(){
        final long SIZE_KB = 1024L;
        final long SIZE_MB = SIZE_KB * SIZE_KB;
        long availableSpace=-1L;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        availableSpace = (long) stat.getAvailableBlocks() *(long) stat.getBlockSize();
        return availableSpace/SIZE_MB;
    }

    /**
     * Switches on resultCode only: RESULT_OK runs the compress-and-preview path, and every other
     * result clears mUri and shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent photoCaptureIntent) {
        super.onActivityResult(requestCode, resultCode, photoCaptureIntent);

        switch (resultCode) {
            case Activity.RESULT_OK:
                try {
                    //create the directory for compressed images
                    File file = new File(Environment.getExternalStorageDirectory() + "/prisap/");

                    if (file.exists()) {
                    } else { //if it doesn't exist then create it
                        if (file.mkdirs()) {
                            Log.d("TAG", "Successfully created the parent dir:" + file.getName());
                        } else {
                            Log.d("TAG", "Failed to create the parent dir:" + file.getName());
                        }
                    }

                    File photoFile;

                    // Recovers the capture's file name and input id from mUri;
                    // ".../prisaptemp/12_3.jpg" gives tag "12_3.jpg", and its last "_" part
                    // "3.jpg" gives imageId "3", so a task id that itself contains "_" still
                    // yields the input id.
                    String[] parts = mUri.toString().split("/");
                    tag = parts[parts.length-1];

                    String[] t = tag.split("_");
                    int len = t.length-1;

                    String imageId = t[len].replace(".jpg","");
                    photoFile = new File(Environment.getExternalStorageDirectory() + "/prisaptemp/", tag);
                    // Scales the photo to fit 640x480 and re-encodes it as JPEG at quality 75 into
                    // the /prisap/ folder; an IOException from Compressor lands in the general
                    // catch below.
                    File compressedImageFile = new Compressor(this)
                            .setMaxWidth(640)
                            .setMaxHeight(480)
                            .setQuality(75)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(Environment.getExternalStorageDirectory() + "/prisap/")
                            .compressToFile(photoFile);



                    if (photoFile.exists()) {

                        Log.e("TAG", compressedImageFile.toString());

                        // Decodes the compressed file for the preview; rotateImage is called with
                        // an angle of 0.
                        Bitmap imageBitmap = new Compressor(this).compressToBitmap(compressedImageFile);

                        // The row's ImageView is found by the recovered id, matching the
                        // "image"+id tag set in renderimg.
                        ImageView iv = (ImageView)tasklist.findViewWithTag("image" + imageId);
                        iv.setImageBitmap(Helper.rotateImage(imageBitmap, 0));
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    }else {
                        Toast.makeText(TaskResponse.this,"No File",Toast.LENGTH_SHORT).show();

                    }

                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:

                mUri = null;
                Toast.makeText(TaskResponse.this,"Image Capture Cancelled ",Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * Returns "na" when there is no network, no match, or the geocoder throws IOException.
     * Otherwise it returns the first match's address lines joined with ", ".
     */
    private String getAddress(Double latitude_v, Double longitude_v) {

        String add = "na";

        if (session.haveNetworkConnection()) {
            Geocoder geocoder = new Geocoder(TaskResponse.this);
            try {
                List<Address> addresses = geocoder.getFromLocation(latitude_v, longitude_v, 1);
                if (addresses != null && addresses.size() > 0) {
                    Log.d("Address1", "Address: " + addresses.get(0));

                    Address address = addresses.get(0);
                    StringBuilder sb = new StringBuilder();
                    Log.d("AddressLine", "Address: " + address.getAddressLine(0));

                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        sb.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
                    }
                    add = sb.toString();
                    if (add.length() == 0){
                        add = address.getAddressLine(0);
                    }

                    Log.d("Address", "Address: " + add);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return add;
    }

    /**
     * On API 23+ a granted permission only shows a toast; otherwise the permission is requested
     * and location settings open if GPS is off. Without Play services, finish() is called, but the
     * request and client are still built because execution continues.
     */
    private void InitViews() {
        if (Build.VERSION.SDK_INT >= 23) {
            if(checkLocationPermission()) {
                Toast.makeText(this, "Loaction Premissions garnted", Toast.LENGTH_SHORT).show();
            }else{
                turnGPSOn();
            }
        }

        if (!isGooglePlayServicesAvailable()) {
            finish();
        }

        createLocationRequest();

        buildGoogleApiClient();
    }


    /**
     * Returns true only when fine location is already granted; otherwise requests it, with or
     * without a rationale, and returns false, with the answer arriving later in
     * onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * On a grant, re-checks the permission and builds the API client only if none exists; an empty
     * result array (a cancelled request) or a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        if (mMap != null) {
                            mMap.setMyLocationEnabled(true);
                        }
                    }

                } else {

                    Toast.makeText(this, "permisison denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Registers this activity for both connection callbacks and starts an asynchronous connect;
     * onConnected or onConnectionFailed reports the outcome. Each call replaces mGoogleApiClient.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * LOCATION_PROVIDERS_ALLOWED is a comma-separated provider list; when "gps" is not in it the
     * location settings screen opens. Any exception, including a null setting, is only printed.
     */
    private void turnGPSOn() {
        try {
            String provider = Settings.Secure.getString(getContentResolver(), Settings
                    .Secure.LOCATION_PROVIDERS_ALLOWED);
            System.out.println("provider.........." + provider);
            if (!provider.contains("gps")) { //if gps is disabled
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On any status other than SUCCESS, shows the Play services error dialog for that status with
     * request code 0 and reports false.
     */
    private boolean isGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
            return false;
        }
    }

    /**
     * Starts updates only when the client reports connected at callback time.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "onConnected - isConnected ...............: " + mGoogleApiClient.isConnected());
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
            Log.d(TAG, "Location update resumed .....................");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Connection Suspended: " + String.valueOf(i));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "Connection failed: " + connectionResult.toString());
    }

    /**
     * Overwrites the shared coordinates, which later coordinate taps on any geotag row pass to the
     * map screen.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Firing onLocationChanged..............................................");
        latitude_v = location.getLatitude();
        longitude_v = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * mGoogleApiClient was built by InitViews inside onCreate, which runs before onStart, so it is
     * not null here.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart fired ..............");
        mGoogleApiClient.connect();
    }

    /**
     * Disconnects on every stop; onStart connects again when the screen returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop fired ..............");
        mGoogleApiClient.disconnect();
        Log.d(TAG, "isConnected ...............: " + mGoogleApiClient.isConnected());
    }

    /**
     * Only calls stopLocationUpdates while the client is connected.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        // A submission may still be running; its dialog must not outlive the screen.
        progress.dismiss();
        super.onDestroy();
    }

    protected void stopLocationUpdates() {
        Log.d(TAG, "Location update stopped .......................");
    }

    /**
     * Replaces mLocationRequest with a high-accuracy request that has no intervals set, and builds
     * the client only when permission is granted and none exists yet.
     */
    protected void startLocationUpdates() {

        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (mGoogleApiClient == null) {
                buildGoogleApiClient();
            }
        }

        Log.d(TAG, "Location update started ..............: ");

    }

    /**
     * Sends the answers off the UI thread. The map from submitData is the only argument, and the
     * progress dialog stays up until the reply arrives or the screen is destroyed.
     */
    private class webService extends AsyncTask<Map, Integer, String> {
        /**
         * Only the first map is sent; submitData always passes exactly one.
         */
        protected String doInBackground(Map... map) {
            return postData(map[0]);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before postData starts, so the spinner is up for the whole
            // request.
            progress.show();
            super.onPreExecute();
        }

        protected void onPostExecute(String result) {
            Log.d("webService", "HTTP Request Result: " + result);
            // A screen closed or rotated meanwhile can show no dialog.
            if (isDestroyed()) {
                return;
            }
            try {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                // A body that isn't JSON, or has no "result" key, throws JSONException and ends in
                // the toast below. Any result other than "success", or a success reply without
                // "submitTask", only closes the spinner.
                JSONObject response = new JSONObject(result);
                if (response.getString("result").trim().equals("success")) {
                    if (response.has("submitTask")) {
                        popAlert.setTitle("Submit Task");
                        popAlert.setContent(response.getString("message"));
                        popAlert.show();
                        // Attached after show, which still works because dismissal happens later
                        // on the user's tap; closing the dialog clears back to MainActivity in a
                        // new task and finishes this screen.
                        popAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent next = new Intent(TaskResponse.this, MainActivity.class);
                                next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(next);
                                finish();
                            }
                        });

                    }
                }
            } catch (JSONException e) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                e.printStackTrace();
                Toast.makeText(TaskResponse.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Sends the map through HttpRequest to the address in the server_uri string resource and
         * returns the reply body. Any exception returns {"result":"failed"} instead, which
         * onPostExecute parses as a non-success reply, so only the spinner closes.
         */
        public String postData(Map map) {
            String response;
            try {
                response = HttpRequest.get(getResources().getString(R.string.server_uri)).form(map).body();
            } catch (Exception e) {
                e.printStackTrace();
                response = "{\"result\":\"failed\"}";
            }
            return response;
        }
    }


}
