/*
 * Robolectric tests that drive the phone activity's content screens through TestRig. Each test
 * launches the activity, opens a menu entry, and runs the main looper until the expected fragment
 * or adapter state appears. It then checks views, the last load on the shadow WebView, or what the
 * stub server returns. Some tests change process-wide state: the stored preferences, the default
 * Locale, the default ProxySelector, and the executor behind AsyncTask. Locale and proxy are put
 * back in finally blocks.
 */
package com.dorvanix.unicornradio;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.dataclass.About;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.dataclass.News;
import com.dorvanix.unicornradio.dataclass.Polls;
import com.dorvanix.unicornradio.dataclass.Schedule;
import com.dorvanix.unicornradio.assets.RSSItem;
import com.dorvanix.unicornradio.assets.ScheduleAsyncTask;
import com.dorvanix.unicornradio.events.MonthEvents;
import com.dorvanix.unicornradio.fragments.AboutFragment;
import com.dorvanix.unicornradio.fragments.ContactFragment;
import com.dorvanix.unicornradio.fragments.EventDetailFragment;
import com.dorvanix.unicornradio.fragments.EventListFragment;
import com.dorvanix.unicornradio.fragments.FullNewsFragment;
import com.dorvanix.unicornradio.fragments.FullScheduleFragment;
import com.dorvanix.unicornradio.fragments.InboxFragment;
import com.dorvanix.unicornradio.fragments.NewsFragment;
import com.dorvanix.unicornradio.fragments.PollQueastionFragment;
import com.dorvanix.unicornradio.fragments.PollResultsFragment;
import com.dorvanix.unicornradio.fragments.PollsFragment;
import com.dorvanix.unicornradio.fragments.RssFragment;
import com.dorvanix.unicornradio.fragments.ScheduleFragment;
import com.dorvanix.unicornradio.fragments.WebFragment;
import com.google.android.gms.maps.MapView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 11-18: the content screens opened from the phone menu, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Runs once before any test in the class, so every test reads from the same stub server.
     */
    @BeforeClass
    public static void server() {
        TestRig.startServer();
    }

    /** The screen on top of the main frame once the looper has run. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T top(PhoneMainActivity main, Class<T> type) {
        // Waits up to 10 seconds for a fragment of the wanted type to sit in mainFrameLayout. The
        // cast below is unchecked because of erasure, so the real type check happens where the
        // caller assigns the result.
        TestRig.idleUntil(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout)), 10000);
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private static ListView list(Fragment fragment, int id) {
        return (ListView) fragment.getView().findViewById(id);
    }

    private static void click(ListView list, int position) {
        // Builds the row's view fresh from the adapter (no recycled view) and passes the position
        // as both position and id. The idle afterwards runs whatever the click posted to the main
        // looper, such as a fragment transaction.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static String webUrl(PhoneMainActivity main) {
        WebFragment web = top(main, WebFragment.class);
        // Reads the URL the shadow WebView last loaded, after waiting for a WebFragment to be on
        // top.
        return Shadows.shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String webData(Fragment fragment, int id) {
        // Returns the raw string that was handed to loadData on the given WebView.
        return Shadows.shadowOf((WebView) fragment.getView().findViewById(id)).getLastLoadData().data;
    }

    /** What a WebView shows of loadData's data URL: the text before any '#', decoded. */
    private static String page(Fragment fragment, int id) {
        // With limit -1, split always returns at least one element, and element 0 is the text
        // before the first '#'. If there is no '#', it is the whole string. For example, "a%20b#x"
        // becomes "a%20b", which decodes to "a b".
        return Uri.decode(webData(fragment, id).split("#", -1)[0]);
    }

    private static String get(String url) throws Exception {
        // The "\\A" delimiter makes Scanner read the whole stream as one token. Try-with-resources
        // closes both the scanner and the stream.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // An empty body has no token, so it yields "".
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void newsListsServerItemsOpensFullNewsAndRefreshFetchesAgain() {
        PhoneMainActivity main = TestRig.launchPhone();
        NewsFragment news = (NewsFragment) TestRig.openMenu(main, "News");
        ListView list = list(news, R.id.refershListView);
        // The stub server's news list holds three items.
        assertEquals(3, list.getAdapter().getCount());

        // Overwrites the stored news with an empty array, so the wait below can tell a real
        // refetch from the cached list.
        News.saveInPrefrecenc("[]");
        news.onRefresh();
        // Both conditions must hold: three rows again, and a stored value that is no longer the
        // "[]" set above.
        assertTrue(TestRig.idleUntil(() -> list.getAdapter().getCount() == 3 && !"[]".equals(News.getPreference()), 10000));

        click(list, 1);
        FullNewsFragment full = top(main, FullNewsFragment.class);
        assertEquals("New evening show", text(full, R.id.fullNewsTitleTextView));
        // Checked both raw and decoded, so the text must be present in the loaded data either way.
        assertTrue(webData(full, R.id.newsWebView).contains("Night Ferry brings calm music after dark."));
        assertTrue(page(full, R.id.newsWebView).contains("Night Ferry brings calm music after dark."));
    }

    @Test
    public void rssFeedOpensItsItemInWebFragmentWithOrWithoutTopLogo() {
        PhoneMainActivity main = TestRig.launchPhone();
        ListView feeds = list(TestRig.openMenu(main, "RSS"), R.id.refershListView);
        // Two feeds are configured on the server.
        assertEquals(2, feeds.getAdapter().getCount());

        // "Station Blog" shows its logo as row 0, so its first item is row 1.
        click(feeds, 0);
        ListView items = list(top(main, RssFragment.class), R.id.refershListView);
        // The item adapter is set once the feed has loaded, so the wait first checks that it is
        // not null.
        assertTrue(TestRig.idleUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 3, 10000));
        // the feed's English dates read the same on a device set to another language
        String age = ((TextView) items.getAdapter().getView(1, null, items).findViewById(R.id.rssDateTextView)).getText().toString();
        // Renders the same row under a Spanish default locale. The result must be non-empty and
        // equal the text built under the device locale. The finally block restores the locale even
        // if the assertion fails.
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            assertTrue(!age.isEmpty() && age.equals(((TextView) items.getAdapter().getView(1, null, items)
                    .findViewById(R.id.rssDateTextView)).getText().toString()));
        } finally {
            Locale.setDefault(device);
        }
        click(items, 1);
        assertEquals("http://www.feeds.example/blog/behind-the-mic.html", webUrl(main));

        // "Music Notes" hides its logo, so its first item is row 0.
        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().popBackStackImmediate();
        click(feeds, 1);
        ListView notes = list(top(main, RssFragment.class), R.id.refershListView);
        assertTrue(TestRig.idleUntil(() -> notes.getAdapter() != null && notes.getAdapter().getCount() > 0, 10000));
        // With the logo hidden, adapter item 0 is the first RSS item, so its link is the URL
        // expected after clicking row 0.
        String firstLink = ((RSSItem) notes.getAdapter().getItem(0)).getLink();
        click(notes, 0);
        assertEquals(firstLink, webUrl(main));
    }

    @Test
    public void feedListRefreshEndsQuietlyAfterTheScreenIsLeft() throws Exception {
        PhoneMainActivity main = TestRig.launchPhone();
        Fragment rss = TestRig.openMenu(main, "RSS");
        ListView feeds = list(rss, R.id.refershListView);
        // the user pulls the list down, then opens another menu entry while it downloads
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Reflection reads SwipeRefreshLayout's private mListener, so the fragment's own refresh
        // listener is fired as a pull would fire it.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(rss.getView().findViewById(R.id.swipeRefreshLatout))).onRefresh();
        TestRig.openMenu(main, "News");
        // The queued download runs only now, after News has replaced the RSS screen.
        background.runAll();
        // The old list's isScrollContainer flag is the end condition. The test fails if the result
        // cannot be delivered within 10 seconds.
        assertTrue(TestRig.idleUntil(feeds::isScrollContainer, 10000));
    }

    @Test
    public void scheduleShowsTodayForCurrentStationAndOpensAShow() throws Exception {
        PhoneMainActivity main = TestRig.launchPhone();
        // The weekday name is taken in English because it is used as the key into the stored
        // schedule JSON.
        String day = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
        Channel.setCurrentStation(1);
        // The first show has no image.
        JSONObject week = new JSONObject(Schedule.getPreference());
        // Clears sch_image on show 0 inside entry 1 of today's array, then saves the changed week
        // back before the screen opens.
        week.getJSONArray(day).getJSONObject(1).getJSONArray(Schedule.channel_schedule).getJSONObject(0).put("sch_image", "");
        Schedule.saveInPrefrecenc(week.toString());
        ScheduleFragment schedule = (ScheduleFragment) TestRig.openMenu(main, "Schedule");
        ListView list = list(schedule, R.id.refershListView);
        assertEquals(3, list.getAdapter().getCount());
        // Its row, recycled for a show with an image, shows that image again.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.scheduleImageView).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, row, list).findViewById(R.id.scheduleImageView).getVisibility());
        click(list, 1);
        FullScheduleFragment full = top(main, FullScheduleFragment.class);
        // The full title is the show name followed by the weekday in parentheses.
        assertEquals("Open Line (" + day + ")", text(full, R.id.fullScheduleTitleTextView));
        // The player's now-playing look-up finds the station's current show under a locale with
        // other AM/PM markers too.
        Locale locale = Locale.getDefault();
        // Arabic is used as a locale whose AM/PM markers differ from English. get waits at most 10
        // seconds for the task's result for station 1.
        Locale.setDefault(new Locale("ar"));
        try {
            JSONObject now = new ScheduleAsyncTask().execute(1).get(10, TimeUnit.SECONDS);
            assertTrue(now.getBoolean("is_schedule"));
            assertTrue(now.getString("title").endsWith("(" + day + ")"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void scheduleOfAStationWithoutOneSaysSo() {
        PhoneMainActivity main = TestRig.launchPhone();
        // In the sample data, station 2 has no schedule.
        Channel.setCurrentStation(2);
        ScheduleFragment schedule = (ScheduleFragment) TestRig.openMenu(main, "Schedule");
        assertEquals(0, list(schedule, R.id.refershListView).getAdapter().getCount());
        TextView none = (TextView) schedule.getView().findViewById(R.id.scheduleTextView);
        assertEquals(View.VISIBLE, none.getVisibility());
        // The station name is read from entry 2 of the stored channel array, and the
        // empty-schedule message must contain it.
        String channel = Channel.getJsonObject(Channel.getPreference()).optJSONObject(2).optString(Channel.channel_name);
        assertTrue(none.getText().toString().contains(channel));
    }

    @Test
    public void pollVoteIsCountedInResultsAndAnsweredPollOpensResults() {
        PhoneMainActivity main = TestRig.launchPhone();
        ListView polls = list(TestRig.openMenu(main, "Polls"), R.id.refershListView);
        click(polls, 0);
        ListView answers = list(top(main, PollQueastionFragment.class), R.id.menulistView);
        click(answers, 2); // Night Ferry: 3 votes in the sample, now 4 of 11
        PollResultsFragment results = top(main, PollResultsFragment.class);
        // The vote makes the total 11.
        assertTrue(TestRig.idleUntil(() -> "11".equals(text(results, R.id.totalVotesNumTextView)), 10000));
        ListView rows = list(results, R.id.pollListView);
        View nightFerry = rows.getAdapter().getView(1, null, rows);
        // 4 of 11 votes is 36.36 percent, which is shown as "36".
        assertEquals("36", ((TextView) nightFerry.findViewById(R.id.pollResultNumTextView)).getText().toString());

        // The poll is now answered: the list opens its results, not the question again.
        main.getSupportFragmentManager().popBackStackImmediate();
        click(polls, 0);
        // Checked right after the click's idle, with no wait loop.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof PollResultsFragment);
    }

    @Test
    public void pollsRefreshAnsweredWithABusyPageKeepsThePolls() throws Exception {
        PhoneMainActivity main = TestRig.launchPhone();
        PollsFragment polls = (PollsFragment) TestRig.openMenu(main, "Polls");
        ListView list = list(polls, R.id.refershListView);
        // The row count and stored JSON are captured before the bad refresh so they can be
        // compared afterwards.
        int count = list.getAdapter().getCount();
        String stored = Polls.getPreference();
        // the server answers with an HTML page instead of the polls
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            byte[] page = "<html><body>Busy, try again later</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        busy.start();
        ProxySelector network = ProxySelector.getDefault();
        // ProxySelector.of sends every proxied connection to the busy server, so any URL the
        // refresh fetches receives that HTML page.
        ProxySelector.setDefault(ProxySelector.of(busy.getAddress()));
        try {
            polls.onRefresh();
            assertTrue(TestRig.idleUntil(list::isScrollContainer, 10000));
        } finally {
            // The proxy and server are restored and stopped before the assertions, so a failure
            // here does not leak into other tests.
            ProxySelector.setDefault(network);
            busy.stop(0);
        }
        // The HTML reply must neither replace the stored polls nor change the rows shown.
        assertEquals(stored, Polls.getPreference());
        assertEquals(count, list.getAdapter().getCount());
    }

    @Test
    public void linksOpenTheirUrlAndAboutShowsItsPage() {
        PhoneMainActivity main = TestRig.launchPhone();
        AboutFragment about = (AboutFragment) TestRig.openMenu(main, "About");
        assertTrue(webData(about, R.id.aboutWebView).contains("Unicorn Radio plays fresh music all day"));
        assertTrue(page(about, R.id.aboutWebView).contains("Unicorn Radio plays fresh music all day"));
        // Row 1 of the Links list opens its URL in a WebFragment.
        click(list(TestRig.openMenu(main, "Links"), R.id.refershListView), 1);
        assertEquals("http://www.feeds.example/notes/winter.html", webUrl(main));
        // With no about page saved the dataclass answers null, as it says.
        About.saveInPrefrecenc(null);
        assertNull(About.getJsonObject(About.getPreference()));
    }

    @Test
    public void contactShowsRowsAndMarkerAndInboxMessageReachesServer() throws Exception {
        PhoneMainActivity main = TestRig.launchPhone();
        ContactFragment contact = (ContactFragment) TestRig.openMenu(main, "Contact");
        assertEquals(View.VISIBLE, contact.getView().findViewById(R.id.callTableRow).getVisibility());
        assertEquals("1 Harbour Road, Port Town", text(contact, R.id.adressTextView));
        MapView map = (MapView) contact.getView().findViewById(R.id.mapView);
        // The marker is added asynchronously, so the test waits up to 5 seconds for exactly one.
        assertTrue(TestRig.idleUntil(() -> map.getMarkers().size() == 1, 5000));
        assertEquals(51.5007, map.getMarkers().get(0).getPosition().latitude, 1e-9);

        // The record row opens the inbox form.
        contact.getView().findViewById(R.id.recordTableRow).performClick();
        InboxFragment inbox = top(main, InboxFragment.class);
        View form = inbox.getView();
        ((EditText) form.findViewById(R.id.inboxNameEditText)).setText("Ana");
        ((EditText) form.findViewById(R.id.inboxEmailEditText)).setText("not-an-address");
        ((EditText) form.findViewById(R.id.inboxMessageEditText)).setText("Play more jazz");
        form.findViewById(R.id.inboxSendButton).performClick();
        // An invalid email sets an error on its field.
        assertTrue(((EditText) form.findViewById(R.id.inboxEmailEditText)).getError() != null);

        ((EditText) form.findViewById(R.id.inboxEmailEditText)).setText("ana@example.org");
        form.findViewById(R.id.inboxSendButton).performClick();
        // After a valid send, the same ContactFragment instance is back on top.
        assertSame(contact, top(main, ContactFragment.class));
        // Reads the stub server's response at the inbox address. The response must contain the
        // sent message and email; the body is shown if the check fails.
        String kept = get("http://www.castdeck.example/account/process-inbox.php");
        assertTrue(kept, kept.contains("Play more jazz") && kept.contains("ana@example.org"));
    }

    @Test
    public void contactWithoutAddressOrInboxHidesThoseRows() throws Exception {
        PhoneMainActivity main = TestRig.launchPhone();
        // Blanks the address and sets inbox-tab to "Hide", then stores the result before the
        // screen opens.
        JSONObject json = new JSONObject(Contact.getPreference()).put("real_address", "").put("inbox-tab", "Hide");
        Contact.saveInPrefrecenc(json.toString());
        ContactFragment contact = (ContactFragment) TestRig.openMenu(main, "Contact");
        for (int id : new int[]{R.id.recordTableRow, R.id.wazeTableRow, R.id.googleTableRow, R.id.mapLinearLayout}) {
            assertEquals(View.GONE, contact.getView().findViewById(id).getVisibility());
        }
        // The email row does not depend on either setting and stays visible.
        assertEquals(View.VISIBLE, contact.getView().findViewById(R.id.emailTableRow).getVisibility());

        // An address without coordinates keeps its map, with no marker.
        Contact.saveInPrefrecenc(json.put("real_address", "1 Harbour Road, Port Town").put("lat", "").toString());
        // Leaving for About and reopening Contact builds a new screen that reads the changed
        // preference.
        TestRig.openMenu(main, "About");
        MapView map = (MapView) TestRig.openMenu(main, "Contact").getView().findViewById(R.id.mapView);
        // A single idle lets any map callbacks run. No wait loop is needed because zero markers is
        // the expected end state.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    public void eventsGroupByMonthFromNowAndDetailShowsLinksShareAndMap() {
        PhoneMainActivity main = TestRig.launchPhone();
        EventListFragment events = (EventListFragment) TestRig.openMenu(main, "Events");
        ExpandableListView list = (ExpandableListView) events.getView().findViewById(R.id.refershListView);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // The sample's months (Jan, Apr, Jul, Oct) in order from the current month, wrapping into January.
        int now = Calendar.getInstance().get(Calendar.MONTH);
        List<Integer> order = new ArrayList<>(Arrays.asList(0, 3, 6, 9));
        // The sort key is the number of months from now. For example, with now = 4 (May), the keys
        // are Jan 8, Apr 11, Jul 2, Oct 5, giving the order Jul, Oct, Jan, Apr.
        order.sort(Comparator.comparingInt(m -> (m - now + 12) % 12));
        assertEquals(4, groups.getGroupCount());
        for (int g = 0; g < 4; g++) {
            assertEquals(order.get(g).intValue(), ((MonthEvents) groups.getGroup(g)).monthOfEvent);
        }
        // An event without readable hours lasts all day.
        EventData autumn = (EventData) groups.getChild(order.indexOf(9), 0);
        assertEquals(main.getString(R.string.all_day_long), autumn.eventFromTo);

        int january = order.indexOf(0);
        // The group is expanded first so its child has a flat list position. The packed position
        // is then mapped to that flat index for the click.
        list.expandGroup(january);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(january, 0)), 0);
        EventDetailFragment detail = top(main, EventDetailFragment.class);
        ListView rows = list(detail, R.id.lvEventsDetail);
        assertEquals("New Year Party", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvEventTitle)).getText().toString());
        // header, info, site, facebook, tickets (no YouTube link), share, map
        assertEquals(7, rows.getAdapter().getCount());
        // Building row 6 creates the map row, which then gets one marker asynchronously.
        rows.getAdapter().getView(6, null, rows);
        assertTrue(TestRig.idleUntil(() -> detail.mapView.getMarkers().size() == 1, 5000));

        click(rows, 5);
        // The started intent is a chooser; the actual share intent is carried in its EXTRA_INTENT.
        Intent share = Shadows.shadowOf(main).getNextStartedActivity();
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Event name - New Year Party"));
        click(rows, 2);
        // Row 2 is the site link and opens in a WebFragment.
        assertEquals("http://www.radioapp.example/events", webUrl(main));
    }

    @Test
    public void eventsRefreshEndingAfterTheScreenIsLeftLeavesTheAppRunning() throws Exception {
        PhoneMainActivity main = TestRig.launchPhone();
        EventListFragment events = (EventListFragment) TestRig.openMenu(main, "Events");
        // A swipe starts a refresh that waits for the network while the user opens News.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) events.getView().findViewById(R.id.swipeRefreshLatout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        List<Runnable> network = new ArrayList<>();
        // The executor only collects runnables into a list, so nothing runs until the test calls
        // one.
        ShadowPausedAsyncTask.overrideExecutor(network::add);
        // Calling the listener directly does not show the spinner, so refreshing is set here as a
        // pull would set it.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestRig.openMenu(main, "News");
        // Advances the main looper by one second.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the exit animation
        // Runs the first queued task, the refresh's background work, after the events screen is
        // gone.
        network.get(0).run();
        // The refreshing flag must clear within 10 seconds once the late result arrives.
        assertTrue(TestRig.idleUntil(() -> !swipe.isRefreshing(), 10000));
    }
}
