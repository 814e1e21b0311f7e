// Stand-in for VolleyPlus' AuthFailureError: what getHeaders()/getParams() may throw.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
