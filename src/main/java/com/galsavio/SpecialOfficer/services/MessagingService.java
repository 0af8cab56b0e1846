/*
 * Handles incoming push messages. Each message's data map becomes an alert with five text fields,
 * which is saved to the default Realm. Its description and timestamp then overwrite two shared
 * preference values, so only the latest message is kept there. Last, a notification is posted that
 * opens NotificationViewActivity. New registration tokens are only logged.
 */
package com.galsavio.SpecialOfficer.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.activities.NotificationViewActivity;
import com.galsavio.SpecialOfficer.models.AlertsNotify;
import com.galsavio.SpecialOfficer.utils.PrefManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.realm.Realm;

import java.util.Map;

/**
 * Receives the push messages sent to the token that MainActivity logs in with. Each message is
 * kept as an AlertsNotify for the alerts screen and as the latest NOTIFICATIONS_DATA /
 * NOTIFICATIONS_DATE for NotificationViewActivity, and shown as a notification that opens it.
 */
public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";
    private static final String CHANNEL_ID = "alerts";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "Message: " + data);

        AlertsNotify alert = new AlertsNotify();
        alert.setTitle(value(data, "title"));
        alert.setDescription(value(data, "description"));
        alert.setPanchayat(value(data, "panchayat"));
        alert.setPanchayat_name(value(data, "panchayat_name"));
        alert.setTimestamp(value(data, "timestamp"));

        // getDefaultInstance needs Realm.init to have run in this process, so init is called
        // before each use.
        Realm.init(this);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealm stores a managed copy and leaves alert unmanaged. This is why alert's
        // getters still work below, after the Realm is closed.
        realm.copyToRealm(alert);
        realm.commitTransaction();
        realm.close();

        // Each message overwrites the previous values, so these two keys always describe the most
        // recent message.
        PrefManager.setPrefValue(this, "NOTIFICATIONS_DATA", alert.getDescription());
        PrefManager.setPrefValue(this, "NOTIFICATIONS_DATE", alert.getTimestamp());

        showNotification(alert.getTitle(), alert.getDescription());
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "New token: " + token);
    }

    /**
     * A missing key reads as "", as the alert cards show every field.
     */
    private static String value(Map<String, String> data, String key) {
        String value = data.get(key);
        return value == null ? "" : value;
    }

    private void showNotification(String title, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only on Android 8.0 and later. Creating a channel whose id already
            // exists does not add a second one, so this is done for every message.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Alerts", NotificationManager.IMPORTANCE_HIGH));
        }

        Intent intent = new Intent(this, NotificationViewActivity.class);
        // A service has no task of its own, so the activity needs NEW_TASK. CLEAR_TOP brings an
        // open NotificationViewActivity to the front instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and an intent without extras mean every notification shares one pending
        // intent, which FLAG_UPDATE_CURRENT updates in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.user_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The id is the low 32 bits of the current time in milliseconds. Messages arriving at
        // different milliseconds therefore each get their own notification instead of replacing
        // the last one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
