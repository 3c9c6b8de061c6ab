// Stand-in for Firebase's FirebaseMessagingService: a plain service that is handed push
// messages and new tokens by whoever plays the device's push channel.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Firebase's service also has onDeletedMessages, onMessageSent and onSendError callbacks; this
 * stub has only these two.
 */
public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
