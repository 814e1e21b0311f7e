package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;

import com.dorvanix.unicornradio.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;

/**
 * Reads what a station is playing now and what it played last, and looks up artist details.
 * Every network call here blocks, so callers run them off the main thread (timer tasks and
 * AsyncTasks).
 */
public class Artist {

    private static final String TAG = Artist.class.getSimpleName();

    /**
     * The backend's own artist look-up. Format slots in order: host, API version, username,
     * artist name, language code. Answers thumb_image, thumb_image_360 and description.
     */
    private static final String ARTIST_API_URL = "http://%s.castdeck.example/account/users.assets/%s/%s/json/artist.php?artist_name=%s&lang=%s";
    /**
     * Last.fm artist.getinfo, used when the backend does not know the artist: artist name, key,
     * language code. Answers artist.image[n]["#text"] and artist.bio.content.
     */
    private static final String LAST_FM_URL = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&artist=%s&api_key=%s&format=json&lang=%s";
    private static final String LAST_FM_API_KEY = "unicornradio";
    /**
     * iTunes search, the last resort: artist name. Answers results[0].artworkUrl100.
     */
    private static final String ITUNES_URL = "https://itunes.apple.com/search?term=%s&media=music&entity=song&limit=1";

    private static final String EMPTY_JSON = "{}";
    private static final String CURRENT_SONG_KEY = "current_song";
    private static final int LAST_SONGS_COUNT = 10;

    /**
     * Layout of a ShoutCast played.html page.
     */
    public enum ShoutCastType {
        v1, v2
    }

    /**
     * Downloads the text at the url. The encoding is the station's channel_encoding (a charset
     * name); an empty or unknown one reads UTF-8. Returns null on any failure.
     */
    public static String getArtistJsonFromUrl(String link, String encoding) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(link).openConnection();
            // Connecting and reading may each wait up to 10 s, so one call can block for about 20
            // s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // ShoutCast v1 answers its pages only to a browser; other clients get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Error statuses stop here, before any body is read.
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();

            // An illegal charset name makes isSupported throw; the catch keeps UTF-8 in that case.
            String charset = "UTF-8";
            if (encoding != null && !encoding.trim().isEmpty()) {
                try {
                    if (java.nio.charset.Charset.isSupported(encoding.trim())) {
                        charset = encoding.trim();
                    }
                } catch (Exception e) {
                    charset = "UTF-8";
                }
            }
            // The bytes are decoded only after the whole body is read, so a multi-byte character
            // split across two buffer reads stays intact.
            return outputStream.toString(charset);
        } catch (Exception e) {
            Log.w(TAG, "getArtistJsonFromUrl " + link + ": " + e);
            return null;
        } finally {
            // The connection is released on every path, including failures.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * ShoutCast v1 7.html: "listeners,status,peak,max,unique,bitrate,title" inside the body.
     */
    public static String getCurrentSongShoutcast1(String link, String encoding) {
        String page = getArtistJsonFromUrl(link, encoding);
        if (page == null) {
            return "";
        }
        // Tags are stripped first so the html and body wrappers do not end up in the first or last
        // field.
        String text = stripTags(page);
        // The title may hold commas itself, so only the first six fields are split off.
        String[] fields = text.split(",", 7);
        if (fields.length < 7) {
            return "";
        }
        return unescape(fields[6]).trim();
    }

    /**
     * ShoutCast v2 currentsong?sid=: the title as plain text.
     */
    public static String getCurrentSongShoutcast2(String link, String encoding) {
        String page = getArtistJsonFromUrl(link, encoding);
        if (page == null) {
            return "";
        }
        return unescape(stripTags(page)).trim();
    }

    /**
     * Icecast 2 <mountpoint>.xspf: the first track's creator and title, "creator - title", or
     * the title alone when there is no creator.
     */
    public static String getCurrentSongIcecast(String link, String encoding) {
        String xml = getArtistJsonFromUrl(link, encoding);
        if (xml == null) {
            return "";
        }
        try {
            Document document = parseXml(xml);
            NodeList tracks = document.getElementsByTagName("track");
            if (tracks.getLength() == 0) {
                return "";
            }
            Element track = (Element) tracks.item(0);
            String title = childText(track, "title");
            String creator = childText(track, "creator");
            // Both parts give "creator - title"; only one gives that one; neither gives "".
            if (!creator.isEmpty() && !title.isEmpty()) {
                return creator + " - " + title;
            }
            return title.isEmpty() ? creator : title;
        } catch (Exception e) {
            Log.w(TAG, "getCurrentSongIcecast: " + e);
            return "";
        }
    }

    /**
     * radio.co status JSON: current_track.title.
     */
    public static String getCurrentRadioCo(String link, String encoding) {
        String json = getArtistJsonFromUrl(link, encoding);
        if (json == null) {
            return "";
        }
        try {
            JSONObject status = new JSONObject(json);
            return status.getJSONObject("current_track").optString("title", "").trim();
        } catch (JSONException e) {
            Log.w(TAG, "getCurrentRadioCo: " + e);
            return "";
        }
    }

    /**
     * SAM cloud history (JSONP "cb(...)"): the newest entry, "Artist - Title".
     */
    public String getCurrentSamCloud(String link, String encoding) {
        // A failed download passes null, which getTenLastSongSamCloud answers with null.
        ArrayList<String> songs = getTenLastSongSamCloud(getArtistJsonFromUrl(link, encoding));
        if (songs == null || songs.isEmpty()) {
            return "";
        }
        return songs.get(0);
    }

    /**
     * RadioKing track/current JSON: "artist - title".
     */
    public String getCurrentRadioKingSong(String link, String encoding) {
        String json = getArtistJsonFromUrl(link, encoding);
        if (json == null) {
            return "";
        }
        try {
            return joinTitle(new JSONObject(json), "artist", "title");
        } catch (JSONException e) {
            Log.w(TAG, "getCurrentRadioKingSong: " + e);
            return "";
        }
    }

    /**
     * The titles listed in a ShoutCast played.html page, newest first, at most ten. Each row of
     * the played table is a time cell followed by the title cell; both versions share that, v2
     * adds a style to the "Current Song" cell. Returns null when the page has no such row.
     */
    public ArrayList<String> getTenLastSongFromShoutCastWith(String html, ShoutCastType type) {
        if (html == null) {
            return null;
        }
        // Group 1 is a time such as "9:05" or "12:34:56"; group 2 is the title cell up to the next
        // cell or row boundary. The lazy match stops at the first such boundary, and DOTALL lets a
        // title span lines. Header rows without a time do not match.
        Pattern rowPattern = Pattern.compile(
                "<td[^>]*>\\s*(\\d{1,2}:\\d{2}(?::\\d{2})?)\\s*</td>\\s*<td[^>]*>(.*?)(?=<td|</td>|</tr>|<tr|</table>)",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = rowPattern.matcher(html);
        ArrayList<String> songs = new ArrayList<>();
        // Empty titles are skipped and do not count toward the ten.
        while (matcher.find() && songs.size() < LAST_SONGS_COUNT) {
            String title = unescape(stripTags(matcher.group(2))).trim();
            if (!title.isEmpty()) {
                songs.add(title);
            }
        }
        Log.d(TAG, "played.html " + type + ": " + songs.size() + " songs");
        // No matching row gives null, whereas the RadioKing and SAM readers give an empty list for
        // an empty array; callers must handle both.
        return songs.isEmpty() ? null : songs;
    }

    /**
     * RadioKing track/history JSON (an array of tracks with artist and title), newest first.
     */
    public ArrayList<String> getTenLastSongRadioKing(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray tracks = new JSONArray(json.trim());
            ArrayList<String> songs = new ArrayList<>();
            for (int i = 0; i < tracks.length() && songs.size() < LAST_SONGS_COUNT; i++) {
                String title = joinTitle(tracks.getJSONObject(i), "artist", "title");
                if (!title.isEmpty()) {
                    songs.add(title);
                }
            }
            return songs;
        } catch (JSONException e) {
            Log.w(TAG, "getTenLastSongRadioKing: " + e);
            return null;
        }
    }

    /**
     * SAM cloud history: JSONP "cb([...]);" around an array of entries with Artist and Title,
     * newest first.
     */
    public ArrayList<String> getTenLastSongSamCloud(String jsonp) {
        if (jsonp == null) {
            return null;
        }
        int start = jsonp.indexOf('(');
        int end = jsonp.lastIndexOf(')');
        // "cb([{...}]);" keeps the text between the first '(' and the last ')'. Text without
        // parentheses is parsed as a plain array.
        String json = (start >= 0 && end > start) ? jsonp.substring(start + 1, end) : jsonp;
        try {
            JSONArray entries = new JSONArray(json.trim());
            ArrayList<String> songs = new ArrayList<>();
            for (int i = 0; i < entries.length() && songs.size() < LAST_SONGS_COUNT; i++) {
                JSONObject entry = entries.getJSONObject(i);
                // Both capitalised and lower-case keys are accepted; the capitalised one wins when
                // present.
                String title = joinTitle(entry, entry.has("Artist") ? "Artist" : "artist",
                        entry.has("Title") ? "Title" : "title");
                if (!title.isEmpty()) {
                    songs.add(title);
                }
            }
            return songs;
        } catch (JSONException e) {
            Log.w(TAG, "getTenLastSongSamCloud: " + e);
            return null;
        }
    }

    /**
     * Splits "Artist - Title" at the first " - " into {artist, title}. Without the separator the
     * artist part is empty and the whole text is the title: {"", text}.
     */
    public static String[] splitFullSongTitle(String fullTitle) {
        // "&amp;" is decoded before splitting: "A &amp; B - Song" gives {"A & B", "Song"}.
        String text = fullTitle == null ? "" : fullTitle.replace("&amp;", "&").trim();
        int separator = text.indexOf(" - ");
        if (separator < 0) {
            return new String[]{"", text};
        }
        return new String[]{text.substring(0, separator).trim(), text.substring(separator + 3).trim()};
    }

    /**
     * Keeps the latest now-playing JSON (what NewRadioService and VideoActivity publish).
     */
    public static void saveCurrentSongInPrefernce(String json) {
        SharedPreferences.Editor editor = AppController.getInstance()
                .getSharedPreferences(Artist.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(CURRENT_SONG_KEY, json);
        // apply writes in the background; a read right after still sees the new value through the
        // same SharedPreferences object.
        editor.apply();
    }

    /**
     * The artist's details as a JSON string, "{}" when nothing is found. With a jsonUrl (the
     * station's own track info feed) that feed's JSON is returned as it is. Otherwise the
     * artist is read from the database cache, or looked up (backend, then Last.fm, then iTunes)
     * and cached.
     */
    public String getArtistJson(String artistName, String jsonUrl) {
        if (jsonUrl != null && !jsonUrl.isEmpty()) {
            String json = getArtistJsonFromUrl(jsonUrl, "");
            // The feed is returned only if it parses as a JSON object; an array, a failure or null
            // gives "{}".
            return isJsonObject(json) ? json : EMPTY_JSON;
        }
        if (artistName == null || artistName.trim().isEmpty()) {
            return EMPTY_JSON;
        }
        String name = artistName.trim();

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AppController.getInstance());
        // All database access locks on the shared helper, so one thread cannot close it while
        // another is reading. The network look-up runs outside the lock, so a slow look-up does
        // not block other threads.
        synchronized (databaseHelper) {
            if (databaseHelper.openDB()) {
                String cached = null;
                if (databaseHelper.isArtistExist(name)) {
                    cached = databaseHelper.getArtistFromDatabase(name);
                    databaseHelper.updateArtist(name);
                }
                databaseHelper.closeDB();
                if (cached != null) {
                    return cached;
                }
            }
        }

        String json = lookUpArtist(name);
        // "{}" is never cached, so an artist no source knows is looked up again on the next call.
        if (EMPTY_JSON.equals(json)) {
            return json;
        }

        synchronized (databaseHelper) {
            if (databaseHelper.openDB()) {
                // When the table is full, one entry is evicted before the new artist is saved.
                if (databaseHelper.isArtistTableFull()) {
                    String oldest = databaseHelper.getOldestArtist();
                    if (oldest != null) {
                        databaseHelper.deleteArtist(oldest);
                    }
                }
                databaseHelper.saveArtist(name, json);
                databaseHelper.closeDB();
            }
        }
        return json;
    }

    private String lookUpArtist(String name) {
        String encodedName;
        try {
            // The name is encoded once and used in all three URLs; a space becomes '+'.
            encodedName = URLEncoder.encode(name, "UTF-8");
        } catch (Exception e) {
            return EMPTY_JSON;
        }
        String language = Locale.getDefault().getLanguage();
        String username = AppController.getInstance().getString(R.string.username);

        String json = getArtistJsonFromUrl(String.format(ARTIST_API_URL, ServerUtilities.HOST,
                ServerUtilities.VERSION, username, encodedName, language), "");
        // Each source is accepted only when its answer has the key it keeps its data under. A
        // null, unparsable or keyless answer falls through to the next source.
        if (hasKey(json, "thumb_image")) {
            return json;
        }

        json = getArtistJsonFromUrl(String.format(LAST_FM_URL, encodedName, LAST_FM_API_KEY, language), "");
        if (hasKey(json, "artist")) {
            return json;
        }

        json = getArtistJsonFromUrl(String.format(ITUNES_URL, encodedName), "");
        try {
            // An iTunes answer with zero results counts as not found and gives "{}".
            if (json != null && new JSONObject(json).optJSONArray("results") != null
                    && new JSONObject(json).getJSONArray("results").length() > 0) {
                return json;
            }
        } catch (JSONException e) {
            Log.w(TAG, "iTunes: " + e);
        }
        return EMPTY_JSON;
    }

    // Helpers

    private static boolean isJsonObject(String json) {
        if (json == null) {
            return false;
        }
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static boolean hasKey(String json, String key) {
        if (json == null) {
            return false;
        }
        try {
            return new JSONObject(json).has(key);
        } catch (JSONException e) {
            return false;
        }
    }

    private static String joinTitle(JSONObject object, String artistKey, String titleKey) {
        String artist = object.optString(artistKey, "").trim();
        String title = object.optString(titleKey, "").trim();
        if (artist.isEmpty()) {
            return title;
        }
        if (title.isEmpty()) {
            return artist;
        }
        return artist + " - " + title;
    }

    private static String stripTags(String html) {
        // (?s) lets a tag that spans several lines be removed too.
        return html.replaceAll("(?s)<[^>]*>", "");
    }

    private static String unescape(String text) {
        return Html.fromHtml(text).toString();
    }

    private static Document parseXml(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // With DOCTYPE refused, a feed cannot declare or pull in external entities. A parser
            // that lacks the feature still parses, without that restriction.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // the platform parser may not support this feature
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource inputSource = new InputSource();
        inputSource.setCharacterStream(new StringReader(xml));
        return builder.parse(inputSource);
    }

    private static String childText(Element parent, String tag) {
        // getElementsByTagName searches all descendants, not only direct children, and only the
        // first match is used.
        NodeList nodes = parent.getElementsByTagName(tag);
        if (nodes.getLength() == 0 || nodes.item(0).getTextContent() == null) {
            return "";
        }
        return nodes.item(0).getTextContent().trim();
    }
}
