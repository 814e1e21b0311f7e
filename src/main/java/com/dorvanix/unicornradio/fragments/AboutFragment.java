/*
 * Shows the about page by reading the stored design and about settings as JSON and rendering the
 * about text in a transparent web view. On phones it also colours the screen, loads the banner
 * image and trims the options menu, while tablets keep the menu and background they already have.
 * The text is black when the theme is named light and white otherwise. A JSONException from any
 * missing key is printed, and the steps after the failing one are skipped.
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

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.DeviceUtils;
import com.dorvanix.unicornradio.assets.FadingImageView;
import com.dorvanix.unicornradio.dataclass.About;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends Fragment
{

    WebView aboutWebView;
    FadingImageView bannerImageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.about_layout, null);
        initViews(view);
        // Without this, onCreateOptionsMenu below would never be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        if (Desing.isTabletDevice())
        {
            return;
        }

        // Requires the host menu to hold at least four items, or getItem throws
        // IndexOutOfBoundsException; the first three are hidden and disabled and the fourth is
        // shown.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);
    }

    public void initViews(View view)
    {
        aboutWebView = (WebView) view.findViewById(R.id.aboutWebView);
        bannerImageView = (FadingImageView) view.findViewById(R.id.bannerImageView);
        try
        {
            JSONObject desingJsonObject = Desing.getJsonObject(Desing.getPreference());
            // Both objects must parse before any view is touched, so a bad stored value leaves the
            // whole screen at its layout defaults.
            JSONObject aboutJsonObject = About.getJsonObject(About.getPreference());
            if (!Desing.isTabletDevice())
            {
                //bind colors
                view.setBackgroundColor(Color.parseColor(desingJsonObject.getString("background_color")));
                bannerImageView.setImageUrl(desingJsonObject.getString("logobanner"), AppController.getInstance().getImageLoader());
            }
            // Transparent so the background colour set on the fragment's root view shows behind
            // the text.
            aboutWebView.setBackgroundColor(Color.TRANSPARENT);
            String html;
            // Only the exact theme name light gives black text; any other name, including a
            // differently cased one, gives white.
            if(desingJsonObject.getString("theme_name").equals("light")){
                html = "<html><body style='background-color: transparent' text=\"" + "#" + "000000" + "\" face=\"Bookman Old Style, Book Antiqua, Garamond\" size=\"5\">" + aboutJsonObject.getString("page_descrp") + "</body></html>";
            }else {
                html = "<html><body style='background-color: transparent' text=\"" + "#" + "FFFFFF" + "\" face=\"Bookman Old Style, Book Antiqua, Garamond\" size=\"5\">" + aboutJsonObject.getString("page_descrp") + "</body></html>";
            }
            // On this branch the html goes in with an empty base URL, so it is not escaped, the
            // transparent background is set again after loading, and the view is drawn in
            // software.
            if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)) {
                aboutWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                aboutWebView.setBackgroundColor(Color.TRANSPARENT);
                aboutWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else {
                // loadData takes the html as a data URL, so '%' and '#' are escaped or the page
                // would end at the first colour value.
                aboutWebView.loadData(
                        html.replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", null);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
