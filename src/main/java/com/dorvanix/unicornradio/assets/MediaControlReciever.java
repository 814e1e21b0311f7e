package com.dorvanix.unicornradio.assets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.dorvanix.unicornradio.NewRadioService;

/**
 * Media buttons (headset, lock screen) for NewRadioService before API 21, where the service
 * registers this receiver with AudioManager.registerMediaButtonEventReceiver. Play resumes the
 * radio, pause and stop stop it, play/pause and the headset hook toggle. The extras the service
 * put on its media-button intent (imageUrl, currentSong, radioSubdomain) go along.
 */
public class MediaControlReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Each press arrives as a down and an up event; only the down event acts.
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

        String serviceAction;
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                serviceAction = NewRadioService.ACTION_RADIO_RESUME;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                serviceAction = NewRadioService.ACTION_RADIO_STOP;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // A toggle key picks its action from NewRadioService.isPlaying as it stands at the
                // moment of the press.
                serviceAction = NewRadioService.isPlaying ? NewRadioService.ACTION_RADIO_STOP : NewRadioService.ACTION_RADIO_RESUME;
                break;
            // Other keys, such as next and previous, do nothing here.
            default:
                return;
        }
        Log.d(MediaControlReciever.class.getSimpleName(), serviceAction);

        Intent serviceIntent = new Intent(context, NewRadioService.class);
        serviceIntent.setAction(serviceAction);
        // A missing extra is sent as "", so the service never gets null for these three keys.
        serviceIntent.putExtra("imageUrl", intent.getStringExtra("imageUrl") == null ? "" : intent.getStringExtra("imageUrl"));
        serviceIntent.putExtra("currentSong", intent.getStringExtra("currentSong") == null ? "" : intent.getStringExtra("currentSong"));
        serviceIntent.putExtra("radioSubdomain", intent.getStringExtra("radioSubdomain") == null ? "" : intent.getStringExtra("radioSubdomain"));
        // startService creates the service when it is not running, so a button press works even
        // after the service has stopped.
        context.startService(serviceIntent);
    }
}
