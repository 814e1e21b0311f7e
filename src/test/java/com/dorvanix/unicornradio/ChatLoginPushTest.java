/*
 * Exercises chat, social sign-in, subscription login, push notifications and the wake-up alarm
 * under Robolectric, driving real activities, fragments, services and receivers. The tests poll
 * with TestRig.idleUntil until the expected state appears. signedOut runs before each test and
 * clears Facebook, Google and alarm state, so every test starts signed out. Two shadows adapt
 * platform behaviour to the JVM, and tests opt into them through @Config: ScrollJumps finishes
 * list scrolls at once, and GraphOnJdk opens Graph connections plainly. The helpers read the main
 * frame's fragment and the chat adapter's texts, and make the app look like a running task.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvanix.unicornradio.adapters.ChatAdapter;
import com.dorvanix.unicornradio.assets.AlarmReciever;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Chat;
import com.dorvanix.unicornradio.fcm.PendingIntentService;
import com.dorvanix.unicornradio.fragments.ChatFragment;
import com.dorvanix.unicornradio.fragments.LoginFragment;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RobolectricTestRunner provides the Android framework on the JVM, with shadow classes standing in
 * for framework behaviour.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLoginPushTest {

    @Before
    public void signedOut() {
        // Clearing both providers and the alarm here stops a sign-in or alarm left by an earlier
        // test from leaking into the next one.
        TestRig.startServer();
        AccessToken.setCurrentAccessToken(null);
        Plus.signInForTest(null);
        AppSetup.setIsAlarmOn(false);
    }

    /** Robolectric draws nothing, so a smooth scroll never ends; here it jumps as the scroll would end. */
    @Implements(ListView.class)
    public static class ScrollJumps extends ShadowListView {
        /**
         * Robolectric injects the ListView that this shadow belongs to.
         */
        @RealObject
        private ListView list;

        @Implementation
        protected void smoothScrollToPosition(int position) {
            // setSelection moves straight to the row where the smooth scroll would have ended.
            list.setSelection(position);
        }
    }

    @Test
    @Config(shadows = ScrollJumps.class)
    public void googleUserReadsPagesPollsSendsAndLogsOut() {
        // A Google person is signed in before launch, so the Chat menu entry yields a
        // ChatFragment, as the cast requires.
        Plus.signInForTest(new Person.Builder().setId("g1").setDisplayName("Gina").build());
        PhoneMainActivity main = TestRig.launchPhone();
        ChatFragment chat = (ChatFragment) TestRig.openMenu(main, "Chat");
        assertTrue(TestRig.idleUntil(() -> messages(chat).contains("Great show today!"), 10000));
        assertFalse(messages(chat).contains("Welcome to the chat"));

        // Refreshing brings earlier messages in at the top, so the welcome message becomes the
        // first row.
        chat.onRefresh();
        assertTrue(TestRig.idleUntil(() -> messages(chat).get(0).equals("Welcome to the chat"), 10000));

        HashMap<String, String> other = new HashMap<>();
        other.put("name", "Rex");
        other.put("message", "Hello from Rex");
        // A message sent from outside the screen has to show up through the screen's own reloads,
        // which is why the wait is longer, up to 15 seconds.
        Chat.sendChatMessage(other, response -> { });
        assertTrue(TestRig.idleUntil(() -> messages(chat).contains("Hello from Rex"), 15000));

        chat.stopTimer(); // so only the send's own reload can show the message
        ((EditText) chat.getView().findViewById(R.id.chatEditText)).setText("Hi, Gina here");
        chat.getView().findViewById(R.id.chatSendbbutton).performClick();
        assertTrue(TestRig.idleUntil(() -> messages(chat).contains("Hi, Gina here"), 10000));

        // a pull while another load runs leaves a single timer, which stopTimer ends
        Set<Thread> timers = TestRig.timerThreads();
        // loaded flips only when this runs. The serial executor runs tasks in order, so the loads
        // from both refreshes have finished by then.
        AtomicBoolean loaded = new AtomicBoolean();
        chat.onRefresh();
        chat.onRefresh();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
        assertTrue(TestRig.idleUntil(loaded::get, 10000));
        // Running the main looper delivers whatever those loads posted back to the screen.
        shadowOf(Looper.getMainLooper()).idle();
        chat.stopTimer();
        // This passes once every remaining timer thread was already alive before the two
        // refreshes.
        assertTrue(TestRig.idleUntil(() -> timers.containsAll(TestRig.timerThreads()), 5000));

        shadowOf(main).clickMenuItem(R.id.action_right_bar);
        // A condition that is never true acts as a fixed wait of 500 ms.
        TestRig.idleUntil(() -> false, 500);
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.logutLinearLayout).getVisibility());
        chat.getView().findViewById(R.id.googleLogoutButton).performClick();
        // Pressing the alert's cancel_button is what leads back to the login screen, as the next
        // check expects.
        TestRig.latestAlert().findViewById(R.id.cancel_button).performClick();
        assertTrue(TestRig.idleUntil(() -> frame(main) instanceof LoginFragment, 5000));
    }

    /** The SDK sends its Graph GETs in chunked mode, which Android allows and the JDK refuses. */
    @Implements(value = GraphRequest.class, isInAndroidSdk = false)
    public static class GraphOnJdk {
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            // This is a plain openConnection, without the streaming mode the Javadoc above
            // describes.
            return (HttpURLConnection) url.openConnection();
        }
    }

    /** The SDK's login screen answers with a token, as FacebookActivity does. */
    private static void answerFacebookLogin(PhoneMainActivity main) throws Exception {
        // The SDK started its login screen for a result. Its request parcel is needed to build a
        // result that the SDK will accept.
        Intent login = shadowOf(main).peekNextStartedActivityForResult().intent;
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // createTokenResult is reached by reflection and opened with setAccessible.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // The token carries only the public_profile permission, and the nulls leave its other
        // fields unset.
        AccessToken token = new AccessToken("token", "100000000000001", "10001",
                Collections.singletonList("public_profile"), null, null, null, null);
        // RESULT_OK is delivered with the token result under the key the SDK reads back, as the
        // login screen would return it.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
    }

    @Test
    @Config(shadows = GraphOnJdk.class, instrumentedPackages = "com.facebook")
    public void facebookSignInOpensChatWithGraphProfileAndLogsOut() throws Exception {
        PhoneMainActivity main = TestRig.launchPhone();
        // Tapping the Facebook row starts the SDK login, which the next line answers.
        TestRig.openMenu(main, "Chat").getView().findViewById(R.id.facebookTableRow).performClick();
        answerFacebookLogin(main);
        assertTrue(TestRig.idleUntil(() -> frame(main) instanceof ChatFragment, 10000));
        View chat = frame(main).getView();
        // The shown name comes from the Graph profile request, which can run on the JVM only
        // because of GraphOnJdk.
        assertEquals("Fay Facebook", ((android.widget.TextView) chat.findViewById(R.id.userTextView)).getText().toString());
        // When signed in with Facebook, the Google logout button is hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.googleLogoutButton).getVisibility());

        chat.findViewById(R.id.facebookLoginButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestRig.idleUntil(() -> frame(main) instanceof LoginFragment, 5000));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    @Config(shadows = GraphOnJdk.class, instrumentedPackages = "com.facebook")
    public void chatAroundTheAppGoingToTheBackgroundAndClosing() throws Exception {
        // An ActivityController lets the test step the activity through pause, stop, restart,
        // resume and destroy.
        ActivityController<PhoneMainActivity> phone = Robolectric.buildActivity(PhoneMainActivity.class, TestRig.launch()).setup();
        PhoneMainActivity main = phone.get();
        FragmentManager fragments = main.getSupportFragmentManager();

        // Google: back in the foreground, the login screen under chat connects again
        Plus.signInForTest(new Person.Builder().setId("g1").setDisplayName("Gina").build());
        assertTrue(TestRig.openMenu(main, "Chat") instanceof ChatFragment);
        // Coming back from the background must not push another entry onto the back stack.
        int entries = fragments.getBackStackEntryCount();
        phone.pause().stop().restart().resume();
        TestRig.idleUntil(() -> false, 500);
        assertEquals(entries, fragments.getBackStackEntryCount());
        frame(main).getView().findViewById(R.id.googleLogoutButton).performClick();
        TestRig.latestAlert().findViewById(R.id.cancel_button).performClick();
        assertTrue(TestRig.idleUntil(() -> frame(main) instanceof LoginFragment, 5000));

        // Facebook: the profile comes back while the app is in the background
        frame(main).getView().findViewById(R.id.facebookTableRow).performClick();
        answerFacebookLogin(main);
        // Stopping right after the token arrives makes the profile answer land while the app is in
        // the background. The chat fragment must still get added by tag.
        phone.pause().stop();
        assertTrue(TestRig.idleUntil(() -> fragments.findFragmentByTag(ChatFragment.class.getSimpleName()) != null, 10000));
        phone.restart().resume();
        assertTrue(TestRig.idleUntil(() -> frame(main) instanceof ChatFragment, 5000));

        // the reply to a message, and a load waiting behind another task, come after the screen has closed
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
                // let the load run
            }
        });
        ((ChatFragment) frame(main)).onRefresh();
        ((EditText) frame(main).getView().findViewById(R.id.chatEditText)).setText("Bye from Fay");
        frame(main).getView().findViewById(R.id.chatSendbbutton).performClick();
        // The activity is destroyed while the send and the load are still pending, and countDown
        // then lets the load run.
        phone.pause().stop().destroy();
        busy.countDown();
        // No assertion follows. The test passes if the late replies reach the closed screen
        // without throwing.
        TestRig.idleUntil(() -> false, 3000);
    }

    @Test
    public void bannedUserIsToldTheMessageWasNotSent() {
        // The test expects a send from this user to be refused.
        Plus.signInForTest(new Person.Builder().setId("b1").setDisplayName("banned").build());
        ChatFragment chat = (ChatFragment) TestRig.openMenu(TestRig.launchPhone(), "Chat");
        assertTrue(TestRig.idleUntil(() -> !messages(chat).isEmpty(), 10000));
        ((EditText) chat.getView().findViewById(R.id.chatEditText)).setText("spam");
        chat.getView().findViewById(R.id.chatSendbbutton).performClick();
        // The refusal appears as an alert with the chat_error text, and the refused text never
        // joins the list.
        assertTrue(TestRig.idleUntil(() -> TestRig.latestAlert() != null, 10000));
        assertEquals(chat.getString(R.string.chat_error), TestRig.latestAlert().getContentText());
        assertFalse(messages(chat).contains("spam"));
    }

    @Test
    public void subscriptionLoginChecksPasswordAndKeepsLoginForSevenDays() {
        TestRig.launch();
        // LoginActivity is built directly, after TestRig.launch, rather than through the main
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText("listener@unicornradio.example");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("wrong");
        // A wrong password shows the invalid-login alert and leaves the activity open.
        login.findViewById(R.id.loginButton).performClick();
        String invalid = login.getString(R.string.message_username_password_invalid);
        assertTrue(TestRig.idleUntil(() -> invalid.equals(TestRig.latestAlert().getContentText()), 10000));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.passwordEditText)).setText("unicorn123");
        login.findViewById(R.id.loginButton).performClick();
        // The right password finishes LoginActivity and starts PhoneMainActivity.
        assertTrue(TestRig.idleUntil(login::isFinishing, 10000));
        assertEquals(PhoneMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // a stored login signs in again by itself, until it is seven days old
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(TestRig.idleUntil(again::isFinishing, 10000));
        Context app = RuntimeEnvironment.getApplication();
        // Backdating the stored date by exactly seven days is enough to expire it, so a login
        // counts as too old on the seventh day.
        app.getSharedPreferences(LoginActivity.class.getName(), 0).edit()
                .putString(LoginActivity.DATE_KEY, new org.joda.time.DateTime().minusDays(7).toString()).commit();
        LoginActivity expired = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestRig.idleUntil(() -> false, 1000);
        assertFalse(expired.isFinishing());
        // Expiry also clears the stored email.
        assertEquals("", app.getSharedPreferences(LoginActivity.class.getName(), 0).getString(LoginActivity.EMAIL_KEY, ""));
    }

    @Test
    public void pushesPostNotificationsThatOpenTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Building the service through Robolectric gives it a shadowed NotificationManager whose
        // posted notifications can be read back.
        NotificationService push = Robolectric.buildService(NotificationService.class).create().get();
        HashMap<String, String> text = new HashMap<>();
        text.put("title", "Tonight");
        text.put("body", "Live concert at 8");
        // A data message with a title and a body posts a notification whose content text is the
        // body.
        push.onMessageReceived(new RemoteMessage(text));
        Notification shown = shadowOf(push.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Live concert at 8", shadowOf(shown).getContentText().toString());

        // not running: the tap opens the splash with the push
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The saved intent of the tap's PendingIntent goes to PendingIntentService, and starting
        // that service with it plays out the tap.
        Robolectric.buildService(PendingIntentService.class, tap).create().startCommand(0, 1);
        assertTrue(TestRig.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The title and the body reach the splash screen as extras.
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Tonight", opened.getStringExtra("title"));
        assertEquals("Live concert at 8", opened.getStringExtra("body"));

        // running: an image push opens the main screen
        appRunning(app);
        HashMap<String, String> image = new HashMap<>();
        image.put("title", "New cover");
        image.put("imageUrl", "http://www.castdeck.example/images/cover.jpg");
        push.onMessageReceived(new RemoteMessage(image));
        // The image push's notification is looked up by id 0.
        Notification imageShown = shadowOf(push.getSystemService(android.app.NotificationManager.class)).getNotification(0);
        assertEquals("New cover", shadowOf(imageShown).getContentTitle().toString());
        // With a running task present, the tap goes straight to PhoneMainActivity.
        assertEquals(PhoneMainActivity.class.getName(), shadowOf(imageShown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void wakeUpAlarmPlaysCurrentStationOrStartsTheApp() throws Exception {
        TestRig.launch();
        Application app = RuntimeEnvironment.getApplication();
        // This drains every activity and service that launch started, so the later getNext calls
        // see only what the alarm starts.
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) {
            // what the start opened
        }
        // With no running task, the alarm opens the splash screen and turns the alarm flag on.
        new AlarmReciever().onReceive(app, new Intent());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppSetup.isAlarmOn());

        appRunning(app);
        new AlarmReciever().onReceive(app, new Intent());
        // With a running task, the alarm instead starts RadioService with SERVICE_PLAY and the
        // current station's JSON from the saved list.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(RadioService.SERVICE_PLAY, play.getAction());
        assertEquals(Channel.getJsonObject(Channel.getPreference()).getJSONObject(Channel.getCurrentStation()).toString(),
                play.getStringExtra(RadioService.STATION_JSON));

        // a saved station list that is no list plays nothing, and the receiver lives on
        Channel.saveInPrefrecenc("{}");
        new AlarmReciever().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static void appRunning(Application app) {
        // Only baseActivity is set. The shadow ActivityManager then reports this single task as
        // running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, PhoneMainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private static android.support.v4.app.Fragment frame(PhoneMainActivity main) {
        // This returns whichever fragment the last replace transaction put into the main frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private static List<String> messages(ChatFragment chat) {
        List<String> texts = new ArrayList<>();
        ChatAdapter adapter = (ChatAdapter) ((ListView) chat.getView().findViewById(R.id.chatListView)).getAdapter();
        // The adapter is null before the first load, which gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(adapter.getItem(i).getMessage());
        }
        return texts;
    }
}
