// Stand-in for VolleyPlus' JsonObjectRequest: sends an optional JSON body and delivers the
// response parsed as a JSONObject.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import java.nio.charset.Charset;

public class JsonObjectRequest extends Request<JSONObject> {

    private final JSONObject mJsonRequest;
    private final Response.Listener<JSONObject> mListener;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mJsonRequest = jsonRequest;
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        return mJsonRequest == null ? null : mJsonRequest.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected JSONObject parseResponse(byte[] data, String charset) throws Exception {
        return new JSONObject(new String(data, charset));
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
