package com.dorvanix.unicornradio;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dorvanix.unicornradio.fragments.ChatFragment;
import com.dorvanix.unicornradio.fragments.LoginFragment;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatLoginPushTest {

    @BeforeClass
    public static void server() {
        TestRig.startServer();
    }

    @Test
    public void googleSignInOpensChatWithMessages() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Plus.signInForTest(new Person.Builder().setId("g1").setDisplayName("Gina").build());
        long t0 = System.currentTimeMillis();
        PhoneMainActivity main = TestRig.launchPhone();
        System.out.println("T0 " + (System.currentTimeMillis() - t0));
        long t = System.currentTimeMillis();
        System.out.println("OPEN " + TestRig.openMenu(main, "Chat"));
        assertTrue(TestRig.idleUntil(() -> chat(main) != null, 5000));
        System.out.println("T1 " + (System.currentTimeMillis() - t));
        ListView list = (ListView) chat(main).getView().findViewById(R.id.chatListView);
        assertTrue(TestRig.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
        System.out.println("T2 " + (System.currentTimeMillis() - t));
    }

    private static ChatFragment chat(PhoneMainActivity main) {
        return (ChatFragment) main.getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getSimpleName());
    }
}
