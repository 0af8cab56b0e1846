/*
 * Shows the signed-in user's name, four cards that open the staff, panchayat, alert and task
 * screens, and a panchayat spinner. The spinner is refilled on each resume from the JSON saved
 * under "panchayatNO", parsed the same way as in GPActivity. When no position has been saved yet,
 * it selects the "Select Panchayat" placeholder and saves that index. Otherwise it restores the
 * index under "spinpos", which both this screen and GPActivity write after the user touches their
 * spinner.
 */
package com.galsavio.SpecialOfficer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.tasks.TasksScreen;
import com.galsavio.SpecialOfficer.utils.SuperUtils;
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

public class HomeScreen extends AppCompatActivity {

    TextView username ,desgination,stafftxt,gptext,alerttxt,tasktxt;
    CardView cvstaff,cvgp,cvalert,cvTask;
    Spinner panspin;
    SessionManager session;
    public int LIST_SIZE;
    /**
     * Static and never reset here, separate from GPActivity's flag. Besides gating selection
     * callbacks, it decides in initSpinner whether a missing saved position falls back to the
     * placeholder.
     */
    public static boolean isSpinnerTouched = false;
    ArrayList<String> listpanchayat;
    /**
     * Not cleared between loads; a repeated name maps to the code of its last occurrence.
     */
    HashMap<String, String> panmap;
    String nn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        session = new SessionManager(this);

        panspin = findViewById(R.id.taskspinner);
        listpanchayat = new ArrayList<>();
        panmap = new HashMap<>();
        username = findViewById(R.id.username);
        desgination = findViewById(R.id.desgination);
        cvstaff = findViewById(R.id.cvstaff);
        cvgp = findViewById(R.id.cvgp);
        cvalert = findViewById(R.id.cvAlert);
        cvTask = findViewById(R.id.cvMyTask);
        stafftxt = findViewById(R.id.stafftext);
        gptext = findViewById(R.id.gptext);
        alerttxt = findViewById(R.id.alerttext);
        tasktxt = findViewById(R.id.tasktxt);
        // Only the name is filled from the session here; the designation view is only restyled.
        username.setText(session.getStrVal("username"));
        username.setTypeface(SuperUtils.setMediumTypeFace(HomeScreen.this));
        desgination.setTypeface(SuperUtils.setTypeFace(HomeScreen.this));
        gptext.setTypeface(SuperUtils.setTypeFace(HomeScreen.this));
        stafftxt.setTypeface(SuperUtils.setTypeFace(HomeScreen.this));
        alerttxt.setTypeface(SuperUtils.setTypeFace(HomeScreen.this));
        tasktxt.setTypeface(SuperUtils.setTypeFace(HomeScreen.this));

        cvstaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =  new Intent(HomeScreen.this,Staff_Info.class);
                startActivity(i);
            }
        });

        cvgp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GPActivity reads and writes the same "spinpos" and "panchayat" session keys as
                // this screen.
                Intent i = new Intent(HomeScreen.this,GPActivity.class);
                startActivity(i);
            }
        });

        cvalert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeScreen.this,Alerts_Screen.class);
                startActivity(i);
            }
        });

        cvTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeScreen.this,TasksScreen.class);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a position chosen in GPActivity shows here on return.
        getArrayListItems();
    }

    private void getArrayListItems() {

        Gson gson = new Gson();

        String strpancode = session.getStrVal("panchayatNO");
        Log.d("TAG", strpancode);

        JsonObject jsonObject = gson.fromJson(strpancode, new TypeToken<JsonObject>() {
        }.getType());

        Log.d("TAG", String.valueOf(jsonObject));

        listpanchayat.clear();

        try
        {
            JSONObject jsonObject1 = new JSONObject(String.valueOf(jsonObject));

            JSONArray jsonArray = jsonObject1.getJSONArray("values");

            LIST_SIZE = jsonArray.length();
            // An empty "values" array skips both the placeholder and initSpinner, so none of the
            // session keys are written.
            if (LIST_SIZE > 0)
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject objdata = jsonArray.getJSONObject(i);
                    Log.d("TAG", String.valueOf(objdata));

                    // A missing key throws JSONException and leaves the spinner unbuilt, with only
                    // the names read so far in the list.
                    JSONObject actobdata = objdata.getJSONObject("nameValuePairs");
                    String panchayatNO = actobdata.getString("panchayat");
                    String panchayatNAME = actobdata.getString("panchayat_name");
                    String Taskdatastr = " panchayatNO: "+ actobdata.getString("panchayat") +
                            " panchayat_name: " + actobdata.getString("panchayat_name");
                    Log.d("TASK",Taskdatastr);

                    listpanchayat.add(panchayatNAME);
                    panmap.put(panchayatNAME,panchayatNO);
                    Log.d("TAG", String.valueOf(listpanchayat));
                }
                // The placeholder always ends the list; its index is what initSpinner's lp points
                // at.
                listpanchayat.add("Select Panchayat");
                initSpinner();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Styles the rows in the primary colour, chooses the initial selection from the saved session
     * state, then attaches listeners that save only selections made after a touch.
     */
    private void initSpinner() {

        ArrayAdapter<String> levelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listpanchayat) {
            @Override
            public int getCount() {
                return super.getCount();
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView.findViewById(android.R.id.text1);
                mTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                mTextView.setTypeface(SuperUtils.setTypeFace(HomeScreen.this));
                return mView;
            }

            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View mView = super.getView(position, convertView, parent);
                TextView mTextView = mView.findViewById(android.R.id.text1);
                mTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                mTextView.setTypeface(SuperUtils.setTypeFace(HomeScreen.this));

                return mView;
            }
        };
        // Index of the placeholder: with names [A, B] the list holds 3 items, so lp is 2.
        int lp = levelAdapter.getCount() - 1;
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        panspin.setAdapter(levelAdapter);
        // Placeholder as the default; the block below may replace it with a saved position.
        panspin.setSelection(lp);

        // 0 until a position has been saved, here or in GPActivity; a saved one is restored below.
        if (!session.hasVal("spinpos")) {
            // Written here and read just below, so an earlier value, including GPActivity's "new",
            // is replaced before parseInt sees it.
            session.storeVal("checkspin", String.valueOf(0));
        } else {
            session.storeVal("checkspin", String.valueOf(1));
        }

        // load saved data
        if (Integer.parseInt(session.getStrVal("checkspin")) == 0 && !isSpinnerTouched) {
            // First load with no saved position and no touch yet: keep the placeholder and save
            // its index, so later loads take the restore branch.
            panspin.setSelection(lp);
            session.storeVal("checkspin", String.valueOf(1));
            session.storeVal("spinpos", String.valueOf(lp));
        } else {
            // Restores the saved index, then writes back the position the spinner reports so the
            // stored value matches the shown selection.
            panspin.setSelection(Integer.parseInt(session.getStrVal("spinpos")));
            session.storeVal("spinpos", String.valueOf(panspin.getSelectedItemPosition()));
        }

        panspin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the spinner still open after the flag is set.
                isSpinnerTouched = true;
                return false;
            }
        });

        panspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // setAdapter and setSelection fire this callback too; before any touch, those
                // programmatic selections are ignored.
                if (!isSpinnerTouched) {
                    return;
                }

                String pslt = panspin.getSelectedItem().toString();
                Map<Object, Object> params = new LinkedHashMap<>();

                // Saved as the item index, read back by this screen and GPActivity on their next
                // load.
                session.storeVal("spinpos", String.valueOf(panspin.getSelectedItemPosition()));

                if (pslt.equals("Select Panchayat")) {
                    // Choosing the placeholder resets "checkspin" to 0 and leaves the stored
                    // "panchayat" code as it was.
                    session.storeVal("checkspin", String.valueOf(0));
                } else {
                    // Name-to-code lookup, for example A → "101"; the code is stored for other
                    // screens to read.
                    String disCode = panmap.get(pslt);
                    session.storeVal("panchayat", disCode);
                    params.put("getTasks","true");
                    params.put("panchayat",disCode);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
