/*
 * Lists the public servants of the stored panchayat in a vertical RecyclerView through
 * StaffAdapter. When online, the background webService posts a request, stores the returned
 * "publicservants" JSON array text in SessionManager and builds the list from that stored copy.
 * When offline, the list is built from the copy left by an earlier fetch, if there is one.
 * createList is the one parser from session text to StaffList items, and a MaterialDialog covers
 * each fetch.
 */
package com.galsavio.SpecialOfficer.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.adapters.StaffAdapter;
import com.galsavio.SpecialOfficer.models.StaffList;
import com.galsavio.SpecialOfficer.utils.SuperUtils;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Staff_Info extends AppCompatActivity {

    LinearLayoutManager llm;
    Toolbar toolbar;
    /**
     * Length of the last parsed array; createList updates it.
     */
    public int LIST_SIZE = 0;

    TextView tooltext;

    private SessionManager session;
    RecyclerView recList;
    /**
     * Indeterminate progress dialog, built once in onCreate and reused by every fetch.
     */
    MaterialDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff__info);

        session = new SessionManager(Staff_Info.this);

        LIST_SIZE = 0;

        tooltext = (TextView) findViewById(R.id.tooltext);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(getResources().getColor(R.color.drakYellow));
        toolbar.setTitleTextAppearance(Staff_Info.this, R.style.MytoolTheme);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Gives the toolbar title view the medium font; see applyFontForToolbarTitle.
        applyFontForToolbarTitle(Staff_Info.this);

        tooltext.setTypeface(SuperUtils.setTypeFace(Staff_Info.this));



        recList = (RecyclerView) findViewById(R.id.myrecyclerView);

        // Tells RecyclerView that changes to its items do not change its own size.
        recList.setHasFixedSize(true);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        progress = new MaterialDialog.Builder(this)
                .title("Fetching Data")
                .content("...")
                .progress(true, 0)
                .build();

        // Online, the screen goes straight to a fetch and shows no cached list first. Offline with
        // no cache, no adapter is set and no message appears.
        if (session.haveNetworkConnection()) {
            setupAdapter();
        } else {
            if (session.hasVal("publicservants")) {

                StaffAdapter ifa = new StaffAdapter(createList(), Staff_Info.this);
                recList.setAdapter(ifa);
                ifa.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // A fetch may still be running; its dialog must not outlive the screen.
        progress.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return true;
    }

    /**
     * Parses the session's "publicservants" text, never the network response directly, so the
     * online and offline paths share it. Each element must carry unique_id, name, address,
     * contact, designation, email and image; a missing key throws JSONException, and the items
     * parsed before it are returned.
     */
    private List<StaffList> createList() {

        List<StaffList> result = new ArrayList<>();
        // Counts the loop passes started; it stays 0 only when the key is absent, the array is
        // empty or the text is not a JSON array.
        int value = 0;
        if (session.hasVal("publicservants")) {
            try {
                JSONArray all_Updates = new JSONArray(session.getStrVal("publicservants"));
                LIST_SIZE = all_Updates.length();

                if (LIST_SIZE > 0) {
                    for (int i = 0; i < all_Updates.length(); i++) {
                        value++;
                        JSONObject update = all_Updates.getJSONObject(i);
                        StaffList ci = new StaffList();

                        ci.unique_id = update.getString("unique_id");
                        ci.name = update.getString("name");
                        ci.address = update.getString("address");
                        ci.contact = update.getString("contact");
                        ci.designation = update.getString("designation");
                        ci.email = update.getString("email");
                        ci.image = update.getString("image");

                        result.add(ci);

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(Staff_Info.this, "No Updates Found", Toast.LENGTH_SHORT).show();
        }
        // For example, a stored "[]" gives LIST_SIZE 0, no passes, this toast and an empty list.
        if (value == 0) {
            Toast.makeText(Staff_Info.this, "No Updates Found", Toast.LENGTH_SHORT)
                    .show();
        }

        return result;
    }

    private void setupAdapter() {
        if (session.haveNetworkConnection()) {

            Map<String, String> params = new LinkedHashMap<>();
            // The request carries this action flag, the stored panchayat number and a device
            // description built from Build.
            params.put("getPublicServants", "true");
            params.put("panchayat",session.getStrVal("panchayat"));

            String deviceInfo = "Device:" + Build.DEVICE
                    + " - Display:" + Build.DISPLAY
                    + " - Manufacturer:" + Build.MANUFACTURER
                    + " - Model:" + Build.MODEL;

            params.put("deviceinfo", deviceInfo);

            new webService().execute(params);
        } else {
            Toast.makeText(Staff_Info.this, "Please make sure that you are connected to an Active Internet connection!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Scans the activity's toolbar children for the first TextView whose text equals the toolbar
     * title and gives it the cera_pro_medium asset font. If no child matches, nothing changes. The
     * font is loaded from assets again for each TextView checked.
     */
    public static void applyFontForToolbarTitle(Activity context) {
        Toolbar toolbar = (Toolbar) context.findViewById(R.id.toolbar);

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Typeface tf = Typeface.createFromAsset(
                        context.getAssets(), "fonts/cera_pro_medium.ttf");

                if (tv.getText().equals(toolbar.getTitle())) {

                    tv.setTypeface(tf);

                    // Stops at the first match, so at most one view is changed.
                    break;
                }
            }
        }
    }

    /**
     * One instance runs per request, since an AsyncTask executes only once. doInBackground posts
     * the request, and onPostExecute updates the list on the main thread.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... params) {

            return postData(params[0]);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Dismissed in onPostExecute on both the success and failure paths, or in onDestroy.
            progress.show();

        }

        @Override
        protected void onPostExecute(String result) {

            // Print Response
            Log.d("webService", "HTTP Request Result: " + result);

            // A screen closed or rotated meanwhile has no views left to fill.
            if (isDestroyed()) {
                return;
            }

            // Validating Response
            String status = "";
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(result);

                // A missing "result" key throws JSONException, which is logged and still dismisses
                // the dialog.
                status = jsonObj.getString("result");


                // The "failed" default from postData, or any other status, skips the update and
                // leaves the current list as it is.
                if (status.trim().equals("success")) {

                    if (jsonObj.has("publicservants")) {

                        // Stored first because createList reads the array back from the session.
                        // For example, a reply {"result":"success","publicservants":[{...}]} is
                        // saved as the text of that array and then shown as one row.
                        session.storeVal("publicservants", jsonObj.getString("publicservants"));

                        StaffAdapter ifa = new StaffAdapter(createList(), Staff_Info.this);
                        recList.setAdapter(ifa);
                        ifa.notifyDataSetChanged();


                    }


                }

                progress.dismiss();

            } catch (JSONException e) {
                e.printStackTrace();
                progress.dismiss();
            }


        }

        /*
         * postData: This method handles the Web Service Request using
         * 'HttpRequest' - An Open Source Http Library for android
         */
        public String postData(Map params) {

            // Returned when the request throws, so onPostExecute parses a non-success status
            // instead of null.
            String response = "{\"result\":\"failed\"}";

            // Posts the form-encoded params to the url_district string resource with HttpRequest;
            // any exception is printed and the default response is kept.
            try {
                // default URL
                String url = getResources().getString(R.string.url_district);
                // This line will send request to the web service
                response = HttpRequest.post(url).form(params).body();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
}
