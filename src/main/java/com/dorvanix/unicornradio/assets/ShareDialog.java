package com.dorvanix.unicornradio.assets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shares the app's store link with a caption: on Facebook through the Facebook SDK's share
 * dialog (or the web sharer when the dialog cannot be shown), on Twitter through the tweet
 * web intent.
 */
public class ShareDialog {

    private static final String TAG = ShareDialog.class.getSimpleName();
    private static final String FACEBOOK_SHARER_URL = "https://www.facebook.com/sharer/sharer.php?u=%s";
    /**
     * Each %s is filled with a Uri.encode'd value, so '&' or spaces in the link or caption cannot
     * split the query.
     */
    private static final String TWITTER_INTENT_URL = "https://twitter.com/intent/tweet?text=%s&url=%s";

    private String link;
    private String title;
    private String name;
    private String caption;
    private String picture;
    private CallbackManager callbackManager;
    private Activity activity;

    /**
     * For Facebook: the link, a title, the name shown with it, the caption, a picture URL and the
     * activity's CallbackManager (the activity forwards onActivityResult to it).
     */
    public ShareDialog(String link, String title, String name, String caption, String picture,
                       CallbackManager callbackManager, Activity activity) {
        this.link = link;
        this.title = title;
        this.name = name;
        this.caption = caption;
        this.picture = picture;
        this.callbackManager = callbackManager;
        this.activity = activity;
    }

    /**
     * For Twitter: the link, a title and the tweet text.
     */
    public ShareDialog(String link, String title, String caption, Activity activity) {
        // picture and callbackManager stay null here, so a Facebook share from this instance has
        // no image and registers no callback.
        this.link = link;
        this.title = title;
        this.caption = caption;
        this.activity = activity;
    }

    public void openFacebookShareDialog() {
        ShareLinkContent.Builder content = new ShareLinkContent.Builder()
                .setContentTitle(name)
                .setContentDescription(caption)
                .setQuote(title)
                .setContentUrl(Uri.parse(link));
        // An empty picture is left out rather than parsed into an empty Uri.
        if (picture != null && !picture.isEmpty()) {
            content.setImageUrl(Uri.parse(picture));
        }

        try {
            // Throwing here sends the no-dialog case down the same web-sharer path as every other
            // failure.
            if (!com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
                throw new FacebookException("The Facebook share dialog cannot be shown");
            }
            com.facebook.share.widget.ShareDialog facebookDialog = new com.facebook.share.widget.ShareDialog(activity);
            // Without a manager the dialog still shows; its results are simply not logged.
            if (callbackManager != null) {
                facebookDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d(TAG, "Facebook share done");
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "Facebook share cancelled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.w(TAG, "Facebook share failed: " + error);
                    }
                });
            }
            facebookDialog.show(content.build());
        } catch (RuntimeException e) {
            // FacebookException too: no app id or no FacebookActivity in the manifest
            Log.w(TAG, "Facebook share dialog: " + e);
            // The web sharer gets only the link; title, name, caption and picture are lost on this
            // path.
            openUrl(String.format(FACEBOOK_SHARER_URL, Uri.encode(link)));
        }
    }

    public void openTwitterDialog() {
        // The caption becomes the tweet text; the title is not used.
        openUrl(String.format(TWITTER_INTENT_URL, Uri.encode(caption), Uri.encode(link)));
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No browser for " + url);
        }
    }
}
