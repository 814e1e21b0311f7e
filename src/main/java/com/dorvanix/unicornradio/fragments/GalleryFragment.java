/*
 * Shows the stored gallery as a grid of albums, or one album's pictures, depending on whether
 * arguments were given. onCreateView parses the JSON into galleryJsonArray and sets up a grid
 * whose adapter reads that array. Tapping an album opens a new GalleryFragment with that album's
 * images as its "json" argument. Tapping a picture starts GalleryActivity with the whole picture
 * array and the tapped index. The same isAlbum flag picks the column count, the thumbnail size and
 * what a tap does.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.GalleryActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Gallery;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stored gallery's albums as a grid of their image_thumb_300 and title; tapping one shows its
 * pictures (the "json" argument) by image_thumb_150, and tapping a picture pages through them in
 * GalleryActivity from that picture on. No stored gallery gives an empty grid.
 */
public class GalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Inflated directly as the fragment's root view and returned by onCreateView.
     */
    GridView galleryGridView;
    /**
     * Never null after onCreateView: missing or unparsable JSON becomes an empty array, so the
     * adapter's count is simply 0.
     */
    JSONArray galleryJsonArray;
    /**
     * An album's pictures, opened with their "json"; else the albums.
     */
    boolean isAlbum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        galleryGridView = (GridView) inflater.inflate(R.layout.gallery_grid_layout, container, false);
        // Any argument bundle counts as album mode, even one without "json"; that case shows an
        // empty grid.
        isAlbum = getArguments() != null;
        String json = isAlbum ? getArguments().getString("json") : Gallery.getPreference();
        // Gallery.getJsonObject is not called at all on a null string, and its own null result is
        // replaced just below.
        galleryJsonArray = json != null ? Gallery.getJsonObject(json) : null;
        if (galleryJsonArray == null) {
            galleryJsonArray = new JSONArray();
        }
        // Pictures get three narrower columns and albums two wider ones, matching the 150 and 300
        // thumbnails chosen in getView.
        galleryGridView.setNumColumns(isAlbum ? 3 : 2);
        galleryGridView.setBackgroundColor(Color.parseColor(Desing.getDesingColor(Desing.BACKGROUND_COLOR)));
        galleryGridView.setAdapter(new GalleryGridAdapter());
        galleryGridView.setOnItemClickListener(this);
        setHasOptionsMenu(true);
        return galleryGridView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isAlbum) {
            // Album mode: the whole picture array goes along, so the activity can page backward
            // and forward from the tapped index.
            startActivity(new Intent(getActivity(), GalleryActivity.class)
                    .putExtra("json", galleryJsonArray.toString())
                    .putExtra("position", position));
            return;
        }
        // The grid position indexes the same array the adapter draws from, so it selects the
        // tapped album.
        JSONArray images = galleryJsonArray.optJSONObject(position).optJSONArray(Gallery.gallery_images);
        GalleryFragment albumFragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        // An album without an images array still gets a bundle, so the new fragment opens in album
        // mode with an empty grid ("[]") rather than showing the albums again.
        bundle.putString("json", images != null ? images.toString() : "[]");
        albumFragment.setArguments(bundle);
        CommonCode.getInstance().openFragmentWith(getFragmentManager(), albumFragment);
    }

    private class GalleryGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Read on every layout, so the count always tracks the current array.
            return galleryJsonArray.length();
        }

        @Override
        public JSONObject getItem(int position) {
            return galleryJsonArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled cell is reused as is; every field is overwritten below, so nothing
                // from its old item shows through.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_grid_entry, parent, false);
            }
            NetworkImageView imageView = (NetworkImageView) convertView.findViewById(R.id.galleryGridImageView);
            TextView titleTextView = (TextView) convertView.findViewById(R.id.galleryGridTextView);
            // The app icon shows while the image loads and when it fails, including when the item
            // has no image URL.
            imageView.setDefaultImageResId(R.mipmap.icon);
            imageView.setErrorImageResId(R.mipmap.icon);
            // optString yields "" for a missing key, so the cell falls back to the icon instead of
            // failing.
            imageView.setImageUrl(getItem(position).optString(isAlbum ? Gallery.gallery_image_150 : Gallery.gallery_image_300),
                    AppController.getInstance().getImageLoader());
            titleTextView.setText(getItem(position).optString(Gallery.gallery_title));
            // Text stays readable against the light or dark theme background.
            titleTextView.setTextColor(Desing.isLightMode() ? Color.BLACK : Color.WHITE);
            return convertView;
        }
    }
}
