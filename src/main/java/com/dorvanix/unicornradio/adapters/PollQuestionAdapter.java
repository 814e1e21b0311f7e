/*
 * Builds the rows of a poll list from one flat JSON object: row 0 shows the "question" value and
 * each later row N shows "answerN". The row count is half the object's key count, and the row
 * index is used directly as the number in the answer and id keys. Theme and menu colour are read
 * once, when the adapter is built. Rows use two view types, so a recycled view keeps the
 * background it was given when first inflated.
 */
package com.dorvanix.unicornradio.adapters;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PollQuestionAdapter extends BaseAdapter {

    /**
     * Flat poll object holding "question", "poll_id" and numbered "answerN"/"idN" keys; it is
     * shared by getCount, getItem and getView.
     */
    JSONObject pollJsonObject;
    /**
     * Read once in the constructor, so a theme switch only shows after a new adapter is created.
     */
    boolean isLight;
    String menuColor;

    public PollQuestionAdapter(JSONObject _pollJsonObject) {
        pollJsonObject = _pollJsonObject;
        isLight = Desing.isLightMode();
        menuColor = Desing.getDesingColor("menu_color");
    }

    /**
     * Counts every key and halves it. For example, question, poll_id, answer1, id1, answer2, id2
     * give 6 keys and 3 rows: the question plus two answers.
     */
    public int getCount() {
        return pollJsonObject.length() / 2;
    }

    /**
     * Packs the answer text, the poll id and the answer id for this row. It returns null as soon
     * as any of the three keys is missing from the object.
     */
    public ContentValues getItem(int position) {
        ContentValues cv = new ContentValues();

        try {
            cv.put("answer" + position, pollJsonObject.getString("answer" + position));
            cv.put("poll_id", pollJsonObject.getString("poll_id"));
            cv.put("id", pollJsonObject.getString("id" + position));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return cv;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The question row and the answer rows have different backgrounds, so each recycles only a
     * view of its own kind.
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 is used only for the question row; every answer row shares type 1.
     */
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        PollQuestionAdapter.ViewHolder holder;

        if (vi == null) {
            holder = new PollQuestionAdapter.ViewHolder();
            vi = ((LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.week_entry, null);

            holder.textView =  vi.findViewById(R.id.weekTextView);

            ImageView arrowImageView =  vi.findViewById(R.id.backImageView);
            arrowImageView.setVisibility(View.GONE);

            // The pressable background is set only on answer rows and only on phones, and only
            // when the view is inflated. Keeping the view types apart stops a question view from
            // being reused as an answer row without this background.
            if (position > 0 && !Desing.isTabletDevice()) {
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(menuColor, isLight));
                states.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(menuColor, isLight));
                states.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(menuColor, isLight));
                states.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(menuColor, isLight));
                // A StateListDrawable uses the first entry that matches, so pressed, focused,
                // selected and activated take priority over this last entry for any non-activated
                // state.
                states.addState(new int[]{- android.R.attr.state_activated}, Desing.getTapGradient(menuColor, isLight));
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    vi.setBackgroundDrawable(states);
                }else{
                    vi.setBackground(states);
                }
            }

            vi.setTag(holder);
        } else {
            holder = (PollQuestionAdapter.ViewHolder) vi.getTag();
        }

        try {
            // Text colour is set on every bind because a recycled view keeps whatever colour it
            // had before; the question gets a softer grey than the answers.
            if (position == 0) {

                if (isLight) {
                    holder.textView.setTextColor(Color.DKGRAY);
                } else {
                    holder.textView.setTextColor(Color.LTGRAY);
                }
                holder.textView.setText(pollJsonObject.getString("question"));

            } else {

                if (isLight) {
                    holder.textView.setTextColor(Color.BLACK);
                } else {
                    holder.textView.setTextColor(Color.WHITE);
                }
                // Answer rows read the key that matches their position, so row 2 shows "answer2".
                holder.textView.setText(pollJsonObject.getString("answer" + position));
            }

        } catch (JSONException e) {
                e.printStackTrace();
        }

        return vi;
    }

    public static class ViewHolder {
        TextView textView;
    }
}
