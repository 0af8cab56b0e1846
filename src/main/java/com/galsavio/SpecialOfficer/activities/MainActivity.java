/*
 * Runs the app's login step on launch. It first makes sure every permission in perms is granted,
 * asking for them when needed. It then reads the device id and the Firebase messaging token and
 * posts them as a form to the server_uri resource on a background AsyncTask. A "success" reply
 * that carries "userLogin" saves the session and locations and opens HomeScreen. A failed reply, a
 * parse error or no connection turns the screen into a red failure state with a retry button.
 * Merlin watches connectivity between bind in onResume and unbind in onPause.
 */
package com.galsavio.SpecialOfficer.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.utils.SuperUtils;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;
import com.novoda.merlin.registerable.disconnection.Disconnectable;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.BROADCAST_STICKY;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WAKE_LOCK;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Merlin merlin;
    private MerlinsBeard merlinsBeard;
    private TextView tvProcessingTitle, tvPleaseWait, tverror, tverrortext;
    private RelativeLayout layoutRegistration;
    private Button btnTryAgainMain;
    private SessionManager session;
    private MaterialDialog dialog;
    private ProgressBar progressBar;
    private ImageView imgFailed;
    /**
     * Permission set shared by onCreate and onRequestPermissionsResult; both test the whole array,
     * so login starts only once every entry is held.
     */
    final String[] perms = {
            INTERNET,
            READ_PHONE_STATE,
            CAMERA,
            RECORD_AUDIO,
            MODIFY_AUDIO_SETTINGS,
            ACCESS_NETWORK_STATE,
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE,
            BLUETOOTH,
            BROADCAST_STICKY,
            WAKE_LOCK
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        layoutRegistration = findViewById(R.id.layoutRegistration);

        btnTryAgainMain = findViewById(R.id.btnTryAgainMain);
        tvProcessingTitle = findViewById(R.id.tvProcessingTitle);
        tvPleaseWait = findViewById(R.id.tvPleaseWait);
        progressBar = findViewById(R.id.progressBarMain);
        imgFailed = findViewById(R.id.imgFailedIcon);
        tverror = findViewById(R.id.tverror);
        tverrortext = findViewById(R.id.tverrortext);

        // Realm has to be initialised with a context before any Realm instance is used elsewhere
        // in the app.
        Realm.init(this);

        // The disconnect callback below only reports while Merlin is bound, which happens in
        // onResume and ends in onPause.
        merlin = new Merlin.Builder().withDisconnectableCallbacks().build(this);
        merlinsBeard = MerlinsBeard.from(this);
        session = new SessionManager(this);

        merlin.registerDisconnectable(new Disconnectable() {
            @Override
            public void onDisconnect() {
                Toasty.error(MainActivity.this, "Internet Disconnected.", Toast.LENGTH_SHORT, true).show();
            }
        });

        // Request code 111; when something is missing, the request is started and login waits for
        // onRequestPermissionsResult instead of running here.
        if (methodRequiresPermission(perms, 111)) {
            fetchImei();
        } else {
            Toast.makeText(this, "Please Grant Required Permissions", Toast.LENGTH_SHORT).show();
        }

        btnTryAgainMain.setOnClickListener(this);

    }

    /**
     * Returns true only when every listed permission is already granted; otherwise starts the
     * EasyPermissions request with its rationale text and returns false, so the result comes later
     * through the activity callback.
     */
    public boolean methodRequiresPermission(String[] perms, int calssCode) {
        if (EasyPermissions.hasPermissions(this, perms)) {
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "Need these permissions",
                    calssCode,
                    perms);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions dispatch its own callbacks; the grant is then re-checked
        // for the full set, so a partial grant does not start login.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (EasyPermissions.hasPermissions(this, perms)) {
            fetchImei();
        }
    }

    @SuppressLint("MissingPermission")
    private void fetchImei() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Log.d("IMEI", telephonyManager.getDeviceId());
        if (merlinsBeard.isConnected()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled();
            String token = FirebaseInstanceId.getInstance().getToken();
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userLogin", "true");
            params.put("imei", telephonyManager.getDeviceId());
            params.put("token", token);

            // The request runs off the UI thread and its reply is handled in
            // webService.onPostExecute.
            new webService().execute(params);
        } else {
            Toasty.error(this, "Internet Disconnected.", Toast.LENGTH_SHORT, true).show();
            loginFailed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFonts();
        merlin.bind();
    }

    @Override
    protected void onPause() {
        merlin.unbind();
        super.onPause();
    }

    /**
     * Switches the processing view to the failure look and shows the retry button; the caller may
     * set tverror's text afterwards.
     */
    private void loginFailed() {
        layoutRegistration.setBackgroundColor(Color.parseColor("#ec4235"));
        btnTryAgainMain.setVisibility(View.VISIBLE);
        tvProcessingTitle.setText("Login \nFailed");
        tvPleaseWait.setText("Unable to login your device,\nplease contact your admin");
        tvPleaseWait.setTextColor(getResources().getColor(R.color.textHintLightRed));
        progressBar.setVisibility(View.INVISIBLE);
        imgFailed.setVisibility(View.VISIBLE);
        tverror.setVisibility(View.VISIBLE);
        tverrortext.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnTryAgainMain) {
            // Retry repeats the whole flow, including the connectivity check.
            fetchImei();
        }
    }

    private void loadHomeFragment() {
        startActivity(new Intent(MainActivity.this, HomeScreen.class));

        // Finishing removes this screen from the back stack, so Back from HomeScreen does not
        // return to the login screen.
        finish();
    }

    private void setFonts() {
        tvProcessingTitle.setTypeface(SuperUtils.setMediumTypeFace(this));
        tvPleaseWait.setTypeface(SuperUtils.setTypeFace(this));
        btnTryAgainMain.setTypeface(SuperUtils.setTypeFace(this));
    }

    /**
     * doInBackground performs the HTTP call; onPostExecute runs on the UI thread, so it may update
     * views and start the next activity.
     */
    private class webService extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... maps) {
            return postData(maps[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String res) {
            Log.d("webService", "HTTP Request Result: " + res);

            try {
                JSONObject jsonObject = new JSONObject(res);
                // A missing "result" key throws JSONException and ends in the catch branch's
                // failure view; a success reply without "userLogin" leaves the screen unchanged.
                if (jsonObject.getString("result").trim().equals("success")) {

                    if (jsonObject.has("userLogin")) {
                        session.createLoginSession(jsonObject);

                        if (jsonObject.has("locations")) {
                            // Locations are kept in two forms. Gson serialises the JSONArray
                            // object's own fields, producing
                            // {"values":[{"nameValuePairs":{...}}]}, which is the shape
                            // Meetings_Gramasabha reads back from "panchayatNO".
                            session.storeVal("locations", jsonObject.getJSONArray("locations").toString());
                            String panchayatNO = new Gson().toJson(jsonObject.getJSONArray("locations"));
                            session.storeVal("panchayatNO", panchayatNO);
                        }

                        loadHomeFragment();
                    }
                } else {
                    loginFailed();
                    // optString yields an empty string when the reply has no "error" key.
                    tverror.setText(jsonObject.optString("error"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                loginFailed();
            }
        }

        /**
         * Any exception, such as a network failure, becomes {"result":"failed"}, so onPostExecute
         * always gets parseable JSON and takes the failure branch.
         */
        public String postData(Map valuePairs) {
            String response = null;
            try {
                HttpRequest request = HttpRequest.post(getResources().getString(R.string.server_uri)).form(valuePairs);
                response = request.body();
            } catch (Exception exception) {
                exception.printStackTrace();
                response = "{\"result\":\"failed\"}";
            }
            return response;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

    }
}
