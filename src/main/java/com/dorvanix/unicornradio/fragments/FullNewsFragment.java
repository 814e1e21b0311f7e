/*
 * Shows one news article from the JSON string passed in the "json" argument. The article has a
 * title, an optional parallax header image loaded with Picasso, a formatted date with an optional
 * author, and the summary and body as HTML in a WebView. A YouTube thumbnail is added when the
 * article has a video link. All of this is done once in initViews. A JSONException at any step
 * skips the steps after it, while a bad date skips only the date line.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.DeviceUtils;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FullNewsFragment extends Fragment {


    private LinearLayout linearLayout;
    private TextView title, dateTextView;
    private WebView newsWebView;
    private ImageView newsImageView;
    private ParallaxScrollView parallaxScrollView;
    private NetworkImageView youTubeThumbnailView;
    private ImageView fullYouYubeImageView;
    private View mViewYoutube;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_news_layout, null);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (Desing.isTabletDevice()) {
            return;
        }
        // As on other screens, phones hide and disable the first three menu items and show the
        // fourth, so the menu needs at least four items; tablets keep it unchanged.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);

    }

    public void initViews(View view) {

        linearLayout = (LinearLayout) view.findViewById(R.id.fullNewsLinearLayout1);
        parallaxScrollView = (ParallaxScrollView) view.findViewById(R.id.newsParallaxScrollView);
        title = (TextView) view.findViewById(R.id.fullNewsTitleTextView);
        dateTextView = (TextView) view.findViewById(R.id.fullNewsDateTextView);
        newsWebView = (WebView) view.findViewById(R.id.newsWebView);
        youTubeThumbnailView = (NetworkImageView) view.findViewById(R.id.fullYouYubeThumbnailView);
        fullYouYubeImageView = (ImageView) view.findViewById(R.id.fullYouYubeImageView);
        mViewYoutube = view.findViewById(R.id.flYoutube);
        // The YouTube area stays hidden unless the article has a non-empty "youtube_url".
        mViewYoutube.setVisibility(View.GONE);
        title.setSelected(true);

        if (Desing.isLightMode()) {
            title.setTextColor(Color.BLACK);
            dateTextView.setTextColor(Color.GRAY);
        } else {
            title.setTextColor(Color.WHITE);
            dateTextView.setTextColor(Color.LTGRAY);
        }
        if (!Desing.isTabletDevice()) {
            String desingColor = Desing.getDesingColor("background_color");
            // Applied to the inner layout, not the root view, unlike the list screens.
            linearLayout.setBackgroundColor(Color.parseColor(desingColor));
        }

        String json = getArguments().getString("json");
        try {
            JSONObject jsonObject = new JSONObject(json);
            title.setText(jsonObject.getString("title"));

            // getString throws JSONException when "title" or "news_image" is missing, which ends
            // initViews before the date, body and video are set. An empty image value means no
            // header is added.
            if (!jsonObject.getString("news_image").isEmpty()) {
                View header = getActivity().getLayoutInflater().inflate(R.layout.paralle_scroll_header, parallaxScrollView, false);
                newsImageView = (ImageView) header.findViewById(R.id.parralexImageView);
                parallaxScrollView.setParallaxView(header);
                Picasso.with(getActivity()).load(jsonObject.getString("news_image")).into(newsImageView);
            }

            // The same formatter parses the "yyyy-MM-dd HH:mm:ss" timestamp, then is switched to
            // "MMMM dd, yyyy" to print it with the device's default locale month name.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = simpleDateFormat.parse(jsonObject.getString("news_date_time"));
                simpleDateFormat.applyPattern("MMMM dd, yyyy");
                String formattedDate = simpleDateFormat.format(date);
                // An empty author uses the postOn string with the date only; otherwise postBy
                // takes the date and the author.
                if (jsonObject.getString("author") == null || jsonObject.getString("author").isEmpty()) {
                    dateTextView.setText(String.format(getString(R.string.postOn), formattedDate));
                } else {
                    dateTextView.setText(String.format(getString(R.string.postBy), formattedDate, jsonObject.getString("author")));
                }
            } catch (ParseException e) {
                // A date that doesn't match the pattern leaves the date line unset, but the body
                // and video still load.
                e.printStackTrace();
            }

            // Transparent so the layout's background colour shows behind the article text.
            newsWebView.setBackgroundColor(Color.TRANSPARENT);
            String htmlData;
            // The four variants differ only in colour and the URL line. Light mode uses black text
            // and links, dark mode white. A source link paragraph is appended when "news_url" is
            // non-empty. The summary is bolded above the body.
            if (Desing.isLightMode()) {
                if (jsonObject.getString("news_url").isEmpty()) {
                    htmlData = "<html><body link=\"#000000\" style='background-color: transparent' text=\"#000000\" face=\"Bookman Old Style, Book Antiqua, Garamond\"><b>" + jsonObject.get("news_summary") + "</b><br><br>" + jsonObject.getString("news_body") + "</body></html>";
                } else {
                    htmlData = "<html><body link=\"#000000\" style='background-color: transparent' text=\"#000000\" face=\"Bookman Old Style, Book Antiqua, Garamond\"><b>" + jsonObject.get("news_summary") + "</b><br><br>" + jsonObject.getString("news_body") + "<p>URL: <a" + " href=\"" + jsonObject.getString("news_url") + "\" target=\"_blank\"" + ">" + jsonObject.getString("news_url") + "</a></p></body></html>";
                }
            } else {
                if (jsonObject.getString("news_url").isEmpty()) {
                    htmlData = "<html><body link=\"#FFFFFF\" style='background-color: transparent' text=\"#FFFFFF\" face=\"Bookman Old Style, Book Antiqua, Garamond\"><b>" + jsonObject.get("news_summary") + "</b><br><br>" + jsonObject.getString("news_body") + "</body></html>";
                } else {
                    htmlData = "<html><body link=\"#FFFFFF\" style='background-color: transparent' text=\"#FFFFFF\" face=\"Bookman Old Style, Book Antiqua, Garamond\"><b>" + jsonObject.get("news_summary") + "</b><br><br>" + jsonObject.getString("news_body") + "<p>URL: <a" + " href=\"" + jsonObject.getString("news_url") + "\" target=\"_blank\"" + ">" + jsonObject.getString("news_url") + "</a></p></body></html>";
                }
            }

            // When DeviceUtils.isOSUnderSDK holds for JELLY_BEAN, the HTML is loaded through
            // loadDataWithBaseURL and the view is drawn with a software layer.
            if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)) {
                newsWebView.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
                newsWebView.setBackgroundColor(Color.TRANSPARENT);
                newsWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            } else {
                // loadData takes the html as a data URL, so '%' and '#' are escaped or the page
                // would end at the first colour value.
                newsWebView.loadData(htmlData.replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", null);
            }

            if (jsonObject.has("youtube_url") && !jsonObject.isNull("youtube_url")) {
                String youtubeUrl = jsonObject.getString("youtube_url");
                if (youtubeUrl.length() > 0) {
                    fullYouYubeImageView.setVisibility(View.VISIBLE);
                    youTubeThumbnailView.setVisibility(View.VISIBLE);
                    mViewYoutube.setVisibility(View.VISIBLE);
                    int startTime;
                    try {
                        // The start time is read in seconds. A missing or non-numeric value falls
                        // back to 0, so the video starts at the beginning.
                        startTime = Integer.parseInt(jsonObject.getString("youtube_start_time"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        startTime = 0;
                    }
                    // Converted to milliseconds for the thumbnail setup; for example, "90" becomes
                    // 90000.
                    int startTimeInMilliSecond = startTime * 1000;
                    CommonCode.getInstance().setUpYoutubeThumbView(youTubeThumbnailView, youtubeUrl, getActivity(), startTimeInMilliSecond);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
