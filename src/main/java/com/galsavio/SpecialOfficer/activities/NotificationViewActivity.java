/*
 * Shows the latest notification text and its time, read from preferences under
 * "NOTIFICATIONS_DATA" and "NOTIFICATIONS_DATE". The values are reloaded on every resume, so
 * returning to the screen shows whatever is stored now. The respond button only shows a toast.
 */
package com.galsavio.SpecialOfficer.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.utils.PrefManager;
import com.galsavio.SpecialOfficer.utils.SuperUtils;

public class NotificationViewActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvNotificationDataLarge, tvNotificationTimeLarge;
    private Button btnRespond;

    private Context mContext;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_view);

        mContext = this;
        // The views are looked up through the window's decor view.
        rootView = getWindow().getDecorView();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        tvNotificationDataLarge = rootView.findViewById(R.id.tvNotificationDataLarge);
        tvNotificationTimeLarge = rootView.findViewById(R.id.tvNotificationTimeLarge);
        btnRespond = rootView.findViewById(R.id.btnRespond);


        btnRespond.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fonts and data are applied on resume rather than in onCreate, so they are refreshed each
        // time the screen returns.
        setFonts();
        loadNotificationData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRespond) {
            Toast.makeText(mContext, "button pressed", Toast.LENGTH_SHORT).show();
        }
    }


    private void loadNotificationData() {
        String strValue = PrefManager.getPrefValue(mContext, "NOTIFICATIONS_DATA");
        String strDate = PrefManager.getPrefValue(mContext, "NOTIFICATIONS_DATE");

        // Both values must be non-empty; if either is empty, the layout's default texts stay
        // visible.
        if (!strValue.isEmpty() && !strDate.isEmpty()) {
            tvNotificationDataLarge.setText(strValue);
            tvNotificationTimeLarge.setText(strDate);
        }

    }

    private void setFonts() {
        // The time uses the number font and the other views use the regular typeface.
        tvNotificationTimeLarge.setTypeface(SuperUtils.setNumberFont(mContext));
        tvNotificationDataLarge.setTypeface(SuperUtils.setTypeFace(mContext));
        btnRespond.setTypeface(SuperUtils.setTypeFace(mContext));
    }
}
