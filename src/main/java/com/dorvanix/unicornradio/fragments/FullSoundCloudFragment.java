/*
 * Shows one SoundCloud track in SoundCloud's player widget inside a WebView. onCreateView inflates
 * the layout and hands it to initViews. initViews encodes the "url" argument into the widget's
 * address, wraps that in an iframe and loads it as an HTML string. onDestroyView destroys the
 * WebView and clears the field.
 */
package com.dorvanix.unicornradio.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvanix.unicornradio.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Plays one SoundCloud track, the "url" argument, in SoundCloud's embedded player widget.
 * FullMixCloudFragment reuses the layout and webView and builds its own widget in initViews.
 */
public class FullSoundCloudFragment extends Fragment {

    /**
     * Set in initViews and cleared in onDestroyView, so it is null before the view exists and
     * after it is gone.
     */
    WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_soundcloud_layout, container, false);
        initViews(view);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initViews(View view) {

        webView = (WebView) view.findViewById(R.id.webView);

        // With no arguments or no "url", the widget is given an empty track address.
        String url = getArguments() != null ? getArguments().getString("url", "") : "";
        try {
            // The track address is sent as the value of the widget's own url parameter. Its ':',
            // '/' and '&' must be escaped, or an '&' in it would end that parameter early.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so the raw address is kept only
            // if this somehow fails.
            e.printStackTrace();
        }

        String src = "https://w.soundcloud.com/player/?url=" + url
                + "&auto_play=true&hide_related=false&show_comments=true&show_user=true"
                + "&show_reposts=false&visual=true";
        String html = "<iframe width=\"100%\" height=\"100%\" scrolling=\"no\" frameborder=\"no\" src=\""
                + src + "\"></iframe>";

        // The widget runs on JavaScript and plays nothing without it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadData(html, "text/html", "utf-8");
    }

    @Override
    public void onDestroyView() {
        // Stops the widget's sound when the screen goes away.
        if (webView != null) {
            webView.destroy();
            // A second call to onDestroyView then skips the destroy.
            webView = null;
        }
        super.onDestroyView();
    }
}
