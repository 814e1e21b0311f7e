/*
 * Lists radio channels from a JSON array as plain text rows showing each entry's "channel_name".
 * Colours come from the light or dark selector resource, chosen by the current theme each time a
 * row is bound.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioAdapter extends BaseAdapter {

    JSONArray radioJsonArray;
    LayoutInflater inflater;
    Context context;


    public RadioAdapter(JSONArray _radioJsonArray, Context _context) {

        radioJsonArray = _radioJsonArray;
        context = _context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return radioJsonArray.length();
    }

    public JSONObject getItem(int i) {
        try {
            return radioJsonArray.getJSONObject(i);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        TextView textView = null;
        if (vi == null) {
            vi = inflater.inflate(R.layout.slider_entry, null);
            textView =  vi.findViewById(R.id.radioTextView);

            // The tag holds the TextView itself instead of a holder object, so a recycled row gets
            // its label back with a single cast.
            vi.setTag(textView);

        } else {
            textView = (TextView) vi.getTag();
        }

        // Returns null if the index is past the end of the array, so the setText below would
        // throw.
        JSONObject sliderObject = getItem(position);

        try {
            textView.setText(sliderObject.getString("channel_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cleared on every bind so a recycled row never keeps a background set elsewhere.
        vi.setBackgroundColor(Color.TRANSPARENT);

        // The theme is read on each bind, unlike adapters that store it once, so rows follow a
        // theme change when the list redraws.
        if(Desing.isLightMode()) {
            textView.setTextColor(context.getResources().getColor(R.color.light_textview_selector));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.dark_textview_selector));
        }

        return vi;

    }

}
