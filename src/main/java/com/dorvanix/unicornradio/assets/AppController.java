/*
 * Initializes the app's libraries at process start, keeps a static handle to itself, and lazily
 * builds one shared Volley request queue and image loader for network work. An inner helper,
 * created at the end of onCreate, listens for call-state changes and connectivity broadcasts for
 * as long as the process lives. When a call rings or goes off-hook it stops live radio or pauses a
 * podcast and sets isInterruptedByCall. When the call ends, it restarts that same kind of playback
 * only if the flag is set. A reconnection can also restart the radio when the player has flagged a
 * stop caused by a network error.
 */
package com.dorvanix.unicornradio.assets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.dorvanix.unicornradio.NewRadioService;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;

import net.danlew.android.joda.JodaTimeAndroid;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class used to handle queue network request via volley
 */
public class AppController extends MultiDexApplication {

    /**
     * Shared between the ringing/off-hook and idle branches of the call listener, so playback
     * resumes only if this app's call handling is what interrupted it.
     */
    private boolean isInterruptedByCall=false;

    /**
     * TAG
     */
    public static final String TAG = AppController.class.getSimpleName();
    /**
     * Kept as a field so the helper, and the listener and receiver it registers, stay reachable
     * for the application's lifetime.
     */
    private PhoneStateAndConnectionHelper phoneStateAndConnectionHelper;
    /**
     * Volley request queue object use to maintain queue of request
     */
    private RequestQueue mRequestQueue;

    /**
     * Image loader backed by an LRU bitmap cache.
     */
    private ImageLoader mImageLoader;

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static AppController mInstance;

    /**
     * this method use to set custom configuration and register the phone call and
     * connectivity listeners.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);
        FacebookSdk.sdkInitialize(this);
        // Assigned before the helper is built, because the helper's playback methods reach the
        // application through getInstance.
        mInstance = this;
        CustomActivityOnCrash.install(this);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Built last, once the libraries are initialized; its constructor subscribes to call-state
        // changes and registers the connectivity receiver, so both callbacks can fire from this
        // point on.
        phoneStateAndConnectionHelper = new PhoneStateAndConnectionHelper();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here rather than in onCreate so the secondary dex files are loaded before any
        // other application code runs.
        MultiDex.install(this);
    }

    /**
     * this meothd call when we try to reuse an object instance
     *
     * @return current instance of application
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * getting the request queue
     *
     * @return RequestQueue mRequestQueue
     */
    public RequestQueue getRequestQueue() {
        // Created on first use with the application context; later calls return the same queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Return Image loader instance
     *
     * @return image loader
     */
    public ImageLoader getImageLoader() {
        // Called for its side effect: it makes sure mRequestQueue is non-null before the loader
        // below reads the field directly.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue, new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    /**
     * This method used to handle addition of new request to queue
     *
     * @param req request
     * @param tag to identify request
     * @param <T> general instance
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    /**
     * @param req request
     * @param <T> instance
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // Every request added through this overload shares TAG, so cancelPendingRequests(TAG)
        // cancels them together with requests added with an empty tag.
        req.setTag(TAG);

        getRequestQueue().add(req);
    }

    /**
     * this method us used to cancell all request of this queue
     *
     * @param tag tag
     */
    public void cancelPendingRequests(Object tag) {
        // If nothing was ever queued, the queue does not exist yet and there is nothing to cancel,
        // so it is not created just for this call.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    private class PhoneStateAndConnectionHelper {
        private TelephonyManager telephonyManager;
        private boolean isBroadcastRegister;

        PhoneStateAndConnectionHelper() {
            // The inner field initializers have already run at this point, so phoneStateListener
            // and connectionBroadcastReceiver are both non-null when they are handed over.
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            }
            registerBroadcastReciever();
        }

        private void playRadio() {
            JSONArray jsonArray;
            JSONObject jsonObject;
            String preference = Channel.getPreference();
            jsonArray = Channel.getJsonObject(preference);
            if (jsonArray != null) {
                try {
                    // A negative lastSaveIndex means no station is saved, so nothing starts. For
                    // example, an index of 2 sends the third object of the saved list as
                    // STATION_JSON with SERVICE_PLAY. An index past the end makes getJSONObject
                    // throw, which the catch below absorbs.
                    if(com.dorvanix.unicornradio.RadioPlayer.lastSaveIndex>-1) {
                        jsonObject = jsonArray.getJSONObject(com.dorvanix.unicornradio.RadioPlayer.lastSaveIndex);
                        Intent radioIntent = new Intent(AppController.getInstance(),RadioService.class);
                        radioIntent.setAction(RadioService.SERVICE_PLAY);
                        radioIntent.putExtra(RadioService.STATION_JSON,jsonObject.toString());
                        startService(radioIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
         private void playPodcast() {
             // Without a stored podcast object there is nothing to resume, so no intent is sent.
             if(com.dorvanix.unicornradio.RadioPlayer.podcastJsonObject!=null) {
                 Intent radioIntent = new Intent(AppController.getInstance(), RadioService.class);
                 radioIntent.setAction(RadioService.SERVICE_PODCAST_PLAY);
                 radioIntent.putExtra(RadioService.PODCAST_JSON,
                         com.dorvanix.unicornradio.RadioPlayer.podcastJsonObject.toString());
                 getInstance().startService(radioIntent);
             }
        }
        private void pausePodcast(){
            Intent radioIntent = new Intent(AppController.getInstance(), RadioService.class);
            radioIntent.setAction(RadioService.SERVICE_PODCAST_PAUSE);
            getInstance().startService(radioIntent);
        }

        private void stopRadioPlayer() {
            Intent radioIntent = new Intent(AppController.getInstance(),RadioService.class);
            // Live radio is stopped outright rather than paused; resuming later goes through
            // playRadio, which restarts from the saved station index.
            stopService(radioIntent);
        }
        /**
         * if broadcast reciever is not arleady regsitered
         * then register broadcast reciver
         */
        private void registerBroadcastReciever() {
            // The guard keeps the connectivity receiver from being registered twice with the same
            // filter.
            if (!isBroadcastRegister) {
                registerReceiver(connectionBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                isBroadcastRegister = true;
            }
        }

        /**
         * Phone listener use to check whetehr a phone is on call or not and perform specfic
         * operation based on phone call
         */
        private PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Log.v(TAG, "Starting CallStateChange" + incomingNumber + "state " + state
                        + NewRadioService.isPlaying);
                switch (state) {
                    // Ringing and off-hook share this branch. Nothing happens unless the app
                    // reports that playback is active.
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (CommonCode.getInstance().isRadioPlaying) {//stop radio
                            if(com.dorvanix.unicornradio.RadioPlayer.PlaybackTypeCustom
                                    == com.dorvanix.unicornradio.RadioPlayer.Playback.PLAYBACK_RADIO) {
                                stopRadioPlayer();
                                // The flag is set only when a radio or podcast was actually
                                // interrupted; any other playback type leaves it unchanged.
                                isInterruptedByCall = true;
                            }else  if(com.dorvanix.unicornradio.RadioPlayer.PlaybackTypeCustom
                                    == com.dorvanix.unicornradio.RadioPlayer.Playback.PLAYBACK_PODCAST) {
                                pausePodcast();
                                isInterruptedByCall = true;
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Example: radio is playing and a call rings, so it is stopped and the
                        // flag becomes true. When the call ends, isRadioPlaying is false and the
                        // flag is true, so playRadio runs and the flag is cleared. The flag is
                        // cleared even if the playback type matches neither case.
                        if (!CommonCode.getInstance().isRadioPlaying && isInterruptedByCall) {//play radio
                            if(com.dorvanix.unicornradio.RadioPlayer.PlaybackTypeCustom
                                    == com.dorvanix.unicornradio.RadioPlayer.Playback.PLAYBACK_RADIO) {
                                playRadio();
                            }else if(com.dorvanix.unicornradio.RadioPlayer.PlaybackTypeCustom
                                    == com.dorvanix.unicornradio.RadioPlayer.Playback.PLAYBACK_PODCAST){
                                playPodcast();
                            }
                            isInterruptedByCall = false;
                        }
                       break;
                }
            }
        };

        /**
         * Broadcast reciever used to check whether a user is connected to mobile data
         * based on networks(Mobile data or wifi) change
         */
        private BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without extras are ignored.
                if (intent != null && intent.getExtras() != null) {
                    // While the other playback service reports that it is playing, reconnection
                    // handling is skipped entirely.
                    if (NewRadioService.isPlaying) {
                        return;
                    }
                    ConnectivityManager manager =
                            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                    if (manager != null) {
                        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

                        if (activeNetwork != null &&
                                activeNetwork.getState() == NetworkInfo.State.CONNECTED) {

                            // Any connected network that is not Wi-Fi is logged as "3G".
                            String connectionDesc = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                                    ? "WIFI" : "3G";
                            Log.d(TAG, "connected to " + connectionDesc);
                            // The radio is restarted only when the player has flagged a stop
                            // caused by a network error. The flag is read here but not reset.
                            if(com.dorvanix.unicornradio.RadioPlayer.isRadioStopDueToNetworkError){
                              playRadio();
                            }

                        } else if (intent.getBooleanExtra(
                                ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                            Log.d(TAG, "disconnected");
                        }
                    }
                }
            }
        };
    }
}
