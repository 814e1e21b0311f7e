/*
 * Fluent helper that finds a WebView in a layout, optionally turns on JavaScript, zoom and wide
 * viewport, and loads a URL or an HTML string into it. Flags set through loadBasicSettings and
 * showLoadingAlert are read later, by bindMe and loadURLWithWebView, so set them first. While a
 * URL loads, an optional progress dialog is shown, and OnWebViewLoadListener hears about the start
 * and about progress past 60 percent.
 */
package com.dorvanix.unicornradio.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;

public class WebViewHelper {

    /**
     * Package-private, so only classes in this package can implement it and pass it to
     * setOnWebViewListner.
     */
    interface OnWebViewLoadListener {
        void onLoadingStart();
        void onLoadedSuccessfully();
    }

    private boolean isShowLoading = false;
    private boolean isLoadBasicSettings = false;
    private Context mContext;
    private SweetAlertDialog mDialog;
    private OnWebViewLoadListener mOnWebViewLoadListener;

    public WebViewHelper(Context context) {
        this.mContext = context;
    }

    public WebViewHelper loadBasicSettings() {
        isLoadBasicSettings = true;
        return this;
    }

    public WebViewHelper showLoadingAlert() {
        isShowLoading = true;
        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebView bindMe(View view, int webViewID) {
        // A null context passed to the constructor is replaced by the view's own context, which
        // startHud needs for the dialog.
        if (mContext == null) {
            mContext = view.getContext();
        }

        // The cast expects the id to belong to a WebView.
        WebView webView = (WebView) view.findViewById(webViewID);

        if (isLoadBasicSettings) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls (true);
            settings.setSupportZoom (true);
            settings.setUseWideViewPort (true);
        }
        return webView;
    }

    public WebViewHelper setOnWebViewListner(OnWebViewLoadListener onWebViewListner) {
        this.mOnWebViewLoadListener = onWebViewListner;
        return this;
    }

    /**
     * Shows the progress dialog. Cancelable, so the user can dismiss it before loading ends.
     */
    private void startHud() {
        mDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        mDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        mDialog.setTitleText(CommonCode.getString(R.string.loading));
        mDialog.setCancelable(true);
        mDialog.show();
    }

    /**
     * Called by every progress update above 60, so onLoadedSuccessfully can fire several times for
     * one page. Clearing mDialog makes later calls skip the dismiss.
     */
    private void stopHud() {

        if (mOnWebViewLoadListener != null) {
            mOnWebViewLoadListener.onLoadedSuccessfully();
        }

        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void loadURLWithWebView(WebView view, String url) {

        // A plain WebViewClient keeps link navigation inside this WebView.
        view.setWebViewClient(new WebViewClient());
        if (isShowLoading) {
            startHud();
        }

        if (mOnWebViewLoadListener != null) {
            mOnWebViewLoadListener.onLoadingStart();
        }

        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Loading counts as done at 61 percent progress, not at 100.
                if (progress > 60) {
                    stopHud();
                }
            }
        });

        view.loadUrl(url);
    }

    public void loadHTMLContentWithWebView(WebView webView, String htmlString) {
        // Loaded with a base URL, so '#' and '%' in htmlString are read as plain text, not as a
        // fragment or an escape.
        webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
    }
}
