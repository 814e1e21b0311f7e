package com.dorvanix.unicornradio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.WebFragment;

/**
 * App-wide state and small helpers shared by the screens: the radio playing flag, the Amazon keys,
 * resource look-ups through the application, the phone options menu, and the intents for dialing,
 * sharing, YouTube and the in-app web page.
 */
public class CommonCode {

    /**
     * Created lazily by getInstance. The key fields read string resources through AppController,
     * so the first call must come after the application object exists.
     */
    private static CommonCode instance;

    /**
     * Kept in step with the radio player's own flag; AppController reads it to stop and resume
     * the radio around phone calls.
     */
    public boolean isRadioPlaying = false;

    /**
     * Amazon product search keys, from the build's string resources; an empty one is null, and
     * AmazonSearch searches nothing while either is null, so the artist page's Amazon link stays
     * hidden.
     */
    public String keySecret = setting(R.string.amazon_key_secret);
    public String keyAccess = setting(R.string.amazon_key_access);

    private CommonCode() {
    }

    /**
     * Synchronized so that two threads cannot both see null and build two instances, each with its
     * own isRadioPlaying.
     */
    public static synchronized CommonCode getInstance() {
        if (instance == null) {
            instance = new CommonCode();
        }
        return instance;
    }

    /**
     * Uses the application's resources, so no activity is needed. An id that does not exist throws
     * Resources.NotFoundException.
     */
    public static String getString(int resId) {
        return AppController.getInstance().getResources().getString(resId);
    }

    /**
     * Turns an empty resource into null. For example, an empty amazon_key_secret leaves keySecret
     * null.
     */
    private static String setting(int resId) {
        String value = getString(resId);
        return value.isEmpty() ? null : value;
    }

    /**
     * A null context falls back to the application, so callers without an activity can still
     * resolve colours.
     */
    public static int getColor(int resId, Context context) {
        return ContextCompat.getColor(context != null ? context : AppController.getInstance(), resId);
    }

    /**
     * Same null-context fallback as getColor.
     */
    public static Drawable getDrawable(int resId, Context context) {
        return ContextCompat.getDrawable(context != null ? context : AppController.getInstance(), resId);
    }

    /**
     * Makes a one-line text view scroll its text sideways when it does not fit.
     */
    public static void setMarque(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        textView.setMarqueeRepeatLimit(-1);
        // A marquee only moves while its view is selected.
        textView.setSelected(true);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Reads a station's artist_thumb_status ("show", "hide", "app_icon", any case); anything else
     * shows the thumbnail.
     */
    public Channel.ArtistThumbStatus getArtistThumbStatus(String status) {
        // Non-letters are dropped before the case-blind compare, so "app_icon" and "App-Icon" are
        // both compared as "appicon". Null becomes "", which matches no constant.
        String name = status == null ? "" : status.replaceAll("[^A-Za-z]", "");
        for (Channel.ArtistThumbStatus value : Channel.ArtistThumbStatus.values()) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        // Default for null, empty and unknown values.
        return Channel.ArtistThumbStatus.Show;
    }

    /**
     * Phone screens that are not the player hide and disable the main screen's first three
     * options items and show the fourth. Tablets keep their menu as it is.
     */
    public void handleOptionMenu(Menu menu) {
        if (Desing.isTabletDevice()) {
            return;
        }
        // Bounded by menu.size() so that a menu with fewer than four items does not throw.
        for (int i = 0; i < 3 && i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
            menu.getItem(i).setEnabled(false);
        }
        if (menu.size() > 3) {
            // Only reached when a fourth item exists.
            menu.getItem(3).setVisible(true);
        }
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public void dialWithNumber(Activity activity, String number) {
        // ACTION_DIAL needs no CALL_PHONE permission. fromParts encodes the number, so characters
        // such as # stay part of it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        activity.startActivity(intent);
    }

    /**
     * Plays a YouTube video in the YouTube app when it is installed, else in the browser.
     * startTime is in milliseconds and is passed to YouTube in whole seconds.
     */
    public void openYouTubeURL(Activity activity, String url, int startTime) {
        String videoId = getYouTubeVideoId(url);
        // Integer division drops the remainder: 90500 ms gives t=90.
        int seconds = startTime / 1000;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId + "?t=" + seconds));
        // No app handles the vnd.youtube scheme, so the web page is used instead. Starting an
        // unresolved intent would throw ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            // The web form takes a unit suffix, for example t=90s.
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=" + videoId + "&t=" + seconds + "s"));
        }
        activity.startActivity(intent);
    }

    /**
     * Shows the video's YouTube thumbnail in the view; tapping it plays the video from startTime
     * (milliseconds).
     */
    public void setUpYoutubeThumbView(NetworkImageView thumbnailView, final String url, final Activity activity,
                                      final int startTime) {
        String videoId = getYouTubeVideoId(url);
        thumbnailView.setImageUrl("https://img.youtube.com/vi/" + videoId + "/hqdefault.jpg",
                AppController.getInstance().getImageLoader());
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url and startTime are the captured values, so startTime is still milliseconds
                // here.
                openYouTubeURL(activity, url, startTime);
            }
        });
    }

    /**
     * Opens the system share sheet with the text, titled with title.
     */
    public void openDefaultShareOptionWith(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lists every app that accepts text/plain, with title as its heading.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Shows url in a WebFragment in the main screen's frame, as openFragmentWith does.
     */
    public void openWebFragmentWith(FragmentManager fragmentManager, String title, String url) {
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        webFragment.setArguments(bundle);
        openFragmentWith(fragmentManager, webFragment);
    }

    /**
     * Shows a screen in the main screen's frame: tablets replace the current screen, phones add it
     * on top; Back returns to the previous screen either way.
     */
    public void openFragmentWith(FragmentManager fragmentManager, Fragment fragment) {
        // Phones add the new screen over the old one, so the new screen needs its own background.
        // FullScheduleFragment sets one only on phones.
        if (Desing.isTabletDevice()) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, fragment)
                    .addToBackStack("MENU_STACK")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .add(R.id.mainFrameLayout, fragment)
                    .addToBackStack("MENU_STACK")
                    .commit();
        }
    }

    /**
     * The video id from a watch?v= link, a youtu.be or /embed/ link, or a bare id.
     */
    private String getYouTubeVideoId(String url) {
        // Null gives an empty id, so the built links end right after their prefix.
        if (url == null) {
            return "";
        }
        Uri uri = Uri.parse(url.trim());
        String videoId = null;
        // getQueryParameter throws on opaque URIs such as "vnd.youtube:ID", so only hierarchical
        // ones are asked for v.
        if (uri.isHierarchical()) {
            videoId = uri.getQueryParameter("v");
        }
        if (TextUtils.isEmpty(videoId)) {
            videoId = uri.getLastPathSegment();
        }
        // The last segment is null only when there is no path, as with an opaque URI or a bare
        // host. The whole trimmed text is then used as the id.
        return videoId == null ? url.trim() : videoId;
    }
}
