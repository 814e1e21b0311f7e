package com.dorvanix.unicornradio.fragments;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import com.dorvanix.unicornradio.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Reuses the SoundCloud fragment's layout and webView and only changes the embedded player URL.
 */
public class FullMixCloudFragment extends FullSoundCloudFragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews(View view) {

        webView = (WebView) view.findViewById(R.id.webView);


        String url = getArguments().getString("url", "");
        // Keeps just the path after the host, then URL-encodes it so it can go into the feed query
        // parameter.
        url = url.replace("https://www.mixcloud.com","");
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The player options after feed are written into the iframe tag, not into this src URL.
        String html = "https://www.mixcloud.com/widget/iframe/?hide_cover=1&feed=" + url;
        html = "<iframe width=\"100%\" height=\"100%\" scrolling=\"no\" src=\"" + html + "\" frameborder=\"no\" &" +
                "auto_play=true&hide_related=false&show_comments=true&show_user=true&show_reposts=false" +
                "&visual=true" +
                "\"></iframe>";


        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadData(html, "text/html", "utf-8");
    }

}
