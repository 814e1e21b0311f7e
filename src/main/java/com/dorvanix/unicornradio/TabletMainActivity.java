/*
 * Builds the tablet main screen and routes menu choices into it. On a fresh start, onCreate colors
 * the top bar and menu list, places the player, adds the mosaic when setup enables it, and opens
 * the first menu entry; after recreation it only looks the player up again. Every menu choice goes
 * through openMenuPosition, which picks a web screen or a named screen, clears screens stacked on
 * MENU_STACK, swaps mainFrameLayout and closes an open mosaic. Push messages, activity results and
 * key presses go to PhoneMainActivity's static helpers. Back closes the mosaic before anything
 * else when a screen lies under it.
 */
package com.dorvanix.unicornradio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.adapters.MenuAdapter;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.dorvanix.unicornradio.fragments.WebFragment;

import org.json.JSONObject;

/**
 * The tablet main screen: a fixed menu list on the left, the menu's screens in mainFrameLayout, a
 * permanent RadioPlayerFragment on the right, and the mosaic as a panel over the screens that the
 * top bar's mosaic button shows and hides. Extras as on the phone screen.
 */
public class TabletMainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    ListView menuListView;
    MenuAdapter menuAdapter;
    TextView titleTextView;
    ImageButton mosaicImageButton;
    /**
     * The panel's visibility is the only record of whether the mosaic is open; showHideMosaic,
     * isMosaicShowing, openMenuPosition and onBackPressed all read it.
     */
    View mosaicFrameLayout;

    /**
     * Set from the new fragment on a fresh start, or looked up in radioFrameLayout after
     * recreation; getRadioPlayerFragment hands it out.
     */
    private RadioPlayerFragment radioPlayerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_main_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The layout's own topBarLayout serves as the bar, so the support action bar is hidden
            // when there is one.
            actionBar.hide();
        }

        View topBar = findViewById(R.id.topBarLayout);
        topBar.setBackgroundColor(Color.parseColor(Desing.getDesingColor(Desing.TOP_BAR_COLOR)));
        titleTextView = (TextView) topBar.findViewById(R.id.titleTextView);
        titleTextView.setTextColor(Desing.isLightMode() ? Color.BLACK : Color.WHITE);
        // The menu list is always on screen here, so the top bar's menu button is removed.
        topBar.findViewById(R.id.menuImageButton).setVisibility(View.GONE);
        mosaicImageButton = (ImageButton) topBar.findViewById(R.id.mosaicImageButton);
        mosaicImageButton.setOnClickListener(this);
        mosaicFrameLayout = findViewById(R.id.mosaicFrameLayout);

        menuListView = (ListView) findViewById(R.id.tabletMenuListView);
        menuListView.setBackgroundColor(Color.parseColor(Desing.getDesingColor(Desing.BACKGROUND_MENU_COLOR)));
        // A zero divider height draws no lines between menu rows.
        menuListView.setDividerHeight(0);
        menuAdapter = new MenuAdapter();
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragments are added only on a fresh start; after recreation the fragment manager brings
        // them back, and replacing them again would throw away the restored ones.
        if (savedInstanceState == null) {
            radioPlayerFragment = new RadioPlayerFragment();
            // The player's arguments are built from the launching intent by the phone screen's
            // helper.
            radioPlayerFragment.setArguments(PhoneMainActivity.playerArguments(getIntent()));
            fragmentManager.beginTransaction()
                    .replace(R.id.radioFrameLayout, radioPlayerFragment, RadioPlayerFragment.class.getSimpleName())
                    .commit();
            if (AppSetup.isMosaic()) {
                fragmentManager.beginTransaction()
                        .replace(R.id.mosaicFrameLayout, new MosaicFragment(), MosaicFragment.class.getSimpleName())
                        .commit();
            }
            // An empty menu leaves the screen frame blank, and the title is then filled in just
            // below.
            if (menuAdapter.getCount() > 0) {
                openMenuPosition(0);
            }
        } else {
            radioPlayerFragment = (RadioPlayerFragment) fragmentManager.findFragmentById(R.id.radioFrameLayout);
        }

        // The mosaic starts open when the setup turns it on.
        mosaicImageButton.setVisibility(AppSetup.isMosaic() ? View.VISIBLE : View.GONE);
        mosaicFrameLayout.setVisibility(AppSetup.isMosaic() ? View.VISIBLE : View.GONE);
        // On a fresh start with a menu, openMenuPosition has already set a title; the app name
        // fills in only when the title is still empty.
        if (titleTextView.getText().length() == 0) {
            updateTitle(getString(R.string.app_name));
        }
        PhoneMainActivity.showPush(this, getIntent());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openMenuPosition(position);
    }

    /**
     * A JSONObject item is a custom tab opened in a WebFragment with its title and url. Any other
     * item becomes a name that is looked up as a string resource for the title; getIdentifier
     * returns 0 when there is no such resource, so the name itself is shown as typed.
     */
    private void openMenuPosition(int position) {
        Object item = menuAdapter.getItem(position);
        Fragment fragment;
        String title;
        if (item instanceof JSONObject) {
            JSONObject customTab = (JSONObject) item;
            title = customTab.optString("title");
            fragment = new WebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", customTab.optString("url"));
            fragment.setArguments(bundle);
        } else {
            String name = String.valueOf(item);
            int titleId = getResources().getIdentifier(name, "string", getPackageName());
            title = titleId != 0 ? getString(titleId) : name;
            fragment = PhoneMainActivity.menuFragment(this, name);
        }
        // The row is checked before the null check, so an entry with no screen still looks chosen
        // while the frame and title keep the previous screen.
        menuListView.setItemChecked(position, true);
        if (fragment == null) {
            return;
        }

        // Screens opened from a screen sit on MENU_STACK; a menu entry starts a fresh stack.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack("MENU_STACK", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The replace is not added to the back stack, so Back does not step to the previous menu
        // screen.
        fragmentManager.beginTransaction()
                .replace(R.id.mainFrameLayout, fragment, fragment.getClass().toString())
                .commit();
        updateTitle(title);
        // Choosing a screen closes an open mosaic so the new screen can be seen; showHideMosaic
        // toggles, so it is called only when the panel is visible.
        if (mosaicFrameLayout.getVisibility() == View.VISIBLE) {
            showHideMosaic();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mosaicImageButton) {
            showHideMosaic();
        }
    }

    /**
     * Shows the mosaic panel over the screens, or hides it.
     */
    public void showHideMosaic() {
        // With the mosaic off in setup, the panel is forced hidden whatever its state, so the
        // toggle can never open it.
        if (!AppSetup.isMosaic()) {
            mosaicFrameLayout.setVisibility(View.GONE);
            return;
        }
        mosaicFrameLayout.setVisibility(mosaicFrameLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public boolean isMosaicShowing() {
        return mosaicFrameLayout.getVisibility() == View.VISIBLE;
    }

    public RadioPlayerFragment getRadioPlayerFragment() {
        return radioPlayerFragment;
    }

    public void updateTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * Reloads the texts after a language change.
     */
    public void reloadText() {
        // A fresh MenuAdapter replaces the old one so every row is rebuilt, and the title switches
        // to the Settings text in the new language.
        menuAdapter = new MenuAdapter();
        menuListView.setAdapter(menuAdapter);
        updateTitle(getString(R.string.Settings));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it rather than the one that started
        // the activity.
        setIntent(intent);
        PhoneMainActivity.showPush(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PhoneMainActivity.handOnActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When handKey returns true the key is consumed; otherwise the default handling runs.
        // onKeyUp uses the same helper.
        return PhoneMainActivity.handKey(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return PhoneMainActivity.handKey(this, keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back closes the mosaic only when a screen lies under it; with an empty screen frame, or
        // no mosaic showing, the default Back handling runs.
        if (isMosaicShowing() && getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) != null) {
            showHideMosaic();
        } else {
            super.onBackPressed();
        }
    }
}
