// Stand-in for VolleyPlus' Response: holds the two callback interfaces a request reports to.
package com.android.volley;

import com.android.volley.error.VolleyError;

public class Response<T> {

    /**
     * Called on the main thread with the parsed result.
     */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /**
     * Called on the main thread when the request failed.
     */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
