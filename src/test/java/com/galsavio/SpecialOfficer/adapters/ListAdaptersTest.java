package com.galsavio.SpecialOfficer.adapters;

import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsavio.SpecialOfficer.AppTestCase;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.models.LocationsList;
import com.galsavio.SpecialOfficer.models.NotificationsList;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ListAdaptersTest extends AppTestCase {

    /** Creates and binds the row at position, returning the text of the view with that id. */
    private <H extends RecyclerView.ViewHolder> String row(RecyclerView.Adapter<H> adapter, int position, int id) {
        H holder = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void locationsAdapterBindsItsNames() {
        LocationsListAdapter adapter = new LocationsListAdapter(
                Arrays.asList(new LocationsList("Chilavuru"), new LocationsList("Pedapalem")), app);

        assertEquals(2, adapter.getItemCount());
        assertEquals("Chilavuru", row(adapter, 0, R.id.tvLocationItemName));
        assertEquals("Pedapalem", row(adapter, 1, R.id.tvLocationItemName));
    }

    @Test
    public void notificationsFilterKeepsRowsMatchingDateOrTitleAndEmptyTextShowsAll() throws Exception {
        List<NotificationsList> rows = new ArrayList<>(Arrays.asList(
                new NotificationsList("Water supply", "05 Jan 2024", false),
                new NotificationsList("Fever survey", "06 Jan 2024", true),
                new NotificationsList("Gram sabha", "12 Feb 2024", false)));
        NotificationsListAdapter adapter = new NotificationsListAdapter(rows, app);

        filter(adapter, "jan");
        assertEquals(2, adapter.getItemCount());
        assertEquals("06 Jan 2024", row(adapter, 1, R.id.tvNotificationTime));

        filter(adapter, "SABHA");
        assertEquals(1, adapter.getItemCount());
        assertEquals("Gram sabha", row(adapter, 0, R.id.tvNotificationData));

        filter(adapter, "");
        assertEquals(3, adapter.getItemCount());

        // On a phone the search runs on a worker thread (Robolectric runs it in place): that half leaves
        // the shown rows alone, as the main thread may be counting or binding them.
        Method worker = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        worker.setAccessible(true);
        worker.invoke(adapter.getFilter(), "feb");
        assertEquals(3, adapter.getItemCount());
    }

    /** Runs the adapter's filter and waits until its results are published on the main thread. */
    private static void filter(NotificationsListAdapter adapter, String text) throws Exception {
        final boolean[] done = new boolean[1];
        adapter.getFilter().filter(text, count -> done[0] = true);
        waitFor(() -> done[0]);
    }
}
