/*
 * Loads the "url" argument into a WebView prepared by WebViewHelper. It passes the "title"
 * argument to the hosting activity when that activity implements the menu helper's title callback.
 * Both arguments default to empty, and any page still loading is stopped when the view is torn
 * down.
 */
package com.dorvanix.unicornradio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.helper.PhoneMenuHelper;
import com.dorvanix.unicornradio.helper.WebViewHelper;

/**
 * Shows a web page inside the app. Arguments: "title" (shown as the screen title) and "url".
 */
public class WebFragment extends Fragment {

    /**
     * This is kept as a field only so onDestroyView can stop a page that is still loading.
     */
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_layout, container, false);
        setHasOptionsMenu(true);

        String title = "";
        String url = "";
        // With no arguments both values stay empty, so an empty url is loaded and no title is
        // sent.
        if (getArguments() != null) {
            title = getArguments().getString("title", "");
            url = getArguments().getString("url", "");
        }

        WebViewHelper webViewHelper = new WebViewHelper(getActivity())
                .loadBasicSettings()
                .showLoadingAlert();
        webView = webViewHelper.bindMe(view, R.id.webView);
        webViewHelper.loadURLWithWebView(webView, url);

        // The main screens take screen titles through the menu helper's callback.
        if (getActivity() instanceof PhoneMenuHelper.OnMenuActionsFragments && !title.isEmpty()) {
            ((PhoneMenuHelper.OnMenuActionsFragments) getActivity()).updateTitle(title);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // webView is still null if onCreateView never ran.
        if (webView != null) {
            webView.stopLoading();
        }
        super.onDestroyView();
    }
}
