/*
 * Shows poll results as a list, one row per option, with each option's share of all votes as a
 * whole-number percent. The constructor adds up every "option_result_N" into sum once; getView
 * then divides each option's count by that total. The number of options comes from the JSON
 * object's key count, and option numbers start at 1 while list positions start at 0.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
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

public class PollResultAdapter extends BaseAdapter {

    JSONObject pollJsonObject;
    boolean isLight;
    /**
     * Total of all option results, computed once; every row's percentage is taken against it.
     */
    public int sum;

    public PollResultAdapter(JSONObject _pollJsonObject) {
        pollJsonObject = _pollJsonObject;
        isLight = Desing.isLightMode();

        sum = 0;

        // Assumes two fixed keys plus three keys per option. For example, 11 keys give (11 - 2) /
        // 3 = 3 options.
        int numOfAnswers = (pollJsonObject.length() - 2) / 3;
        for(int i = 0 ; i < numOfAnswers ; i++){
            try {
                // An option whose result key is missing is skipped, so it adds nothing to the
                // total.
                int precent = Integer.parseInt(pollJsonObject.getString("option_result_" + (i+1)));
                sum = sum + precent;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getCount() {
        return (pollJsonObject.length() - 2) / 3;
    }

    public ContentValues getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        PollResultAdapter.ViewHolder holder;

        if (vi == null) {
            holder = new PollResultAdapter.ViewHolder();
            vi = ((LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.poll_result_entry, null);

            holder.answerTextView =  vi.findViewById(R.id.pollAsnwerTextView);
            holder.numTextView =  vi.findViewById(R.id.pollResultNumTextView);
            holder.precenetTextView =  vi.findViewById(R.id.precentTextView);
            holder.arrowImageView =  vi.findViewById(R.id.pollResultArrowImageView);
            holder.dividerImageView =  vi.findViewById(R.id.pollResultDeviderImageView);

            vi.setTag(holder);
        } else {
            holder = (PollResultAdapter.ViewHolder) vi.getTag();
        }

        // Colours and images are set again on every bind because a recycled row keeps those of the
        // theme it was created under.
        if (isLight) {
            holder.answerTextView.setTextColor(Color.BLACK);
            holder.numTextView.setTextColor(Color.BLACK);
            holder.precenetTextView.setTextColor(Color.DKGRAY);
            holder.dividerImageView.setImageResource(R.mipmap.light_devider);
            holder.arrowImageView.setImageResource(R.mipmap.light_poll_arrow);
        } else {
            holder.answerTextView.setTextColor(Color.WHITE);
            holder.numTextView.setTextColor(Color.WHITE);
            holder.precenetTextView.setTextColor(Color.LTGRAY);
            holder.dividerImageView.setImageResource(R.mipmap.dark_devider);
            holder.arrowImageView.setImageResource(R.mipmap.dark_poll_arrow);
        }

        try{

            // Position 0 reads option 1, because option keys start at 1.
            holder.answerTextView.setText(pollJsonObject.getString("option_txt_" + (position +1)));
            int precent = Integer.parseInt(pollJsonObject.getString("option_result_" + (position + 1)));
            // Scaling by 100 before the integer division gives a percent. With results 3 and 1,
            // sum is 4 and the first row shows 300 / 4 = 75; fractions are dropped, so rows may
            // not add up to 100.
            int numOfAnswers = precent * 100;
            // No votes yet: show 0 instead of dividing by zero
            int num = sum == 0 ? 0 : numOfAnswers / sum;
            holder.numTextView.setText("" + num);

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return vi;

    }


    public static class ViewHolder {
        TextView answerTextView;
        TextView numTextView;
        TextView precenetTextView;
        ImageView arrowImageView;
        ImageView dividerImageView;
    }

}
