/*
 * Shows Dry Day progress for one panchayat: the target, the achieved count, and achieved as a
 * percentage of target. The screen recolours its layout green and sets the proview view to GONE
 * whenever a request starts or ends. On creation a request goes out for the panchayat held in the
 * session. Each resume rebuilds a spinner from the panchayat list stored in the session, and a
 * touched selection stores the new panchayat number and repeats the same request. The webService
 * task fetches the body in the background and fills the three number views on the UI thread.
 */
package com.galsavio.SpecialOfficer.activities;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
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

public class DryDay extends AppCompatActivity {
   Toolbar toolbar;
   SessionManager session;

   TextView targetnum, collectednum, percentagenum, tooltext, tdtext, ditext, btext;
   LinearLayout lineartoolbar, linearspin, linearspin2, linear1, linear2, linear3;
   View view;
   Spinner panspin;
   /**
    * Selection callbacks are ignored until the spinner has been touched once; the flag then stays
    * true.
    */
   public boolean isSpinnerTouched = false;
   ArrayList<String> listpanchayat;
   /**
    * Name-to-number map; it is never cleared, so a repeated name keeps the number from its later
    * entry.
    */
   HashMap<String, String> panmap;
   public int LIST_SIZE;
   private ProgressBar progressBar;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The ids used below (titletarget, target_num, layoutHeader and others) are all looked up in
      // this layout.
      setContentView(R.layout.activity_rfid_swm);
      session = new SessionManager(this);

      progressBar = findViewById(R.id.linearProgressBar);
      // Tints the progress indicator's drawable dark green using the MULTIPLY blend.
      progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.darkgreen), PorterDuff.Mode.MULTIPLY);

      toolbar = findViewById(R.id.toolbar);
      toolbar.setTitle(" ");
      toolbar.setBackgroundColor(getResources().getColor(R.color.darkgreen));
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      panspin = findViewById(R.id.taskspinner);
      listpanchayat = new ArrayList<>();
      panmap = new HashMap<>();

      tooltext = findViewById(R.id.tooltext);
      tooltext.setText("DRY DAY");
      tooltext.setTextSize(20);
      tooltext.setTypeface(SuperUtils.setMediumTypeFace(this));
      lineartoolbar = findViewById(R.id.lineartoolbar);
      linearspin = findViewById(R.id.linearspin);
      linearspin2 = findViewById(R.id.linearspin2);
      linear1 = findViewById(R.id.layoutHeader);
      linear2 = findViewById(R.id.layoutHeader1);
      linear3 = findViewById(R.id.layoutHeader2);
      // Set to GONE at the start and end of each request; the code here never makes it visible.
      view = findViewById(R.id.proview);

      lineartoolbar.setBackgroundColor(getResources().getColor(R.color.darkgreen));
      linearspin.setBackgroundColor(getResources().getColor(R.color.lightprimedarkgreen));
      linearspin2.setBackgroundColor(getResources().getColor(R.color.lightprimedarkgreen));
      linear1.setBackgroundColor(getResources().getColor(R.color.darkgreen));
      linear2.setBackgroundColor(getResources().getColor(R.color.greenlight));
      linear3.setBackgroundColor(getResources().getColor(R.color.greenlighter));

      tdtext = findViewById(R.id.titletarget);
      ditext = findViewById(R.id.titlecollected);
      btext = findViewById(R.id.titlepercentage);

      tdtext.setTypeface(SuperUtils.setTypeFace(this));
      ditext.setTypeface(SuperUtils.setTypeFace(this));
      btext.setTypeface(SuperUtils.setTypeFace(this));

      targetnum = findViewById(R.id.target_num);
      collectednum = findViewById(R.id.collected_num);
      percentagenum = findViewById(R.id.percenatge_num);
      // Sends the first request before onResume builds the spinner, using whatever panchayat the
      // session already holds.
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
      // Rebuilds the spinner each time the screen returns to the foreground.
      getArrayListItems();
   }


   /**
    * Expects the session text to hold a "values" array whose entries each wrap "panchayat" and
    * "panchayat_name" in "nameValuePairs". It fills the name list and the map from those entries.
    */
   private void getArrayListItems() {
      Gson gson = new Gson();
      String panchayatNO = session.getStrVal("panchayatNO");
      Log.d("TAG",panchayatNO);
      // Parsed with Gson, then turned back into text and read again by org.json.
      JsonObject jsonarray = gson.fromJson(panchayatNO, new TypeToken<JsonObject>() {
      }.getType());
      Log.d("TAG", String.valueOf(jsonarray));

      // Cleared so that repeated resumes do not add duplicate names.
      listpanchayat.clear();

      try {
         JSONObject jsonobject = new JSONObject(String.valueOf(jsonarray));

         JSONArray jsonArray = jsonobject.getJSONArray("values");
         LIST_SIZE = jsonArray.length();


         // With no entries the prompt is not added and the spinner gets no adapter.
         if (LIST_SIZE > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
               jsonobject = jsonArray.getJSONObject(i);
               Log.d("TAG",String.valueOf(jsonobject));
               jsonobject = jsonobject.getJSONObject("nameValuePairs");
               String panchayatNo = jsonobject.getString("panchayat");
               String panchayat_name = jsonobject.getString("panchayat_name");
               Log.d("TASK", " panchayatNO: " + jsonobject.getString("panchayat") +
                     " panchayat_name: " + jsonobject.getString("panchayat_name"));


               listpanchayat.add(panchayat_name);
               panmap.put(panchayat_name, panchayatNo);
               Log.d("TAG",String.valueOf(listpanchayat));
            }
            // Appended after the names, so with two panchayats the prompt is at position 2.
            listpanchayat.add("Select Panchayat");
            initSpinner();

         }
      } catch (final JSONException e) {
         // A bad entry stops the loop before initSpinner runs, leaving the names read so far in
         // the list.
         e.printStackTrace();

      }
   }

   /**
    * Sets up the spinner with green styling, restores the saved position, and installs the touch
    * gate and the selection handler.
    */
   private void initSpinner() {


      ArrayAdapter<String> panchayatAdapter;
      panchayatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listpanchayat) {

         @Override
         public int getCount() {
            int count = super.getCount();
            return count;
         }

         @Override
         public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View v = super.getDropDownView(position, convertView, parent);
            TextView tv = (TextView) v.findViewById(android.R.id.text1);

            tv.setTextColor(getResources().getColor(R.color.darkgreen));
            tv.setTypeface(SuperUtils.setTypeFace(DryDay.this));

            return v;
         }

         @NonNull
         @Override
         public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setTextColor(getResources().getColor(R.color.darkgreen));
            tv.setTypeface(SuperUtils.setTypeFace(DryDay.this));

            return view;
         }

      };
      panchayatAdapter.getCount();
      // Tints the spinner's background drawable dark green using the SRC_ATOP blend.
      panspin.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.darkgreen), PorterDuff.Mode.SRC_ATOP);
      panchayatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      panspin.setAdapter(panchayatAdapter);
      // The saved position comes from the session as text under "spinpos". The selection callback
      // this may fire returns early while the spinner is untouched.
      panspin.setSelection(Integer.parseInt(session.getStrVal("spinpos")));
      panspin.setOnTouchListener(new View.OnTouchListener() {

         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
            isSpinnerTouched = true;
            // Returning false lets the spinner go on to open its dropdown.
            return false;
         }
      });
      panspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            if (!isSpinnerTouched) {
               return;
            }

            String selspin = panspin.getSelectedItem().toString();
            // Saved for every choice, the prompt included, so the next rebuild restores it.
            session.storeVal("spinpos", String.valueOf(panspin.getSelectedItemPosition()));


            if (selspin.equals("Select Panchayat")) {
               // The prompt triggers no request and only stores "new" under "checkspin".
               session.storeVal("checkspin", "new");

            } else {

               String panchayatno = panmap.get(selspin);
               session.storeVal("panchayat", panchayatno);
              // Goes through setupAdapter, so the network check applies and username and
              // deviceinfo are sent along with the stored panchayat.
              setupAdapter();

            }

         }

         @Override
         public void onNothingSelected(AdapterView<?> adapterView) {

         }
      });

   }


   /**
    * Builds the request from the stored panchayat and username, with count 8 and a device
    * description from Build fields. It runs only when the session reports a network; otherwise it
    * just shows a toast.
    */
   private void setupAdapter() {
      if (session.haveNetworkConnection()) {
         Map<String, String> map = new LinkedHashMap<>();
         map.put("soReports", "1");
         map.put("panchayat", session.getStrVal("panchayat"));
         map.put("username", session.getStrVal("username"));
         map.put("count", "8");
         String deviceinfo = "Device:" + Build.DEVICE;
         deviceinfo += " - Display:" + Build.DISPLAY;
         deviceinfo += " - Manufacturer:" + Build.MANUFACTURER;
         deviceinfo += " - Model:" + Build.MODEL;
         map.put("deviceinfo", deviceinfo);
         progressBar.setVisibility(View.VISIBLE);
         view.setVisibility(View.GONE);
         new webService().execute(map);

      } else {
         Toast.makeText(this, "Please make sure that you are connected to an Active Internet connection!", Toast.LENGTH_SHORT).show();
      }
   }

   private class webService extends AsyncTask<Map, Integer, String> {

      @Override
      protected String doInBackground(Map... params) {
         return postData(params[0]);
      }

      protected void onPreExecute() {
         super.onPreExecute();
      }

      protected void onProgressUpdate(Integer... progress) {
      }

      @Override
      protected void onPostExecute(String result) {
         Log.d("webService", "HTTP Request Result: " + result);

         try {

            JSONObject jsonObj = new JSONObject(result);
            String connect_status = jsonObj.getString("result");
            // Only a success status updates the numbers. The failed body from postData leaves the
            // previous values in place.
            if (connect_status.trim().equals("success")) {


                  // Both figures are read from the top level of the response, not from a nested
                  // array.
                  String target = jsonObj.getString("target");
                  String achieved = jsonObj.getString("achieved");
                  targetnum.setText(target);
                  collectednum.setText(achieved);
                  // A zero target, however written, prints "0", while the division below prints a
                  // float such as "50.0".
                  if (Float.parseFloat(target) == 0) {
                     percentagenum.setText(String.valueOf(0));
                  } else {
                     // For example, achieved 3 and target 8 give 37.5.
                     float percentage = Float.parseFloat(achieved) / Float.parseFloat(target) * 100;
                     percentagenum.setText(String.valueOf(percentage));

                  }






            }
            // Reached after either the success branch or a non-success status.
            progressBar.setVisibility(View.INVISIBLE);
            view.setVisibility(View.GONE);
         } catch (JSONException | NumberFormatException e) {

            // Reached for a non-JSON body, a missing "target" or "achieved", or a figure that is
            // not a number, and the parser message is shown as is.
            String errormsg = e.getMessage();
            Toast.makeText(DryDay.this, errormsg, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            progressBar.setVisibility(View.INVISIBLE);
            view.setVisibility(View.GONE);

         }
      }

      /**
       * Sends the parameters as form data to the server address in resources and returns the body
       * text. Any exception is swallowed and replaced by a body whose "result" is "failed".
       */
      public String postData(final Map<?, ?> values) {
         String response = null;

         try {

            response = HttpRequest.get(getResources().getString(R.string.server_uri)).form(values).body();
         } catch (Exception e) {
            e.printStackTrace();
            response = "{\"result\":\"failed\"}";
         }
         return response;
      }

   }
}
