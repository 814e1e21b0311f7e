package com.dorvanix.unicornradio;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.fragments.FavoriteSongsFragment;
import com.dorvanix.unicornradio.fragments.RecentSongsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SongsTest {

    private static ListView list(PhoneMainActivity main, int id) {
        ListView list = (ListView) main.findViewById(id);
        assertTrue("list never filled", TestRig.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30000));
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void lastSongLikedShowsInLikedSongsAndOpensArtist() {
        long t0 = System.currentTimeMillis();
        PhoneMainActivity main = TestRig.launchPhone();
        System.out.println("T launch " + (System.currentTimeMillis() - t0));
        assertTrue(TestRig.openMenu(main, "Last_Songs") instanceof RecentSongsFragment);
        ListView songs = list(main, R.id.refershListView);
        assertEquals(3, songs.getAdapter().getCount());
        View row = songs.getChildAt(0);
        assertEquals("Nova Lights", ((TextView) row.findViewById(R.id.songArtistTextView)).getText().toString());
        assertEquals("Morning Glow", ((TextView) row.findViewById(R.id.songTitleTextView)).getText().toString());
        System.out.println("T list " + (System.currentTimeMillis() - t0));
        row.findViewById(R.id.likeImageView).performClick();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        assertTrue(TestRig.idleUntil(() -> { db.openDB(); return db.isSongInSongsTable("Nova Lights - Morning Glow"); }, 10000));

        System.out.println("T like " + (System.currentTimeMillis() - t0));
        Shadows.shadowOf(main).clickMenuItem(R.id.action_liked);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof FavoriteSongsFragment);
        ListView liked = list(main, R.id.menulistView);
        assertEquals(1, liked.getAdapter().getCount());
        liked.performItemClick(liked.getChildAt(0), 0, 0);
        Intent artist = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("Nova Lights - Morning Glow", artist.getStringExtra("song"));
    }
}
