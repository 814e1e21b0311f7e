/*
 * Smoke tests of the start against the stub server: the splash must hand over to PhoneMainActivity
 * with a filled side menu, and the News entry must open NewsFragment.
 */
package com.dorvanix.unicornradio;

import android.content.Intent;
import android.widget.ListView;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        TestRig.startServer();
    }

    @Test
    public void newsMenuEntryOpensNewsScreen() {
        assertTrue(TestRig.openMenu(TestRig.launchPhone(), "News") instanceof com.dorvanix.unicornradio.fragments.NewsFragment);
    }

    @Test
    public void launcherDownloadsSetupAndOpensPhoneMainScreenWithMenu() {
        Intent next = TestRig.launch();
        // The activity is then built from the very intent the splash started, so it receives
        // whatever the splash passed along.
        assertEquals(PhoneMainActivity.class.getName(), next.getComponent().getClassName());
        PhoneMainActivity main = Robolectric.buildActivity(PhoneMainActivity.class, next).setup().get();
        ListView menu = (ListView) main.findViewById(R.id.listView);
        assertTrue(menu.getAdapter().getCount() > 10);
    }
}
