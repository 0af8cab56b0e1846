/*
 * Shows one alert in full: it reads the title, panchayat, description and timestamp strings from
 * the launching intent's extras and puts each into its own text view with the app's fonts. The
 * toolbar's up arrow just goes back.
 */
package com.galsavio.SpecialOfficer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.utils.SuperUtils;

public class AlertsDetails extends AppCompatActivity {

    Toolbar toolbar ;
    SessionManager session ;
    TextView tooltext ;
    TextView timealert;
    TextView panalert;
    TextView desc_alert;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts_details);
        session = new SessionManager(AlertsDetails.this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tooltext = findViewById(R.id.tooltext);
        panalert = findViewById(R.id.titlealert);
        desc_alert = findViewById(R.id.description_alert);
        timealert = findViewById(R.id.datealert);

        tooltext.setTypeface(SuperUtils.setMediumTypeFace(AlertsDetails.this));
        panalert.setTypeface(SuperUtils.setMediumTypeFace(AlertsDetails.this));
        desc_alert.setTypeface(SuperUtils.setTypeFace(AlertsDetails.this));
        timealert.setTypeface(SuperUtils.setNumberFont(AlertsDetails.this));

        Intent intent = getIntent() ;

        // The launching intent must carry extras under these four keys. getExtras() is null for an
        // intent that has no extras at all. A single missing key only yields null, which a
        // TextView shows as empty text.
        tooltext.setText(intent.getExtras().getString("title"));
        panalert.setText(intent.getExtras().getString("pan"));
        desc_alert.setText(intent.getExtras().getString("desc"));
        timealert.setText(intent.getExtras().getString("tstamp"));

    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
