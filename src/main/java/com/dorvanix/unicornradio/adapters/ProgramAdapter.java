/*
 * Lays out programs from a JSON array as tiles, each with an image, a name, a "new" badge and a
 * play button. The play button's tag stores the row position; onClick reads that position back,
 * pulls the program's fields out of the array and passes them to the VodPlayInterface callback.
 * Tile width is half the screen width; the height is derived from the width on phones and from the
 * height passed in on tablets.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramAdapter extends BaseAdapter implements View.OnClickListener {
    JSONArray programsJsonArray;
    LayoutInflater layoutInflater;
    int width;
    int height;
    VodPlayInterface vodPlayInterface;

    public ProgramAdapter(Context context, JSONArray _programsJsonArray, VodPlayInterface _vodPlayInterface, int screenWidth, int hight) {
        programsJsonArray = _programsJsonArray;
        layoutInflater = LayoutInflater.from(context);
        // Two tiles per row, so each one is half the screen width.
        width = screenWidth/2;
        height = hight;
        vodPlayInterface = _vodPlayInterface;
    }

    @Override
    public int getCount() {
        return programsJsonArray.length();

    }

    @Override
    public JSONObject getItem(int i) {
        try {
            return programsJsonArray.getJSONObject(i);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.program_entry, null);

                // Sizing happens only at inflation, so recycled tiles keep their first size. On
                // phones the height is width / 0.720, so 540 wide gives 750 high; on tablets it is
                // half the height passed in.
                if(!Desing.isTabletDevice()){
                    View programLayout =  view.findViewById(R.id.programEntryLayout);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,((int)(width/0.720)));
                    programLayout.setLayoutParams(layoutParams);

                } else {
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width,((int)(height*0.5)));
                    view.setLayoutParams(layoutParams);

                }

            holder = new ProgramAdapter.ViewHolder();
            holder.programImageView =  view.findViewById(R.id.programImageView);
            holder.programTextView =  view.findViewById(R.id.programTextView);
            holder.newTextView =  view.findViewById(R.id.newTextView);

            view.setTag(holder);

        } else {
            holder = (ProgramAdapter.ViewHolder) view.getTag();
        }

        JSONObject programObject = getItem(i);

        try {
            // An empty "program_image" shows the bundled icon; otherwise the small image is
            // loaded, with the icon shown while it loads and if the load fails.
            if (programObject.getString("program_image").isEmpty()) {
                holder.programImageView.setImageResource(R.mipmap.icon);

            } else {

                Picasso.with(holder.programImageView.getContext())
                        .load(programObject.getString("program_image_small"))
                        .placeholder(R.mipmap.icon)
                        .error(R.mipmap.icon)
                        .into(holder.programImageView);
            }

            holder.programTextView.setText(programObject.getString("program_name"));
            // Selecting the text view lets a marquee ellipsis scroll when the layout sets one.
            holder.programTextView.setSelected(true);

            if (programObject.getBoolean("program_new")) {
                holder.newTextView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so tiles with and without it
                // line up.
                holder.newTextView.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag is set again on every bind because a recycled tile's button still carries its
        // old position.
        view.findViewById(R.id.programPlayImageButton).setTag(i);
        view.findViewById(R.id.programPlayImageButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set in getView, and it indexes the same array that
        // getItem reads.
        int position = (int) v.getTag();

        try {
            int startTime = 0;
            try {
                // Start time defaults to 0 when the field is missing or not a number, and the play
                // callback still runs.
                startTime = Integer.parseInt(getItem(position).getString("youtube_start_time"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If any of these five fields is missing, the callback is not called at all.
            vodPlayInterface.onPlayButtonClicked(getItem(position).getString("program_id"),
                    getItem(position).getString("program_promo_type"),
                    getItem(position).getString("program_promo"),
                    getItem(position).getString("program_name"),
                    getItem(position).getString("program_image_small"), startTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class ViewHolder {
        ImageView programImageView;

        TextView programTextView;
        TextView newTextView;
    }

}
