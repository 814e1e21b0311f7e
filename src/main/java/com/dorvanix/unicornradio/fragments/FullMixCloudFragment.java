/*
 * Shows a Mixcloud show in the inherited webView by building the Mixcloud widget iframe from the
 * "url" argument. It replaces the parent's initViews.
 */
package com.dorvanix.unicornradio.fragments;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import com.dorvanix.unicornradio.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FullMixCloudFragment extends FullSoundCloudFragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews(View view) {

        webView = (WebView) view.findViewById(R.id.webView);


        // A missing "url" argument gives an empty feed value.
        String url = getArguments().getString("url", "");
        url = url.replace("https://www.mixcloud.com","");
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The player options follow feed in the src URL.
        String html = "https://www.mixcloud.com/widget/iframe/?hide_cover=1&feed=" + url;
        html = "<iframe width=\"100%\" height=\"100%\" scrolling=\"no\" src=\"" + html + "&" +
                "auto_play=true&hide_related=false&show_comments=true&show_user=true&show_reposts=false" +
                "&visual=true" +
                "\" frameborder=\"no\"></iframe>";


        // JavaScript is turned on because the embedded widget needs it to play.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadData(html, "text/html", "utf-8");
    }

}
