/*
 * Turns each incoming data message into a notification. The message's url is saved in default
 * shared preferences under key_name. The notification shows the title and message, and tapping it
 * opens DashboardActivity with a fromNotification extra. clearNotifications cancels every
 * notification this app has posted. The notification id and the request code are the same on every
 * message, so a new message replaces the previous notification instead of adding another.
 */
package it.mtl.tifomolfetta.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import it.mtl.tifomolfetta.Config;
import it.mtl.tifomolfetta.R;
import it.mtl.tifomolfetta.activities.DashboardActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A key absent from the map reads as null. Putting a null string removes the preference,
        // so a message without url drops any stored link. A missing title or message leaves that
        // line empty.
        Map<String, String> data = remoteMessage.getData();

        // The link is opened by DashboardActivity when the notification is tapped
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("key_name", data.get("url")).commit();

        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("fromNotification", true);
        // With CLEAR_TOP plus SINGLE_TOP, a DashboardActivity already on top of the task receives
        // the intent through onNewIntent rather than being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT makes a pending intent that matches an earlier one take this
        // intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8. Creating a channel whose id already
        // exists does not reset the user's settings for it, so doing this on every message is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(Config.NOTIF_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Config.NOTIF_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notificationicon)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Posting under a fixed id replaces whatever notification that id showed before.
        manager.notify(Config.NOTIFICATION_ID, builder.build());
    }

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
