/*
 * Lets the user sign in with Facebook or Google+ and, once either yields a profile, stores the
 * user locally, posts it to the server and opens ChatFragment under its class-name tag. For
 * Facebook, a tap on its row is forwarded to a LoginButton that is never shown; the result comes
 * back through callbackManager in onActivityResult, and a Graph "me" request then feeds
 * getFacebookProfileInformation. An unexpired token found at start skips the button and loads the
 * profile at once. For Google, googleApiClient connects in onStart and disconnects in onStop; a
 * failed connection is kept in connectionResult, and tapping the row starts its resolution under
 * RC_SIGN_IN, after which onActivityResult reconnects and onConnected reads the Person. The flags
 * mIntentInProgress and mSignInClicked make sure one resolution runs at a time and only after the
 * user tapped.
 */
package com.dorvanix.unicornradio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Chat;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Last failed Google connection result; stays null until onConnectionFailed stores one.
     */
    ConnectionResult connectionResult;
    /**
     * Request code for the Google resolution activity, checked in onActivityResult.
     */
    public static final int RC_SIGN_IN = 0;
    /**
     * True while a resolution activity is on screen; onConnectionFailed ignores new failures
     * meanwhile.
     */
    private boolean mIntentInProgress;
    /**
     * Set when the user taps the Google row; lets a later failure start resolution on its own.
     */
    private boolean mSignInClicked;
    CallbackManager callbackManager;
    /**
     * Keeps accessToken current as the Facebook session changes; stopped in onDestroy.
     */
    AccessTokenTracker accessTokenTracker;
    AccessToken accessToken;
    LoginButton facebookLoginButton;

    GoogleApiClient googleApiClient;

    TextView loginTitleTextView;
    ImageView titleDividerImageView, facebookDividerImageView;

    TableRow facebookRow, googleRow;

    @Override
    public void onStart() {
        super.onStart();
        // googleApiClient is built in onCreateView, which runs before onStart, so it is not null
        // here.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting only a connected client avoids acting on one still connecting or never
        // connected.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        accessTokenTracker.stopTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the Facebook callback manager first; the Google branch reacts
        // only to RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed resolution clears the tap flag, so the next connection failure
            // does not launch resolution again by itself.
            if (resultCode != Activity.RESULT_OK) {
                mSignInClicked = false;
            }

            // The resolution is over, so the client reconnects unless a connect is already
            // running.
            mIntentInProgress = false;

            if (!googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_layout, null);
        // Must exist before initViews, because initFacebook registers the login callback with it.
        callbackManager = CallbackManager.Factory.create();

        // The client requests the Plus API with the login scope; connecting starts in onStart.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (Desing.isTabletDevice())
            return;

        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);

    }

    public void initViews(View view) {
        loginTitleTextView = (TextView) view.findViewById(R.id.chatTitleTextView);
        facebookRow = (TableRow) view.findViewById(R.id.facebookTableRow);
        googleRow = (TableRow) view.findViewById(R.id.googleTableRow);
        titleDividerImageView = (ImageView) view.findViewById(R.id.titleDividerImageView);
        facebookDividerImageView = (ImageView) view.findViewById(R.id.facebbokDividerImageView);

        // Title colour follows the mode; divider images are set only on tablets.
        if (Desing.isLightMode()) {
            loginTitleTextView.setTextColor(Color.DKGRAY);
            if (Desing.isTabletDevice()) {
                titleDividerImageView.setImageResource(R.mipmap.light_devider);
                facebookDividerImageView.setImageResource(R.mipmap.light_devider);
            }
        }
        else {
            loginTitleTextView.setTextColor(Color.LTGRAY);
            if (Desing.isTabletDevice()) {
                titleDividerImageView.setImageResource(R.mipmap.dark_devider);
                facebookDividerImageView.setImageResource(R.mipmap.dark_devider);
            }
        }

        facebookRow.setOnClickListener(this);
        googleRow.setOnClickListener(this);

        // Phones take the background colour from the design settings.
        if(!Desing.isTabletDevice())
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));

        initFacebook();
        initGoogle();
    }

    public void initFacebook() {

        // The button is created in code and never put in the layout; the Facebook row's click
        // calls performClick on it.
        facebookLoginButton = new LoginButton(getActivity());


        // Both rows must hold children tagged "text" and "image", otherwise these lookups return
        // null and the colour calls below fail.
        TextView facebookTextView = (TextView) facebookRow.findViewWithTag("text");
        ImageView facebookImageView = (ImageView) facebookRow.findViewWithTag("image");

        if (Desing.isLightMode()) {
            facebookTextView.setTextColor(Color.BLACK);
            facebookImageView.setImageResource(R.mipmap.light_facebook);
        }
        else {
            facebookTextView.setTextColor(Color.WHITE);
            facebookImageView.setImageResource(R.mipmap.dark_facebook);
        }

        if(!Desing.isTabletDevice()) {

            // The first matching state wins: pressed, focused, selected or activated rows get the
            // custom gradient, and any other non-activated row gets the tap gradient. A row
            // pressed while not activated matches the first entry and shows the custom gradient.
            StateListDrawable shape = new StateListDrawable();

            shape.addState(new int[]{
                    android.R.attr.state_pressed}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            shape.addState(new int[]{
                    android.R.attr.state_focused}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            shape.addState(new int[]{
                    android.R.attr.state_selected}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            shape.addState(new int[]{
                    android.R.attr.state_activated}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            shape.addState(new int[]{
                    -android.R.attr.state_activated}, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));

            // setBackground exists only from API 16, so older versions use the earlier call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                facebookRow.setBackgroundDrawable(shape);
            else
                facebookRow.setBackground(shape);
        }


        // Makes the login activity return its result to this fragment's onActivityResult, where
        // callbackManager receives it.
        facebookLoginButton.setFragment(this);

        facebookLoginButton.registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        Profile profile = Profile.getCurrentProfile();

                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // A failed Graph request gives a null object; nothing more
                                        // is done then.
                                        if (object == null)
                                            return;

                                        getFacebookProfileInformation(object);
                                    }
                                });

                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                    }
                });

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                accessToken = currentAccessToken;
            }
        };

        // An already valid session skips the button: the profile is fetched at once and chat opens
        // without a tap.
        accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null && !accessToken.isExpired()) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    if (object == null)
                        return;

                    getFacebookProfileInformation(object);
                }
            });

            request.executeAsync();
        }
    }

    public void initGoogle() {

        TextView googleTextView = (TextView) googleRow.findViewWithTag("text");
        ImageView googleImageView = (ImageView) googleRow.findViewWithTag("image");

        if (Desing.isLightMode()) {
            googleTextView.setTextColor(Color.BLACK);
            googleImageView.setImageResource(R.mipmap.google_light);
        }
        else {
            googleTextView.setTextColor(Color.WHITE);
            googleImageView.setImageResource(R.mipmap.google_dark);
        }

        if(!Desing.isTabletDevice()) {
            StateListDrawable shape = new StateListDrawable();

            shape.addState(new int[]{
                    android.R.attr.state_pressed}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            shape.addState(new int[]{
                    android.R.attr.state_focused}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            shape.addState(new int[]{
                    android.R.attr.state_selected}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            shape.addState(new int[]{
                    android.R.attr.state_activated}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            shape.addState(new int[]{
                    -android.R.attr.state_activated}, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                googleRow.setBackgroundDrawable(shape);
            else
                googleRow.setBackground(shape);
        }
    }

    /**
     * Turns a Graph "me" object into the user map, using "" for each missing field, then saves it,
     * posts it and opens chat. The isAdded check is needed because the Graph callback arrives
     * asynchronously and may come after the fragment is detached.
     */
    public void getFacebookProfileInformation(JSONObject jsonObject) {

        if (!isAdded())
            return;

        HashMap<String, String> userInfoMap = new HashMap<String, String>();

        try {

            // Facebook Id
            userInfoMap.put("profile_id", jsonObject.has("id") ? jsonObject.getString("id") : "");

            // Profile type. 0 = facebook, 2 = google
            userInfoMap.put("profile_type", "0");

            // Image url
            String image_url = "https://graph.facebook.com/" + userInfoMap.get("profile_id") + "/picture?type=normal";
            userInfoMap.put("profile_img", image_url);

            // Place
            if (jsonObject.has("location")) {
                // A location object without "name" throws JSONException, which skips saving,
                // posting and opening chat.
                JSONObject location = jsonObject.getJSONObject("location");
                userInfoMap.put("country", location.getString("name"));
            }
            else
                userInfoMap.put("country", "");

            // Name
            userInfoMap.put("name", jsonObject.has("name") ? jsonObject.getString("name") : "");

            // Gender
            userInfoMap.put("gender", jsonObject.has("gender") ? jsonObject.getString("gender") : "");

            // Language
            userInfoMap.put("language", jsonObject.has("locale") ? jsonObject.getString("locale") : "");

            // Birthday
            userInfoMap.put("birth", jsonObject.has("birthday") ? jsonObject.getString("birthday") : "");

            // Only name, image and id are kept locally; the whole map goes to the server.
            Chat.saveUserInPreference(userInfoMap.get("name"), userInfoMap.get("profile_img"), userInfoMap.get("profile_id"));
            Chat.postUserToServer(userInfoMap);

            ChatFragment chatFragment = new ChatFragment();

            Bundle bundle = new Bundle();
            // The argument records that chat was opened from a Facebook login.
            bundle.putBoolean("FACEBOOK_IS_LOGGED_IN", true);
            chatFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            // Tablets replace the login screen, while phones add chat on top of it; the tag lets
            // ChatFragment be found by its class name. The profile can come back after the app has
            // gone to the background, when a plain commit would throw.
            if (Desing.isTabletDevice()) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.mainFrameLayout, chatFragment, ChatFragment.class.getSimpleName())
                        .addToBackStack("MENU_STACK")
                        .commitAllowingStateLoss();
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                        .add(R.id.mainFrameLayout, chatFragment, ChatFragment.class.getSimpleName())
                        .addToBackStack("MENU_STACK")
                        .commitAllowingStateLoss();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }

    @Override
    public void onClick(View v) {
        // The two rows are told apart by view id; each starts its own sign-in path.
        switch (v.getId()) {
            case R.id.facebookTableRow:
                facebookLoginButton.performClick();
                break;
            case R.id.googleTableRow:
                googleLogin();
                break;
        }
    }

    public void facebookLogin() {
    }

    public void googleLogin() {
        // Ignored while a connect is running; otherwise the tap is remembered and resolution is
        // tried.
        if (!googleApiClient.isConnecting()) {
            mSignInClicked = true;
            resolveSignInError();
        }
    }

    /**
     * Starts the activity that resolves the stored connection failure. If no failure has been
     * stored yet, connectionResult is null and the exception is caught and printed, so the tap has
     * no visible effect until onConnectionFailed, seeing mSignInClicked, calls this again.
     */
    private void resolveSignInError() {
        try {
            if (connectionResult.hasResolution()) {
                try {
                    // Set before starting, so failures reported while the resolution is showing
                    // are ignored.
                    mIntentInProgress = true;
                    connectionResult.startResolutionForResult(getActivity(), RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // The resolution could not start, so the flag is cleared and a reconnect asks
                    // for a fresh result.
                    mIntentInProgress = false;
                    googleApiClient.connect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // This callback can arrive after the fragment is detached; the toast and the fragment
        // transaction need it attached. On a phone chat stays added above this screen, so a
        // reconnect on a later start must not open it again.
        if (!isAdded() || getFragmentManager().findFragmentByTag(ChatFragment.class.getSimpleName()) != null)
            return;

        // Connected, so a later failure must not start resolution without a new tap.
        mSignInClicked = false;

        Toast.makeText(getActivity(), R.string.message_user_is_connected, Toast.LENGTH_LONG).show();

        getProfileInformation();

    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is retried at once.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        if (!isAdded())
            return;

        // Without a resolution the error has to be shown to the user; it is not stored, so a tap
        // cannot act on it.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), getActivity(), 0).show();
            return;
        }

        // Stored only when no resolution is running; resolution starts at once only if the user
        // already tapped.
        if (!mIntentInProgress) {
            connectionResult = result;

            if (mSignInClicked)
                resolveSignInError();
        }
    }

    /**
     * Reads the signed-in Person, builds the same map as the Facebook path plus user_id from the
     * username string, saves and posts it, then opens chat. Any exception, including a null
     * lookup, is caught and printed, in which case chat does not open. If no Person is returned, a
     * toast says the profile is missing.
     */
    private void getProfileInformation() {
        try {
            if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi
                        .getCurrentPerson(googleApiClient);
                HashMap<String, String> userInfoMap = new HashMap<String, String>();

                userInfoMap.put("profile_id", currentPerson.hasId() ? currentPerson.getId() : "");
                // Profile type 2 marks a Google user, as the Facebook path notes.
                userInfoMap.put("profile_type", "2");
                userInfoMap.put("profile_img", currentPerson.hasImage() ? currentPerson.getImage().getUrl() : "");
                userInfoMap.put("name", currentPerson.hasDisplayName() ? currentPerson.getDisplayName() : "");

                // Saved before the optional fields are filled, so a failure below still leaves
                // name, image and id stored.
                Chat.saveUserInPreference(userInfoMap.get("name"), userInfoMap.get("profile_img"), userInfoMap.get("profile_id"));

                if (!currentPerson.hasGender())
                    userInfoMap.put("gender", "");
                else {
                    // Gender codes 0, 1 and 2 map to Male, Female and Other; any other code leaves
                    // no gender key in the map.
                    if (currentPerson.getGender() == 0)
                        userInfoMap.put("gender", "Male");
                    if (currentPerson.getGender() == 1)
                        userInfoMap.put("gender", "Female");
                    if (currentPerson.getGender() == 2)
                        userInfoMap.put("gender", "Other");
                }

                userInfoMap.put("birth", currentPerson.hasBirthday() ? currentPerson.getBirthday() : "");
                userInfoMap.put("country", currentPerson.hasCurrentLocation() ? currentPerson.getCurrentLocation() : "");

                userInfoMap.put("language", currentPerson.hasLanguage() ? currentPerson.getLanguage() : "");
                // Unlike the Facebook path, the map also carries the app's username as user_id.
                userInfoMap.put("user_id", AppController.getInstance().getString(R.string.username));

                Chat.postUserToServer(userInfoMap);
                ChatFragment chatFragment = new ChatFragment();

                Bundle bundle = new Bundle();
                // The argument records that chat was opened from a Google login.
                bundle.putBoolean("GOOGLE_IS_LOGGED_IN", true);
                chatFragment.setArguments(bundle);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                // As with Facebook, tablets replace the login screen and phones add chat above it,
                // tagged by class name so onConnected can find it.
                if (Desing.isTabletDevice()) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                            .replace(R.id.mainFrameLayout, chatFragment, ChatFragment.class.getSimpleName())
                            .addToBackStack("MENU_STACK")
                            .commit();
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                            .add(R.id.mainFrameLayout, chatFragment, ChatFragment.class.getSimpleName())
                            .addToBackStack("MENU_STACK")
                            .commit();
                }

            } else {
                Toast.makeText(getActivity(), R.string.message_person_information_is_null, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
