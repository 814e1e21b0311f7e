/*
 * Supplies the rows of the event detail list from an event, its link buttons and its coordinates.
 * Each row's type follows from its position alone. Position 0 is the info row, positions 1 up to
 * the number of links are link rows, and a map row follows when hasMap was set at construction.
 * For example, two links and valid coordinates give four rows, 0 to 3. getView dispatches on the
 * type to one builder per kind; the map row is built once and hands its MapView to the owning
 * fragment, which then loads the map.
 */
package com.dorvanix.unicornradio.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.fragments.EventDetailFragment;

import java.util.ArrayList;

/**
 * Rows of the event detail list, below its parallax header: first a fixed row with the event's
 * description, address, age and price, then one button row per link (the fragment's URLData, in
 * order), then, when the event has coordinates, a map row. The fragment maps list position p to
 * link p - 2, so the link rows must directly follow the fixed row; the map row is not clickable.
 */
public class EventDetailAdapter extends BaseAdapter {

    /**
     * ListView needs each type to lie between 0 and getViewTypeCount() - 1, so a new kind of row
     * needs a new constant and a higher count.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LINK = 1;
    private static final int TYPE_MAP = 2;

    private ArrayList<EventDetailFragment.URLData> urlDataList;
    private Activity activity;
    private EventData eventData;
    private EventDetailFragment eventDetailFragment;
    private LayoutInflater inflater;
    private boolean isLight;
    /**
     * Fixed at construction, so later changes to the event's coordinates neither add nor remove
     * the map row.
     */
    private boolean hasMap;
    /**
     * The map row is made once: the fragment forwards the lifecycle to the one MapView it holds.
     */
    private View mapRowView;

    public EventDetailAdapter(ArrayList<EventDetailFragment.URLData> urlDataList, Activity activity,
                              EventData eventData, EventDetailFragment eventDetailFragment) {
        this.urlDataList = urlDataList;
        this.activity = activity;
        this.eventData = eventData;
        this.eventDetailFragment = eventDetailFragment;
        this.inflater = LayoutInflater.from(activity);
        this.isLight = Desing.isLightMode();
        // Both coordinates must parse as numbers: "52.1" with "4.3" gives a map, while "52.1" with
        // "" or null gives none.
        this.hasMap = eventData != null && isCoordinate(eventData.latitude) && isCoordinate(eventData.longitude);
    }

    private static boolean isCoordinate(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public int getCount() {
        // E.g. three links and no map give 1 + 3 + 0 = 4 rows.
        return 1 + urlDataList.size() + (hasMap ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Link rows return their URLData; the info and map rows both return the event.
        if (getItemViewType(position) == TYPE_LINK) {
            return urlDataList.get(position - 1);
        }
        return eventData;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // Link k sits at position k + 1, so with two links, positions 1 and 2 are links and
        // position 3, if present, is the map.
        if (position <= urlDataList.size()) {
            return TYPE_LINK;
        }
        return TYPE_MAP;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row, which is what keeps the
        // map row from being clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_MAP;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                return getHeaderView(convertView, parent);
            case TYPE_LINK:
                return getLinkView(position, convertView, parent);
            default:
                return getMapView(convertView, parent);
        }
    }

    private View getHeaderView(View convertView, ViewGroup parent) {
        // Views are looked up on every bind because this row keeps no holder; there is only one
        // info row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_detail_info_entry, parent, false);
        }
        TextView descriptionTextView = (TextView) convertView.findViewById(R.id.tvEventDescription);
        TextView addressTextView = (TextView) convertView.findViewById(R.id.tvEventAddress);
        TextView ageTextView = (TextView) convertView.findViewById(R.id.tvEventAge);
        TextView priceTextView = (TextView) convertView.findViewById(R.id.tvEventPrice);

        int mainColor = isLight ? Color.BLACK : Color.WHITE;
        int secondColor = isLight ? Color.DKGRAY : Color.LTGRAY;
        descriptionTextView.setTextColor(mainColor);
        addressTextView.setTextColor(secondColor);
        ageTextView.setTextColor(secondColor);
        priceTextView.setTextColor(secondColor);

        // Without an event only the colors are applied, and the texts are left as they are.
        if (eventData == null) {
            return convertView;
        }
        setTextOrHide(descriptionTextView, eventData.description);
        setTextOrHide(addressTextView, eventData.eventAddress);
        // An empty fromAge hides the age line; otherwise its value is put into the event_age
        // string.
        setTextOrHide(ageTextView, eventData.fromAge.isEmpty() ? ""
                : activity.getString(R.string.event_age, eventData.fromAge));
        // The price line shows only for free events; any other event hides it.
        setTextOrHide(priceTextView, eventData.isFree ? activity.getString(R.string.event_free) : "");
        return convertView;
    }

    private static void setTextOrHide(TextView textView, String text) {
        textView.setText(text);
        // Null or empty text hides the view, so missing fields take no room.
        textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private View getLinkView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_link_entry, parent, false);
        }
        // Same offset as getItem: position 1 holds the first link.
        EventDetailFragment.URLData urlData = urlDataList.get(position - 1);
        View buttonLayout = convertView.findViewById(R.id.llEventLink);
        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.imgEventLink);
        TextView linkTextView = (TextView) convertView.findViewById(R.id.tvEventLink);
        buttonLayout.setBackgroundResource(urlData.btnBackgroundImageId);
        iconImageView.setImageResource(urlData.btnImageId);
        linkTextView.setText(urlData.btnText);
        return convertView;
    }

    private View getMapView(View convertView, ViewGroup parent) {
        // This adapter makes only one map-type view, mapRowView, so a recycled one is already it.
        if (convertView != null) {
            return convertView;
        }
        if (mapRowView == null) {
            mapRowView = inflater.inflate(R.layout.event_map_entry, parent, false);
            eventDetailFragment.mapView = (MapView) mapRowView.findViewById(R.id.eventMapView);
            // loadMap asks for the map once; onMapReady then puts the event's marker on it.
            eventDetailFragment.loadMap();
        }
        return mapRowView;
    }
}
