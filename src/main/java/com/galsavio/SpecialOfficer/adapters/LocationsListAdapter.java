/*
 * Shows each LocationsList item's location name, one text view per row. The holder looks up that
 * view once, and onBindViewHolder sets its text from the item at the given position.
 */
package com.galsavio.SpecialOfficer.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.models.LocationsList;

import java.util.List;

public class LocationsListAdapter extends RecyclerView.Adapter<LocationsListAdapter.LocationsViewHolder> {

    private Context context;
    private List<LocationsList> locationsList;

    public LocationsListAdapter(List<LocationsList> locationsList, Context context) {
        this.locationsList = locationsList;
        this.context = context;
    }

    @NonNull
    @Override
    public LocationsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.locations_list_item_layout, parent, false);
        return new LocationsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LocationsViewHolder holder, int position) {
        LocationsList locationsList = this.locationsList.get(position);
        holder.tvLocationName.setText(locationsList.getLocationName());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never called and the list is never
        // indexed.
        return (locationsList == null ? 0 : locationsList.size());
    }

    static class LocationsViewHolder extends RecyclerView.ViewHolder {

        TextView tvLocationName;

        LocationsViewHolder(@NonNull View itemView) {
            super(itemView);
            // The view is found once per holder, so binding only sets its text.
            tvLocationName = itemView.findViewById(R.id.tvLocationItemName);
        }
    }
}
