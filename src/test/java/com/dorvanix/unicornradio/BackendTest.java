/*
 * Checks that ServerUtilities, after TestRig.startServer, reads the events feed and an episodes
 * feed as JSON arrays. It also checks that a fetch from an unknown host returns null rather than
 * throwing.
 */
package com.dorvanix.unicornradio;

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Test
    public void feedsComeFromTheBackendOverHttpsAndHttpAndUnknownHostsFail() throws Exception {
        TestRig.startServer();
        // Only the first event is checked, and only for a date_of_event key.
        JSONArray events = new JSONArray(ServerUtilities.getJsonWithAPI("events", AppController.getInstance()));
        assertTrue(events.getJSONObject(0).has("date_of_event"));
        String episodes = ServerUtilities.getJsonParsing(String.format(
                "http://www.radioplatform.example/account/users.assets/%s/%s/json/episodes.php?season_id=11", "v6.4", "1"));
        assertTrue(new JSONArray(episodes).length() > 0);
        // A failed fetch gives null, so callers must check the result before parsing it.
        assertNull(ServerUtilities.getJsonParsing("https://unknown.host.example/x.json"));
    }
}
