/*
 * Pages through radio channels, one text page for each entry of a JSON array. Each page view is
 * inflated fresh in instantiateItem and removed in destroyItem, and the view itself is the key
 * object the pager uses to track pages. The position is stored on the label as its tag before this
 * class is registered as the label's click listener.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;

public class RadioPageAdapter extends PagerAdapter implements View.OnClickListener {
    JSONArray stationJsonArray;
    LayoutInflater inflater;
    Context context;

    public RadioPageAdapter(JSONArray _stationJsonArray, Context _context ) {

        stationJsonArray = _stationJsonArray;
        context = _context;
        inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return stationJsonArray.length();

    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == o;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.slider_entry, null);
        TextView textView =  view.findViewById(R.id.radioTextView);

        // Index 0 puts the new page first among the container's children; the pager positions
        // pages itself, so child order does not decide where a page appears.
        container.addView(view, 0);

        try {
            textView.setText(stationJsonArray.getJSONObject(position).getString("channel_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        view.setBackgroundColor(Color.TRANSPARENT);

        // The theme is checked each time a page is created, so pages made after a theme switch use
        // the new colours.
        if(Desing.isLightMode()) {
            textView.setTextColor(context.getResources().getColor(R.color.light_textview_selector));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.dark_textview_selector));
        }

        // The page position is stored on the label so a click can tell which channel was tapped.
        textView.setTag(position);
        textView.setOnClickListener(this);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes instantiateItem by removing the same view, which was also the key object.
        container.removeView((View) object);
    }

    @Override
    public void onClick(View view) {
    }
}
