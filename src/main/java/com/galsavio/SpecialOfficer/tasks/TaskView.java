/*
 * Shows the task whose details are held in the session under keys such as ttitle and tstart_date,
 * with dates stored as epoch seconds. onCreate fills the text views, works out the whole days left
 * to the end date and formats both dates. The response button opens TaskResponse.
 */
package com.galsavio.SpecialOfficer.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;

import java.text.SimpleDateFormat;

public class TaskView extends AppCompatActivity {
    protected TextView title, description, classification, start_date, end_date, timeleft,tvDates;
    protected ImageView priority;
    protected Button response, download;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasks_view);
        session = new SessionManager(this);
        tvDates = (TextView) findViewById(R.id.tvDates);
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.task_description);
        classification = (TextView) findViewById(R.id.classfication);
        priority = (ImageView) findViewById(R.id.priority);
        start_date = (TextView) findViewById(R.id.start_date);
        end_date = (TextView) findViewById(R.id.end_date);
        timeleft = (TextView) findViewById(R.id.time_left);
        response = (Button) findViewById(R.id.update);
        download = (Button) findViewById(R.id.download);

        title.setText(session.getStrVal("ttitle"));
        description.setText(session.getStrVal("tdescription"));
        classification.setText(session.getStrVal("tclassification"));

        // an empty end date counts as already past
        long endSeconds = session.getStrVal("tend_date").length() > 0 ? Integer.parseInt(session.getStrVal("tend_date")) : 0;
        // The current time is cut to whole seconds to match the stored end value; for example, an
        // end 90,000 s ahead gives days = 1.04, shown as 2.
        long diff = endSeconds - System.currentTimeMillis() / 1000;
        // Rounded up to whole days, so 1.1 days left gives 2 and twelve hours give 1. Already
        // past shows 0.
        double days = diff / (24 * 60 * 60.0);
        Log.d("daysleft", days + " - ");
        int di = (int) Math.ceil(days);
        if (di >= 1) {
            timeleft.setText(String.valueOf(di));
        } else {
            timeleft.setText("0");
        }
        // The start defaults to 1 ms after the epoch when tstart_date is empty, so the start date
        // then shows as Jan 01, 1970 (Dec 31, 1969 in zones west of UTC).
        long sdt = 1;
        if (session.getStrVal("tstart_date").length() > 0) {
            // Stored seconds must fit in an int for Integer.parseInt, and multiplying by 1000L
            // makes the product a long so the milliseconds do not overflow.
            sdt = Integer.parseInt(session.getStrVal("tstart_date"))*1000L;
        }
        // format receives a Long, which DateFormat accepts as milliseconds since the epoch, and
        // the pattern uses the device's default locale and time zone.
        String start = new SimpleDateFormat("MMM dd, yyyy").format(sdt);

        // With no tend_date, the end date repeats the start date.
        long enddt = sdt;
        if(session.getStrVal("tend_date").length()>0){
            enddt = Integer.parseInt(session.getStrVal("tend_date"))*1000L;
        }
        String end = new SimpleDateFormat("MMM dd, yyyy").format(enddt);

        start_date.setText(start);
        end_date.setText(end);

        response.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so TaskResponse gets no task data from it.
                Intent task_list = new Intent(TaskView.this, TaskResponse.class);
                startActivity(task_list);
            }
        });


    }
}
