/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: with no FCM server here,
 * a message reaches the service through a call of its onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
