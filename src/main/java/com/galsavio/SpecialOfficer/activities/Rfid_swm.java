/*
 * Shows target, achieved and percentage figures for one panchayat and lets the user switch
 * panchayat from a spinner. The panchayat list is read from JSON kept in SessionManager under
 * "panchayatNO". The chosen panchayat number, the spinner position and the last stats response are
 * also stored there. onCreate fetches stats for the stored panchayat at once, and onResume
 * rebuilds the spinner. A handled selection stores the new panchayat and calls setupAdapter again,
 * which runs the background webService whose onPostExecute fills the three number views.
 */
package com.galsavio.SpecialOfficer.activities;

import android.os.AsyncTask;
import android.os.Build;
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

public class Rfid_swm extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Spinner labels: one panchayat name per parsed entry, followed by the "Select Panchayat" hint
     * as the last item.
     */
    ArrayList<String> listpanchayat;
    Spinner panspin;
    /**
     * Maps a displayed panchayat name to its number; it is only added to and never cleared here,
     * so entries from earlier resumes stay and a repeated name keeps the last number read.
     */
    HashMap<String, String> panmap;

    /**
     * Number of entries in the stored "values" array at the last parse; when it is zero the
     * spinner is not set up.
     */
    public int LIST_SIZE = 0;
    TextView targetnum,collectednum,percentagenum;

    TextView tdtext, ditext, btext;
    TextView tooltext;

    /**
     * Content container hidden while a request runs; both result paths also leave it GONE.
     */
    View view;

    SessionManager session;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid_swm);

        session = new SessionManager(Rfid_swm.this);

        progressBar = (ProgressBar) findViewById(R.id.linearProgressBar);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        toolbar.setBackgroundColor(getResources().getColor(R.color.drakOrange));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        panspin = (Spinner) findViewById(R.id.taskspinner);
        listpanchayat = new ArrayList<String>();
        panmap = new HashMap<String, String>();

        tooltext = (TextView) findViewById(R.id.tooltext);
        tooltext.setTypeface(SuperUtils.setMediumTypeFace(Rfid_swm.this));


        tdtext = (TextView) findViewById(R.id.titletarget);
        ditext = (TextView) findViewById(R.id.titlecollected);
        btext = (TextView) findViewById(R.id.titlepercentage);

        tdtext.setTypeface(SuperUtils.setTypeFace(Rfid_swm.this));
        ditext.setTypeface(SuperUtils.setTypeFace(Rfid_swm.this));
        btext.setTypeface(SuperUtils.setTypeFace(Rfid_swm.this));

        targetnum = (TextView) findViewById(R.id.target_num);
        collectednum = (TextView) findViewById(R.id.collected_num);
        percentagenum = (TextView) findViewById(R.id.percenatge_num);

        view = findViewById(R.id.proview);


        // Fetches with whatever panchayat is already stored, before the spinner exists; onResume
        // builds the spinner afterwards.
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

        // Runs on every resume, so the spinner list and its selection are rebuilt each time the
        // screen comes back.
        getArrayListItems();
    }

    private void getArrayListItems() {
        Gson gson = new Gson();

        // Expected layout: {"values":[{"nameValuePairs":{"panchayat":..., "panchayat_name":...}},
        // ...]}.
        String json = session.getStrVal("panchayatNO");

        Log.d("TAG", json);

        // Gson parses the text into a JsonObject, which is then printed back to text and re-read
        // by org.json below.
        JsonObject jsonObject = gson.fromJson(json, new TypeToken<JsonObject>() {
        }.getType());

        Log.d("TAG", String.valueOf(jsonObject));

        String panchayatNo = "";
        String panchayatName = "";

        // Cleared so that repeated resumes do not duplicate names; panmap is not cleared.
        listpanchayat.clear();

        try {
            JSONObject json1 = new JSONObject(String.valueOf(jsonObject));
            JSONArray values_arr = json1.getJSONArray("values");

            LIST_SIZE = values_arr.length();

            // With an empty array the hint is not added and initSpinner is not called, so the
            // spinner keeps whatever adapter it had.
            if (LIST_SIZE > 0) {
                for (int i = 0; i < values_arr.length(); i++) {
                    JSONObject values = values_arr.getJSONObject(i);

                    Log.d("TAG", String.valueOf(values));

                    JSONObject nameValuePairs = values.getJSONObject("nameValuePairs");

                    panchayatNo = nameValuePairs.getString("panchayat");
                    panchayatName = nameValuePairs.getString("panchayat_name");

                    Log.d("TASK", " panchayatNO: " + nameValuePairs.getString("panchayat")
                            + " panchayat_name: " + nameValuePairs.getString("panchayat_name"));

                    listpanchayat.add(panchayatName);
                    panmap.put(panchayatName, panchayatNo);

                    Log.d("TAG", String.valueOf(listpanchayat));
                }

                //adding hint to spinner
                listpanchayat.add("Select Panchayat");
                // The hint goes last, so its position is the list size minus one, and initSpinner
                // sees the complete list.
                initSpinner();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initSpinner() {

        // Adapter over listpanchayat that draws both the closed row and the drop-down rows in the
        // app's orange colour and typeface.
        final ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(Rfid_swm.this, android.R.layout.simple_spinner_item, listpanchayat) {

            @Override
            public int getCount() {

                // Returns the full count, which includes the trailing hint item.
                return super.getCount();
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(getResources().getColor(R.color.drakOrange));
                tv.setTypeface(SuperUtils.setTypeFace(Rfid_swm.this));
                return view;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setTextColor(getResources().getColor(R.color.drakOrange));
                tv.setTypeface(SuperUtils.setTypeFace(Rfid_swm.this));
                return v;
            }

        };

        myAdapter.getCount();
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        panspin.setAdapter(myAdapter);

        // The stored "spinpos" must parse as an int and be a valid index of listpanchayat; it
        // restores the last handled choice.
        int spinnerPos= Integer.parseInt(session.getStrVal("spinpos"));

        // setSelection fires onItemSelected from code. Until the spinner has been touched once,
        // the listener ignores that call, so restoring the position neither stores anything nor
        // starts a fetch.
        panspin.setSelection(spinnerPos);

        panspin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSpinnerTouched = true;
                // Returning false leaves the touch unconsumed, so the spinner still opens.
                return false;
            }
        });
        panspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Skips selections made before the first touch, such as the callbacks caused by
                // setAdapter and setSelection.
                if (!isSpinnerTouched)
                    return;

                String value = panspin.getSelectedItem().toString();
                // The position is stored for every handled selection, including the hint, so the
                // next initSpinner restores it.
                session.storeVal("spinpos", String.valueOf(panspin.getSelectedItemPosition()));

                // Choosing the hint sets "checkspin" to "new" and leaves the stored panchayat and
                // the shown figures unchanged.
                if (value.equals("Select Panchayat")) {
                    session.storeVal("checkspin", "new");

                } else {
                    // Looks up the number for the chosen name; this session value then drives the
                    // next request.
                    String panchayat = panmap.get(value);
                    session.storeVal("panchayat", panchayat);

                    // Re-fetches the figures for the newly stored panchayat.
                    setupAdapter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupAdapter() {
        // Offline, only a toast appears and the number views keep their previous text.
        if (session.haveNetworkConnection()) {

            Map<String, String> params = new LinkedHashMap<>();
            params.put("soReports", "1");
            params.put("panchayat",session.getStrVal("panchayat"));
            params.put("count", "5");
            String deviceInfo = "Device:" + Build.DEVICE
                    + " - Display:" + Build.DISPLAY
                    + " - Manufacturer:" + Build.MANUFACTURER
                    + " - Model:" + Build.MODEL;

            params.put("deviceinfo", deviceInfo);

            // The progress bar shown here is hidden again in onPostExecute on both its success
            // path and its JSONException path.
            progressBar.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);

            new webService().execute(params);
        } else {
            Toast.makeText(Rfid_swm.this, "Please make sure that you are connected to an Active Internet connection!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Runs postData off the main thread and applies the response to the views on it; a new
     * instance is created for each request, since an AsyncTask executes only once.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... params) {

            return postData(params[0]);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {

            // Print Response
            Log.d("webService", "HTTP Request Result: " + result);

            // Validating Response
            String status = "";
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(result);

                // A response lacking "result" throws JSONException and takes the toast path.
                status = jsonObj.getString("result");


                // Any status other than "success" after trimming, including the "failed" default
                // from postData, leaves the numbers unchanged and only hides the progress bar.
                if (status.trim().equals("success")) {

                    if (jsonObj.has("swmStats")) {

                        // Caches the raw text of the swmStats array in the session.
                        session.storeVal("swmStats",jsonObj.getString("swmStats"));

                        JSONArray statsArr = jsonObj.getJSONArray("swmStats");

                        // Only the first element is shown, and an empty array throws JSONException
                        // here and ends in the toast path. For example,
                        // [{"target":"100","achieved":"40","percentage":"40"}] shows 100, 40 and
                        // 40.
                        JSONObject jsonobj = statsArr.getJSONObject(0);

                        String target = jsonobj.getString("target");
                        String achieved = jsonobj.getString("achieved");
                        String percentage = jsonobj.getString("percentage");

                        targetnum.setText(target);
                        collectednum.setText(achieved);
                        percentagenum.setText(percentage);

                    }

                }

                // INVISIBLE keeps the bar's space in the layout, unlike GONE.
                progressBar.setVisibility(View.INVISIBLE);
                view.setVisibility(View.GONE);

            }catch (JSONException e) {
                // Shows the parser's message to the user.
                Toast.makeText(Rfid_swm.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                progressBar.setVisibility(View.INVISIBLE);
                view.setVisibility(View.GONE);
            }


        }

        /*
         * postData: This method handles the Web Service Request using
         * 'HttpRequest' - An Open Source Http Library for android
         */
        public String postData(Map params) {

            // Returned unchanged when the request throws, so on failure onPostExecute gets
            // parseable JSON with a non-success status rather than null.
            String response = "{\"result\":\"failed\"}";

            // Sends the params through the HttpRequest library to the server_uri string resource;
            // any exception, including network errors, is printed and leaves the default response
            // in place.
            try {
                // default URL
                String url = getResources().getString(R.string.server_uri);
                // This line will send request to the web service
                response = HttpRequest.get(url).form(params).body();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
    /**
     * Set by the first touch and never reset here, so once it is true every later selection is
     * handled, including selections made from code.
     */
    public boolean isSpinnerTouched = false;
}
