// Stand-in for VolleyPlus' VolleyError: the failure handed to Response.ErrorListener.
package com.android.volley.error;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
