/*
 * Stand-in for Firebase Cloud Messaging's service (firebase-messaging), whose served versions need
 * androidx and Play services. A plain Service with the two callbacks the app overrides; here
 * nothing delivers messages or tokens but the caller.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
