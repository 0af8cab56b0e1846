/*
 * Shows the signed-in user's tasks as a list, loading them from a server when online and from a
 * cached session value when offline. onCreate either starts a background request through
 * webService and schedules a repeating SyncService alarm, or builds the list straight from the
 * cache. onResume fills a spinner with panchayat names read from the session; picking one
 * re-requests tasks filtered by that panchayat, and picking the placeholder re-requests the
 * unfiltered list. Every successful response is written to the "tasksList" session value and then
 * read back by createList, so the session store is the single path from network data to the
 * adapter.
 */
package com.galsavio.SpecialOfficer.tasks;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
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
import com.common.SyncService;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.adapters.TasksAdapter;
import com.galsavio.SpecialOfficer.models.Tasks;
import com.galsavio.SpecialOfficer.utils.SuperUtils;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasksScreen extends AppCompatActivity {
TextView username,desgination;
 MaterialDialog progress;
    CollapsingToolbarLayout coll;
    private SessionManager session;
    RecyclerView recList;
    LinearLayoutManager llm;
/**
 * Written by both getArrayListItems (the panchayat count) and createList (the task count), so it
 * holds whichever of the two ran last.
 */
public int LIST_SIZE;
public MaterialDialog popAlert;

/**
 * Maps each shown panchayat name to its number; two entries with the same name leave only the
 * later number.
 */
HashMap<String,String>panmap;
 /**
  * Becomes true on the first touch of the spinner and is never set back, so the selection made by
  * code in initSpinner does not send a request.
  */
 public boolean isSpinnerTouched = false;
/**
 * Holds the panchayat names in the stored order, followed by a "Select Panchayat" placeholder as
 * the last item.
 */
TextView location;ArrayList<String>listpanchayat;
    Spinner panspin;
    private ProgressBar progressBar;

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks_screen);

        progressBar = (ProgressBar) findViewById(R.id.linearProgressBar);
        LIST_SIZE=0;
        popAlert = new MaterialDialog.Builder(TasksScreen.this)
                .title("Errors Found!")
                .content("Please check your data!")
                .positiveText("Ok")
                .build();
        session=new SessionManager(TasksScreen.this);
        progress = new MaterialDialog.Builder(TasksScreen.this)
                .title("Fetching Data")
                .content("Please Wait...")
                .progress(true, 0)
                .build();
        recList = (RecyclerView) findViewById(R.id.recyclerView);
        recList.setHasFixedSize(true);
        panspin=(Spinner)findViewById(R.id.taskspinner);
        listpanchayat=new ArrayList<>();
        panmap = new HashMap<>();

        llm = new LinearLayoutManager(TasksScreen.this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        // Online, fresh tasks are fetched and the sync alarm is set; offline, the cached list is
        // shown, and with no cache the list is left without an adapter.
        if (session.haveNetworkConnection())
        {
            setupAdapter();
            checkSync();
        }
        else
            {
            if (session.hasVal("tasksList"))
            {
                TasksAdapter adapter = new TasksAdapter(createList(),TasksScreen.this);
                recList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        coll=(CollapsingToolbarLayout)findViewById(R.id.coll);
        username=(TextView)findViewById(R.id.username);
        desgination=(TextView)findViewById(R.id.desgination);

        coll.setTitle(session.getStrVal("username"));
        coll.setExpandedTitleTextAppearance (R.style.ExpandedAppBar);
        coll.setCollapsedTitleTextAppearance (R.style.CollapsedAppBar);
        coll.setCollapsedTitleTypeface(SuperUtils.setMediumTypeFace(TasksScreen.this));
        username.setText(session.getStrVal("username"));
        username.setTypeface(SuperUtils.setMediumTypeFace(TasksScreen.this));
        desgination.setTypeface(SuperUtils.setTypeFace(TasksScreen.this));


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner is rebuilt each time the activity comes to the foreground, so it reflects
        // the current session value.
        getArrayListItems();
    }

    private void getArrayListItems() {


        Gson gson = new Gson();
        String temStr = session.getStrVal("panchayatNO");
        Log.d("TAG",temStr);

        // Gson parses the stored string and String.valueOf turns it back into text for org.json;
        // the expected shape is
        // {"values":[{"nameValuePairs":{"panchayat":...,"panchayat_name":...}}]}.
        JsonObject panchayatJson = gson.fromJson(temStr, new TypeToken<JsonObject>()
        {
        }.getType());
        Log.d("TAG", String.valueOf(panchayatJson));
        // Clearing first stops repeated resumes from adding the same names again.
        listpanchayat.clear();
        try {


            JSONObject rootObj = new JSONObject(String.valueOf(panchayatJson));
            JSONArray values = rootObj.getJSONArray("values");


          LIST_SIZE = values.length();
            // With no entries the spinner is not set up at all, so the placeholder is never added.
            if(LIST_SIZE>0) {
                for (int i = 0; i < values.length(); i++) {
                    JSONObject jsonObject = values.getJSONObject(i);


                    Log.d("TAG", String.valueOf(jsonObject));


                    JSONObject nameValuePairs =jsonObject. getJSONObject("nameValuePairs");
                    String panchayatNO = nameValuePairs.getString("panchayat");
                    String panchayat_name = nameValuePairs.getString("panchayat_name");

                    Log.d("TASK", " panchayatNO: " + nameValuePairs.getString("panchayat") + " panchayat_name: " + nameValuePairs.getString("panchayat_name"));

                    listpanchayat.add(panchayat_name);
                    panmap.put(panchayat_name,panchayatNO);
                    Log.d("TAG", String.valueOf(listpanchayat));

                }

            // The placeholder goes last so initSpinner can select it by index; for two panchayats
            // A and B the list is [A, B, "Select Panchayat"] and the placeholder sits at index 2.
            listpanchayat.add("Select Panchayat");
                initSpinner();
        }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }
    private void initSpinner()
    {
        // Both the closed view and the dropdown rows get the same colour and typeface; getCount
        // keeps the full size, so the placeholder can also be picked from the dropdown.
        ArrayAdapter<String> panchayatAdapter = new ArrayAdapter<String>(TasksScreen.this, android.R.layout.simple_spinner_item, listpanchayat) {
            @Override
            public int getCount() {
                return super.getCount();


            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                TextView itemStext = (TextView) v.findViewById(android.R.id.text1);
                itemStext.setTextColor(getResources().getColor(R.color.skyblue));
                itemStext.setTypeface(SuperUtils.setTypeFace(TasksScreen.this));

                return v;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);


                TextView itemStext = (TextView) v.findViewById(android.R.id.text1);
                itemStext.setTextColor(getResources().getColor(R.color.skyblue));
                itemStext.setTypeface(SuperUtils.setTypeFace(TasksScreen.this));

                return v;
            }
        };
        // Count minus one is the placeholder's index, because getArrayListItems appends it after
        // all names.
        int lastElement = panchayatAdapter.getCount() - 1;

        panchayatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        panspin.setAdapter(panchayatAdapter);
        panspin.setSelection(lastElement);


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

                // Skips the callback fired by setSelection before the user has touched the
                // spinner.
                if (!isSpinnerTouched) {
                    return;
                }else {
                    String selectedSpinnerItem = panspin.getSelectedItem().toString();
                    // Picking the placeholder goes back to the unfiltered request.
                    if(selectedSpinnerItem.equals("Select Panchayat"))
                    {
                        setupAdapter();
                    }else {


                        // Null if the name is not in panmap, in which case the request carries a
                        // null panchayat value.
                        String panchayatNo = panmap.get(selectedSpinnerItem);

                        Map<String, String> nameValuePairs = new LinkedHashMap<>();

                        // Same keys as setupAdapter's request plus the panchayat, but without
                        // deviceinfo.
                        nameValuePairs.put("getTasks", "true");
                        nameValuePairs.put("username", session.getStrVal("mobile"));
                        nameValuePairs.put("panchayat", panchayatNo);

                        progressBar.setVisibility(View.VISIBLE);
                        webService task = new webService();

                        task.execute(nameValuePairs);

                        Log.d("TAG", String.valueOf(nameValuePairs));
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
    /**
     * Only the first press of the back key (repeat count 0) finishes the activity; returning false
     * marks no key as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
        }

        return false;
    }

    /**
     * Left empty, so back handling rests on the finish() call in onKeyDown.
     */
    @Override
    public void onBackPressed() {


    }
    /**
     * Builds Tasks from the cached "tasksList" JSON array, removing "infofrag" from the session
     * first. A missing key in any entry throws, ending the loop while keeping the tasks already
     * parsed; with 3 entries where the second lacks "priority", i ends at 2, the result holds 1
     * task and no dialog appears.
     */
    private List<Tasks> createList()
    {
   session.removeVal("infofrag");
     List<Tasks> result = new ArrayList<>();
       int i = 0;
        if (session.hasVal("tasksList")) {
            try {
                JSONArray jArray = new JSONArray(session.getStrVal("tasksList"));
                LIST_SIZE = jArray.length();
                if (LIST_SIZE > 0) {


                    for (int j = 0; j < jArray.length(); j++) {
                        // counts every attempted entry, including one that fails to parse
                        i++;

                        JSONObject jsonObject = jArray.getJSONObject(j);
                        Tasks tasks = new Tasks();
                        // The logging reads "title" and "timestamp" too, so a missing one throws
                        // here before any field is set.
                        Log.d("Contact req", " TITLE: " + jsonObject.getString("title") + " date: " + jsonObject.getString("timestamp"));

                        tasks.uid = jsonObject.getString("task_id");
                        tasks.timestamp = jsonObject.getString("timestamp");
                        tasks.title = jsonObject.getString("title");
                        tasks.description = jsonObject.getString("description");
                        tasks.link = jsonObject.getString("download");
                        tasks.start_date = jsonObject.getString("start_date");
                        tasks.end_date = jsonObject.getString("end_date");
                        tasks.classification = jsonObject.getString("classification");
                        tasks.tasks = jsonObject.getString("tasks_format");
                        tasks.priority = jsonObject.getString("priority");
                        result.add(tasks);

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            {
            Toast.makeText(TasksScreen.this, "No Tasks Found", Toast.LENGTH_SHORT).show();
        }
        // Shown when the cache is absent (together with the toast) or holds an empty array.
        if (i == 0)
        {
            new MaterialDialog.Builder(TasksScreen.this)
                    .title("Oops")
                    .content("No Tasks Found")
                    .positiveText("Ok")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        return result;
    }
   /**
    * Requests every task for the mobile number held in the session, adding a device description
    * such as "Device:d - Display:x - Manufacturer:m - Model:n"; offline it only shows a toast.
    */
   private void setupAdapter()
    {
        if(session.haveNetworkConnection())
        {
            Map<String, String> nameValuePairs = new LinkedHashMap<>();

            nameValuePairs.put("getTasks", "true");
            nameValuePairs.put("username", session.getStrVal("mobile"));
            String deviceInfo = "Device:" + Build.DEVICE;


            deviceInfo += " - Display:" + Build.DISPLAY;
            deviceInfo += " - Manufacturer:" + Build.MANUFACTURER;
            deviceInfo += " - Model:" + Build.MODEL;

            nameValuePairs.put("deviceinfo", deviceInfo);
            progressBar.setVisibility(View.VISIBLE);
            webService task = new webService();

            task.execute(nameValuePairs);
        }else {


            Toast.makeText(TasksScreen.this, "Please make sure that you are connected to an Active Internet connection!", Toast.LENGTH_SHORT).show();

        }

    }
    /**
     * Runs the HTTP call on a background thread; onPostExecute then updates the views on the UI
     * thread.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

       protected void onPreExecute() {
        super.onPreExecute();
    }

        @Override
        protected String doInBackground(Map... params) {
            // Only the first map passed to execute is sent.
            return postData(params[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
            Log.d("webService", "HTTP Request Result: " + result);

            try {
                // A body that is not JSON, or one without "result", throws and is reported in a
                // toast.
                JSONObject rootObj = new JSONObject(result);
                String resultStr = rootObj.getString("result");


                if (progress.isShowing()) {
                    progress.dismiss();
                }


                // The list is replaced only when the trimmed result is "success" and the response
                // also has a "getTasks" key; the "tasks" text is cached first and then parsed by
                // createList.
                if (resultStr.trim().equals("success")) {
                    if (rootObj.has("getTasks")) {
                        session.storeVal("tasksList", rootObj.getString("tasks"));

                        TasksAdapter adapter = new TasksAdapter(createList(),TasksScreen.this);
                        recList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
                // The progress bar is hidden on the success and the error path alike.
                progressBar.setVisibility(View.INVISIBLE);
            } catch (JSONException e)
            {

                if (progress.isShowing()) {
                    progress.dismiss();
                }


                Toast.makeText(TasksScreen.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                progressBar.setVisibility(View.INVISIBLE);
            }
        }


        public String postData(Map nameVals) {

        // If the request throws, this default is returned, so onPostExecute reads result "failed"
        // and leaves the list as it was.
        String responseStr = "{\"result\":\"failed\"}";

        try {

            String uri = TasksScreen.this.getResources().getString(R.string.server_uri);

            // Sends the map as form-encoded parameters to the server_uri resource and reads the
            // whole response body as a string.
            responseStr = HttpRequest.get(uri).form(nameVals).body();

        } catch (Exception e) {
            e.printStackTrace();

        }

        return responseStr;
    }
    }
    /**
     * Sets a repeating RTC_WAKEUP alarm that starts SyncService from now on, every 60000 ms (one
     * minute).
     */
    private void checkSync()
    {
        try {
            // Request code 9191 with FLAG_CANCEL_CURRENT cancels any earlier matching
            // PendingIntent before this one is made.
            PendingIntent sender = PendingIntent.getService(TasksScreen.this, 9191, new Intent(TasksScreen.this, SyncService.class), PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60000, sender);

        } catch (Exception e) {
            // A failure to set the alarm is only logged; the screen carries on without it.
            Log.d("error", e.toString());
        }
    }

}
