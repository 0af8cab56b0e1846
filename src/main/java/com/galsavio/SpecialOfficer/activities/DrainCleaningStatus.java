/*
 * Shows drain cleaning figures for one panchayat in three groups, Kaccha, Pakka and UnderGround,
 * each with a total, a cleaned and a balance count. On creation the screen is styled and a request
 * is sent for the panchayat already held in the session. On every resume the panchayat list stored
 * in the session is read into a spinner. When the user picks an entry by touch, its number is
 * saved to the session and a fresh request is sent. Each request runs on a webService task: the
 * background step fetches the server body, and the result step fills the nine number views and
 * hides the progress bar.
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

public class DrainCleaningStatus extends AppCompatActivity {
   Toolbar toolbar;
   SessionManager session;
   Spinner panspin;
   TextView labeltxt, draintxt, cleanedtxt, balancetxt, pakkalabeltxt, pakkadraintxt, pakkacleanedtxt, pakkabalancetxt,
         uglabel, ugdrain, ugclean, ugbal;
   /**
    * Stays false until the spinner is first touched, so selection callbacks fired by setting the
    * adapter or restoring the saved position are ignored. Once set it is never reset to false.
    */
   public boolean isSpinnerTouched = false;
   /**
    * Panchayat names in the order the session list gives them, with the "Select Panchayat" prompt
    * appended last; this list backs the spinner adapter.
    */
   ArrayList<String> listpanchayat;
   /**
    * Maps a panchayat name to its number. It is not cleared between reloads, and a name that
    * appears twice keeps the number from the later entry.
    */
   HashMap<String, String> panmap;
   /**
    * Number of panchayats read on the last reload, not counting the prompt. When it is zero the
    * spinner gets no adapter.
    */
   public int LIST_SIZE;
   private ProgressBar progressBar;
   TextView tooltext,tdtext,ditext,btext;



   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_drain_cleaning_status);
      session = new SessionManager(this);

      progressBar = findViewById(R.id.linearProgressBar);
      toolbar = findViewById(R.id.toolbar);
      toolbar.setTitle(" ");
      toolbar.setBackgroundColor(getResources().getColor(R.color.lightbrown));
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      tooltext = findViewById(R.id.tooltext);
      tooltext.setTypeface(SuperUtils.setMediumTypeFace(this));

      panspin = findViewById(R.id.taskspinner);
      listpanchayat = new ArrayList<>();
      panmap = new HashMap<>();

      tdtext = findViewById(R.id.tdtext);
      ditext = findViewById(R.id.ditext);
      btext = findViewById(R.id.btext);

      tdtext.setTypeface(SuperUtils.setTypeFace(this));
      ditext.setTypeface(SuperUtils.setTypeFace(this));
      btext.setTypeface(SuperUtils.setTypeFace(this));

      labeltxt = findViewById(R.id.labeltxt);
      labeltxt.setTypeface(SuperUtils.setTypeFace(this));
      draintxt = findViewById(R.id.totaldraintxt);
      cleanedtxt = findViewById(R.id.cleanedtxt);
      balancetxt = findViewById(R.id.balancetxt);

      pakkabalancetxt = findViewById(R.id.pakkabalancetxt);
      pakkacleanedtxt = findViewById(R.id.pakkacleanedtxt);
      pakkadraintxt = findViewById(R.id.pakkadraintxt);
      pakkalabeltxt = findViewById(R.id.pakkatxt);

      ugbal = findViewById(R.id.ugbalancetxt);
      ugclean = findViewById(R.id.ugcleanedtxt);
      ugdrain = findViewById(R.id.ugtotaldraintxt);
      uglabel = findViewById(R.id.uglabeltxt);

      uglabel.setTypeface(SuperUtils.setTypeFace(this));
      pakkalabeltxt.setTypeface(SuperUtils.setTypeFace(this));


      draintxt.setTypeface(SuperUtils.setNumberFont(this));
      cleanedtxt.setTypeface(SuperUtils.setNumberFont(this));
      balancetxt.setTypeface(SuperUtils.setNumberFont(this));
      pakkacleanedtxt.setTypeface(SuperUtils.setNumberFont(this));
      pakkadraintxt.setTypeface(SuperUtils.setNumberFont(this));
      pakkabalancetxt.setTypeface(SuperUtils.setNumberFont(this));
      ugdrain.setTypeface(SuperUtils.setNumberFont(this));
      ugclean.setTypeface(SuperUtils.setNumberFont(this));
      ugbal.setTypeface(SuperUtils.setNumberFont(this));
      // Runs before onResume fills the spinner, so the first figures shown come from the panchayat
      // already stored in the session.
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
      // The spinner is rebuilt on every resume, so a changed list in the session shows when the
      // user returns to this screen.
      getArrayListItems();
   }



   /**
    * Reads the panchayat list from the session as JSON. It expects an object whose "values" array
    * holds entries that each wrap "panchayat" and "panchayat_name" inside a "nameValuePairs"
    * object.
    */
   private void getArrayListItems() {
      Gson gson = new Gson();
      String panchayatNO = session.getStrVal("panchayatNO");
      Log.d("TAG"  , panchayatNO);
      // The text is parsed with Gson and then written back out through String.valueOf, so org.json
      // reads the Gson re-serialization rather than the raw stored string.
      JsonObject jsonarray = gson.fromJson(panchayatNO, new TypeToken<JsonObject>() {
      }.getType());
      Log.d("TAG"  , String.valueOf(jsonarray));

      // Cleared first so that repeated resumes do not append the same names again.
      listpanchayat.clear();

      try {
         JSONObject jsonobject = new JSONObject(String.valueOf(jsonarray));

         JSONArray jsonArray = jsonobject.getJSONArray("values");
         LIST_SIZE = jsonArray.length();


         // For an empty array, neither the prompt is added nor the spinner set up.
         if (LIST_SIZE > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
               jsonobject = jsonArray.getJSONObject(i);
               Log.d("TAG", String.valueOf(jsonobject));
               jsonobject = jsonobject.getJSONObject("nameValuePairs");
               String panchayatNo = jsonobject.getString("panchayat");
               String panchayat_name = jsonobject.getString("panchayat_name");
               Log.d("TASK", " panchayatNO: " + jsonobject.getString("panchayat") +
                     " panchayat_name: " + jsonobject.getString("panchayat_name"));


               listpanchayat.add(panchayat_name);
               panmap.put(panchayat_name, panchayatNo);
               Log.d("TAG", String.valueOf(listpanchayat));
            }
            // The prompt goes last. With three panchayats, the names sit at positions 0 to 2 and
            // the prompt sits at 3.
            listpanchayat.add("Select Panchayat");
            initSpinner();

         }
      } catch (final JSONException e) {
         // A malformed entry ends the loop. Names read before it stay in the list, but initSpinner
         // is never called.
         e.printStackTrace();

      }
   }

   /**
    * Binds the name list to the spinner, restores the saved position, and wires up the touch gate
    * and the selection handler.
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

            tv.setTextColor(getResources().getColor(R.color.lightbrown));
            tv.setTypeface(SuperUtils.setTypeFace(DrainCleaningStatus.this));

            return v;
         }

         @NonNull
         @Override
         public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setTextColor(getResources().getColor(R.color.lightbrown));
            tv.setTypeface(SuperUtils.setTypeFace(DrainCleaningStatus.this));

            return view;
         }

      };
      panchayatAdapter.getCount();
      panchayatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      panspin.setAdapter(panchayatAdapter);
      // Restores the last chosen position, which the session keeps as text under "spinpos". This
      // can fire onItemSelected, and the touch flag makes that call return early.
      panspin.setSelection(Integer.parseInt(session.getStrVal("spinpos")));
      panspin.setOnTouchListener(new View.OnTouchListener() {

         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
            isSpinnerTouched = true;
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // dropdown.
            return false;
         }
      });
      panspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            if (!isSpinnerTouched) {
               return;
            }

            String selspin = panspin.getSelectedItem().toString();
            // The position is saved even when the prompt is chosen, so the next rebuild reopens on
            // the same entry.
            session.storeVal("spinpos", String.valueOf(panspin.getSelectedItemPosition()));


            if (selspin.equals("Select Panchayat")) {
               // Choosing the prompt sends no request; it only stores "new" under "checkspin" in
               // the session.
               session.storeVal("checkspin", "new");

            } else {

               // Looks up the number for the chosen name and stores it under "panchayat". The
               // request below reads it back from the session, and a later setupAdapter will use
               // it too.
               String panchayatno = panmap.get(selspin);
               session.storeVal("panchayat", panchayatno);
               Map<String, String> map = new LinkedHashMap<>();
               // The same parameters as setupAdapter sends, except that no deviceinfo is included.
               map.put("soReports", "1");
               map.put("panchayat", session.getStrVal("panchayat"));
               map.put("count", "3");
               progressBar.setVisibility(View.VISIBLE);
               new webService().execute(map);


            }

         }

         @Override
         public void onNothingSelected(AdapterView<?> adapterView) {

         }
      });

   }


   /**
    * Requests the report for the panchayat stored in the session, with count 3 and a device
    * description built from Build fields. The request only goes out when the session reports a
    * network; otherwise a toast is shown and the progress bar is left as it was.
    */
   private void setupAdapter() {
      if (session.haveNetworkConnection()) {
         Map<String, String> map = new LinkedHashMap<>();
         map.put("soReports", "1");
         map.put("panchayat", session.getStrVal("panchayat"));
         map.put("count", "3");
         String deviceinfo = "Device:" + Build.DEVICE;
         deviceinfo += " - Display:" + Build.DISPLAY;
         deviceinfo += " - Manufacturer:" + Build.MANUFACTURER;
         deviceinfo += " - Model:" + Build.MODEL;
         map.put("deviceinfo", deviceinfo);
         progressBar.setVisibility(View.VISIBLE);
         new webService().execute(map);

      } else {
         Toast.makeText(this, "Please make sure that you are connected to an Active Internet connection!", Toast.LENGTH_SHORT).show();
      }
   }

   /**
    * doInBackground calls postData off the UI thread. onPostExecute then parses the returned body
    * on the UI thread and updates the views.
    */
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
            // Any other status, including the failed body that postData substitutes on errors,
            // leaves the figures unchanged and only hides the progress bar.
            if (connect_status.trim().equals("success")) {

               if (jsonObj.has("drainCleaningStatus")) {
                  // The whole array text is saved in the session under "drainCleaningStatus"
                  // before only its first element is read.
                  session.storeVal("drainCleaningStatus", jsonObj.getString("drainCleaningStatus"));
                  // Only element 0 is shown. An empty array throws JSONException and ends in the
                  // catch block.
                  JSONObject jsonResult = jsonObj.getJSONArray("drainCleaningStatus").getJSONObject(0);
                  String kaccha_drains = jsonResult.getString("kaccha_drains");
                  String kaccha_cleaned = jsonResult.getString("kaccha_cleaned");
                  String kaccha_balance = jsonResult.getString("kaccha_balance");
                  labeltxt.setText("Kaccha");
                  draintxt.setText(kaccha_drains);
                  cleanedtxt.setText(kaccha_cleaned);
                  balancetxt.setText(kaccha_balance);

                  pakkalabeltxt.setText("Pakka");

                  pakkadraintxt.setText(jsonResult.getString("pakka_drains"));
                  pakkacleanedtxt.setText(jsonResult.getString("pakka_cleaned"));
                  pakkabalancetxt.setText(jsonResult.getString("pakka_balance"));

                  ugbal.setText(jsonResult.getString("udg_balance"));
                  ugclean.setText(jsonResult.getString("udg_cleaned"));
                  uglabel.setText("UnderGround");
                  ugdrain.setText(jsonResult.getString("udg_drains"));


               }
            }
            progressBar.setVisibility(View.INVISIBLE);
         } catch (JSONException e) {

            // A non-JSON body or a missing field shows the parser's message as is in a toast, and
            // the progress bar is still hidden.
            String errormsg = e.getMessage();
            Toast.makeText(DrainCleaningStatus.this, errormsg, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            progressBar.setVisibility(View.INVISIBLE);

         }
      }

      /**
       * Sends the parameters as form data to the server address held in resources and returns the
       * body text. Any exception is caught and replaced by a body whose "result" is "failed".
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
