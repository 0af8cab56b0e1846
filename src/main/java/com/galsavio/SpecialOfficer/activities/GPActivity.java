/*
 * Shows a dashboard of seven cards, each opening its own screen, plus a spinner for choosing a
 * panchayat. onCreate wires the views and card clicks once. onResume rebuilds the panchayat list
 * each time the screen returns, from a JSON string saved in the SessionManager under
 * "panchayatNO", and rebuilds the spinner when the list has entries. The spinner restores the
 * position saved under "spinpos". Once the user has touched it, it writes the new position and the
 * chosen panchayat's code back to the session, under keys that HomeScreen also reads and writes.
 */
package com.galsavio.SpecialOfficer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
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
import com.galsavio.SpecialOfficer.utils.SuperUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPActivity extends AppCompatActivity {

    Toolbar toolbar;
    Spinner panspin;
    SessionManager session;
    /**
     * Count of entries in the last parsed "values" array; getArrayListItems builds the spinner
     * only when it is above zero.
     */
    public int LIST_SIZE;
    /**
     * Static, so every GPActivity instance shares it, and nothing in this class resets it to
     * false: after the first touch, later instances in the same process also treat selection
     * callbacks as user choices. It is a separate field from HomeScreen's flag of the same name.
     */
    public static boolean isSpinnerTouched = false;
    /**
     * Spinner labels: the panchayat names in JSON order, followed by the "Select Panchayat"
     * placeholder as the last item.
     */
    ArrayList<String> listpanchayat;
    /**
     * Maps each displayed name to its panchayat code; it is not cleared between loads, and a
     * repeated name keeps the code of its last occurrence.
     */
    HashMap<String, String> panmap;
    CardView cvtax,cvdemand,cvdrains,cvbuild,cvrfid,cvmeeting,cvdryday;
    TextView tooltext,taxtext,demandtxt,draintxt,buildtxt,rfidtxt,meetingtxt,drydaytxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gp);
        session = new SessionManager(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        toolbar.setBackgroundColor(getResources().getColor(R.color.drakOrange));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        panspin = findViewById(R.id.taskspinner);
        listpanchayat = new ArrayList<>();
        panmap = new HashMap<>();
        cvtax = findViewById(R.id.cvtax);
        cvdemand = findViewById(R.id.cvdemand);
        cvdrains = findViewById(R.id.cvDrain);
        cvbuild = findViewById(R.id.cvBuilding);
        cvrfid = findViewById(R.id.cvrfid);
        cvmeeting = findViewById(R.id.cvMeeting);
        cvdryday = findViewById(R.id.cvDryday);
        tooltext = findViewById(R.id.tooltext);
        taxtext = findViewById(R.id.taxtext);
        demandtxt = findViewById(R.id.demandtxt);
        draintxt =  findViewById(R.id.draintext);
        buildtxt =  findViewById(R.id.Buildingtxt);
        rfidtxt =  findViewById(R.id.rfidtext);
        meetingtxt =  findViewById(R.id.meetingtxt);
        drydaytxt =  findViewById(R.id.drydaytxt);
        tooltext.setTypeface(SuperUtils.setMediumTypeFace(this));
        taxtext.setTypeface(SuperUtils.setTypeFace(this));
        demandtxt.setTypeface(SuperUtils.setTypeFace(this));
        draintxt.setTypeface(SuperUtils.setTypeFace(this));
        buildtxt.setTypeface(SuperUtils.setTypeFace(this));
        rfidtxt.setTypeface(SuperUtils.setTypeFace(this));
        meetingtxt.setTypeface(SuperUtils.setTypeFace(this));
        drydaytxt.setTypeface(SuperUtils.setTypeFace(this));

        // Each card starts its screen on top of this one without finishing it, so back returns
        // here and onResume reloads the spinner.
        cvtax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =  new Intent(GPActivity.this,TaxCollection.class);
                startActivity(i);
            }
        });

        cvdemand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GPActivity.this,DemandIssue.class);
                startActivity(i);
            }
        });

        cvdrains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GPActivity.this,DrainCleaningStatus.class);
                startActivity(i);
            }
        });

        cvbuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GPActivity.this,Building_Plan.class);
                startActivity(i);
            }
        });

        cvrfid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GPActivity.this,Rfid_swm.class);
                startActivity(i);
            }
        });

        cvmeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GPActivity.this,Meetings_Gramasabha.class);
                startActivity(i);
            }
        });

        cvdryday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GPActivity.this,DryDay.class);
                startActivity(i);
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar up arrow as a back press, so this screen returns to whatever launched
        // it; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so a position changed in another
        // screen sharing the "spinpos" key is picked up on return.
        getArrayListItems();
    }

    /**
     * Fills listpanchayat and panmap from the saved JSON, then builds the spinner. Example: values
     * [{nameValuePairs:{panchayat:"101", panchayat_name:"A"}}, {nameValuePairs:{panchayat:"102",
     * panchayat_name:"B"}}] gives the list [A, B, Select Panchayat] and the map A→101, B→102.
     */
    private void getArrayListItems() {

        Gson gson = new Gson();

        String strpancode = session.getStrVal("panchayatNO");
        Log.d("TAG", strpancode);

        // Gson parses the stored string into a tree, which is turned back into text for org.json;
        // the string must be a JSON object holding a "values" array.
        JsonObject jsonObject = gson.fromJson(strpancode, new TypeToken<JsonObject>() {
        }.getType());

        Log.d("TAG", String.valueOf(jsonObject));

        // Clearing first keeps repeated resumes from appending the same names again.
        listpanchayat.clear();

        try
        {
            JSONObject jsonObject1 = new JSONObject(String.valueOf(jsonObject));

            JSONArray jsonArray = jsonObject1.getJSONArray("values");

            LIST_SIZE = jsonArray.length();
            // With an empty array, the placeholder is not added and initSpinner is skipped, so the
            // spinner keeps whatever adapter it had.
            if (LIST_SIZE > 0)
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject objdata = jsonArray.getJSONObject(i);
                    Log.d("TAG", String.valueOf(objdata));

                    // Each entry wraps its fields in a "nameValuePairs" object. A missing key
                    // throws JSONException, which ends the loop and leaves the names read so far
                    // in the list, with no spinner rebuild.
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
                // Added after the loop so the placeholder is always the last position.
                listpanchayat.add("Select Panchayat");
                initSpinner();
            }
        }
        catch (JSONException e)
        {
            // Parse failures are only printed; the screen keeps working with its previous spinner.
            e.printStackTrace();
        }
    }

    /**
     * Builds an adapter over listpanchayat that styles both the closed row and the drop-down rows
     * in dark orange with the app typeface, then restores the saved selection and attaches the
     * listeners.
     */
    private void initSpinner() {

        ArrayAdapter<String> levelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listpanchayat) {
            @Override
            public int getCount() {
                return super.getCount();
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // super builds or recycles the row; only its text colour and typeface are changed
                // here.
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView.findViewById(android.R.id.text1);
                mTextView.setTextColor(getResources().getColor(R.color.drakOrange));
                mTextView.setTypeface(SuperUtils.setTypeFace(GPActivity.this));
                return mView;
            }

            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View mView = super.getView(position, convertView, parent);
                TextView mTextView = mView.findViewById(android.R.id.text1);
                mTextView.setTextColor(getResources().getColor(R.color.drakOrange));
                mTextView.setTypeface(SuperUtils.setTypeFace(GPActivity.this));

                return mView;
            }
        };
        levelAdapter.getCount();
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        panspin.setAdapter(levelAdapter);
        // Restores the index saved under "spinpos"; the stored value must parse as an integer, or
        // parseInt throws NumberFormatException.
        panspin.setSelection(Integer.parseInt(session.getStrVal("spinpos")));

        panspin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks that a real user interaction has started; returning false lets the spinner
                // still handle the touch and open its drop-down.
                isSpinnerTouched = true;
                return false;
            }
        });

        panspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // setAdapter and setSelection also fire this callback. Ignoring it until a touch
                // keeps those programmatic selections from overwriting the saved position or
                // panchayat.
                if (!isSpinnerTouched) {
                    return;
                }

                String pslt = panspin.getSelectedItem().toString();

                // Saved as the item index under the same key that HomeScreen uses to restore its
                // own spinner.
                session.storeVal("spinpos", String.valueOf(panspin.getSelectedItemPosition()));

                if (pslt.equals("Select Panchayat")) {
                    // Choosing the placeholder leaves "panchayat" unchanged. HomeScreen's
                    // initSpinner rewrites "checkspin" before parsing it, so this non-numeric
                    // value is never parsed there.
                    session.storeVal("checkspin", "new");
                } else {
                    // Looks up the code for the chosen name (for example B → "102" in the example
                    // above) and stores it under "panchayat".
                    String disCode = panmap.get(pslt);
                    session.storeVal("panchayat", disCode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
