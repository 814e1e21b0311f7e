package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one show of the schedule: its image, title, day and hours, and description. The "json"
 * argument is the show's object from the day's "channel_schedule" ("title", "desc", "start_time",
 * "end_time", "sch_image", "sch_thumb_150"); "day" is the day's English name, also the name of its
 * string resource.
 */
public class FullScheduleFragment extends Fragment {

    LinearLayout linearLayout;
    NetworkImageView scheduleImageView;
    TextView titleTextView, timeTextView, descriptionTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_schedule_layout, container, false);
        initViews(view);
        // Without this, onCreateOptionsMenu is never called, and the phone menu is not adjusted.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones, hides the main screen's items while this show is open.
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    public void initViews(View view) {
        linearLayout = (LinearLayout) view.findViewById(R.id.fullScheduleLinearLayout);
        scheduleImageView = (NetworkImageView) view.findViewById(R.id.fullScheduleImageView);
        titleTextView = (TextView) view.findViewById(R.id.fullScheduleTitleTextView);
        timeTextView = (TextView) view.findViewById(R.id.fullScheduleTimeTextView);
        descriptionTextView = (TextView) view.findViewById(R.id.fullScheduleDescriptionTextView);

        // Text colours are picked to contrast with the light or dark background.
        if (Desing.isLightMode()) {
            titleTextView.setTextColor(Color.BLACK);
            timeTextView.setTextColor(Color.DKGRAY);
            descriptionTextView.setTextColor(Color.BLACK);
        } else {
            titleTextView.setTextColor(Color.WHITE);
            timeTextView.setTextColor(Color.LTGRAY);
            descriptionTextView.setTextColor(Color.WHITE);
        }
        // Phones add this screen over the previous one in CommonCode.openFragmentWith, so it needs
        // an opaque background to hide what lies beneath. Tablets replace the old screen.
        if (!Desing.isTabletDevice()) {
            // Color.parseColor throws IllegalArgumentException when the design value is not a
            // colour string such as "#RRGGBB".
            linearLayout.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

        try {
            // A missing "json" becomes "", which throws JSONException and leaves every view empty.
            JSONObject schedule = new JSONObject(getArguments().getString("json", ""));
            // optString gives "" for a missing key, so a partial object still fills what it has.
            titleTextView.setText(schedule.optString("title"));
            descriptionTextView.setText(schedule.optString("desc"));

            // Example: "9:00 am" and "11:00 am" show as "9:00 AM - 11:00 AM".
            String hours = schedule.optString("start_time").toUpperCase() + " - " + schedule.optString("end_time").toUpperCase();
            String dayName = getDayName(getArguments().getString("day", ""));
            // Without a day only the hours show. With one the line reads, for example, "Monday,
            // 9:00 AM - 11:00 AM".
            timeTextView.setText(dayName.isEmpty() ? hours : dayName + ", " + hours);

            // The full image is preferred here, the 150 thumbnail is the fallback.
            String imageURL = schedule.optString("sch_image");
            if (imageURL.isEmpty()) {
                imageURL = schedule.optString("sch_thumb_150");
            }
            if (imageURL.isEmpty()) {
                scheduleImageView.setVisibility(View.GONE);
            } else {
                // Only spaces are escaped for the loader; any other character is passed as it is.
                scheduleImageView.setImageUrl(imageURL.replace(" ", "%20"), AppController.getInstance().getImageLoader());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The day's name in the app's language, from the string resource named like the day; the
     * name as given when there is no such resource.
     */
    private String getDayName(String day) {
        if (day.isEmpty()) {
            return "";
        }
        // getIdentifier returns 0 when no string resource has that exact name, for example a day
        // written in another case.
        int id = getResources().getIdentifier(day, "string", getActivity().getPackageName());
        return id == 0 ? day : getString(id);
    }
}
