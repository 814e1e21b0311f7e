/*
 * Shows an RSS feed as a list, with an optional logo header at position 0 followed by one row per
 * feed item. Every position-dependent method shifts indices by one while the header is shown, so
 * list position N maps to item N - 1. getItem falls back to an empty string or an empty item when
 * a lookup fails, so binding does not crash. Publication dates become relative "time ago" text
 * through calculateTime, using localized string resources.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.RSSFeed;
import com.dorvanix.unicornradio.assets.RSSItem;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.squareup.picasso.Picasso;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

public class RSSAdapter extends BaseAdapter {
    /**
     * Decides whether position 0 holds the feed image; getCount, the view-type methods and getItem
     * all shift by one when it is set.
     */
    public boolean isShowTopLogo = true;
    Context context;
    RSSFeed rssFeed;

    boolean isLight;
    LayoutInflater mInflater;

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;

    public RSSAdapter(RSSFeed _rssFeed, Context _context, boolean _isShowTopLogo) {
        rssFeed = _rssFeed;
        isLight = Desing.isLightMode();
        mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isShowTopLogo = _isShowTopLogo;
        context = _context;
    }

    @Override
    public int getCount() {
        // Adds one row for the header when it is shown.
        int i = 0;
        if (isShowTopLogo) {
            i = 1;
        }

        try {
            return rssFeed.getItems().size() + i;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // With no header there is only one layout, so one view type is enough; with a header, the
        // two kinds must not be recycled into each other.
        if (!isShowTopLogo) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!isShowTopLogo) {
            return TYPE_ITEM;
        } else {

            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }

    }

    @Override
    public Object getItem(int i) {
        try {
            // Position 0 returns the feed image while the header is shown; any other position
            // returns an RSSItem, shifted back by one when the header is present.
            if (i == 0 && isShowTopLogo) {
                return rssFeed.getImage();
            } else {

                if (isShowTopLogo) {
                    return rssFeed.getItems().get(i - 1);
                } else {
                    return rssFeed.getItems().get(i);
                }
            }

        } catch (Exception e) {
            // Fallbacks match the type getView will cast to: an empty string for the header and an
            // RSSItem with blank fields for rows.
            if (i == 0 && isShowTopLogo) {
                return "";
            } else {
                return new RSSItem("", "", "", "", "", "");
            }
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RSSAdapter.ViewHolder holder;

        if (convertView == null) {
            holder = new RSSAdapter.ViewHolder();

            // The header layout fills only the image view, so the text fields of a header holder
            // stay null; the separate view types keep such a holder away from item rows.
            if (getItemViewType(position) == TYPE_HEADER) {

                convertView = mInflater.inflate(R.layout.rss_head_entry, parent, false);
                holder.rssImageView =  convertView.findViewById(R.id.rssImageView);

            } else {
                convertView = mInflater.inflate(R.layout.rss_entry, parent, false);
                holder.rssImageView =  convertView.findViewById(R.id.rssImageView);
                holder.rssDateTextView =  convertView.findViewById(R.id.rssDateTextView);
                holder.rssDescriptionTextView =  convertView.findViewById(R.id.rssDescriptionTextView);
                holder.rssTitleTextView =  convertView.findViewById(R.id.rssTitleTextView);

            }
            convertView.setTag(holder);

        } else {
            holder = (RSSAdapter.ViewHolder) convertView.getTag();
        }

        if (position == 0 && isShowTopLogo) {
            // An empty image string skips loading, so the header stays blank.
            if (!((String) getItem(0)).isEmpty()) {

                Picasso.with(context)
                        .load((String) getItem(0))
                        .into(holder.rssImageView);
            }
        } else {

            // Colours are set on every bind because recycled rows keep the colours they had.
            if (isLight) {
                holder.rssTitleTextView.setTextColor(Color.BLACK);
                holder.rssDescriptionTextView.setTextColor(Color.GRAY);
                holder.rssDateTextView.setTextColor(Color.BLACK);
            } else {
                holder.rssTitleTextView.setTextColor(Color.WHITE);
                holder.rssDescriptionTextView.setTextColor(Color.LTGRAY);
                holder.rssDateTextView.setTextColor(Color.WHITE);
            }

            RSSItem rssItem = (RSSItem) getItem(position);

            holder.rssTitleTextView.setText(rssItem.getTitle());
            holder.rssTitleTextView.setSelected(true);
            holder.rssDescriptionTextView.setText(rssItem.getDescription());

            // An empty date gives an empty label instead of the "" that calculateTime would return
            // after a failed parse.
            if (!rssItem.getPubdate().isEmpty()) {
                holder.rssDateTextView.setText(calculateTime(rssItem.getPubdate()));
            } else {
                holder.rssDateTextView.setText("");
            }


            // Rows without a usable image hide the image view completely so the text takes its
            // space, and show it again when a recycled row gets an image.
            if (!rssItem.getImage().isEmpty() && rssItem.isImageValid()) {
                holder.rssImageView.setVisibility(View.VISIBLE);

                Picasso.with(context)
                        .load(rssItem.getImage())
                        .resizeDimen(R.dimen.rss_image_dimen, R.dimen.rss_image_dimen)
                        .centerCrop()
                        .into(holder.rssImageView);
            } else {
                holder.rssImageView.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * Parses an RFC 822-style date and returns how long ago it was, using only the largest unit:
     * years, then months, weeks, days and hours, and otherwise "just now". Any parse or formatting
     * failure returns an empty string.
     */
    public String calculateTime(String pubDate) {
        try {

            // Feeds write day and month names in English, whatever the device's language.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss Z").withLocale(Locale.ENGLISH);
            DateTime dt;

            try {
                dt = formatter.parseDateTime(pubDate);

            } catch (Exception e) {
                // If that fails, it tries the zone-name pattern; if this also throws, the outer
                // catch returns "".
                formatter = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss z").withLocale(Locale.ENGLISH);
                dt = formatter.parseDateTime(pubDate);
            }

            DateTime now = new DateTime(DateTimeZone.getDefault());
            Period period = new Period(dt, now);
            // Months count as 4 weeks and years as 48, so weeks includes the larger units. This
            // matters only for the week branches, which are reached only when years and months are
            // 0.
            int weeks = period.getWeeks() + period.getMonths() * 4 + period.getYears() * 12 * 4;
            // Days add the weeks as 7 days each. The days branches are reached only when weeks is
            // 0, so they see the plain day count.
            int days = period.getDays() + weeks * 7;
            int hours = period.getHours();
            int months = period.getMonths() + period.getYears() * 12;
            int years = period.getYears();


            // Checks go from largest unit to smallest and return the first match. For a gap of 1
            // month 2 days, months = 1 gives the singular month string, even though weeks is 4.
            if (years > 1) {
                return String.format(context.getString(R.string.years), years);

            } else {
                if (years == 1) {

                    return String.format(context.getString(R.string.year), 1);

                } else {
                    if (months > 1) {

                        return String.format(context.getString(R.string.months), months);

                    } else {
                        if (months == 1) {

                            return String.format(context.getString(R.string.month), 1);

                        } else {
                            if (weeks > 1) {

                                return String.format(context.getString(R.string.weeks), weeks);

                            } else {
                                if (weeks == 1) {

                                    return String.format(context.getString(R.string.week), 1);

                                } else {
                                    if (days > 1) {
                                        return String.format(context.getString(R.string.days), days);

                                    } else {
                                        if (days == 1) {

                                            return String.format(context.getString(R.string.day), 1);

                                        } else {
                                            if (hours > 1) {

                                                return String.format(context.getString(R.string.hours), hours);

                                            } else {
                                                if (hours == 1) {

                                                    return String.format(context.getString(R.string.hour), 1);

                                                } else {

                                                    // Reached when the gap is under one hour, and also
                                                    // when the date is in the future, since every field
                                                    // is then 0 or negative.
                                                    return context.getString(R.string.just_now);
                                                }


                                            }


                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
    }


    public static class ViewHolder {
        ImageView rssImageView;

        TextView rssTitleTextView;
        TextView rssDescriptionTextView;
        TextView rssDateTextView;

    }
}
