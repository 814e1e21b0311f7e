/*
 * Builds the contact screen from one JSON object of contact settings. Each contact channel (inbox,
 * phone, email, SMS, website, two navigation rows and an embedded map) gets a table row. A row is
 * hidden when its field is empty or switched off, and otherwise its text and icon are coloured for
 * light or dark mode. On phones each visible row also gets a pressed/idle gradient background,
 * while on tablets the divider images are themed and the gradient step is skipped. A tap on a row
 * goes through onClick to a handler that either pushes another fragment into mainFrameLayout or
 * starts an external intent built from the same JSON fields. The embedded MapView receives the
 * fragment's lifecycle calls, and when the map finishes loading, onMapReady places a marker at the
 * lat/lng fields; initViews must run first because it binds every view field and loads
 * contactJsonObject, which every later method reads.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for all seven rows and as the map-ready callback passed to
 * getMapAsync in initMap.
 */
public class ContactFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Each row is searched for child views tagged text and image. Its view id is also what onClick
     * switches on to choose the row's action.
     */
    TableRow recordTableRow, phoneTableRow, mailTableRow, smsTableRow, siteTableRow;
    TextView contactTitleTextView;
    /**
     * Divider images are themed or hidden only on tablets; on other devices no method here touches
     * them.
     */
    ImageView titleDividerImageView, recordDividerImageView, phoneDividerImageView, emailDividerImageView, smsDividerImageView, siteDivierImageView, mapDividerImageView, wazeDivierImageView;
    TableRow wazeTableRow, googleTableRow;
    LinearLayout mapLinearLayout;
    /**
     * The Maps API needs every lifecycle call forwarded to this view, which onCreateView,
     * onResume, onPause, onDestroy and onLowMemory do.
     */
    MapView mapView;
    TextView addressTextView, descriptionTextView;
    MapFragment mapFragment;
    /**
     * Contact settings loaded once in initViews and read by every init method, click handler and
     * onMapReady. A missing key makes getString throw JSONException, which each caller catches.
     */
    JSONObject contactJsonObject;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contact_layout, null);

        // Binding must come before mapView.onCreate, since mapView stays null until initViews
        // assigns it.
        initViews(view);

        // Hands the saved state to the MapView so it can restore its own camera and map state; the
        // Maps API requires this call before the view can draw.
        mapView.onCreate(savedInstanceState);

        // Opting in makes the host call onCreateOptionsMenu below for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Tablets keep the menu exactly as inflated by the host. Other devices hide and disable
        // the first three items and show the fourth, so the menu must already hold at least four
        // items when this runs.
        if (Desing.isTabletDevice()) {
            return;
        }

        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);

        menu.getItem(3).setVisible(true);
    }

    @Override
    public void onResume() {
        // The map is resumed before super.onResume, which relies on onCreateView having already
        // bound mapView.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check lets this run even if onCreateView never bound the map view.
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Binds all views, loads the contact JSON and then themes each section. The init calls must
     * follow the JSON load because each one reads contactJsonObject, and listeners are attached
     * last, after every row is styled.
     */
    public void initViews(View view) {

        recordTableRow = view.findViewById(R.id.recordTableRow);
        phoneTableRow = view.findViewById(R.id.callTableRow);
        mailTableRow = view.findViewById(R.id.emailTableRow);
        smsTableRow = view.findViewById(R.id.smsTableRow);
        // The call, email and site rows use the ids callTableRow, emailTableRow and siteTableRow5.
        // onClick switches on these same ids, so renaming one means changing both places.
        siteTableRow = view.findViewById(R.id.siteTableRow5);
        contactTitleTextView = view.findViewById(R.id.contactTitleTextView);
        titleDividerImageView = view.findViewById(R.id.titleDividerImageView);
        recordDividerImageView = view.findViewById(R.id.recordDividerImageView);
        phoneDividerImageView = view.findViewById(R.id.phoneDividerImageView);
        emailDividerImageView = view.findViewById(R.id.emailDividerImageView);
        smsDividerImageView = view.findViewById(R.id.smsDividerImageView);
        siteDivierImageView = view.findViewById(R.id.siteDivierImageView);
        mapDividerImageView = view.findViewById(R.id.mapDividerImageView);
        wazeDivierImageView = view.findViewById(R.id.wazeDivierImageView);
        wazeTableRow = view.findViewById(R.id.wazeTableRow);
        googleTableRow = view.findViewById(R.id.googleTableRow);
        mapLinearLayout = view.findViewById(R.id.mapLinearLayout);
        mapView = view.findViewById(R.id.mapView);
        addressTextView = view.findViewById(R.id.adressTextView);
        descriptionTextView = view.findViewById(R.id.descriptionTextView);


        // Loaded once here; later changes to the stored contact settings are not seen until the
        // view is created again.
        contactJsonObject = Contact.getJsonObject(Contact.getPreference());

        // Each init touches only its own row and divider, so their order among themselves does not
        // matter.
        initRecord();
        initPhone();
        initEmail();
        initSms();
        initSite();
        // The title colour follows light or dark mode, and the title divider image is themed only
        // on tablets.
        if (Desing.isLightMode()) {
            contactTitleTextView.setTextColor(Color.DKGRAY);

            if (Desing.isTabletDevice()) {
                titleDividerImageView.setImageResource(R.mipmap.light_devider);
            }
        } else {
            contactTitleTextView.setTextColor(Color.LTGRAY);

            if (Desing.isTabletDevice()) {
                titleDividerImageView.setImageResource(R.mipmap.dark_devider);
            }
        }
        // The two navigation rows and the map all key off the same real_address field, so an empty
        // address hides all three together.
        initWaze();
        initGoogle();
        initMap();

        recordTableRow.setOnClickListener(this);
        phoneTableRow.setOnClickListener(this);
        mailTableRow.setOnClickListener(this);
        smsTableRow.setOnClickListener(this);
        siteTableRow.setOnClickListener(this);
        wazeTableRow.setOnClickListener(this);
        googleTableRow.setOnClickListener(this);

        // On phones the whole view is painted with the background_color setting. Color.parseColor
        // expects a string such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException for
        // anything else.
        if (!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
    }

    /**
     * Shows the inbox row only when inbox-tab is exactly Show, compared case-sensitively. Any
     * other value, including show, hides the row and, on tablets, its divider.
     */
    public void initRecord() {
        // Child views are found by tag, so the row layout must contain a TextView tagged text and
        // an ImageView tagged image; a missing tag yields null and the colour call below would
        // throw.
        TextView textView = recordTableRow.findViewWithTag("text");
        ImageView imageView = recordTableRow.findViewWithTag("image");

        try {
            if (!contactJsonObject.getString("inbox-tab").equals("Show")) {
                recordTableRow.setVisibility(View.GONE);
                if (Desing.isTabletDevice()) {
                    recordDividerImageView.setVisibility(View.GONE);
                }
            } else {

                if (Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_contact);

                    if (Desing.isTabletDevice()) {
                        recordDividerImageView.setImageResource(R.mipmap.light_devider);
                    }

                } else {
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_contact);

                    if (Desing.isTabletDevice()) {
                        recordDividerImageView.setImageResource(R.mipmap.dark_devider);
                    }

                }


                // Tablets stop here with themed dividers but no gradient background.
                if (Desing.isTabletDevice()) {
                    return;
                }

                // States are matched in the order added and the first match wins. A pressed row
                // hits the first entry and gets the custom gradient, and focused, selected or
                // activated rows get it too. An idle row matches only the final not-activated
                // entry and gets the tap gradient; the same five-entry drawable is built in each
                // init method below.
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{-android.R.attr.state_activated}, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));


                // setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back
                // to setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    recordTableRow.setBackgroundDrawable(drawable);
                } else {
                    recordTableRow.setBackground(drawable);
                }
            }

        } catch (JSONException e) {
            // A missing inbox-tab key lands here before any change, leaving the row as the layout
            // defines it, unthemed but still clickable.
            e.printStackTrace();
        }
    }

    /**
     * Hides the call row when phone is the empty string; otherwise it themes the text, icon and
     * tablet divider the same way initRecord does.
     */
    public void initPhone() {
        TextView textView = phoneTableRow.findViewWithTag("text");
        ImageView imageView = phoneTableRow.findViewWithTag("image");

        try {
            // Only a zero-length string hides the row; a value of spaces counts as a number and
            // keeps the row visible.
            if (contactJsonObject.getString("phone").isEmpty()) {
                phoneTableRow.setVisibility(View.GONE);
                if (Desing.isTabletDevice()) {
                    phoneDividerImageView.setVisibility(View.GONE);
                }
            } else {

                if (Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_phone);

                    if (Desing.isTabletDevice()) {
                        phoneDividerImageView.setImageResource(R.mipmap.light_devider);
                    }
                } else {
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_phone);

                    if (Desing.isTabletDevice()) {
                        phoneDividerImageView.setImageResource(R.mipmap.dark_devider);
                    }
                }


                if (Desing.isTabletDevice()) {
                    return;
                }

                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{-android.R.attr.state_activated}, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));


                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    phoneTableRow.setBackgroundDrawable(drawable);
                } else {
                    phoneTableRow.setBackground(drawable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same show-or-hide and theming pattern as initPhone, keyed on the email field.
     */
    public void initEmail() {
        TextView textView = mailTableRow.findViewWithTag("text");
        ImageView imageView = mailTableRow.findViewWithTag("image");

        try {
            if (contactJsonObject.getString("email").isEmpty()) {
                mailTableRow.setVisibility(View.GONE);
                if (Desing.isTabletDevice()) {
                    emailDividerImageView.setVisibility(View.GONE);
                }
            } else {

                if (Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_email);

                    if (Desing.isTabletDevice()) {
                        emailDividerImageView.setImageResource(R.mipmap.light_devider);
                    }
                } else {
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_email);


                    if (Desing.isTabletDevice()) {
                        emailDividerImageView.setImageResource(R.mipmap.dark_devider);
                    }
                }

                if (Desing.isTabletDevice()) {
                    return;
                }

                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{-android.R.attr.state_activated}, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mailTableRow.setBackgroundDrawable(drawable);
                } else {
                    mailTableRow.setBackground(drawable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern keyed on sms_number; the value is used later by sendSms to build its sms: URI.
     */
    public void initSms() {
        TextView textView = smsTableRow.findViewWithTag("text");
        ImageView imageView = smsTableRow.findViewWithTag("image");

        try {
            if (contactJsonObject.getString("sms_number").isEmpty()) {
                smsTableRow.setVisibility(View.GONE);
                if (Desing.isTabletDevice()) {
                    smsDividerImageView.setVisibility(View.GONE);
                }
            } else {

                if (Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_sms);

                    if (Desing.isTabletDevice()) {
                        smsDividerImageView.setImageResource(R.mipmap.light_devider);
                    }
                } else {
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_sms);


                    if (Desing.isTabletDevice()) {
                        smsDividerImageView.setImageResource(R.mipmap.dark_devider);
                    }

                }

                if (Desing.isTabletDevice()) {
                    return;
                }

                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{-android.R.attr.state_activated}, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    smsTableRow.setBackgroundDrawable(drawable);
                } else {
                    smsTableRow.setBackground(drawable);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void initSite() {
        TextView textView = siteTableRow.findViewWithTag("text");
        ImageView imageView = siteTableRow.findViewWithTag("image");

        try {
            if (contactJsonObject.getString("website").equals("http://") || contactJsonObject.getString("website").isEmpty()) {
                siteTableRow.setVisibility(View.GONE);
                if (Desing.isTabletDevice()) {
                    siteDivierImageView.setVisibility(View.GONE);
                }
            } else {

                if (Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_site);

                    if (Desing.isTabletDevice()) {
                        siteDivierImageView.setImageResource(R.mipmap.light_devider);
                    }
                } else {
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_site);

                    if (Desing.isTabletDevice()) {
                        siteDivierImageView.setImageResource(R.mipmap.dark_devider);
                    }

                }


                if (Desing.isTabletDevice()) {
                    return;
                }

                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{-android.R.attr.state_activated}, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    siteTableRow.setBackgroundDrawable(drawable);
                } else {
                    siteTableRow.setBackground(drawable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This row has only a text child and no icon, so only the text colour and the tablet divider
     * are themed.
     */
    public void initWaze() {
        TextView textView = wazeTableRow.findViewWithTag("text");

        try {
            // An empty real_address hides this row, and the same test in initGoogle and initMap
            // hides the other navigation row and the map section.
            if (contactJsonObject.getString("real_address").isEmpty()) {
                wazeTableRow.setVisibility(View.GONE);

                if (Desing.isTabletDevice()) {
                    wazeDivierImageView.setVisibility(View.GONE);
                }

            } else {

                if (Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);

                    if (Desing.isTabletDevice()) {
                        wazeDivierImageView.setImageResource(R.mipmap.light_devider);
                    }
                } else {
                    textView.setTextColor(Color.WHITE);

                    if (Desing.isTabletDevice()) {
                        wazeDivierImageView.setImageResource(R.mipmap.dark_devider);
                    }

                }

                if (Desing.isTabletDevice()) {
                    return;
                }

                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{-android.R.attr.state_activated}, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));


                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    wazeTableRow.setBackgroundDrawable(drawable);
                } else {
                    wazeTableRow.setBackground(drawable);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the real_address test with initWaze and initMap. This row has no divider, so on
     * tablets only the text colour changes before the method returns.
     */
    public void initGoogle() {
        TextView textView = googleTableRow.findViewWithTag("text");

        try {
            if (contactJsonObject.getString("real_address").isEmpty()) {
                googleTableRow.setVisibility(View.GONE);

            } else {

                if (Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                } else {
                    textView.setTextColor(Color.WHITE);
                }

                if (Desing.isTabletDevice()) {
                    return;
                }


                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                drawable.addState(new int[]{-android.R.attr.state_activated}, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));


                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    googleTableRow.setBackgroundDrawable(drawable);
                } else {
                    googleTableRow.setBackground(drawable);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the whole map section when there is no address. Otherwise it starts the asynchronous
     * map load and fills the address and description texts.
     */
    public void initMap() {
        try {
            if (contactJsonObject.getString("real_address").isEmpty()) {
                mapLinearLayout.setVisibility(View.GONE);
            } else {

                // Initializes the Maps SDK so that factory classes such as CameraUpdateFactory,
                // used in onMapReady, can be called.
                MapsInitializer.initialize(getActivity());

                // The map loads asynchronously, and onMapReady runs later on the main thread with
                // this fragment as the callback.
                mapView.getMapAsync(this);

                addressTextView.setText(contactJsonObject.getString("real_address"));
                // The address is set first, so if only extra_details is missing, the address still
                // shows while the description and both text colours are skipped.
                descriptionTextView.setText(contactJsonObject.getString("extra_details"));

                if (Desing.isLightMode()) {
                    addressTextView.setTextColor(Color.DKGRAY);
                    descriptionTextView.setTextColor(Color.BLACK);
                } else {
                    addressTextView.setTextColor(Color.LTGRAY);
                    descriptionTextView.setTextColor(Color.WHITE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id, which must match the ids bound in initViews; any
        // other id falls through with no action.
        switch (v.getId()) {
            case R.id.recordTableRow:
                openRecordFragment();
                break;
            case R.id.callTableRow:
                callPhone();
                break;
            case R.id.emailTableRow:
                sendEmail();
                break;
            case R.id.smsTableRow:
                sendSms();
                break;
            case R.id.siteTableRow5:
                visiteSite();
                break;
            case R.id.wazeTableRow:
                openWaze();
                break;
            case R.id.googleTableRow:
                openGoogleMaps();
                break;
        }
    }

    /**
     * Tablets replace whatever is in mainFrameLayout, while other devices add the inbox on top, so
     * this fragment stays underneath. Both push onto the back stack under MENU_STACK so Back
     * returns here, and the four animations are enter, exit, pop-enter and pop-exit in that order.
     */
    public void openRecordFragment() {
        InboxFragment inboxFragment = new InboxFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        if (Desing.isTabletDevice()) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, inboxFragment).addToBackStack("MENU_STACK")
                    .commit();
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .add(R.id.mainFrameLayout, inboxFragment).addToBackStack("MENU_STACK")
                    .commit();
        }
    }

    /**
     * Opens the website inside WebFragment rather than an external browser. It passes the app name
     * under the key title and the raw website field under the key url.
     */
    private void visiteSite() {
        try {
            WebFragment webFragment = new WebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.app_name));
            // A missing website key throws here, before any transaction begins, so nothing is
            // shown.
            bundle.putString("url", contactJsonObject.getString("website"));
            webFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            if (Desing.isTabletDevice()) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.mainFrameLayout, webFragment).addToBackStack("MENU_STACK")
                        .commit();
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                        .add(R.id.mainFrameLayout, webFragment).addToBackStack("MENU_STACK")
                        .commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an sms: URI from sms_number, so 5551234 becomes sms:5551234. If the device has no
     * handler, startActivity throws ActivityNotFoundException and a long toast reports it.
     */
    private void sendSms() {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:" + contactJsonObject.getString("sms_number")));
            startActivity(smsIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.msg_unable_to_send_sms, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ACTION_SEND with type message/rfc822 limits the chooser to apps that accept mail. The
     * address goes into EXTRA_EMAIL as a one-element array because that extra takes a String
     * array.
     */
    private void sendEmail() {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{contactJsonObject.getString("email")});
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email_client)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callPhone() {
        try {
            // Dialing is delegated to CommonCode with the raw phone field. The catch takes any
            // Exception, so a failure there only prints a stack trace.
            CommonCode.getInstance().dialWithNumber(getActivity(), contactJsonObject.getString("phone"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only forwards to super; nothing in this fragment reacts to a permission result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds a navigation link from lat and lng: lat 32.08 and lng 34.78 give ll=32.08,34.78 with
     * navigate=yes. If no app handles that scheme, the market details page for package com.waze
     * opens instead. A missing lat or lng key ends the method without any message.
     */
    public void openWaze() {
        try {
            String url = "waze://?ll=" + contactJsonObject.getString("lat") + "," + contactJsonObject.getString("lng") + "&navigate=yes";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Waze is not installed, open its store page instead
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
            startActivity(intent);
        } catch (JSONException e) {
        }
    }

    public void openGoogleMaps() {
        try {
            // String.format fills the two %s slots, so lat 32.08 and lng 34.78 give
            // google.navigation:q=32.08,34.78.
            Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", contactJsonObject.getString("lat"), contactJsonObject.getString("lng")));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Pinning the package means only the Maps app can take the intent. If that app is
            // absent, ActivityNotFoundException sends the user to its market page below.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
            startActivity(i);
        }
    }

    /**
     * Runs once the map requested in initMap has loaded. The coordinates default to the strings
     * 0.0, so a missing key still yields a pair that parses, which places the marker at latitude
     * 0, longitude 0.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        String latString = "0.0";
        String lngString = "0.0";

        try {
            latString = contactJsonObject.getString("lat");
            lngString = contactJsonObject.getString("lng");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty or non-numeric coordinate places no marker.
        LatLng latLng;
        try {
            // The strings 32.08 and 34.78 parse to LatLng(32.08, 34.78). LatLng clamps latitude to
            // the range -90 to 90 and wraps longitude into -180 to 180, so out-of-range numbers
            // still give a marker.
            latLng = new LatLng(Double.parseDouble(latString), Double.parseDouble(lngString));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }


        // The marker title is the fixed text Marker, not the address.
        googleMap.addMarker(new MarkerOptions().position(latLng).title("Marker"));
        // Centres the camera on the marker at zoom 15 and jumps there without animation, unlike
        // animateCamera.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }
}
