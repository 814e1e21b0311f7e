/*
 * Offers two static network checks that keep no state. One reports whether any network the
 * ConnectivityManager lists is in the CONNECTED state. The other first requires a connected active
 * network, then opens an HTTP connection to a URL and reports true only for a 200 response.
 */
package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ConnectionDetector {

    /**
     * Returns true at the first listed NetworkInfo whose state is CONNECTED. A null service, a
     * null array or an empty array all give false.
     */
    public static boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }


    /**
     * True only when the active network is connected and the URL answers HTTP 200. Any other
     * response code, a malformed URL or an I/O error gives false. A null urlStr is replaced by a
     * built-in default address.
     */
    public static boolean IsReachable(Context context, String urlStr) {

        if(urlStr == null){
            urlStr = "http://www.google.com";
        }

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network, or one that is not connected, returns false without making a request.
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                URL url = null;
                try {
                    url = new URL(urlStr);
                    HttpURLConnection urlc = (HttpURLConnection) url
                            .openConnection();
                    // Limits the connect phase to 30 seconds (30 * 1000 ms).
                    urlc.setConnectTimeout(30 * 1000);
                    urlc.connect();
                    if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) { // Successful Response
                        urlc.disconnect();
                        return true;
                    } else {
                        urlc.disconnect();
                        return false;
                    }
                } catch (MalformedURLException e) {
                    Log.e("com.unicornradio.almasaaradio", e.getMessage());
                } catch (IllegalArgumentException e) {
                    Log.e("com.unicornradio.almasaaradio", e.getMessage());
                } catch (IOException e) {
                    Log.e("com.unicornradio.almasaaradio", e.getMessage());
                }

                // Reached only after one of the caught exceptions was logged; the failure counts
                // as unreachable.
                return false;

            } else {
                return false;
            }
        } else {
            return false;
        }

    }
}
