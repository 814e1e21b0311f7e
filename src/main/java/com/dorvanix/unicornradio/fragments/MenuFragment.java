/*
 * Shows the app menu as a list backed by MenuAdapter, with its background color read from Desing
 * and no dividers.
 */
package com.dorvanix.unicornradio.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.MenuAdapter;
import com.dorvanix.unicornradio.dataclass.Desing;

public class MenuFragment extends Fragment {
    ListView menuListView;
    MenuAdapter menuAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview_layout, null);
        menuListView = (ListView) rootView.findViewById(R.id.listView);
        //Initialize listview
        initMenuListView();
        return rootView;
    }
    /**
     * Must run after menuListView is found, since it sets the adapter, background and dividers on
     * that view.
     */
    public void initMenuListView(){
        menuAdapter = new MenuAdapter();
        menuListView.setAdapter(menuAdapter);
        menuListView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("menu_background_color")));
        // A divider height of zero draws the rows with no gaps between them.
        menuListView.setDividerHeight(0);
        menuListView.setSelected(true);

    }
}
