/*
 * Shows a settings screen: a list of languages between a header row that offers cache clearing and
 * a footer that shows the app version and developer name. Tapping a language row turns its
 * position into a locale, stores the index and code in Language, applies the locale to the
 * activity's resources, refreshes the adapter and the header and footer text, and asks the hosting
 * activity to reload its text. The same tap also empties the artist table. Clearing the cache
 * first asks for confirmation in a dialog, then deletes the cache directory's entries on a
 * background task. initViews must run before any handler that touches settingsAdapter or the text
 * views, because they are assigned there.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.adapters.SettingsAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Language;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener {

    ListView settingListView;
    SettingsAdapter settingsAdapter;
    /**
     * Set through setSettingInterface; changeLanguage reaches the host activity by casting instead
     * of through this field.
     */
    SettingInterface settingInterface;
    TextView clearCacheTextView,tvLanguage;
    TextView appVersionTextView,tvDevelopedBy;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_listview_layout, container, false);
        initViews(view);
        // Without this call the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On tablets the menu is left as the host inflated it. On phones the first four items are
        // hidden and disabled, so the menu must hold at least four items or getItem throws
        // IndexOutOfBoundsException.
        if(Desing.isTabletDevice()) return;
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(false);
        menu.getItem(3).setEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void initViews(View view) {
        settingListView = (ListView) view.findViewById(R.id.menulistView);
        settingsAdapter = new SettingsAdapter();

        settingListView.setAdapter(settingsAdapter);
        settingListView.setOnItemClickListener(this);

        settingListView.setBackgroundColor(Color.parseColor("#D6D8DE"));
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.clear_cahce_entry, settingListView, false);
        // Passing false for isSelectable keeps taps on the header out of onItemClick. The header
        // still takes list position 0 and shifts every language row down by one.
        settingListView.addHeaderView(headerView,null,false);
        handleHeaderView(headerView);

        View footerView = inflater.inflate(R.layout.developed_entry, settingListView, false);
        // The footer is also not selectable, so onItemClick only receives language rows.
        settingListView.addFooterView(footerView,null,false);
        handleFooterView(footerView);

    }

    private void handleHeaderView(View headerView) {
       clearCacheTextView = (TextView) headerView.findViewById(R.id.clearCacheTextView);
       tvLanguage = (TextView) headerView.findViewById(R.id.tvLanguage);
       // Tapping the clear-cache container only opens the confirmation dialog; deletion starts
       // from the dialog's confirm button.
       headerView.findViewById(R.id.lyClearCache).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               clearCache();
           }
       });

       // Fills the text right away; reloadData calls this again after a language change so the
       // labels pick up the new locale.
       setHeaderData();
    }

    private void handleFooterView(View footerView) {
        appVersionTextView = (TextView) footerView.findViewById(R.id.appVersionTextView);
        tvDevelopedBy = (TextView) footerView.findViewById(R.id.mp3DescriptionTextView);

        setFooterData();
    }

    private void setHeaderData(){
        tvLanguage.setText(AppController.getInstance().getString(R.string.language));
        tvLanguage.setTextColor(Color.BLACK);

        clearCacheTextView.setTextColor(Color.BLACK);
        clearCacheTextView.setText(AppController.getInstance().getString(R.string.clear_cache));
    }

    private void setFooterData(){
        // Fallback shown when the package lookup throws NameNotFoundException.
        String versionName = "1.0";
        try {
            versionName = AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The prefix is joined with no separator, so any space has to come from the text_version
        // resource itself.
        versionName = getContext().getString(R.string.text_version) + versionName;
        appVersionTextView.setText(versionName);

        // Kept when there is no setup JSON, or when the "developed_by" key is missing, since
        // getString then throws JSONException and the catch leaves this value in place.
        String developerName = "Sample Developer";
        JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
        if(jsonObject != null){
            try {
                developerName = jsonObject.getString("developed_by");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // For example, a prefix "Developed by" and the name "Acme" give "Developed by Acme " with
        // a trailing space.
        developerName = getContext().getString(R.string.text_developed_by) + " " + developerName + " ";
        tvDevelopedBy.setText(developerName);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header row: the first language row sits at position 1 and maps to index 0,
        // which is English.
        changeLanguage(position - 1);

        //For updating artist data upon change of language.
        Toast.makeText(getActivity(), "Please re-open the application to update the language change", Toast.LENGTH_SHORT).show();
        // Empties the artist table so artist data is fetched again for the new language. This runs
        // even when the index matched no locale.
        clearDBForArtist();
    }

    private void clearDBForArtist(){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AppController.getInstance());
        // The table is cleared and closed only when the database opens; otherwise nothing happens.
        if(databaseHelper.openDB()){
            databaseHelper.clearArtistTable();
            databaseHelper.closeDB();
        }
    }

    public void changeLanguage(int languageIndex) {
        Locale myLocale = null;
        // The index is stored before the switch, so an index outside 0 to 16 is still saved even
        // though no locale is applied.
        Language.setLanguageIndex(languageIndex);
        // Each index from 0 to 16 maps to one two-letter code. For example, index 10 gives "iw",
        // the code Java's Locale uses for Hebrew, and index 16 gives "pl".
        switch (languageIndex) {
            case 0:
                myLocale = new Locale("en");
                Language.setLanguageCode("en");
                break;
            case 1:
                myLocale = new Locale("es");
                Language.setLanguageCode("es");
                break;
            case 2:
                myLocale = new Locale("pt");
                Language.setLanguageCode("pt");
                break;
            case 3:
                myLocale = new Locale("fr");
                Language.setLanguageCode("fr");
                break;
            case 4:
                myLocale = new Locale("de");
                Language.setLanguageCode("de");
                break;
            case 5:
                myLocale = new Locale("el");
                Language.setLanguageCode("el");
                break;
            case 6:
                myLocale = new Locale("it");
                Language.setLanguageCode("it");
                break;
            case 7:
                myLocale = new Locale("ru");
                Language.setLanguageCode("ru");
                break;
            case 8:
                myLocale = new Locale("nl");
                Language.setLanguageCode("nl");
                break;
            case 9:
                myLocale = new Locale("ar");
                Language.setLanguageCode("ar");
                break;
            case 10:
                myLocale = new Locale("iw");
                Language.setLanguageCode("iw");
                break;
            case 11:
                myLocale = new Locale("tr");
                Language.setLanguageCode("tr");
                break;
            case 12:
                myLocale = new Locale("zh");
                Language.setLanguageCode("zh");
                break;
            case 13:
                myLocale = new Locale("fa");
                Language.setLanguageCode("fa");
                break;
            case 14:
                myLocale = new Locale("mi");
                Language.setLanguageCode("mi");
                break;
            case 15:
                myLocale = new Locale("ko");
                Language.setLanguageCode("ko");
                break;
            case 16:
                myLocale = new Locale("pl");
                Language.setLanguageCode("pl");
                break;
        }
        // Only a matched index changes the locale, the adapter and the activity text.
        if(myLocale != null) {
            // Sets the process-wide default locale, which is used when formatting with no explicit
            // locale.
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            // The new Configuration carries only the locale. Passing null metrics leaves the
            // current display metrics as they are.
            getActivity().getBaseContext().getResources().updateConfiguration(config, null);

            // The adapter reads this index when drawing rows, so it is set before
            // notifyDataSetChanged redraws the list.
            settingsAdapter.languageIndex = languageIndex;
            settingsAdapter.notifyDataSetChanged();
            reloadData();

            // The host is cast by device type, so this fragment must sit in TabletMainActivity on
            // tablets and PhoneMainActivity on phones, or a ClassCastException follows.
            if(Desing.isTabletDevice()){
                ((TabletMainActivity)getActivity()).reloadText();
            }else{
                ((PhoneMainActivity)getActivity()).reloadText();
            }

        }
    }

    /**
     * Re-reads both header and footer strings so they follow the newly applied locale.
     */
    private void reloadData(){
        setHeaderData();
        setFooterData();
    }

    public void clearCache() {
        // The title is empty; the question comes from clear_all_cache, with yes and no as the
        // buttons.
        new SweetAlertDialog(getActivity())
                .setTitleText("")
                .setContentText(getString(R.string.clear_all_cache))
                .setConfirmText(getString(R.string.yes))
                .setCancelText(getString(R.string.no))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The task is started before the dialog closes, and the file deletion runs
                        // off the main thread.
                        new DeleteAsyncTask().execute();
                        sweetAlertDialog.dismiss();
                    }
                }).show();

    }

    /**
     * An inner class so it can call getActivity and the static deleteDir; it takes no parameters,
     * reports no progress and returns no result.
     */
    private class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Only the entries of the cache directory are deleted; databases and shared preferences
            // stay.
            File appDir = getActivity().getCacheDir();
            if (appDir.exists()) {
                String[] children = appDir.list();
                for (String s : children) {
                    // An entry named "lib", like the app's native library folder, is kept.
                    if (!s.equals("lib")) {
                        deleteDir(new File(appDir, s));
                        // Logs a fixed path template with the entry name, not the real cache path.
                        Log.i("TAG", "File /data/data/APP_PACKAGE/cache/" + s + " DELETED");
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground and only logs; no UI is updated.
            Log.i("TAG", "File finish DELETED");
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has entries. A
     * plain file skips the loop and is deleted directly. The first child that fails to delete
     * returns false at once, leaving that directory and any later siblings in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Stores the callback; the shown code keeps it but does not call it.
     */
    public void setSettingInterface(SettingInterface settingInterface) {
        this.settingInterface = settingInterface;
    }

    /**
     * Callback a host can implement to refresh its own text after a settings change.
     */
    public interface SettingInterface {
        void reloadText();
    }
}
