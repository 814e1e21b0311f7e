/*
 * Turns a tap on a notification into an activity launch: when the intent carries both a title and
 * a body, it opens the tablet or phone main screen if the isRunning extra is true, otherwise the
 * splash screen, and passes the title and body along.
 */
package com.dorvanix.unicornradio.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.SplashActivity;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.dataclass.Desing;

public class PendingIntentService extends IntentService {
    public PendingIntentService() {
        super("com.dorvanix.dorvanix299");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.hasExtra("body") && intent.hasExtra("title")) {
                boolean isRunning = intent.getBooleanExtra("isRunning", false);
                String title = intent.getStringExtra("title");
                String body = intent.getStringExtra("body");
                Intent activity = new Intent(this, isRunning ? (Desing.isTabletDevice()) ? TabletMainActivity.class : PhoneMainActivity.class :
                        SplashActivity.class);
                activity.putExtra("title", title);
                activity.putExtra("body", body);
                // CLEAR_TOP with SINGLE_TOP hands the extras to an existing instance of the target
                // activity rather than stacking a new one, and NEW_TASK is required because a
                // service, not an activity, starts it.
                activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(activity);
            }
        }
    }
}
