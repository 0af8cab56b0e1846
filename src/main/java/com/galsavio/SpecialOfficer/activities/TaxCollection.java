/*
 * Shows tax demand, collection and balance rows for a panchayat picked from a spinner, and keeps
 * the latest server reply in the session so the list can be rebuilt without a network. onCreate
 * sets up the views and either starts a request for the session's panchayat or renders the stored
 * rows, while onResume refills the spinner from the stored panchayat JSON. When the user picks
 * from the spinner, the position and panchayat code are saved and the same query is sent through
 * the webService task. Its onPostExecute stores the "taxes" array and passes it through createList
 * into a new TaxAdapter. The session keys "panchayat", "spinpos", "taxes" and "checkspin" are the
 * state these steps share.
 */
package com.galsavio.SpecialOfficer.activities;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.adapters.TaxAdapter;
import com.galsavio.SpecialOfficer.models.TaxList;
import com.galsavio.SpecialOfficer.utils.SuperUtils;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxCollection extends AppCompatActivity {
    SessionManager session;

    /**
     * listpanchayat holds the spinner's names in display order, and panmap maps each name back to
     * the panchayat code that is sent to the server.
     */
    ArrayList<String> listpanchayat;
    HashMap<String, String> panmap;
    Spinner panspin;
    /**
     * Set to true on the first touch of the spinner and never reset here, so selection callbacks
     * fired by setAdapter or setSelection during setup are ignored until the user has touched the
     * spinner.
     */
    public boolean isSpinnerTouched = false;
    private ProgressBar progressBar;

    /**
     * Overwritten by whichever parse ran last, either the panchayat list in getArrayListItems or
     * the tax array in createList.
     */
    public int LIST_SIZE;
    RecyclerView recList;
    LinearLayoutManager llm;
    TextView tooltext, tdtext, coltext, baltext, demtext;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tax_collection);


        progressBar = (ProgressBar) findViewById(R.id.linearProgressBar);
        session = new SessionManager(TaxCollection.this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        toolbar.setBackgroundColor(getResources().getColor(R.color.lightgreen));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        panspin = (Spinner) findViewById(R.id.taskspinner);
        listpanchayat = new ArrayList<>();
        panmap = new HashMap<>();

        tooltext = (TextView) findViewById(R.id.tooltext);

        tdtext = (TextView) findViewById(R.id.tdtext);
        coltext = (TextView) findViewById(R.id.coltext);
        baltext = (TextView) findViewById(R.id.baltext);
        demtext = (TextView) findViewById(R.id.demtext);

        tooltext.setTypeface(SuperUtils.setMediumTypeFace(TaxCollection.this));
        tdtext.setTypeface(SuperUtils.setTypeFace(TaxCollection.this));
        coltext.setTypeface(SuperUtils.setTypeFace(TaxCollection.this));
        baltext.setTypeface(SuperUtils.setTypeFace(TaxCollection.this));
        demtext.setTypeface(SuperUtils.setTypeFace(TaxCollection.this));


        // Rows are laid out as a vertical list; the adapter is attached later, once rows are
        // available from the server or the session.
        recList = (RecyclerView) findViewById(R.id.myrecyclerView);
        llm = new LinearLayoutManager(TaxCollection.this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);



        // Online, the list is fetched for the panchayat already stored in the session. Offline, it
        // is built from session data without a request, and only when "taxes" is stored.
        if (session.haveNetworkConnection()) {
            setupAdapter();
        } else {
            if (session.hasVal("taxes")) {
                TaxAdapter ca = new TaxAdapter(createList(), TaxCollection.this);
                recList.setAdapter(ca);
                ca.notifyDataSetChanged();
            }
        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so the spinner is rebuilt from
        // session data each time the screen returns to the foreground.
        getArrayListItems();

    }

    private void getArrayListItems() {
        // The stored panchayat list is read back through Gson's JsonObject
        Gson gson = new Gson();
        // The stored text is expected to hold a "values" array of objects, each wrapping a
        // "nameValuePairs" object with a "panchayat" code and a "panchayat_name". For example,
        // {"values":[{"nameValuePairs":{"panchayat":"12","panchayat_name":"A"}}]} yields
        // listpanchayat ["A", "Select Panchayat"] and panmap {A=12}.
        String panchayatNO = session.getStrVal("panchayatNO");
        Log.d("TAG", panchayatNO);
        Type type = new TypeToken<JsonObject>() {
        }.getType();
        JsonObject panchayatJson = gson.fromJson(panchayatNO, type);
        Log.d("TAG", String.valueOf(panchayatJson));
        // Only the name list is cleared; a name seen again overwrites its earlier code in panmap.
        listpanchayat.clear();
        try {
            JSONObject finalResult = new JSONObject(String.valueOf(panchayatJson));
            JSONArray values = finalResult.getJSONArray("values");
            LIST_SIZE = values.length();
            // With an empty "values" array the spinner is never initialised, so it keeps whatever
            // adapter it had before.
            if (LIST_SIZE > 0) {
                for (int i = 0; i < values.length(); i++) {
                    JSONObject jsonObject = values.getJSONObject(i);
                    Log.d("TAG", String.valueOf(jsonObject));
                    JSONObject valuePair = jsonObject.getJSONObject("nameValuePairs");
                    String panNO = valuePair.getString("panchayat");
                    String panchayatName = valuePair.getString("panchayat_name");
                    Log.d("TASK", " panchayatNO: " + valuePair.getString("panchayat") + " panchayat_name: " + valuePair.getString("panchayat_name"));
                    listpanchayat.add(panchayatName);
                    panmap.put(panchayatName, panNO);
                    Log.d("TAG", String.valueOf(listpanchayat));

                }
                // The placeholder is appended after the real names, so it always takes the last
                // position; picking it stores "checkspin" instead of sending a request.
                listpanchayat.add("Select Panchayat");
                initSpinner();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initSpinner() {
        ArrayAdapter<String> panadp = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listpanchayat) {
            @Override
            public int getCount() {
                return super.getCount();

            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(getResources().getColor(R.color.lightgreen));
                tv.setTypeface(SuperUtils.setTypeFace(TaxCollection.this));
                return view;
            }

            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setTextColor(getResources().getColor(R.color.lightgreen));
                tv.setTypeface(SuperUtils.setTypeFace(TaxCollection.this));

                return v;
            }
        };

        panadp.getCount();
        panadp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        panspin.setAdapter(panadp);
        // Restores the position saved by onItemSelected; the stored value has to parse as an
        // integer, or parseInt throws NumberFormatException.
        panspin.setSelection(Integer.parseInt(session.getStrVal("spinpos")));
        panspin.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSpinnerTouched = true;
                // Returning false leaves the touch to the spinner, so it still opens its
                // drop-down.
                return false;
            }
        });
        panspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isSpinnerTouched) {
                    return;
                }

                String selText = panspin.getSelectedItem().toString();

                // The position is saved before the branch, so picking the placeholder is
                // remembered just like a real panchayat.
                session.storeVal("spinpos", String.valueOf(panspin.getSelectedItemPosition()));
                if (selText.equals("Select Panchayat")) {
                    session.storeVal("checkspin", "new");
                } else {

                    // The code found for the name becomes the session panchayat and is then read
                    // back into the request, so setupAdapter's next call sends the same choice.
                    String spinpan = panmap.get(selText);
                    session.storeVal("panchayat", spinpan);
                    Map<String, String> request;
                    // This is the same query setupAdapter builds, only without the device info
                    // field.
                    request = new LinkedHashMap<String, String>();
                    request.put("soReports", "1");
                    request.put("panchayat", session.getStrVal("panchayat"));
                    request.put("count", "1");
                    progressBar.setVisibility(View.VISIBLE);
                    new webService().execute(request);


                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });


    }

    /**
     * Turns the stored "taxes" JSON array into TaxList rows. count goes up before each element is
     * parsed, so only a missing key, an empty array or text that is not a JSON array leads to the
     * "No Tax Found" dialog.
     */
    private List<TaxList> createList() {
        session.removeVal("infofrag");
        List<TaxList> contactList = new ArrayList<>();


        boolean qresponse = session.hasVal("taxes");
        int count = 0;
        if (qresponse) {
            try {
                JSONArray taxArray = new JSONArray(session.getStrVal("taxes"));
                LIST_SIZE = taxArray.length();
                if (LIST_SIZE > 0) {
                    for (int i = 0; i < taxArray.length(); i++) {
                        count++;
                        JSONObject jsonObject = taxArray.getJSONObject(i);
                        TaxList ci = new TaxList();
                        Log.d("Contact req", " TITLE: " + jsonObject.getString("taxtype") + " date: " + jsonObject.getString("demand"));

                        // The demand field gets the "balance" value, while DemVal gets the
                        // "demand" value.
                        ci.taxtype = jsonObject.getString("taxtype");
                        ci.collection = jsonObject.getString("collection");
                        ci.demand = jsonObject.getString("balance");
                        ci.DemVal = jsonObject.getString("demand");
                        contactList.add(ci);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(TaxCollection.this, "No TaxList Found", Toast.LENGTH_SHORT).show();
        }

        // This also runs when "taxes" is missing, so that case shows both the toast and the
        // dialog.
        if (count == 0) {

            new MaterialDialog.Builder(this)
                    .title("Oops")
                    .content("No Tax Found")
                    .positiveText("Ok")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
        return contactList;
    }

    /**
     * Builds the report query for the session's panchayat and adds a device description such as
     * "Device:x - Display:y - Manufacturer:z - Model:w". It then shows the progress bar and starts
     * the request; without a connection it only shows a toast.
     */
    private void setupAdapter() {
        if (session.haveNetworkConnection()) {
            Map<String, String> request;
            request = new LinkedHashMap<String, String>();
            request.put("soReports", "1");
            request.put("panchayat", session.getStrVal("panchayat"));
            request.put("count", "1");
            String deviceInfo = "Device:" + Build.DEVICE;
            deviceInfo += " - Display:" + Build.DISPLAY;
            deviceInfo += " - Manufacturer:" + Build.MANUFACTURER;
            deviceInfo += " - Model:" + Build.MODEL;
            request.put("deviceinfo", deviceInfo);


            progressBar.setVisibility(View.VISIBLE);
            new webService().execute(request);
        } else {
            Toast.makeText(this, "Please make sure that you are connected to an Active Internet connection!", Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Sends the query on a worker thread and handles the reply on the main thread. An AsyncTask
     * runs only once, so each request creates a new instance.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... maps) {
            // Only the first map passed to execute is sent.
            return postData(maps[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPostExecute(String result) {
            Log.d("webService", "HTTP Request Result: " + result);

            try {
                JSONObject res = new JSONObject(result);
                // Only a "success" reply that contains "taxes" replaces the stored rows and the
                // adapter; any other parsed reply leaves the current list as it is. The progress
                // bar is hidden after any parsed reply and after a JSON error.
                if (res.getString("result").trim().equals("success")) {
                    if (res.has("taxes")) {
                        // Stored before createList runs because createList reads "taxes" back from
                        // the session; this stored copy is also what onCreate shows when offline.
                        session.storeVal("taxes", res.getString("taxes"));
                        TaxAdapter ca = new TaxAdapter(createList(), TaxCollection.this);
                        recList.setAdapter(ca);
                        ca.notifyDataSetChanged();

                    }
                }
                progressBar.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                Toast.makeText(TaxCollection.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        public String postData(Map request) {
            String response = null;
            try {
                // The map's entries go as form fields to the address in the server_uri string
                // resource. Any exception becomes {"result":"failed"}, which onPostExecute parses
                // without changing the rows.
                HttpRequest req = HttpRequest.get(getResources().getString(R.string.server_uri)).form(request);
                response = req.body();
            } catch (Exception e) {
                e.printStackTrace();
                response = "{\"result\":\"failed\"}";
            }
            return response;
        }
    }


}
