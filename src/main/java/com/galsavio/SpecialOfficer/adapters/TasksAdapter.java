/*
 * Shows task cards with a title, classification, start and end dates, the whole days left until
 * the end date, and an optional download link. Dates arrive as strings of epoch seconds, which
 * onBindViewHolder turns into milliseconds for formatting and for the countdown. Tapping the card
 * or the respond button copies the task's fields into the SessionManager under fixed keys, then
 * starts TaskView or TaskResponse. Both screens are therefore launched after the same stored
 * values are written. The download button appears only when a link exists and opens that link in
 * an in-app web view.
 */
package com.galsavio.SpecialOfficer.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.models.Tasks;
import com.galsavio.SpecialOfficer.tasks.TaskResponse;
import com.galsavio.SpecialOfficer.tasks.TaskView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.thefinestartist.finestwebview.FinestWebView;

import java.text.SimpleDateFormat;
import java.util.List;

public class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.FeedViewHolder> {

    private List<Tasks> contactList;
    private Context context;
    private SessionManager session;

    /**
     * The list is held by reference, so getItemCount and each bind always read its current
     * contents.
     */
    public TasksAdapter(List<Tasks> contactList, Context context) {
        this.contactList = contactList;

        session = new SessionManager(context);

        try {
            this.context = context;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        return contactList.size();
    }

    @Override
    public void onBindViewHolder(final FeedViewHolder holder, int position) {
        final Tasks task = contactList.get(position);
        holder.title.setText(task.title);
        holder.classification.setText(task.classification);

        long st;
        // Parsing gives whole seconds, and multiplying by a long 1000 gives milliseconds without
        // int overflow; for example, "1500000000" becomes 1500000000000. An empty string falls
        // back to 1 ms, which formats as a date at the epoch.
        if (task.start_date.length() > 0)
            st = Integer.parseInt(task.start_date) * (long) 1000;
        else
            st = 1;
        String text = new SimpleDateFormat("MMM dd, yyyy").format(st);

        long nd;
        // An empty end date reuses the start time, so the card shows the same date twice and the
        // countdown runs to the start date.
        if (task.end_date.length() > 0)
            nd = Integer.parseInt(task.end_date) * (long) 1000;
        else
            nd = st;
        String ntext = new SimpleDateFormat("MMM dd, yyyy").format(nd);

        holder.start_date.setText(text);
        holder.end_date.setText(ntext);

        Log.d("Notice", task.link + " - " + task.uid);

        // seconds remaining until the end date, converted to days
        long m1 = (System.currentTimeMillis() / 1000);
        long m2 = nd / 1000 - m1;
        double calc = m2/86400.0;

        Log.d("Timediff", "time:"+m2+", days:" +Math.ceil( calc));

        // Example: 129600 seconds left gives 1.5 days, which rounds up to 2. A task 3600 seconds
        // overdue gives about -0.04, which rounds up to 0.
        int timeleft = (int) Math.ceil( calc);

        // Part of a day counts as a day; an overdue task shows 0. The label never shows a
        // negative count.
        if (timeleft>=1){
            holder.timeleft.setText(String.valueOf(timeleft));
        }
        else {
            holder.timeleft.setText("0");
        }

        // Visibility is set on every bind, in both directions, because a recycled card may still
        // hold the button state of an earlier task.
        if ((task.link!=null)&&(task.link.length()>0)) {
            final String link = task.link;
            holder.download.setVisibility(View.VISIBLE);
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception while building or showing the web view is caught and reported
                    // with a short toast.
                    try {

                        new FinestWebView.Builder(context).show(link);

                    } catch (Exception e) {
                        Toast.makeText(context, "Cannot Open Link", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else
            holder.download.setVisibility(View.GONE);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap overwrites the same keys with the tapped task's values, and all of them
                // are written before startActivity is called.
                session.storeVal("taskid",task.uid);
                session.storeVal("tasks",task.tasks);
                session.storeVal("tstart_date",task.start_date);
                session.storeVal("tend_date",task.end_date);
                session.storeVal("ttitle",task.title);
                session.storeVal("tdescription",task.description);
                session.storeVal("tpriority",task.priority);
                session.storeVal("tclassification",task.classification);
                session.storeVal("ttimestamp",task.timestamp);

                context.startActivity(new Intent(context,TaskView.class));
            }
        });

        holder.response.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keys and values are the same as for the card tap; only the activity that is
                // started differs.
                session.storeVal("taskid",task.uid);
                session.storeVal("tasks",task.tasks);
                session.storeVal("tstart_date",task.start_date);
                session.storeVal("tend_date",task.end_date);
                session.storeVal("ttitle",task.title);
                session.storeVal("tdescription",task.description);
                session.storeVal("tpriority",task.priority);
                session.storeVal("tclassification",task.classification);
                session.storeVal("ttimestamp",task.timestamp);

                Intent myIntent = new Intent(context, TaskResponse.class);
                context.startActivity(myIntent);
            }
        });
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A new card is inflated from tasks_card here, and onBindViewHolder fills it each time a
        // position is shown.
        Fresco.initialize(parent.getContext());
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tasks_card, parent, false);
        return new FeedViewHolder(view);
    }

    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        TextView title,classification,start_date,end_date,timeleft,viewtask;
        Button response,download;
        ImageView priority;
        CardView cardView;
        RelativeLayout fullView;

        /**
         * View references are looked up once per inflated card so that binds do not search the
         * layout again.
         */
        FeedViewHolder(View v) {
            super(v);
            title = (TextView)v.findViewById(R.id.title);
            classification = (TextView)v.findViewById(R.id.classfication);
            priority = (ImageView) v.findViewById(R.id.priority);
            fullView = (RelativeLayout) v.findViewById(R.id.contact_view);
            cardView = (CardView) v.findViewById(R.id.card_view);
            start_date = (TextView) v.findViewById(R.id.start_date);
            end_date = (TextView) v.findViewById(R.id.end_date);
            timeleft = (TextView) v.findViewById(R.id.time_left);
            viewtask = (TextView) v.findViewById(R.id.viewtask);
            response = (Button)v.findViewById(R.id.respond);
            download = (Button)v.findViewById(R.id.download);
        }
    }
}
