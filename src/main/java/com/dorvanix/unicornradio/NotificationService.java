/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived first
 * checks whether any running task has a base activity from this package. It then takes the image
 * path when the data holds an imageUrl key and the text path otherwise. Image notifications reuse
 * id 0, open the main or splash activity directly, and get their picture later on the main thread
 * through Picasso and the Handler set up in onCreate. Text notifications get a random id and route
 * their tap through PendingIntentService, passing title, body and the running flag along.
 */
package com.dorvanix.unicornradio;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fcm.PendingIntentService;
import com.dorvanix.unicornradio.helper.MyNotificationHelper;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class NotificationService extends FirebaseMessagingService {

    private Picasso picasso;
    private Handler handler;
    /**
     * Used only by text notifications: each pending intent fires once and cannot be altered by the
     * receiving side.
     */
    private static final int PENDING_FLAG = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;

    @Override
    public void onCreate() {
        super.onCreate();
        picasso = Picasso.with(NotificationService.this);
        // Bound to the main looper because Picasso's into calls must run on the main thread, while
        // messages arrive on a background thread.
        handler = new Handler(getMainLooper());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        boolean isRunning = false;

        // A task counts as the app running when its base activity belongs to this package; the
        // flag decides which screen a tap opens.
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            if (task.baseActivity.getPackageName().equals(getPackageName())) {
                isRunning = true;
                break;
            }
        }

        // Title, body and URL are read from the data payload, so any of them may be null if the
        // sender left it out.
        if(remoteMessage.getData().containsKey("imageUrl")){
            displayImageNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("imageUrl"), isRunning);
        } else {
            displayTextNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), isRunning);
        }
    }

    private void displayImageNotification(String title, final String imageUrl, boolean isRunning){

        String channelID = "";

        // Channels exist only from Android O; below that the empty channel id is passed and
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            channelID = MyNotificationHelper.getInstance().getChannelID(MyNotificationHelper.ChannelType.ImageNotification, NotificationService.this);

        // An empty URL shows no notification at all.
        if(! imageUrl.isEmpty()){

            Intent resultIntent = null;
            // A running app gets its main screen directly; otherwise the splash screen starts it
            // from scratch.
            if(isRunning){
                //If app is running we open the main activity
                if(Desing.isTabletDevice()) {
                    resultIntent = new Intent(this, TabletMainActivity.class);
                } else {
                    resultIntent = new Intent(this, PhoneMainActivity.class);
                }

            } else {
                //If app is not running we open the splash activity
                resultIntent = new Intent(this, SplashActivity.class);
            }

            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and delivers the
            // intent to it instead of stacking a new copy.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            final RemoteViews remoteViews = new RemoteViews(getPackageName(),R.layout.image_push_notification_layout);

            // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous image notification's
            // pending intent, and notify id 0 replaces the notification itself, so only the latest
            // image notification is kept.
            final Notification notification =
                    new NotificationCompat.Builder(this, channelID)
                            .setSmallIcon(MyNotificationHelper.getInstance().getSmallIconImageNotification())
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                            .setContentTitle(title)
                            .setContent(remoteViews)
                            .setChannelId(channelID)
                            .setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                            .build();

            // Shown at once without the picture; the runnable below fills it in.
            NotificationManagerCompat.from(NotificationService.this).notify(0, notification);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The id 0 here must match the notify call above, since Picasso re-posts the
                    // notification under this id once the image has loaded into imageView8.
                    picasso.load(imageUrl).into(remoteViews, R.id.imageView8, 0, notification);
                }
            };

            handler.post(runnable);
        }
    }

    private void displayTextNotification(String title, String body, boolean isRunning){

        String channelID = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            channelID = MyNotificationHelper.getInstance().getChannelID(MyNotificationHelper.ChannelType.TextNotification, NotificationService.this);

        Intent intent = new Intent(this, PendingIntentService.class);
        intent.setAction("text");
        intent.putExtra("body",body);
        intent.putExtra("title", title);
        intent.putExtra("isRunning", isRunning);

        // The value lies in 1000 to 9998, because nextInt(8999) yields 0 to 8998 before 1000 is
        // added. It serves as both request code and notification id, so separate text
        // notifications rarely overwrite each other's intents.
        int randomID = getRandomNotificationID();

        PendingIntent pendingIntent = PendingIntent.getService(this, randomID, intent, PENDING_FLAG);

        // Long text notification
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID);
        builder
                .setSmallIcon(MyNotificationHelper.getInstance().getSmallIconImageNotification())
                .setContentIntent(pendingIntent)
                .setStyle(bigTextStyle)
                .setColor(Color.TRANSPARENT)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                .setChannelId(channelID)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentText(body);

        try {
            // The cast fails when the launcher icon is not a bitmap, such as an adaptive icon; the
            // exception is caught and the notification goes out without a large icon.
            Drawable icon = getResources().getDrawable(R.mipmap.ic_launcher);
            builder.setLargeIcon(((BitmapDrawable) icon).getBitmap());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The builder holds a reference to this style, so setting the big text after setStyle
        // still takes effect at build time.
        bigTextStyle.bigText(body);

        NotificationManagerCompat.from(NotificationService.this).notify(randomID, builder.build());
    }

    private int getRandomNotificationID(){
        Random random = new Random();
        return random.nextInt(9999 - 1000) + 1000;
    }
}
