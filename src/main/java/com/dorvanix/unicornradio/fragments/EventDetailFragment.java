/*
 * Shows one event passed as an EventData parcelable under Events.EventModel, with a parallax
 * header above a list of action rows. initViews turns each non-empty event URL into a URLData row,
 * always adds a share row last, fills the header and attaches the EventDetailAdapter. onItemClick
 * maps the tapped position to a row and chooses YouTube, the share sheet or a web fragment by
 * comparing the row's label with localized strings. The MapView's lifecycle calls are forwarded
 * from the fragment's own. loadMap starts the map once with the saved state kept from
 * onCreateView, and onMapReady places a marker at the event's coordinates.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.EventDetailAdapter;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.helper.DateHelper;
import com.dorvanix.unicornradio.helper.JsonParser;
import com.poliveira.apps.parallaxlistview.ParallaxListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventDetailFragment extends Fragment implements AdapterView.OnItemClickListener, OnMapReadyCallback {

    ParallaxListView lvEventsDetail;
    private EventData mEventData;
    /**
     * Public and not assigned in this class, so the null checks let the fragment work without a
     * map.
     */
    public MapView mapView;
    /**
     * Row data in display order: website, Facebook, YouTube and tickets (only the non-empty ones),
     * then share.
     */
    ArrayList<URLData> eventDataList = new ArrayList<>();
    /**
     * Kept so loadMap can pass the original saved state to mapView.onCreate after onCreateView has
     * returned.
     */
    Bundle savedInstanceState;
    /**
     * Ensures loadMap initializes the map only once, however often it is called.
     */
    boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_detail, container, false);
        initViews(view);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);

        }
        // Stored after initViews, so any code that reaches loadMap from initViews would still see
        // the previous value.
        this.savedInstanceState = savedInstanceState;
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    public void initViews(View view) {
        // When no event is in the arguments, no rows are built.
        mEventData = getArguments().getParcelable(Events.EventModel);
        lvEventsDetail = (ParallaxListView) view.findViewById(R.id.lvEventsDetail);
        lvEventsDetail.setOnItemClickListener(this);

        if (mEventData != null) {
            // The four arrays are parallel and are read with the same index. For example, an empty
            // facebookURL skips index 1, giving rows website, YouTube, tickets, share.
            String[] urls = {mEventData.websiteURL, mEventData.facebookURL, mEventData.youtubeURL, mEventData.orderTicketsURL};
            int[] txtViewIDs = {R.string.visit_site, R.string.facebook_event, R.string.watch_on_youtube, R.string.order_ticket};
            int[] btnImageIDs = {R.mipmap.ic_link, R.mipmap.ic_fb, R.mipmap.ic_youtube, R.mipmap.ic_cart};
            int[] btnBackgroundImageIDs = {R.drawable.button_bg_visit, R.drawable.button_bg_facebook, R.drawable.button_bg_youtube, R.drawable.button_bg_order};

            for (int i = 0; i < urls.length; i++) {

                String stringURL = urls[i];
                if (stringURL == null || stringURL.isEmpty())
                    continue;
                // This localized label is also how onItemClick later tells the row types apart.
                String eventTitle = CommonCode.getString(txtViewIDs[i]);
                URLData detailViewData = new URLData(stringURL, eventTitle, btnImageIDs[i], btnBackgroundImageIDs[i]);
                eventDataList.add(detailViewData);
            }

            String shareEvent = CommonCode.getString(R.string.share_event);
            // The share row has no URL; its label alone sends it to the share branch in
            // onItemClick.
            URLData detailViewData = new URLData("", shareEvent, R.mipmap.ic_share_2, R.drawable.button_bg_share);
            eventDataList.add(detailViewData);
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the list for layout params but not attached; setParallaxView makes it
        // the header.
        View headerView = inflater.inflate(R.layout.event_detail_header, lvEventsDetail, false);
        lvEventsDetail.setParallaxView(headerView);
        initHeaderView(headerView);
        EventDetailAdapter eventDetailAdapter = new EventDetailAdapter(eventDataList, getActivity(), mEventData, this);
        lvEventsDetail.setAdapter(eventDetailAdapter);

        if (!Desing.isTabletDevice()) {
            String bgColor = Desing.getDesingColor("background_color");
            view.setBackgroundColor(Color.parseColor(bgColor));
        }

        lvEventsDetail.setDivider(null);
    }

    private void initHeaderView(View headerView) {

        ImageView imgEventBanner = (ImageView) headerView.findViewById(R.id.imgEventBanner);
        TextView tvEventDate = (TextView) headerView.findViewById(R.id.tvEventDate);
        // Both fields are cleared first so that an empty date or time leaves them blank.
        tvEventDate.setText("");
        TextView tvEventTime = (TextView) headerView.findViewById(R.id.tvEventTime);
        tvEventTime.setText("");
        if (!mEventData.dateOfEvent.isEmpty())
            tvEventDate.setText(DateHelper.getFormatedString(mEventData.dateOfEvent));

        // "hs" is appended unless the text contains the all-day string; for example, "20:00 -
        // 23:00" becomes "20:00 - 23:00hs".
        if (!mEventData.eventFromTo.isEmpty())
            if (mEventData.eventFromTo.contains(CommonCode.getString(R.string.all_day_long)))
                tvEventTime.setText(mEventData.eventFromTo);
            else
                tvEventTime.setText(mEventData.eventFromTo + "hs");
        String url = "";
        // Without a banner, the app icon URL from the stored app setup JSON is used. If that JSON
        // is absent, the URL stays "".
        if (mEventData.bannerImage.isEmpty()) {
            JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
            if (jsonObject != null)
                url = JsonParser.getStringWithNotNull(jsonObject, "app_icon");
        } else {
            url = mEventData.bannerImage;
        }
        Picasso.with(getActivity()).load(url).into(imgEventBanner);
        TextView tvEventTitle = (TextView) headerView.findViewById(R.id.tvEventTitle);
        tvEventTitle.setText(mEventData.title);

        // White text and the dark overlay by default; light mode switches to black text and the
        // light overlay.
        int textColor = Color.WHITE;
        ImageView imgOverlapView = (ImageView) headerView.findViewById(R.id.imgOverLap);
        if (Desing.isLightMode()) {
            textColor = Color.BLACK;
            imgOverlapView.setImageResource(R.drawable.light_overlay_2);
        } else {
            imgOverlapView.setImageResource(R.drawable.dark_overlay_final);
        }

        tvEventTime.setTextColor(textColor);
        tvEventDate.setTextColor(textColor);
        tvEventTitle.setTextColor(textColor);
    }

    @Override
    public void onResume() {

        // Called before super.onResume. Exceptions from the map are caught so the fragment still
        // resumes.
        try {
            // Resumes the map whenever it exists. onMapReady also calls onResume itself once the
            // map is ready.
            if (mapView != null)
                mapView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapView != null)
                mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mapView != null)
                mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            mapView.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires mapView to be set. initialize runs before getMapAsync so the map classes are ready,
     * and onMapReady arrives later with the map.
     */
    public void loadMap() {
        if (!loaded) {
            MapsInitializer.initialize(getActivity());
            mapView.getMapAsync(this);
            mapView.onCreate(savedInstanceState);
            loaded = true;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions 0 and 1 have no URLData, so position p maps to eventDataList[p - 2]; for
        // example, position 2 is the first URL row.
        if (position == 0) {
            return;
        }

        if (position == 1) {
            return;
        }
        URLData detailViewData = eventDataList.get(position - 1 - 1);

        String youTubeTitle = CommonCode.getString(R.string.watch_on_youtube);
        String shareEvent = CommonCode.getString(R.string.share_event);
        // Labels are compared ignoring case. The YouTube row also passes the event's start time.
        if (detailViewData.btnText.equalsIgnoreCase(youTubeTitle)) {
            CommonCode.getInstance().openYouTubeURL(getActivity(), detailViewData.URLOpen, mEventData.youTubeStartTime);

        } else if (detailViewData.btnText.equalsIgnoreCase(shareEvent)) {
            // The share text lists the name, the date from DateHelper.getOnlyDate, the time line
            // only when eventFromTo is non-empty, and then the app name and a store link built
            // from the package name.
            String eventTime = mEventData.eventFromTo.isEmpty() ? "" : "Event Time - " + mEventData.eventFromTo + "\n";
            String eventDate = DateHelper.getOnlyDate(mEventData.dateOfEvent);
            String appStoreURL = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
            String shareText = "Event name - " + mEventData.title + "\nEvent Date - " + eventDate + "\n" + eventTime + "- For more details check our " + CommonCode.getString(R.string.app_name) + "\n" + appStoreURL;
            CommonCode.getInstance().openDefaultShareOptionWith(getActivity(), detailViewData.btnText, shareText);
        } else {
            // Website, Facebook and ticket rows open in a web fragment titled with the row's
            // label.
            FragmentManager fragmentManager = getFragmentManager();
            CommonCode.getInstance().openWebFragmentWith(fragmentManager, detailViewData.btnText, detailViewData.URLOpen);
        }
    }

    /**
     * One action row: the URL to open (empty for share), the label, and the icon and background
     * drawable ids used by the adapter. As a non-static inner class, each instance holds a
     * reference to the fragment.
     */
    public class URLData {
        public URLData(String URLOpen, String btnText, int btnImageId, int btnBackgroundImageId) {
            this.URLOpen = URLOpen;
            this.btnText = btnText;
            this.btnImageId = btnImageId;
            this.btnBackgroundImageId = btnBackgroundImageId;
        }

        public String URLOpen;
        public String btnText;
        public int btnImageId;
        public int btnBackgroundImageId;

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        String latitude = mEventData.latitude;
        String longitude = mEventData.longitude;

        // The coordinates are stored as strings and parsed here. The camera centres on the marker
        // at zoom 15, and the map view is then resumed so it draws.
        LatLng mapLocation = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        googleMap.addMarker(new MarkerOptions().position(mapLocation).title(mEventData.title));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLocation, 15));
        if (mapView != null)
            mapView.onResume();
    }
}
