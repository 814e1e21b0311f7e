/*
 * Feeds a ViewPager from a JSONArray of gallery entries, one page per entry. instantiateItem
 * inflates a page and fills its network image, title and description from the entry's Gallery
 * keys. It then adds the page to the container and returns the view itself as the page key.
 * isViewFromObject matches pages by identity, and destroyItem removes that same view.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Gallery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page per gallery picture: the full image with its title and description. Each page's own
 * View is the key ViewPager tracks.
 */
public class GalleryPageAdapter extends PagerAdapter {
    JSONArray galleryJsonArray;
    LayoutInflater inflater;
    Context context;

    public GalleryPageAdapter(JSONArray _galleryJsonArray, Context _context) {
        galleryJsonArray = _galleryJsonArray;
        context = _context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return galleryJsonArray.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are built fresh each time, with no recycling; ViewPager keeps alive only the pages
        // near the current one.
        View view = inflater.inflate(R.layout.gallery_page_entry, container, false);
        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.galleryImageView);
        TextView titleTextView = (TextView) view.findViewById(R.id.galleryTitleTextView);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.galleryDescriptionTextView);

        imageView.setDefaultImageResId(R.mipmap.icon);
        imageView.setErrorImageResId(R.mipmap.icon);
        // An entry that is not a JSON object throws here. The page is still added, with no image
        // URL set and the layout's own texts.
        try {
            JSONObject jsonObject = galleryJsonArray.getJSONObject(position);
            imageView.setImageUrl(jsonObject.optString(Gallery.gallery_image, ""), AppController.getInstance().getImageLoader());
            titleTextView.setText(jsonObject.optString(Gallery.gallery_title, ""));
            descriptionTextView.setText(jsonObject.optString(Gallery.gallery_description, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The page has to be added to the container here, because ViewPager does not add the
        // object that instantiateItem returns.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
