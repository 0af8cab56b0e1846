/*
 * Binds AlertsNotify items into alert cards and opens AlertsDetails when a card is tapped.
 * onCreateViewHolder inflates the card layout, and MyHolder caches its four text views and the
 * card. onBindViewHolder fills them from the item at that position, sets fonts through SuperUtils
 * and attaches a click listener that passes the title, panchayat name, description and timestamp
 * as intent extras. The list is used as given, and its size sets the row count.
 */
package com.galsavio.SpecialOfficer.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.activities.AlertsDetails;
import com.galsavio.SpecialOfficer.models.AlertsNotify;
import com.galsavio.SpecialOfficer.utils.SuperUtils;

import java.util.List;

public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.MyHolder> {

    /**
     * Looks up the card's views once, so each bind only sets text, fonts and the listener.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {

        TextView title, description, timestamp, pan;
        CardView cvAD;

        public MyHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            description = (TextView) v.findViewById(R.id.description_alert);
            timestamp = (TextView) v.findViewById(R.id.timestamp);
            pan = (TextView) v.findViewById(R.id.pan);
            cvAD = (CardView) v.findViewById(R.id.cvAD);

        }
    }

    private SessionManager session;
    private List<AlertsNotify> contactList;
    private Context context;

    /**
     * The context is kept for loading fonts and for starting AlertsDetails from a click.
     */
    public AlertAdapter(List<AlertsNotify> contactList, Context context) {
        this.contactList = contactList;
        session = new SessionManager(context);
        try {
            this.context = context;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.alertsdetails, viewGroup, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {

        AlertsNotify ci = contactList.get(position);
        Typeface lato = Typeface.createFromAsset(context.getAssets(), "fonts/cera_pro_regular.ttf");
        Typeface lato_regular = Typeface.createFromAsset(context.getAssets(), "fonts/cera_pro_medium.ttf");

        holder.pan.setText(ci.getPanchayat_name());
        holder.timestamp.setText(ci.getTimestamp());
        holder.title.setText(ci.getTitle());
        holder.description.setText(ci.getDescription());

        holder.title.setTypeface(SuperUtils.setMediumTypeFace(context));
        holder.description.setTypeface(SuperUtils.setTypeFace(context));
        holder.timestamp.setTypeface(SuperUtils.setNumberFont(context));
        holder.pan.setTypeface(SuperUtils.setTypeFace(context));

        // The values are captured into finals so this card's listener carries the data of this
        // position; when the holder is rebound, the listener is replaced by one for the new
        // position.
        final String title = contactList.get(position).getTitle().toString();
        final String pan = contactList.get(position).getPanchayat_name().toString();
        final String desc = contactList.get(position).getDescription().toString();
        final String tstamp = contactList.get(position).getTimestamp().toString();

        holder.cvAD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The extras use the keys "title", "pan", "desc" and "tstamp", which AlertsDetails
                // has to read under the same names.
                Intent intent = new Intent(context, AlertsDetails.class);
                intent.putExtra("title", title);
                intent.putExtra("pan", pan);
                intent.putExtra("desc", desc);
                intent.putExtra("tstamp", tstamp);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactList.size();

    }


}
