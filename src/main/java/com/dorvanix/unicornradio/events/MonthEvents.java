package com.dorvanix.unicornradio.events;

import com.dorvanix.unicornradio.dataclass.EventData;

import java.util.ArrayList;

/**
 * One group of the events list: the month as Calendar numbers it (0..11) and its events in feed
 * order.
 */
public class MonthEvents {

    /**
     * Calendar numbering: 0 is January, 11 is December.
     */
    public int monthOfEvent = 0;
    public ArrayList<EventData> eventDataArrayList = new ArrayList<>();
}
