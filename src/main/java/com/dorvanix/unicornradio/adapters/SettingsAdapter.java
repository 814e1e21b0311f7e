/*
 * Lists the languages from the language_array string resource for a settings screen. The row whose
 * position equals languageIndex, which starts from Language.getLanguageIndex(), shows its check
 * image and blue text. Every other row hides the image and uses black text. languageIndex is
 * public, and each row reads its current value whenever getView binds it.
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
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Language;

public class SettingsAdapter extends BaseAdapter{

    private String[] languages;
    /**
     * Compared with the row position. A value outside 0..length-1 highlights no row.
     */
    public int languageIndex = 0;


    public SettingsAdapter() {
        this.languages = AppController.getInstance().getResources().getStringArray(R.array.language_array);
        this.languageIndex = Language.getLanguageIndex();
    }

    @Override
    public int getCount() {
        return languages.length;
    }

    @Override
    public Object getItem(int i) {
        // The item is the position itself, boxed as an Integer.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view==null){
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)AppController.getInstance().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view=  inflater
                    .inflate(R.layout.languate_entry, viewGroup, false);
            holder.textView = (TextView) view
                    .findViewById(R.id.languageTextView);
            holder.imageView = (ImageView) view
                    .findViewById(R.id.languageImageView);
            view.setTag(holder);

        }else {
            holder = (ViewHolder) view.getTag();
        }
        if (i == this.languageIndex) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(Color.BLUE);
        }else {
            // INVISIBLE keeps the image's space, so the language names stay lined up whether a row
            // is checked or not.
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.textView.setTextColor(Color.BLACK);

        }
        holder.textView.setText(languages[i]);
        return view;
    }

    public static class ViewHolder {

        public ImageView imageView;
        public TextView textView;

    }


}
