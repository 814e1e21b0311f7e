package com.dorvanix.unicornradio;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.fragments.FullNewsFragment;
import com.dorvanix.unicornradio.fragments.NewsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    @BeforeClass
    public static void server() {
        TestRig.startServer();
    }

    private static Fragment top(PhoneMainActivity main) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newsListsServerItemsAndOpensFullNews() {
        PhoneMainActivity main = TestRig.launchPhone();
        NewsFragment news = (NewsFragment) TestRig.openMenu(main, "News");
        ListView list = (ListView) news.getView().findViewById(R.id.refershListView);
        assertEquals(3, list.getAdapter().getCount());
        click(list, 1);
        FullNewsFragment full = (FullNewsFragment) top(main);
        assertEquals("New evening show", ((TextView) full.getView().findViewById(R.id.fullNewsTitleTextView)).getText().toString());
    }
}
