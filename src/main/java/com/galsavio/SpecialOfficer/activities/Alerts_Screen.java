/*
 * Lists every stored alert in a two-column grid. It opens the default Realm, queries all
 * AlertsNotify objects and hands those Realm results to AlertAdapter. The Realm instance opened in
 * onCreate is held in a field for the activity's whole life and is closed in onDestroy. After that
 * close, the results it produced can no longer be read.
 */
package com.galsavio.SpecialOfficer.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.adapters.AlertAdapter;
import com.galsavio.SpecialOfficer.models.AlertsNotify;
import com.galsavio.SpecialOfficer.utils.SuperUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class Alerts_Screen extends AppCompatActivity {

    Toolbar toolbar ;
    SessionManager session ;
    RecyclerView recyclerView;
    TextView tooltext ;
    LinearLayoutManager llm ;
    List<AlertsNotify> alertsNotifies ;
    Realm realm ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts__screen);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(getResources().getColor(R.color.lightbrown));
        toolbar.setTitleTextAppearance(this,R.style.MytoolTheme);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionManager(Alerts_Screen.this);

        // Realm.init has to run before getDefaultInstance. The instance is kept in a field so that
        // onDestroy can close the same one.
        Realm.init(this);
        realm = Realm.getDefaultInstance();

        tooltext = findViewById(R.id.tooltext);
        tooltext.setTypeface(SuperUtils.setTypeFace(Alerts_Screen.this));


        recyclerView = (RecyclerView)findViewById(R.id.myrecyclerView);

        AlertsNotify alertsNotifyp = new AlertsNotify();
        String panchyat = alertsNotifyp.getPanchayat_name();

        String tit = alertsNotifyp.getTitle();

        // findAllAsync starts the query off the main thread, and load() then blocks until it
        // finishes. This means the adapter is constructed with results that are already loaded.
        RealmResults<AlertsNotify> resultsRealmResults = realm.where(AlertsNotify.class).findAllAsync();
        resultsRealmResults.load();

        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        AlertAdapter alertAdapter = new AlertAdapter(resultsRealmResults,Alerts_Screen.this);
        alertAdapter.notifyDataSetChanged();
       recyclerView.setAdapter(alertAdapter);


    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy, so the Realm opened in onCreate is released when the
        // screen goes away. The adapter's results cannot be read after this.
        realm.close();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
