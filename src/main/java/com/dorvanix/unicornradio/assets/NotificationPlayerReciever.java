package com.dorvanix.unicornradio.assets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvanix.unicornradio.NewRadioService;

/**
 * Receives the play/stop button of NewRadioService's notification and passes it on to the
 * service: STOP stops the radio, PLAY resumes the current station. The notification's extras
 * (imageUrl, currentSong, radioSubdomain) go along so the service can redraw it.
 */
public class NotificationPlayerReciever extends BroadcastReceiver {

    /**
     * These strings must stay equal to the actions on the notification's button intents; a press
     * carrying any other action is dropped.
     */
    public static final String ACTION_PLAY = "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.PLAY";
    public static final String ACTION_STOP = "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.STOP";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String serviceAction;
        if (intent.getAction().equals(ACTION_STOP)) {
            serviceAction = NewRadioService.ACTION_RADIO_STOP;
        } else if (intent.getAction().equals(ACTION_PLAY)) {
            serviceAction = NewRadioService.ACTION_RADIO_RESUME;
        } else {
            return;
        }
        Log.d(NotificationPlayerReciever.class.getSimpleName(), serviceAction);

        Intent serviceIntent = new Intent(context, NewRadioService.class);
        serviceIntent.setAction(serviceAction);
        // A null extra is passed on as "", so the service can read all three without null checks.
        serviceIntent.putExtra("imageUrl", intent.getStringExtra("imageUrl") == null ? "" : intent.getStringExtra("imageUrl"));
        serviceIntent.putExtra("currentSong", intent.getStringExtra("currentSong") == null ? "" : intent.getStringExtra("currentSong"));
        serviceIntent.putExtra("radioSubdomain", intent.getStringExtra("radioSubdomain") == null ? "" : intent.getStringExtra("radioSubdomain"));
        // The service is created if it is not running, then gets the mapped action.
        context.startService(serviceIntent);
    }
}
