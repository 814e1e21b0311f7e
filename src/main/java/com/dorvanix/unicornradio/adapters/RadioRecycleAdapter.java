/*
 * Shows each station's "channel_name" from the JSON array that Channel.getJsonObject returns for
 * Channel.getPreference(), and draws the selected row in a brighter colour than the rest. The
 * selected position and the click listener are static fields, so every instance of this adapter
 * and the static view holder share them. A tap stores the tapped position as the selection and
 * then passes it to the registered listener. Row colours follow Desing.isLightMode() each time a
 * row is bound.
 */
package com.dorvanix.unicornradio.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioRecycleAdapter extends RecyclerView.Adapter<RadioRecycleAdapter.RadioViewHolder> {

    /**
     * Static, so setOnItemClickListener on any instance replaces the listener for all of them.
     */
    private  static RadioClickListener radioClickListener;
    JSONArray stationJsonArray;
    /**
     * Static so that the static RadioViewHolder can write it. Both the constructor and a row tap
     * set it.
     */
    private  static int select_item;

    public RadioRecycleAdapter(int fst_item) {

        // The array is read once here. getItemCount, onBindViewHolder and getStation all read this
        // same array.
        stationJsonArray = Channel.getJsonObject(Channel.getPreference());
        this.select_item = fst_item;

    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_entry,parent,false);

        return new RadioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, int position) {
        try {

            holder.textView.setText(stationJsonArray.getJSONObject(position).getString("channel_name"));
            if(Desing.isLightMode()){
                // In light mode the selected row is opaque black and the others are grey
                // 0xFF888888. The dark branch below uses white instead of black.
                holder.textView.setTextColor(select_item ==position?0xFF000000:0xFF888888);
            }else {
                holder.textView.setTextColor(select_item ==position?0xFFFFFFFF:0xFF888888);
            }
        } catch (JSONException e) {
            // If "channel_name" is missing, setText never runs, so a recycled holder keeps the
            // text of its previous station.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return stationJsonArray.length();
    }

    public static class RadioViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
        TextView textView;
        public RadioViewHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.radioTextView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Stores the tapped position so that later binds highlight it. The listener receives
            // the same position value.
            select_item = getAdapterPosition();
            if (radioClickListener!=null){
                radioClickListener.onRadioClick(getAdapterPosition(),v);
            }
        }
    }

    public void setOnItemClickListener(RadioClickListener clickListener){
        this.radioClickListener = clickListener;
    }

    /**
     * Throws JSONException when i is outside the array or its entry is not an object.
     */
    public JSONObject getStation(int i) throws JSONException {
        return stationJsonArray.getJSONObject(i);
    }


    public interface RadioClickListener{
        void onRadioClick(int position, View view);
    }
}
