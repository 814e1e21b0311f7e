/*
 * Eager singleton that registers Android notification channels and hands back their ids.
 * getChannelID maps a ChannelType to a name, an id suffix and an importance from ChannelNameAndID,
 * creates the channel with the NotificationManager and returns the id for building notifications.
 * The player channels use low importance and the text and image channels use high importance.
 * getSmallIconImageNotification picks the small icon by API level.
 */
package com.dorvanix.unicornradio.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.dorvanix.unicornradio.R;

public class MyNotificationHelper {

    private static final MyNotificationHelper ourInstance = new MyNotificationHelper();

    public static MyNotificationHelper getInstance() {
        return ourInstance;
    }

    private MyNotificationHelper() {
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public String getChannelID(ChannelType channelType, Context context) {
        String notifcationChannelName = null;
        String notificationChannelId = null;
        int importance = NotificationManager.IMPORTANCE_UNSPECIFIED;
        String packageNam = context.getPackageName();
        switch (channelType) {
            case RadioPodcast:
                notificationChannelId = packageNam + ChannelNameAndID.IDchannelRadio;
                notifcationChannelName = ChannelNameAndID.channelRadio;
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case Playlist:
                notificationChannelId = packageNam + ChannelNameAndID.IDchannelPlaylist;
                notifcationChannelName = ChannelNameAndID.channelPlaylist;
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case TextNotification:
                notificationChannelId = packageNam + ChannelNameAndID.IDchannelTextNotification;
                notifcationChannelName = ChannelNameAndID.channelTextNotification;
                importance = NotificationManager.IMPORTANCE_HIGH;
                break;
            case ImageNotification:
                notificationChannelId = packageNam + ChannelNameAndID.IDchannelImageNotification;
                notifcationChannelName = ChannelNameAndID.channelImageNotification;
                importance = NotificationManager.IMPORTANCE_HIGH;
                break;
        }
        // Repeats the API 26 check of the annotation, because NotificationChannel only exists from
        // Android O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(notificationChannelId, notifcationChannelName, importance);
            //Set the notification channel name, Importance, notification light
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.DKGRAY);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            if (notificationManager != null) {
                notificationManager.getNotificationChannel(notificationChannelId).canBypassDnd();
            }
        }
        return notificationChannelId;
    }

    /**
     * API 21 and later get the play-arrow drawable; older versions fall back to the launcher
     * mipmap.
     */
    public int getSmallIconImageNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.ic_play_arrow_black_24dp;
        } else {
            return R.mipmap.ic_launcher;
        }
    }


    /**
     * One value per channel; each one needs its own case in getChannelID, or the id and name stay
     * null.
     */
    public enum ChannelType {
        RadioPodcast,
        Playlist,
        TextNotification,
        ImageNotification,

    }

    /**
     * Id suffixes and names shown to the user, one pair per ChannelType.
     */
    public interface ChannelNameAndID {
        String IDchannelRadio = "radio.player.v2";
        String channelRadio = "Radio Player";

        String IDchannelPlaylist = "playlist.player.v2";
        String channelPlaylist = "Playlist Player";

        String IDchannelTextNotification = "text.notification.v2";
        String channelTextNotification = "Information Notification";

        String IDchannelImageNotification = "image.notification.v2";
        String channelImageNotification = "Image Notification";
    }


}
