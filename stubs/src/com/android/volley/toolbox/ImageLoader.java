// Stand-in for VolleyPlus' ImageLoader: fetches bitmaps through the RequestQueue (worker thread,
// delivery on the main looper) and keeps them in the given ImageCache.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

public class ImageLoader {

    /**
     * Memory cache of decoded bitmaps, keyed by URL.
     */
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /**
     * Told on the main thread when a bitmap has loaded or failed.
     */
    public interface ImageListener {
        void onResponse(String url, Bitmap bitmap);

        void onError(String url, VolleyError error);
    }

    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }

    /**
     * The cached bitmap for the URL, or null.
     */
    public Bitmap getCached(String url) {
        return mCache == null ? null : mCache.getBitmap(url);
    }

    /**
     * Loads the bitmap: at once from the cache, otherwise over HTTP.
     */
    public void get(final String url, final ImageListener listener) {
        Bitmap cached = getCached(url);
        if (cached != null) {
            listener.onResponse(url, cached);
            return;
        }
        mRequestQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (mCache != null) {
                    mCache.putBitmap(url, bitmap);
                }
                listener.onResponse(url, bitmap);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(url, error);
            }
        }));
    }

    private static class ImageRequest extends Request<Bitmap> {
        private final Response.Listener<Bitmap> mListener;

        ImageRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            mListener = listener;
        }

        @Override
        protected Bitmap parseResponse(byte[] data, String charset) throws Exception {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                throw new VolleyError("Not an image: " + getUrl());
            }
            return bitmap;
        }

        @Override
        protected void deliverResponse(Bitmap response) {
            mListener.onResponse(response);
        }
    }
}
