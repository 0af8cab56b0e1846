/*
 * Shows building-plan figures (applications, approved, no action) for one panchayat and lets the
 * user switch panchayat from a spinner. The panchayat list is parsed from a JSON string held in
 * the session. The chosen panchayat code, the spinner position and the last reply are also stored
 * in the session. onCreate requests figures for the stored panchayat, and onResume rebuilds the
 * spinner. A user selection stores the new code and requests again. Requests run on an AsyncTask
 * whose onPostExecute fills the three count views on the main thread.
 */
package com.galsavio.SpecialOfficer.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.utils.SuperUtils;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Building_Plan extends AppCompatActivity {

    Toolbar toolbar ;
    SessionManager session ;
    TextView tooltext ;
    TextView title ;
    TextView ar_num;
    TextView ap_num;
    TextView nat_num;
    TextView approvedtxt ;
    TextView noactiontext ;

    /**
     * Length of the 'values' array from the last parse. The spinner is only built when it is above
     * zero.
     */
    public int LIST_SIZE ;
    private ProgressBar progressBar;

    /**
     * Stays false until the user first touches the spinner, so selection events fired while the
     * spinner is set up are ignored. It is never reset, so every later selection event goes
     * through.
     */
    public boolean isSpinnerTouched = false;
    Spinner panspin ;

    /**
     * Display names in spinner order, with the "Select Panchayat" placeholder appended last.
     */
    ArrayList<String> listpanchayat ;
    /**
     * Maps a display name to its panchayat code. Because names are the keys, two panchayats with
     * the same name keep only the last code. Entries from earlier parses are never removed.
     */
    HashMap<String,String> panmap ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building__plan);

        session = new SessionManager(Building_Plan.this);
        progressBar = findViewById(R.id.linearProgressBar);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        toolbar.setBackgroundColor(getResources().getColor(R.color.skyblue));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        panspin = findViewById(R.id.taskspinner);
        listpanchayat = new ArrayList<String>();
        panmap = new HashMap<String, String>();

        tooltext = findViewById(R.id.tooltext);

        tooltext.setTypeface(SuperUtils.setMediumTypeFace(Building_Plan.this));

        title = findViewById(R.id.title);
        approvedtxt = findViewById(R.id.approvedtxt);
        noactiontext = findViewById(R.id.noactoion_txt);

        title.setTypeface(SuperUtils.setTypeFace(Building_Plan.this));
        approvedtxt.setTypeface(SuperUtils.setTypeFace(Building_Plan.this));
        noactiontext.setTypeface(SuperUtils.setTypeFace(Building_Plan.this));

        // applications, approved and no-action counts
        ar_num = findViewById(R.id.applicationnumber);
        ap_num = findViewById(R.id.approvednumber);
        nat_num = findViewById(R.id.noactoion_num);

        // The first request uses whatever panchayat the session already holds, before the spinner
        // exists.
        setupAdapter();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The spinner is rebuilt on every resume. It reads the 'spinpos' and 'panchayat' session
        // keys, which DemandIssue also writes, so a choice made there shows up here.
        getArrayListItems();
    }

    /**
     * Parses the session value 'panchayatNO', which must be a JSON object with a 'values' array.
     * Each element wraps a 'nameValuePairs' object holding 'panchayat' (the code) and
     * 'panchayat_name'. Example: entries A→12 and B→15 give the list [A, B, Select Panchayat] and
     * the map A→12, B→15. A missing key throws JSONException, which is only printed, and
     * initSpinner is then skipped.
     */
    private void getArrayListItems() {

        Gson gson = new Gson();
        String panchayatNO = session.getStrVal("panchayatNO");
        Log.d("TAG", panchayatNO);
        JsonObject obj = gson.fromJson(panchayatNO, new TypeToken<JsonObject>() {}.getType());
        Log.d("TAG", String.valueOf(obj));

        // Only the list is cleared. panmap keeps its older entries, which are simply overwritten
        // when the same names come back.
        listpanchayat.clear();

        JSONArray jResults = null;

        try {
            JSONObject json = new JSONObject(String.valueOf(obj));

            jResults = json.getJSONArray("values");

            LIST_SIZE = jResults.length();

            if(LIST_SIZE >0){

                for (int i = 0; i < jResults.length(); i++) {

                    JSONObject jo = jResults.getJSONObject(i);
                    Log.d("TAG", String.valueOf(jo));

                    JSONObject insidenameValuePair = jo.getJSONObject ("nameValuePairs");

                    String fac_no_valnew = insidenameValuePair.getString("panchayat");
                    String fac_name_valnew = insidenameValuePair.getString("panchayat_name");
                    Log.d("TASK", " panchayatNO: "+insidenameValuePair.getString("panchayat")
                            +" panchayat_name: "+insidenameValuePair.getString("panchayat_name"));

                    listpanchayat.add(fac_name_valnew);
                    panmap.put(fac_name_valnew,fac_no_valnew);

                    Log.d("TAG", String.valueOf(listpanchayat));
                }
               // Added after the loop, so the placeholder's index is the list size minus one. With
               // two panchayats it sits at position 2.
               listpanchayat.add("Select Panchayat");

                // With an empty 'values' array this call is skipped.
                initSpinner();
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Binds the list to the spinner with skyblue text in the app font, for both the closed view
     * and each drop-down row. It then restores the saved position and installs the touch and
     * selection listeners.
     */
    private void initSpinner() {
        final ArrayAdapter<String> dataAdapter_fac = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, listpanchayat) {
            @Override
            public int getCount() {
                return super.getCount();
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);

                textView.setTextColor(getResources().getColor(R.color.skyblue));
                textView.setTypeface(SuperUtils.setTypeFace(Building_Plan.this));
                return view;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);

                textView.setTextColor(getResources().getColor(R.color.skyblue));
                textView.setTypeface(SuperUtils.setTypeFace(Building_Plan.this));

                return view;
            }
        };

        dataAdapter_fac.getCount();
        dataAdapter_fac
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        panspin.setAdapter(dataAdapter_fac);
        // 'spinpos' must hold an integer string. Otherwise Integer.parseInt throws
        // NumberFormatException, which is not caught here.
        panspin.setSelection(Integer.parseInt(session.getStrVal("spinpos")));

        // only react to selections made by the user, not the programmatic one above
        panspin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch to the spinner, so it still opens its
                // drop-down.
                isSpinnerTouched = true;
                return false;
            }
        });


        panspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isSpinnerTouched) {
                    return;
                }
                // The position is saved even when the placeholder is chosen, so the next
                // initSpinner reselects whatever the user last picked.
                String item = panspin.getSelectedItem().toString();

                session.storeVal("spinpos", String.valueOf(panspin.getSelectedItemPosition()));

                // Choosing the placeholder only marks 'checkspin' and sends no request. The counts
                // on screen keep their last values.
                if (item.equals("Select Panchayat")) {
                    session.storeVal("checkspin","new");

                } else {

                    // The name is mapped back to its code and stored as the session's current
                    // panchayat. setupAdapter then reads the code from the session to build the
                    // request.
                    String panown_val = panmap.get(item);

                    session.storeVal("panchayat", panown_val);

                    setupAdapter();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Builds form parameters from the session's current panchayat and the device's Build strings,
     * then starts a new webService task. Without a network connection it only shows a toast and
     * leaves the counts unchanged. Each call starts its own task, so quick repeated selections can
     * have several requests in flight at once.
     */
    private void setupAdapter() {
        if (session.haveNetworkConnection()) {

            // LinkedHashMap keeps the parameters in insertion order when they are encoded.
            Map<String, String> postValues = new LinkedHashMap<String, String>();
            postValues.put("soReports", "1");
            postValues.put("panchayat", session.getStrVal("panchayat"));
            postValues.put("count", "4");


            String deviceInfo = "Device:" + android.os.Build.DEVICE;
            deviceInfo += " - " +"Display:" + android.os.Build.DISPLAY;
            deviceInfo += " - " +"Manufacturer:" + android.os.Build.MANUFACTURER;
            deviceInfo += " - " +"Model:" + android.os.Build.MODEL;
            postValues.put("deviceinfo", deviceInfo);

            // Shown here and hidden again in onPostExecute on every path, including failures.
            progressBar.setVisibility(View.VISIBLE);
            new webService().execute(postValues);
        } else {
            Toast.makeText(this, "Please make sure that you are connected to an Active Internet connection!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs the HTTP call on a background thread and parses the reply on the main thread. As an
     * inner class it writes straight into the activity's views and session.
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
        protected void onPostExecute(String s) {
            Log.d("webService", "HTTP Request Result: " + s);
            try {
                JSONObject objs = new JSONObject(s);
                String result = objs.getString("result");

                // The result is trimmed before comparing, so whitespace around "success" still
                // counts. Any other value, including the failure default from postData, leaves the
                // counts unchanged.
                if (result.trim().equals("success")) {
                    if (objs.has("buildingPlan")) {

                        // The raw array text is cached in the session under 'buildingPlan' before
                        // it is parsed.
                        session.storeVal("buildingPlan", objs.getString("buildingPlan"));

                        JSONArray jArrayBid = objs.getJSONArray("buildingPlan");

                        // Only the first element is shown. An empty array throws JSONException
                        // here, which ends in the toast below.
                        JSONObject jObjBid = jArrayBid.getJSONObject(0);

                        String applications = jObjBid.getString ("applications");

                        String approved = jObjBid.getString ("approved");

                        String noaction = jObjBid.getString ("noaction");

                        ar_num.setText(applications);
                        ap_num.setText(approved);
                        nat_num.setText(noaction);

                    }
                }

                // Reached for both success and non-success replies. A non-success reply shows no
                // message.
                progressBar.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                // A reply that is not JSON, or that lacks an expected key, is reported through the
                // parser's exception message.
                Toast.makeText(Building_Plan.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Sends the map as form parameters to the URL in the server_uri string resource and
         * returns the response body. On any exception the trace is printed and the preset failure
         * JSON is returned instead. onPostExecute then parses that text and skips the update.
         */
        public String postData(Map map) {

            String response = "{\"result\":\"failed\"}";
            try {
                String URL = getResources().getString(R.string.server_uri);
                response = HttpRequest.get(URL)
                        .form(map)
                        .body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}
