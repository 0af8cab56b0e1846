/*
 * Shows meeting and grama sabha statistics for the panchayat saved in the session. onCreate
 * fetches both reports for the stored panchayat with two background requests, which send "count" 6
 * and 7. onResume rebuilds the panchayat spinner from the "panchayatNO" JSON written at login.
 * When the user touches the spinner and picks a real panchayat, its id and the spinner position
 * are stored in the session and both reports are fetched again. Each reply fills whichever of the
 * "meetingStats" or "grama_sabha" blocks it carries.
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

public class Meetings_Gramasabha extends AppCompatActivity {

    private ProgressBar progressBar;
    Toolbar toolbar;
    SessionManager session;
    /**
     * Number of panchayats parsed on the last resume; the spinner is built only when this is above
     * zero.
     */
    public int LIST_SIZE;
    TextView tooltext, titlemeeting, totalmeeting, totalres, totalres2, totalgrama, titlegrama;
    TextView date, meetpass, meetreject, gramapass, gramarejct, totalmeetingnum, meetingpassed, meetingreject, totalgramanum, gramapassed, gramareject;
    /**
     * Guards against selection events raised by setAdapter and setSelection; only after a real
     * touch are selections treated as the user's choice.
     */
    public boolean isSpinnerTouched = false;
    Spinner panspin;
    /**
     * Display names in server order, followed by the "Select Panchayat" entry.
     */
    ArrayList<String> listpanchayat;
    /**
     * Maps display name to panchayat id; if two names repeat, the later id wins.
     */
    HashMap<String, String> panmap;
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetings__gramasabha);

        session = new SessionManager(this);

        progressBar = findViewById(R.id.linearProgressBar);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tooltext = findViewById(R.id.tooltext);

        tooltext.setTypeface(SuperUtils.setMediumTypeFace(this));

        titlemeeting = findViewById(R.id.titlemeeting);
        totalmeeting = findViewById(R.id.totalmeeting);
        totalres = findViewById(R.id.totalres);
        totalres2 = findViewById(R.id.totalres2);
        totalgrama = findViewById(R.id.totalgramasabha);
        titlegrama = findViewById(R.id.titlegrama);
        date = findViewById(R.id.date);
        meetpass = findViewById(R.id.meetpass);
        meetreject = findViewById(R.id.meetreject);
        gramapass = findViewById(R.id.gramapass);
        gramarejct = findViewById(R.id.gramarejecct);

        titlemeeting.setTypeface(SuperUtils.setMediumTypeFace(this));
        totalmeeting.setTypeface(SuperUtils.setTypeFace(this));
        totalres2.setTypeface(SuperUtils.setTypeFace(this));
        totalres.setTypeface(SuperUtils.setTypeFace(this));
        totalgrama.setTypeface(SuperUtils.setTypeFace(this));
        date.setTypeface(SuperUtils.setTypeFace(this));
        titlegrama.setTypeface(SuperUtils.setMediumTypeFace(this));
        meetpass.setTypeface(SuperUtils.setTypeFace(this));
        meetreject.setTypeface(SuperUtils.setTypeFace(this));
        gramapass.setTypeface(SuperUtils.setTypeFace(this));
        gramarejct.setTypeface(SuperUtils.setTypeFace(this));

        panspin = findViewById(R.id.taskspinner);
        listpanchayat = new ArrayList<>();
        panmap = new HashMap<>();

        // Hidden while a request is loading and removed from the layout once a reply is handled.
        view = findViewById(R.id.proview);

        totalmeetingnum = findViewById(R.id.totalmeeting_num);
        meetingpassed = findViewById(R.id.meetingpassed_num);
        meetingreject = findViewById(R.id.meetingreject_num);
        gramapassed = findViewById(R.id.gramapassed_num);
        gramareject = findViewById(R.id.gramareject_num);
        totalgramanum = findViewById(R.id.totalgramasabha_num);

        // Runs before the spinner exists, so the first fetch uses whichever panchayat the session
        // already holds.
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

        // Rebuilt on every resume so the spinner reflects the locations currently stored in the
        // session.
        getArrayListItems();
    }

    /*********************  getArrayListItems *************************/

    private void getArrayListItems() {

        Gson gson = new Gson();

        // Expected shape is
        // {"values":[{"nameValuePairs":{"panchayat":...,"panchayat_name":...}}]}, as written by
        // the login screen.
        String panchayatNO = session.getStrVal("panchayatNO");

        Log.d("TAG", panchayatNO);

        // Parsed by Gson first, then turned back into text and read with org.json below.
        JsonObject jo_obs = gson.fromJson(panchayatNO, new TypeToken<JsonObject>() {
        }.getType());

        Log.d("TAG", String.valueOf(jo_obs));
        // Clearing stops repeated resumes from adding the names twice; panmap is not cleared, but
        // the same names overwrite their own entries.
        listpanchayat.clear();


        try {
            JSONArray array = new JSONObject(String.valueOf(jo_obs)).getJSONArray("values");
            LIST_SIZE = array.length();

            if (LIST_SIZE > 0) {
                for (int i = 0; i < array.length(); i++) {

                    JSONObject obj_array = array.getJSONObject(i);

                    Log.d("TAG", String.valueOf(obj_array));

                    JSONObject jsonObject = obj_array.getJSONObject("nameValuePairs");
                    String panchayat = jsonObject.getString("panchayat");
                    String panchayat_name = jsonObject.getString("panchayat_name");

                    Log.d("TASK", " panchayatNO: " + jsonObject.getString("panchayat") + " panchayat_name: " + jsonObject.getString("panchayat_name"));

                    listpanchayat.add(panchayat_name);
                    panmap.put(panchayat_name, panchayat);
                    Log.d("TAG", String.valueOf(listpanchayat));
                }

                // The entry goes last, so with 3 panchayats positions 0 to 2 are names and
                // position 3 is "Select Panchayat".
                listpanchayat.add("Select Panchayat");

                // With an empty array this is skipped and the spinner keeps whatever adapter it
                // had.
                initSpinner();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*********************  initSpinner *************************/

    private void initSpinner() {

        // Both overrides style the closed view and the dropdown rows with the same colour and
        // typeface.
        ArrayAdapter<String> adp1 = new ArrayAdapter<String>(Meetings_Gramasabha.this, android.R.layout.simple_spinner_item, listpanchayat) {

            @Override
            public int getCount() {
                return super.getCount();
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView,
                                        @NonNull ViewGroup parent) {

                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView.findViewById(android.R.id.text1);

                mTextView.setTextColor(getResources().getColor(R.color.darkblue));
                mTextView.setTypeface(SuperUtils.setTypeFace(Meetings_Gramasabha.this));
                return mView;
            }

            @Override
            public @NonNull
            View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                View mView = super.getView(position, convertView, parent);
                TextView mTextView = (TextView) mView.findViewById(android.R.id.text1);

                mTextView.setTextColor(getResources().getColor(R.color.darkblue));
                mTextView.setTypeface(SuperUtils.setTypeFace(Meetings_Gramasabha.this));
                return mView;
            }
        };

        adp1.getCount();
        adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        panspin.setAdapter(adp1);
        // Restores the last chosen position; "spinpos" must hold an integer string, otherwise
        // parseInt throws NumberFormatException.
        panspin.setSelection(Integer.parseInt(session.getStrVal("spinpos")));

        panspin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                isSpinnerTouched = true;

                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown.
                return false;
            }
        });

        panspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (!isSpinnerTouched) {
                    return;
                }
                String item = panspin.getSelectedItem().toString();

                // The position is saved even when the entry is "Select Panchayat", so that entry
                // is restored on the next resume.
                session.storeVal("spinpos", String.valueOf(panspin.getSelectedItemPosition()));

                if (!item.equals("Select Panchayat")) {
                    String value = panmap.get(item);

                    session.storeVal("panchayat", value);

                    // Only a real name updates the stored panchayat id and triggers a new fetch of
                    // both reports.
                    setupAdapter();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Sends two requests that differ only in "count": 6 for the meeting figures and 7 for the
     * grama sabha figures. deviceinfo has the form "Device:a - Display:b - Manufacturer:c -
     * Model:d". With no network, only a toast is shown and the current figures stay.
     */
    private void setupAdapter() {

        if (session.haveNetworkConnection()) {

            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("soReports", "1");
            params.put("panchayat", session.getStrVal("panchayat"));
            params.put("count", "6");
            String deviceInfo = "Device:" + Build.DEVICE;
            deviceInfo = deviceInfo + " - Display:" + Build.DISPLAY;
            deviceInfo = deviceInfo + " - Manufacturer:" + Build.MANUFACTURER;
            deviceInfo = deviceInfo + " - Model:" + Build.MODEL;
            params.put("deviceinfo", deviceInfo);

            progressBar.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
            // Each request uses its own task instance, since an AsyncTask can be executed only
            // once.
            new webService().execute(params);


            Map<String, String> params2 = new LinkedHashMap<String, String>();
            params2.put("soReports", "1");
            params2.put("panchayat", session.getStrVal("panchayat"));
            params2.put("count", "7");
            String deviceInfo2 = "Device:" + Build.DEVICE;
            deviceInfo2 = deviceInfo2 + " - Display:" + Build.DISPLAY;
            deviceInfo2 = deviceInfo2 + " - Manufacturer:" + Build.MANUFACTURER;
            deviceInfo2 = deviceInfo2 + " - Model:" + Build.MODEL;
            params2.put("deviceinfo", deviceInfo2);

            progressBar.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
            new webService().execute(params2);

        } else {
            Toast.makeText(this, "Please make sure that you are connected to an Active Internet connection!", Toast.LENGTH_SHORT).show();
        }
    }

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
        protected void onPostExecute(String res) {
            Log.d("webService", "HTTP Request Result: " + res);

            try {
                JSONObject jsonObject = new JSONObject(res);
                // A reply that is not "success" leaves the displayed numbers unchanged, but the
                // loading views are still reset below.
                if (jsonObject.getString("result").trim().equals("success")) {


                    if (jsonObject.has("meetingStats")) {
                        // The raw array text is cached in the session under the same key, while
                        // only its first element is shown.
                        session.storeVal("meetingStats",jsonObject.getString("meetingStats"));
                        JSONArray array = jsonObject.getJSONArray("meetingStats");
                        // An empty array makes getJSONObject(0) throw; the catch shows the
                        // exception message as a toast.
                        JSONObject json = array.getJSONObject(0);
                        String total_meeting=json.getString("total_meetings");
                        String passed_agenda=json.getString("passed_agenda");
                        String reject_agenda=json.getString("rejected_agenda");

                        totalmeetingnum.setText(total_meeting);
                        meetingpassed.setText(passed_agenda);
                        meetingreject.setText(reject_agenda);
                    }

                    if (jsonObject.has("grama_sabha")) {
                        session.storeVal("grama_sabha",jsonObject.getString("grama_sabha"));
                        JSONArray array = jsonObject.getJSONArray("grama_sabha");
                        JSONObject json=array.getJSONObject(0);
                        // The local variable hides the totalgrama field inside this block.
                        String totalgrama=json.getString("total_gramasabhas");
                        String passedgrama=json.getString("passed_agenda");
                        String rejectgrama=json.getString("rejected_agenda");

                        totalgramanum.setText(totalgrama);
                        gramapassed.setText(passedgrama);
                        gramareject.setText(rejectgrama);
                    }

                }

                progressBar.setVisibility(View.INVISIBLE);
                view.setVisibility(View.GONE);

            } catch (JSONException e) {
                Toast.makeText(Meetings_Gramasabha.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                progressBar.setVisibility(View.INVISIBLE);
                view.setVisibility(View.GONE);
            }
        }

        public String postData(Map valuePairs) {
            String response = null;
            try {
                // Builds a GET request on server_uri and passes the params through form(); on any
                // exception the synthetic failed JSON keeps onPostExecute on its non-success path.
                HttpRequest request = HttpRequest.get(getResources().getString(R.string.server_uri)).form(valuePairs);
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
