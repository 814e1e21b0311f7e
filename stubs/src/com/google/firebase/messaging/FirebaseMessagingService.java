// Stand-in for Firebase's FirebaseMessagingService: a plain Service. There is no push service
// here; a message reaches the app when onMessageReceived is called on it.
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
