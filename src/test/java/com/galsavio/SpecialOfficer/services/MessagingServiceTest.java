/*
 * Feeds push messages to MessagingService and checks where they surface. They appear as cards on
 * the alerts screen, whose tap opens a details page, and as a system notification that opens the
 * message view. Realm is emptied before every test so only that test's messages can appear. Each
 * delivery goes through a newly set-up service instance. The activities are reached by clicking
 * through from the home screen or by opening the notification's intent.
 */
package com.galsavio.SpecialOfficer.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galsavio.SpecialOfficer.AppTestCase;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.activities.AlertsDetails;
import com.galsavio.SpecialOfficer.activities.Alerts_Screen;
import com.galsavio.SpecialOfficer.activities.HomeScreen;
import com.galsavio.SpecialOfficer.activities.NotificationViewActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MessagingServiceTest extends AppTestCase {

    @Before
    public void emptyRealm() {
        // Realm must be initialised with the context before the default instance can be opened.
        Realm.init(app);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Realm only allows deletes inside a write transaction.
        realm.deleteAll();
        realm.commitTransaction();
    }

    /** Delivers one push message to the app's receiver, as the messaging service would. */
    private static void deliver(String title, String panchayatName, String description, String timestamp) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("description", description);
        // Every message names panchayat id 101; only the panchayat name differs between
        // deliveries.
        data.put("panchayat", "101");
        data.put("panchayat_name", panchayatName);
        data.put("timestamp", timestamp);
        // setupService creates the service through its onCreate, so each call uses a fresh
        // instance.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void deliveredMessagesShowAsAlertCardsAndATapOpensItsDetails() throws Exception {
        deliver("Water supply", "Chilavuru", "Pipeline repair on Monday", "2024-01-05 10:00");
        deliver("Fever survey", "Pedapalem", "Door to door survey this week", "2024-01-06 09:30");

        HomeScreen home = login();
        home.findViewById(R.id.cvAlert).performClick();
        Alerts_Screen alerts = open(Alerts_Screen.class, nextStarted(home));
        RecyclerView grid = alerts.findViewById(R.id.myrecyclerView);
        // There is one card per delivered message, in delivery order: card 0 holds the first.
        assertEquals(2, grid.getChildCount());
        assertEquals("Water supply", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Card 1 is the second message; its details page shows title, panchayat name, description
        // and timestamp in four views.
        grid.getChildAt(1).findViewById(R.id.cvAD).performClick();
        AlertsDetails details = open(AlertsDetails.class, nextStarted(alerts));
        assertEquals("Fever survey", text(details, R.id.tooltext));
        assertEquals("Pedapalem", text(details, R.id.titlealert));
        assertEquals("Door to door survey this week", text(details, R.id.description_alert));
        assertEquals("2024-01-06 09:30", text(details, R.id.datealert));
    }

    @Test
    public void notificationOpensViewWithLastMessageAndRespondToasts() throws Exception {
        deliver("Water supply", "Chilavuru", "Pipeline repair on Monday", "2024-01-05 10:00");
        deliver("Fever survey", "Pedapalem", "Door to door survey this week", "2024-01-06 09:30");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(manager).getAllNotifications().isEmpty());
        // Even the first listed notification opens the message view with the latest message's text
        // and time.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's PendingIntent keeps the intent it wraps; opening that intent acts as
        // the user's tap.
        NotificationViewActivity view = open(NotificationViewActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent());

        assertEquals("Door to door survey this week", text(view, R.id.tvNotificationDataLarge));
        assertEquals("2024-01-06 09:30", text(view, R.id.tvNotificationTimeLarge));
        // Respond only shows a toast here.
        view.findViewById(R.id.btnRespond).performClick();
        assertEquals("button pressed", ShadowToast.getTextOfLatestToast());
    }
}
