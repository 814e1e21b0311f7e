/*
 * Feeds an ExpandableListView from a list of MonthEvents: each month is a group, and its
 * eventDataArrayList supplies the children. Group rows only set the month label. Child rows keep
 * their four TextViews in a ViewHolder stored as the row's tag. Both kinds of row take
 * black-or-white text from the light or dark mode read once in the constructor. The adapter keeps
 * the list it was given rather than a copy, so edits to that list appear after
 * notifyDataSetChanged.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.events.MonthEvents;
import com.dorvanix.unicornradio.helper.DateHelper;

import java.util.ArrayList;

/**
 * Events list grouped by month: each group row shows the month's name, each child row one event
 * of that month (day of the month, title, time, age and whether it is free).
 */
public class EventListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<MonthEvents> monthEventsList;
    private LayoutInflater inflater;
    /**
     * Read from Desing once when the adapter is built, so a mode switch only shows in an adapter
     * created afterwards.
     */
    private boolean isLight;

    public EventListAdapter(Context context, ArrayList<MonthEvents> monthEventsList) {
        this.context = context;
        this.monthEventsList = monthEventsList;
        this.inflater = LayoutInflater.from(context);
        this.isLight = Desing.isLightMode();
    }

    @Override
    public int getGroupCount() {
        return monthEventsList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children come straight from the month's eventDataArrayList, so the childPosition passed
        // to getChild must be below this count.
        return monthEventsList.get(groupPosition).eventDataArrayList.size();
    }

    @Override
    public MonthEvents getGroup(int groupPosition) {
        return monthEventsList.get(groupPosition);
    }

    @Override
    public EventData getChild(int groupPosition, int childPosition) {
        return monthEventsList.get(groupPosition).eventDataArrayList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and child ids restart at 0 in every group; with hasStableIds
        // false, the list does not expect them to survive data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A group row holds a single TextView, so it is looked up on each bind rather than through
        // a holder; recycled rows only skip the inflate.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_month_entry, parent, false);
        }
        TextView monthTextView = (TextView) convertView.findViewById(R.id.tvEventMonth);
        // The month is the zero-based Calendar month that EventData keeps, so 0 is January.
        monthTextView.setText(DateHelper.getMonth(getGroup(groupPosition).monthOfEvent));
        // The colour is set on every bind because a recycled row keeps whatever colour it had
        // before.
        monthTextView.setTextColor(isLight ? Color.BLACK : Color.WHITE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The ViewHolder is created only when a row is inflated and travels in the row's tag, so a
        // recycled row must be one this method inflated, or the cast fails.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_entry, parent, false);
            holder = new ViewHolder();
            holder.dayTextView = (TextView) convertView.findViewById(R.id.tvEventDay);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.tvEventName);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.tvEventHours);
            holder.infoTextView = (TextView) convertView.findViewById(R.id.tvEventInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EventData eventData = getChild(groupPosition, childPosition);
        holder.dayTextView.setText(eventData.day);
        holder.titleTextView.setText(eventData.title);
        holder.timeTextView.setText(eventData.eventFromTo);

        // Free with fromAge "X" gives the free label, two spaces, then "X". Only one of the two
        // gives that part alone. Neither gives "", and the line is hidden. fromAge must not be
        // null.
        String info = eventData.isFree ? context.getString(R.string.event_free) : "";
        if (!eventData.fromAge.isEmpty()) {
            info = info.isEmpty() ? eventData.fromAge : info + "  " + eventData.fromAge;
        }
        holder.infoTextView.setText(info);
        holder.infoTextView.setVisibility(info.isEmpty() ? View.GONE : View.VISIBLE);

        int mainColor = isLight ? Color.BLACK : Color.WHITE;
        int secondColor = isLight ? Color.DKGRAY : Color.LTGRAY;
        holder.dayTextView.setTextColor(mainColor);
        holder.titleTextView.setTextColor(mainColor);
        holder.timeTextView.setTextColor(secondColor);
        holder.infoTextView.setTextColor(secondColor);
        return convertView;
    }

    /**
     * Events are selectable so the list's child click listener opens their detail.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ViewHolder {
        TextView dayTextView;
        TextView titleTextView;
        TextView timeTextView;
        TextView infoTextView;
    }
}
