// Stand-in for VolleyPlus' NetworkImageView: an ImageView that shows the bitmap at a URL,
// loaded through an ImageLoader, with optional default and error images.
package com.android.volley.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class NetworkImageView extends ImageView {

    private String mUrl;
    private int mDefaultImageId;
    private int mErrorImageId;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /**
     * Shows the default image (or none) until the bitmap arrives; an empty URL just shows the
     * default. A load for a URL this view no longer shows is dropped.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        if (TextUtils.isEmpty(url) || imageLoader == null) {
            showResource(mDefaultImageId);
            return;
        }
        Bitmap cached = imageLoader.getCached(url);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        showResource(mDefaultImageId);
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(String url, Bitmap bitmap) {
                if (url.equals(mUrl)) {
                    setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(String url, VolleyError error) {
                if (url.equals(mUrl) && mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
            }
        });
    }

    private void showResource(int resId) {
        if (resId != 0) {
            setImageResource(resId);
        } else {
            setImageBitmap(null);
        }
    }
}
