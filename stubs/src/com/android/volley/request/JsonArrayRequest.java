// Stand-in for VolleyPlus' JsonArrayRequest: a GET whose response is parsed as a JSONArray.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONArray;

public class JsonArrayRequest extends Request<JSONArray> {

    private final Response.Listener<JSONArray> mListener;

    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener,
                            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
    }

    @Override
    protected JSONArray parseResponse(byte[] data, String charset) throws Exception {
        return new JSONArray(new String(data, charset));
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
