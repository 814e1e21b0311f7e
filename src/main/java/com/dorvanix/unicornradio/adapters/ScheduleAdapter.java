/*
 * Fills a ListView with schedule entries from a JSON array. Each row shows the title, the
 * description, the start and end times in upper case, and an optional image that Volley's
 * NetworkImageView loads. A null array gives an empty list. Text colours follow the theme read
 * once in the constructor.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAdapter extends BaseAdapter {
    JSONArray schedueledArray;
    String day;
    boolean isLight;


    public ScheduleAdapter(JSONArray jsonArray) {
        this.schedueledArray = jsonArray;
        this.isLight = Desing.isLightMode();
    }

    @Override
    public int getCount() {
        // A null array counts as no entries, so the list shows nothing instead of failing.
        if(schedueledArray == null)
            return 0;
        return schedueledArray.length();
    }

    @Override
    public Object getItem(int i) {
        try {
            // Returns the entry as a JSON string, not as an object. It returns null when the index
            // is out of range or the entry is not an object.
            return schedueledArray.getJSONObject(i).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) AppController.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater
                    .inflate(R.layout.schedule_entry, null);

            holder.descriptionTextView = (TextView) view.findViewById(R.id.scheduleSummaryTextView);
            holder.scheduleImageView = (NetworkImageView) view
                    .findViewById(R.id.scheduleImageView);
            holder.titleTextView = (TextView) view.findViewById(R.id.scheduleTitleTextView);
            holder.startTextView = (TextView)view.findViewById(R.id.scheduleStartTextView);
            holder.endTextView = (TextView)view.findViewById(R.id.scheduleEndTextView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {
            // A missing key throws and stops binding at that point. Fields not yet set keep the
            // values from the row's previous item.
            JSONObject schedule = schedueledArray.getJSONObject(i);
            if(isLight){
                // The description uses a softer colour than the title and times: grey in light
                // mode, light grey in dark mode.
                holder.descriptionTextView.setTextColor(0xff888888);
                holder.titleTextView.setTextColor(0xff000000);
                holder.startTextView.setTextColor(0xff000000);
                holder.endTextView.setTextColor(0xff000000);
            }else{
                holder.descriptionTextView.setTextColor(0xffcccccc);
                holder.titleTextView.setTextColor(0xffffffff);
                holder.startTextView.setTextColor(0xffffffff);
                holder.endTextView.setTextColor(0xffffffff);
            }




            // An empty "sch_image" hides the image. When it is not empty, "sch_thumb_150" is tried
            // first.
            if (schedule.getString("sch_image").isEmpty()){
                holder.scheduleImageView.setVisibility(View.GONE);
            }else {
                // A recycled row may have had its image hidden for an item without one.
                holder.scheduleImageView.setVisibility(View.VISIBLE);
                String imageURL = "";
                // Uses the 150-pixel thumbnail when there is one, or else the full image. For
                // example, an empty "sch_thumb_150" with a non-empty "sch_image" loads the
                // "sch_image" URL.
                if (schedule.getString("sch_thumb_150").equals("")){
                    imageURL = schedule.getString("sch_image");
                }else
                    imageURL = schedule.getString("sch_thumb_150");
                // Only spaces are escaped, for example "a b.jpg" becomes "a%20b.jpg". All other
                // characters pass unchanged.
                holder.scheduleImageView.setImageUrl(imageURL.replace(" ", "%20"), AppController.getInstance().getImageLoader());
            }
            holder.titleTextView.setText(schedule.getString("title"));
            holder.descriptionTextView.setText(schedule.getString("desc"));
            // Times are shown in upper case, for example "9:00 am" becomes "9:00 AM".
            holder.startTextView.setText(schedule.getString("start_time").toUpperCase());
            holder.endTextView.setText(schedule.getString("end_time").toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }


    public static class ViewHolder {
        TextView descriptionTextView;
        NetworkImageView scheduleImageView;
        TextView titleTextView;
        TextView startTextView;
        TextView endTextView;
    }
}
