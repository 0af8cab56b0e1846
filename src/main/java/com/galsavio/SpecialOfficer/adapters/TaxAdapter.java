/*
 * Binds tax records to rows showing the tax type, collection, demand and a demand value.
 * onCreateViewHolder inflates taxdetails, and MyHolder finds the four text views once.
 * onBindViewHolder copies each record's strings into those views unchanged. It applies the number
 * font from SuperUtils to the three amount fields and a regular asset font to the type.
 */
package com.galsavio.SpecialOfficer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.models.TaxList;
import com.galsavio.SpecialOfficer.utils.SuperUtils;

import java.util.List;

public class TaxAdapter extends RecyclerView.Adapter<TaxAdapter.MyHolder> {

    private List<TaxList> contactList;
    private SessionManager session;
    private Context context;

    /**
     * The list is kept by reference, and the context is later used to load fonts from assets on
     * every bind.
     */
    public TaxAdapter(List<TaxList> contactList, Context context) {
        this.contactList = contactList;

        session = new SessionManager(context);

        try {
            this.context = context;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taxdetails, parent, false);
        return new MyHolder(view);
    }


    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        final TaxList tax = contactList.get(position);


        // Fonts are read from assets on every bind; only the regular one is applied below, to the
        // tax type.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/cera_pro_regular.ttf");
        Typeface myTypeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/cera_pro_medium.ttf");

        // Values are set as they are, with no empty check or placeholder, so a null field leaves
        // its view blank.
        holder.taxtype.setText(tax.taxtype);
        holder.collection.setText(tax.collection);
        holder.demand.setText(tax.demand);
        holder.demval.setText(tax.DemVal);

        holder.taxtype.setTypeface(myTypeface);
        holder.collection.setTypeface(SuperUtils.setNumberFont(context));
        holder.demand.setTypeface(SuperUtils.setNumberFont(context));
        holder.demval.setTypeface(SuperUtils.setNumberFont(context));


    }

    /**
     * The row count is simply the current size of the list.
     */
    @Override
    public int getItemCount() {
        return contactList.size();
    }

    public static class MyHolder extends RecyclerView.ViewHolder {

        TextView taxtype,collection,demand,demval;

        public MyHolder(View view) {
            super(view);

            taxtype = (TextView) view.findViewById(R.id.taxtype);
            collection = (TextView) view.findViewById(R.id.collection);
            // The demand value is shown in the view with id balance, while the DemVal field goes
            // to demval.
            demand = (TextView) view.findViewById(R.id.balance);
            demval = (TextView) view.findViewById(R.id.demval);
        }
    }

}
