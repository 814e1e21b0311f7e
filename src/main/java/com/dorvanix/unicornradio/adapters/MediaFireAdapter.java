/*
 * Lists one folder's contents by joining two JSONArrays into a single index range. Positions below
 * the folder count map to folderJsonArray; the rest map to filesJsonArray, shifted down by that
 * count. getView picks the icon, name and detail text from this split and hides the detail line
 * when it ends up empty. Text colours follow the light or dark mode read once in the constructor.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of one MediaFire folder: all its subfolders first ("name", "description"), then its audio
 * files ("filename", "size" in bytes), the order MediaFireFramgment.onItemClick relies on.
 */
public class MediaFireAdapter extends BaseAdapter {

    private JSONArray folderJsonArray;
    private JSONArray filesJsonArray;
    private LayoutInflater inflater;
    boolean isLight;

    public MediaFireAdapter(JSONArray folderJsonArray, JSONArray filesJsonArray, Context context) {
        this.folderJsonArray = folderJsonArray;
        this.filesJsonArray = filesJsonArray;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isLight = Desing.isLightMode();
    }

    public static class ViewHolder {
        ImageView iconImageView;
        TextView nameTextView;
        TextView detailTextView;
    }

    @Override
    public int getCount() {
        return folderJsonArray.length() + filesJsonArray.length();
    }

    /**
     * The folder or file JSON shown at this row.
     */
    @Override
    public JSONObject getItem(int i) {
        if (isFolder(i)) {
            return folderJsonArray.optJSONObject(i);
        }
        // With 3 folders and 5 files, row 4 maps to filesJsonArray index 1. An index outside the
        // array gives null from optJSONObject.
        return filesJsonArray.optJSONObject(i - folderJsonArray.length());
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public boolean isFolder(int i) {
        // Rows 0 up to the folder count minus one are folders; with a folder count of 0, every row
        // is a file.
        return i < folderJsonArray.length();
    }

    @Override
    public View getView(int location, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.mediafire_entry, viewGroup, false);
            holder.iconImageView = (ImageView) view.findViewById(R.id.mediafireIconImageView);
            holder.nameTextView = (TextView) view.findViewById(R.id.mediafireNameTextView);
            holder.detailTextView = (TextView) view.findViewById(R.id.mediafireDetailTextView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        JSONObject item = getItem(location);
        // Both start empty, so a failed parse below shows a blank name and a hidden detail line
        // rather than text left over from a recycled row.
        String name = "";
        String detail = "";
        try {
            if (isFolder(location)) {
                holder.iconImageView.setImageResource(R.mipmap.mediafire_folder);
                name = item.getString("name");
                detail = item.optString("description", "");
            } else {
                holder.iconImageView.setImageResource(R.mipmap.light_song_request);
                name = item.getString("filename");
                // Bytes shown in MiB, as the fragment's download option does.
                detail = String.format("%.2f MB", Long.parseLong(item.getString("size")) / Math.pow(2, 20));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        holder.nameTextView.setText(name);
        holder.detailTextView.setText(detail);
        holder.detailTextView.setVisibility(detail.isEmpty() ? View.GONE : View.VISIBLE);

        // Both colours are set on every bind, because recycled rows keep the last colours they
        // were given.
        if (isLight) {
            holder.nameTextView.setTextColor(0xFF000000);
            holder.detailTextView.setTextColor(0xFF444444);
        } else {
            holder.nameTextView.setTextColor(0xFFFFFFFF);
            holder.detailTextView.setTextColor(0xFFBBBBBB);
        }
        return view;
    }
}
