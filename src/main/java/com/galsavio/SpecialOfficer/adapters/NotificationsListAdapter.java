/*
 * Lists notifications by date and title and narrows them with a text filter. The full list given
 * to the constructor stays in notificationsList, and filterableList is the one shown; both start
 * as the same list. getFilter builds a case-insensitive substring match on date or title, and
 * publishResults swaps in the shown list before redrawing.
 */
package com.galsavio.SpecialOfficer.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.models.NotificationsList;

import java.util.ArrayList;
import java.util.List;

public class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.NotificationsViewHolder> implements Filterable {

    private Context context;
    /**
     * This is the subset on screen; the row count and binding both read it, never the full list.
     */
    private List<NotificationsList> filterableList;
    private List<NotificationsList> notificationsList;

    public NotificationsListAdapter(List<NotificationsList> notificationsList, Context context) {
        this.notificationsList = notificationsList;
        filterableList = notificationsList;
        this.context = context;
    }

    @NonNull
    @Override
    public NotificationsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_list_layout, parent, false);
        return new NotificationsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationsViewHolder holder, int position) {
        NotificationsList notificationsList = this.filterableList.get(position);
        holder.tvNotificationTime.setText(notificationsList.getDate());
        holder.tvNotificationData.setText(notificationsList.getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding is never reached.
        return (filterableList == null ? 0 : filterableList.size());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = String.valueOf(charSequence);
                List<NotificationsList> shownList;
                // An empty query restores the full list itself rather than a copy. A null query
                // becomes the text "null" through String.valueOf and is matched as that text.
                if (charString.isEmpty()) {
                    shownList = notificationsList;
                } else {
                    List<NotificationsList> filteredList = new ArrayList<>();
                    for (NotificationsList row : notificationsList) {
                        // For example, the query "jan" keeps a row titled "January meeting" or
                        // dated "12 Jan", since both sides are lowercased before the substring
                        // test.
                        if (row.getDate().toLowerCase().contains(charString.toLowerCase()) || row.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    shownList = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread after performFiltering has built the result on a
                // worker thread; the shown list changes only here, just before every row is redrawn.
                filterableList = (ArrayList<NotificationsList>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    static class NotificationsViewHolder extends RecyclerView.ViewHolder {

        TextView tvNotificationTime, tvNotificationData;

        NotificationsViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNotificationData = itemView.findViewById(R.id.tvNotificationData);
            tvNotificationTime = itemView.findViewById(R.id.tvNotificationTime);
        }
    }
}
