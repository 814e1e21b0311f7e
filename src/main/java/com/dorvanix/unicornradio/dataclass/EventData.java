/*
 * Builds one event record from a JSON object, turning raw server strings into display-ready
 * values, and passes it between Android components as a Parcelable. The JSON constructor fills the
 * list fields first and then calls parsePendingData for links, YouTube start time and location,
 * which can also be called on its own with another object. Field reads go through
 * JsonParser.getStringWithNotNull, and the code calls isEmpty on the results without null checks.
 * The Parcel constructor and writeToParcel must keep the exact same field order, or values land in
 * the wrong fields.
 */
package com.dorvanix.unicornradio.dataclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.helper.DateHelper;
import com.dorvanix.unicornradio.helper.JsonParser;

import org.json.JSONObject;

public class EventData implements Parcelable {

    public String title, description, dateOfEvent, day, eventFromTo, bannerImage,
            websiteURL, facebookURL, orderTicketsURL, youtubeURL, fromAge, eventAddress,
            latitude, longitude;
    public boolean isFree;
    /**
     * eventMonth stays 0 when the date cannot be parsed, and youTubeStartTime is held in
     * milliseconds.
     */
    public int eventMonth = 0, youTubeStartTime = 0;


    public EventData(JSONObject object) {
        title = JsonParser.getStringWithNotNull(object, "title");
        description = JsonParser.getStringWithNotNull(object, "event_description");
        dateOfEvent= JsonParser.getStringWithNotNull(object, "date_of_event");
        day = "";
        // The month is set only after the day parses, so a date that DateHelper rejects leaves day
        // empty and eventMonth at 0.
        if(!dateOfEvent.isEmpty()) {
            day = DateHelper.getDayFromDateString(dateOfEvent);
            if (day == null) {
                day = "";
            } else {
                eventMonth = DateHelper.getMonthFromDateString(dateOfEvent);
            }
        }
        // Default label, replaced only when both start and end times are present.
        eventFromTo = CommonCode.getString(R.string.all_day_long);
        String startTime = JsonParser.getStringWithNotNull(object, "event_start_time");
        String endTime = JsonParser.getStringWithNotNull(object, "event_end_time");
        if(!startTime.isEmpty() && !endTime.isEmpty()) {
            String startTimeString = DateHelper.getStringTimeOnlyFromStringDate(startTime);
            // Each part is applied only if it parses: the start replaces the label, and the end is
            // appended after " - ".
            if (startTimeString != null)
                eventFromTo = startTimeString;
            String endTimeString = DateHelper.getStringTimeOnlyFromStringDate(endTime);
            if (endTimeString != null)
                eventFromTo += " - " + endTimeString;
        }
        // Only the value "1" marks the event as free, and anything else, including empty, counts
        // as not free.
        isFree = JsonParser.getStringWithNotNull(object, "is_free").equalsIgnoreCase("1");
        fromAge = JsonParser.getStringWithNotNull(object, "from_age");
        // Shows the age limit with a plus sign, e.g. "18" becomes "+18", while empty stays empty.
        if(!fromAge.isEmpty())
            fromAge = "+" + fromAge;
        bannerImage = JsonParser.getStringWithNotNull(object, "banner_image");

        parsePendingData(object);
    }

    /**
     * Fills the link, YouTube and location fields, and is public so a fuller object can update
     * these fields after construction.
     */
    public void parsePendingData(JSONObject object)  {

        websiteURL = JsonParser.getStringWithNotNull(object, "website_url");
        facebookURL = JsonParser.getStringWithNotNull(object, "facebook_url");
        orderTicketsURL = JsonParser.getStringWithNotNull(object, "order_tickets_url");
        youtubeURL = JsonParser.getStringWithNotNull(object, "youtube_url");
        // Converts seconds from the server to milliseconds, e.g. "90" gives 90000. An empty value
        // multiplies the current value by 1000, and a non-numeric one leaves it unchanged because
        // the exception skips the multiply.
        if(object.has("youtube_start_time")) {
            String youTubeStartTimeStr = JsonParser.getStringWithNotNull(object, "youtube_start_time");
            try {
                if (!youTubeStartTimeStr.isEmpty())
                    youTubeStartTime = Integer.parseInt(youTubeStartTimeStr);
                youTubeStartTime = youTubeStartTime * 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        eventAddress = JsonParser.getStringWithNotNull(object, "event_address");
        latitude = JsonParser.getStringWithNotNull(object, "event_lat");
        longitude = JsonParser.getStringWithNotNull(object, "event_long");
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them.
     */
    private EventData(Parcel in) {
        title = in.readString();
        description = in.readString();
        dateOfEvent = in.readString();
        day = in.readString();
        eventFromTo = in.readString();
        websiteURL = in.readString();
        facebookURL = in.readString();
        orderTicketsURL = in.readString();
        youtubeURL = in.readString();
        eventAddress = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        fromAge = in.readString();
        // isFree travels as one byte, 1 for true and 0 for false.
        isFree = in.readByte() != 0;
        bannerImage = in.readString();
        eventMonth = in.readInt();
        youTubeStartTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(dateOfEvent);
        dest.writeString(day);
        dest.writeString(eventFromTo);
        dest.writeString(websiteURL);
        dest.writeString(facebookURL);
        dest.writeString(orderTicketsURL);
        dest.writeString(youtubeURL);
        dest.writeString(eventAddress);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(fromAge);
        dest.writeByte((byte) (isFree ? 1 : 0));
        dest.writeString(bannerImage);
        dest.writeInt(eventMonth);
        dest.writeInt(youTubeStartTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Factory that Android uses to rebuild instances from a Parcel; Parcelable requires the field
     * name CREATOR.
     */
    public static final Creator<EventData> CREATOR = new Creator<EventData>() {
        @Override
        public EventData createFromParcel(Parcel in) {
            return new EventData(in);
        }

        @Override
        public EventData[] newArray(int size) {
            return new EventData[size];
        }
    };
}
