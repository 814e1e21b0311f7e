/*
 * Runs a polled chat screen for a user signed in through Facebook or Google, whose name, image URL
 * and profile id come from Chat.getUserFromPreference. ChatAsyncTask loads either the full message
 * list or a page of up to ten messages keyed by the first shown message id, then builds or extends
 * the ChatAdapter. Each finished load restarts a Timer whose ChatTimerTask compares the server's
 * latest message time with the last shown item's and, when they differ, drops the adapter and
 * reloads everything. Sending a message goes through Chat.sendChatMessage and triggers a reload on
 * success. Signing out of either provider pops this fragment off the back stack.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.ui.NetworkImageView;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.ChatAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Chat;
import com.dorvanix.unicornradio.dataclass.ChatItem;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        Animation.AnimationListener

{
    public static final int RC_SIGN_IN = 0;

    ListView chatListView;
    /**
     * Written on the UI thread and read from the timer's background thread, so volatile makes a
     * replaced or cleared adapter visible to the next poll.
     */
    volatile ChatAdapter chatAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    CallbackManager callbackManager;
    EditText chatEditText;
    Button sendButton;
    ImageButton settingImageButton;
    Animation hideAnimation;
    Animation showAnimation;

    //LOGUT PART
    NetworkImageView userImageView;
    TextView userTextView;
    LinearLayout logoutLinearLayout;

    Button googleButton;
    LoginButton facebookLoginButton;
    GoogleApiClient googleApiClient;
    /**
     * Set together in startTimer and cleared together in stopTimer; both null means nothing is
     * polling.
     */
    ChatTimerTask chatTimerTask;
    Timer chatTimer;
    AccessTokenTracker accessTokenTracker;


    public ChatFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Animations
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.mosaic_up);
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.mosaic_down);

        hideAnimation.setAnimationListener(this);
        showAnimation.setAnimationListener(this);
        // Gets its results through onActivityResult below; the Facebook login button registered
        // with it in initLogutView would receive nothing without that forwarding.
        callbackManager = CallbackManager.Factory.create();
        // Connected in onStart and disconnected in onStop, so the Google client only lives while
        // the fragment is visible.
        googleApiClient = new GoogleApiClient.Builder(this.getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
        setHasOptionsMenu(true);

    }

    @Override
    public void onStart()
    {
        super.onStart();
        googleApiClient.connect();
    }


    @Override
    public void onStop()
    {
        super.onStop();
        // The logout dialog may already have disconnected the client, hence the check.
        if (googleApiClient.isConnected())
        {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops polling so the timer thread does not call getString or getActivity after the
        // fragment is gone.
        stopTimer();
        accessTokenTracker.stopTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.chat_layout, null);
        initViews(view);
        accessTokenTracker = new AccessTokenTracker()
        {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
            {
                // A null current token means the Facebook session has ended, for example through
                // the login button, so the chat screen is left.
                if (currentAccessToken == null)
                {
                    getFragmentManager().popBackStack();
                }
            }
        };
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        if (Desing.isTabletDevice())
        {
            return;
        }
        // On phones item 0 becomes the settings icon, always shown in the action bar, and needs at
        // least four menu items to be present.
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(true);
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.getItem(0).setIcon(R.mipmap.setting);
        menu.getItem(0).setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action_right_bar item toggles the logout panel, home goes to the default handling,
        // and every other item is reported as handled.
        if (item.getItemId() == R.id.action_right_bar)
        {
            hideDisplaySetting();
        }
        if (item.getItemId() == android.R.id.home)
            return super.onOptionsItemSelected(item);

        return true;
    }

    public void initViews(View view)
    {
        facebookLoginButton = (LoginButton) view.findViewById(R.id.facebookLoginButton);
        googleButton = (Button) view.findViewById(R.id.googleLogoutButton);
        settingImageButton = (ImageButton) view.findViewById(R.id.chatSettingImageButton);
        googleButton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);

        // On tablets the in-layout settings button toggles the panel; on phones the menu item does
        // it instead.
        if (Desing.isTabletDevice())
        {
            settingImageButton.setOnClickListener(this);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.chatRefreshLayout);
        chatListView = (ListView) view.findViewById(R.id.chatListView);
        progressBar = (ProgressBar) view.findViewById(R.id.chatProgressBar);
        chatEditText = (EditText) view.findViewById(R.id.chatEditText);
        sendButton = (Button) view.findViewById(R.id.chatSendbbutton);
        // Must run after googleButton and facebookLoginButton are found, because it sets their
        // visibility.
        initLogutView(view);
        swipeRefreshLayout.setOnRefreshListener(this);
        sendButton.setOnClickListener(this);
        // Keeps the list scrolled to its newest rows whenever the data changes.
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
         bindimages(view);

        // An empty argument makes doInBackground fetch the full chat list.
        new ChatAsyncTask().execute("");
    }

    //LOGUT PART
    public void initLogutView(View view)
    {
        userImageView = (NetworkImageView) view.findViewById(R.id.userImageView);
        userTextView = (TextView) view.findViewById(R.id.userTextView);
        logoutLinearLayout = (LinearLayout) view.findViewById(R.id.logutLinearLayout);
        // Index 0 is the display name, 1 the profile image URL and 2 the profile id, as also used
        // in sendButton.
        String[] userInfo = Chat.getUserFromPreference();
        userImageView.setImageUrl(userInfo[1], AppController.getInstance().getImageLoader());
        userTextView.setText(userInfo[0]);
        // getArguments must be non-null. If both flags are true the Google button wins because it
        // is checked second, and if neither is set both buttons keep their layout visibility.
        if (getArguments().getBoolean("FACEBOOK_IS_LOGGED_IN", false))
        {
            googleButton.setVisibility(View.GONE);
            facebookLoginButton.setVisibility(View.VISIBLE);
        }
        if (getArguments().getBoolean("GOOGLE_IS_LOGGED_IN", false))
        {
            googleButton.setVisibility(View.VISIBLE);
            facebookLoginButton.setVisibility(View.GONE);
        }

        // Each callback only logs; leaving the screen after a Facebook logout is handled by the
        // token tracker in onCreateView.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {

            @Override
            public void onSuccess(LoginResult loginResult)
            {
                Log.d("Logout", "Logout");
            }

            @Override
            public void onCancel()
            {
                Log.d("Logout", "Logout");
            }

            @Override
            public void onError(FacebookException e)
            {
                Log.d("Logout", "Logout");
            }
        });
    }


    //LOGUT PART

    @Override
    public void onClick(View view)
    {
        // The Facebook button has no case here, so its clicks do nothing in this method.
        switch (view.getId())
        {
            case R.id.chatSettingImageButton:
                hideDisplaySetting();
                break;
            case R.id.googleLogoutButton:
                googleLogout(true);
                break;
            case R.id.chatSendbbutton:
                sendButton();
                break;
        }
    }


    public void facebookLogout()
    {

        LoginManager.getInstance().logOut();

    }

    /**
     * The dialog's confirm button carries the cancel label and only dismisses, while its cancel
     * button carries the log-out label and performs the logout. When isGoogle is false, the
     * Facebook session is ended too.
     */
    public void googleLogout(final boolean isGoogle)
    {
        new SweetAlertDialog(getActivity()).setTitleText("")
                .setContentText(String.format(getString(R.string.com_facebook_loginview_logged_in_as), userTextView.getText().toString()))
                .setConfirmText(getString(R.string.com_facebook_loginview_cancel_action))
                .setCancelText(getString(R.string.com_facebook_loginview_log_out_action))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.dismiss();
                    }
                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                sweetAlertDialog.dismiss();
                if (googleApiClient.isConnected())
                {
                    // Clearing the default account stops the next connect from signing the same
                    // account in silently.
                    Plus.AccountApi.clearDefaultAccount(googleApiClient);
                    googleApiClient.disconnect();
                }
                if (!isGoogle)
                {
                    facebookLogout();
                }

                getFragmentManager().popBackStack();

            }
        }).show();
    }

    public void hideDisplaySetting()
    {
        // The show animation makes the panel visible when it starts, and the hide animation
        // removes it only when it ends, so the panel stays on screen while it slides out.
        if (logoutLinearLayout.isShown())
        {
            logoutLinearLayout.startAnimation(hideAnimation);
        } else
        {
            logoutLinearLayout.startAnimation(showAnimation);
        }
    }

    public void sendButton()
    {
        //KILL keyboard
        if (chatEditText.getText().toString().trim().isEmpty())
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(chatEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else
        {
            HashMap<String, String> params = new HashMap<>();
            String[] userInfo = Chat.getUserFromPreference();
            params.put("name", userInfo[0]);
            params.put("profile_img", userInfo[1]);
            // profile_type is 0 for Facebook and 2 for Google; if both flags are set Google
            // overwrites, and if neither is set the key is left out.
            if (getArguments().getBoolean("FACEBOOK_IS_LOGGED_IN", false))
            {
                params.put("profile_type", "0");
            }
            if (getArguments().getBoolean("GOOGLE_IS_LOGGED_IN", false))
            {
                params.put("profile_type", "2");
            }
            params.put("profile_id", userInfo[2]);
            params.put("message", chatEditText.getText().toString());
            // The same username resource also selects the chat feeds in the request URLs below.
            params.put("user_id", getString(R.string.username));
            params.put("date_time", "sdf");
            Chat.sendChatMessage(params, new Chat.ChatInterface()
            {
                @Override
                public void postResponse(String output)
                {
                    // The reply can come after the user has left chat, when there is no screen to
                    // update.
                    if (!isAdded())
                    {
                        return;
                    }
                    // SUCCESS reloads the full list, BANNED shows an error dialog, and any other
                    // reply only clears the field.
                    if (output.equals("SUCCESS"))
                    {
                        stopTimer();
                        new ChatAsyncTask().execute("");
                    }
                    if (output.equals("BANNED"))
                    {
                        Log.d("Chat", "UserBanned");
                        new SweetAlertDialog(getActivity())
                                .setTitleText(getString(R.string.Chat))
                                .setContentText(getString(R.string.chat_error))
                                .show();
                    }
                    // The text is cleared and the keyboard hidden after every reply, whether or
                    // not it succeeded.
                    if (chatEditText != null)
                    {
                        chatEditText.setText("");
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(chatEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh()
    {
        // With messages shown, the first item's id selects the paged branch: for example, an id of
        // 57 requests message_id=57&limit=10. With no messages, the spinner is simply stopped.
        if (chatAdapter != null && chatAdapter.getCount() > 0)
        {
            stopTimer();
            ChatItem chatItem = chatAdapter.getItem(0);
            String messageId = chatItem.getMessageId();
            new ChatAsyncTask().execute(messageId);
        } else
        {
            chatListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        if (animation == showAnimation)
        {
            logoutLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (animation == hideAnimation)
        {
            logoutLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
    }

    @Override
    public void onConnected(Bundle bundle)
    {
    }

    @Override
    public void onConnectionSuspended(int i)
    {
    }

    /**
     * A null result means the fetch returned nothing or a field or date failed to parse. The timer
     * is restarted in either case.
     */
    private class ChatAsyncTask extends AsyncTask<String, Void, List<ChatItem>>
    {
        /**
         * Set on the background thread only for the paged request and read in onPostExecute to
         * decide whether to scroll to the top.
         */
        private boolean isRefresh = false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before the fetch, so no poll runs while a load is under way.
            stopTimer();
        }

        @Override
        protected List<ChatItem> doInBackground(String... params)
        {
            String urlString = null;
            // A null or empty argument selects the full feed, and any other value is treated as a
            // message id.
            if (params[0] != null && !params[0].isEmpty())
            {
                urlString = String.format("http://%s.appserver.example/account/users.assets/%s/%s/json/next_chat_message.php", ServerUtilities.HOST, ServerUtilities.VERSION, AppController.getInstance().getString(R.string.username));
                // The message id placeholder is appended after the first format has filled the
                // other three, then filled by a second format.
                urlString += "?message_id=%s&limit=10";
                urlString = String.format(urlString, params[0]);
                isRefresh = true;
            } else
            {
                urlString = String.format("http://%s.appserver.example/account/users.assets/%s/json/chat.json", ServerUtilities.HOST, AppController.getInstance().getString(R.string.username));
                // The current time in whole seconds changes the URL at most once a second.
                urlString += "?time=" + System.currentTimeMillis()/1000L;
            }
            String response = ServerUtilities.getJsonParsing(urlString);
            if (response == null)
            {
                return null;
            }
            try
            {
                JSONArray jsonArray = new JSONArray(response);
                List<ChatItem> items = new ArrayList<ChatItem>();
                // Walks the array from last to first, so the server order [a, b, c] becomes [c, b,
                // a] in the list.
                for (int index = jsonArray.length() - 1; index >= 0; --index)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    ChatItem chatItem = new ChatItem();
                    chatItem.setImage(jsonObject.getString("profile_img"));
                    chatItem.setMessage(jsonObject.getString("message"));
                    chatItem.setMessageId(jsonObject.getString("message_id"));
                    chatItem.setName(jsonObject.getString("name"));
                    String dateTime = jsonObject.getString("date_time");
                    // The raw date_time text is kept so ChatTimerTask can compare it directly with
                    // the server's latest time.
                    chatItem.setJson_date(jsonObject.getString("date_time"));
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The server time is read as if it were in the device's default time zone.
                    simpleDateFormat.setTimeZone(TimeZone.getDefault());
                    Date chatDate = simpleDateFormat.parse(dateTime);
                    simpleDateFormat.applyPattern("HH:mm a");
                    String time = simpleDateFormat.format(chatDate);
                    chatItem.setTime(time);
                    simpleDateFormat.applyPattern("dd.MM.yy");
                    String date = simpleDateFormat.format(chatDate);
                    // Messages from today show only their time; older ones also show a dd.MM.yy
                    // date.
                    if (Chat.isDateIsToday(chatDate))
                    {
                        chatItem.setDate("");
                    } else
                    {
                        chatItem.setDate(date);
                    }
                    items.add(chatItem);
                }
                return items;
            } catch (JSONException e)
            {
                e.printStackTrace();
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ChatItem> chatItems)
        {
            super.onPostExecute(chatItems);
            // Hides the spinner shown during the first load.
            progressBar.setVisibility(View.INVISIBLE);
            if (chatItems != null)
            {
                // A new adapter is built on the first load and after ChatTimerTask clears it. Any
                // other load, including the full reload after a send, goes through addChunkToChat.
                if (chatAdapter == null)
                {
                    chatAdapter = new ChatAdapter(chatItems);
                    chatListView.setAdapter(chatAdapter);
                    chatListView.setStackFromBottom(true);
                } else
                {
                    chatAdapter.addChunkToChat(chatItems);
                    chatListView.setScrollContainer(true);
                    swipeRefreshLayout.setRefreshing(false);
                    if(isRefresh){
                        chatListView.smoothScrollToPosition(0);
                    }

                }
                startTimer();
            } else
            {
                chatListView.setScrollContainer(true);
                swipeRefreshLayout.setRefreshing(false);
                // The timer restarts after a failed load too, so polling continues.
                startTimer();
            }
        }
    }

    private void bindimages(View view)
    {
        // Light mode uses the light field background with white input text and a black send label,
        // and dark mode reverses both.
        if (Desing.isLightMode())
        {
            chatEditText.setBackgroundResource(R.drawable.round_textfield_light);
            chatEditText.setTextColor(Color.WHITE);
            sendButton.setTextColor(Color.BLACK);
            chatListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
        } else
        {
            chatEditText.setBackgroundResource(R.drawable.round_textfield_dark);
            chatEditText.setTextColor(Color.BLACK);
            sendButton.setTextColor(Color.WHITE);
            chatListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        }
        // Only phones colour the root view; tablets keep their container's background.
        if (!Desing.isTabletDevice())
        {
            String deviceBackgroundColor = Desing.getDesingColor("background_color");
            //bind colors
            view.setBackgroundColor(Color.parseColor(deviceBackgroundColor));
        }
    }

    public void startTimer()
    {
        // A load that overlaps another one, or ends after the screen has gone, must not leave a
        // second timer polling.
        stopTimer();
        if (!isAdded())
        {
            return;
        }
        chatTimer = new Timer();
        chatTimerTask = new ChatTimerTask();
        // The rate is in seconds, so a rate of 5 gives a first poll after 1000 ms and then one
        // every 5000 ms. The rate must be at least 1, because Timer.schedule rejects a period of
        // zero or less.
        int delay = AppSetup.getChatRequestRate() * 1000;
        chatTimer.schedule(chatTimerTask, 1000, delay);
    }

    public void stopTimer()
    {
        // Calling this with nothing running does nothing.
        if (chatTimerTask != null && chatTimer != null)
        {
            chatTimerTask.cancel();
            chatTimer.cancel();
            chatTimerTask = null;
            chatTimer = null;
        }
    }

    /**
     * Runs on the Timer's own thread, so it touches no views directly and hands UI work to the
     * main thread.
     */
    private class ChatTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            try
            {
                Log.d("Chat", "Looking for new message...");
                String urlString = String.format("http://%s.appserver.example/account/users.assets/%s/json/last_chat_time.json", ServerUtilities.HOST, getString(R.string.username));
                urlString += "?time=" + System.currentTimeMillis()/1000L;
                String response = ServerUtilities.getJsonParsing(urlString);
                JSONArray jsonArray = new JSONArray(response);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String date = jsonObject.getString("date_time");
                String localDate = "";
                // Reads the volatile field once, so the null check and the lookup use the same
                // adapter even if the UI thread replaces it meanwhile.
                ChatAdapter adapter = chatAdapter;
                if (adapter != null)
                {
                    // The last item is the newest shown message, because doInBackground reversed
                    // the server order.
                    ChatItem chatItem = adapter.getItem(adapter.getCount() - 1);
                    localDate = chatItem.getJson_date();
                }
                // With no adapter, localDate stays empty, so any server time counts as new and
                // triggers a full load.
                if (!localDate.equals(date))
                {
                    Log.d("Chat", "new message recieved");
                    //make UI call
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            stopTimer();
                            // Clearing the adapter makes onPostExecute build a fresh list instead
                            // of merging into the old one.
                            chatAdapter = null;
                            new ChatAsyncTask().execute("");
                        }
                    });
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
