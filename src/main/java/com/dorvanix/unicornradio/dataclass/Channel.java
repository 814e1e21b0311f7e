/*
 * Holds channel-related constants and persistence: a download URL template, the JSON key names
 * used in channel entries, an embedded category list in that JSON shape, and a mapping from
 * encoding labels to charset names. The channel list text and the current station index are stored
 * in a private SharedPreferences file named after the class. getPreference returns "[]" when
 * nothing is saved, so getJsonObject yields an empty array rather than null for a first run.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;

import static android.content.Context.MODE_PRIVATE;

public class Channel {
    /**
     * The three states a channel's artist thumbnail setting can take.
     */
    public static enum ArtistThumbStatus {
        Show, Hide, AppIcon;
    }

    public static final String main = "main";
    /**
     * Format template with three %s slots that are filled in to build the channel list download
     * address.
     */
    public static final String ChannelsUrl = "http://%s.mobilecast.example/account/users.assets/%s/json/%s/serverview.json";
    /**
     * Preference key names. Of these, the methods here use only ChannelKey for the list text and
     * CurrentChannelKey for the station index.
     */
    public static final String ChannelKey = "ChannelKey";
    public static final String CurrentChannelKey = "CurrentChannelKey";
    public static final String MountPoint_ID = "MountPoint_ID";
    public static final String StreamKey = "StreamKey";
    public static final String StreamTypeKey = "StreamTypeKey";

    public static final String bg_image = "bg_image";
    public static final String server_link = "server_link";
    public static final String stream_type = "stream_type";
    public static final String mountpoint = "mountpoint";
    public static final String streamid = "streamid";
    /**
     * The Java name differs from the JSON key, which is "account_id".
     */
    public static final String accountID = "account_id";
    public static final String latitude = "latitude";
    public static final String longitude = "longitude";
    public static final String position = "position";
    public static final String channel_name = "channel_name";
    public static final String channel_encoding ="channel_encoding";
    public static final String artist_thumb_status="artist_thumb_status";
    /**
     * The Java names mention radio, but the JSON keys read are "thumb_360" and "thumb_102".
     */
    public static final String radio_thumb_360="thumb_360";
    public static final String radio_thumb_102="thumb_102";
    public static final String now_playing = "now_playing";

    /**
     * A JSON array of category objects, each with a "catagory" name and a "channels" array. In the
     * first category the channels are entry objects directly. In the others they sit inside
     * "chunk0", "chunk1" and so on arrays. Each entry uses the key names declared above, such as
     * server_link, stream_type, channel_name, position and main, and some entries add mountpoint
     * or streamid.
     */
    public final static String JSON_CHANNEL_CATAGORY = "[{\"catagory\":\"main\",\"channels\":[{\"server_id\":14,\"server_link\":\"http:\\/\\/203.0.113.1:8066\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http:\\/\\/castsite.example\\/account\\/users.assets\\/16\\/backgrounds_16_banner1.jpg\",\"channel_name\":\"SugarRadio\",\"position\":14,\"main\":-1}]},{\"catagory\":\"pop\",\"channels\":[{\"chunk0\":[{\"server_id\":1,\"server_link\":\"http:\\/\\/203.0.113.2:8000\",\"stream_type\":\"icecast2\",\"mountpoint\":\"autodj\",\"bg_image\":\"http:\\/\\/castsite.example\\/account\\/users.assets\\/16\\/backgrounds_16_1444296128_19.jpg\",\"channel_name\":\"Kestrel1\",\"position\":1,\"main\":-1},{\"server_id\":2,\"server_link\":\"http:\\/\\/203.0.113.3:8130\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http://lifewallpaperz.com/images/2015/view/view-02.jpg\",\"channel_name\":\"181.FM - Kickin\",\"position\":2,\"main\":-1},{\"server_id\":3,\"server_link\":\"http:\\/\\/203.0.113.4:9006\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http://all4desktop.com/data_images/original/4198671-green-sea-view.jpg\",\"channel_name\":\"The Bay 96.9, 102.3, 103.2 fm\",\"position\":3,\"main\":-1}]}]},{\"catagory\":\"rock\",\"channels\":[{\"chunk0\":[{\"server_id\":4,\"server_link\":\"http: \\/\\/203.0.113.5: 7800\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //media-cdn.tripadvisor.com/media/photo-s/00/1d/4d/4d/view-from-level-7.jpg\",\"channel_name\":\"ABSOLUTELYCOUNTRYHITS\",\"position\":4,\"main\":-1},{\"server_id\":5,\"server_link\":\"http: \\/\\/203.0.113.6: 8092\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //whiteknighthotelintramuros.com/blog/wp-content/uploads/2012/04/Sunset-View.jpg\",\"channel_name\":\"WAFNFun92.7\",\"position\":5,\"main\":-1},{\"server_id\":6,\"server_link\":\"http: \\/\\/203.0.113.7: 7016\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"https: //upload.wikimedia.org/wikipedia/commons/9/9d/A_nice_view_of_Munnar.JPG\",\"channel_name\":\"PunjabiRadioUSA\",\"position\":6,\"main\":-1}]}]},{\"catagory\":\"R&B\",\"channels\":[{\"chunk0\":[{\"server_id\":7,\"server_link\":\"http: \\/\\/203.0.113.8: 2204\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //www.skylon.com/wp-content/uploads/2013/05/skylon-view.jpg\",\"channel_name\":\"RussianChristianRadio\",\"position\":7,\"main\":-1},{\"server_id\":8,\"server_link\":\"http: \\/\\/203.0.113.9: 8230\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //i.telegraph.co.uk/multimedia/archive/02448/Pinnacle_The_View__2448728k.jpg\",\"channel_name\":\"102.4FM: SPb,     Russia\",\"position\":8,\"main\":-1},{\"server_id\":9,\"server_link\":\"http: \\/\\/203.0.113.10: 8010\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //images.nationalgeographic.com/wpf/media-live/photos/000/061/cache/earth-full-view_6125_600x450.jpg\",\"channel_name\":\"DJFMUkraine\",\"position\":9,\"main\":-1}]},{\"chunk1\":[{\"server_id\":10,\"server_link\":\"http: \\/\\/203.0.113.11: 8128\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //sinhcafe.com/photo_north/Halongjunk/ParadiseCruises_Panoramic_view_halongbay_sinhcafe.jpg\",\"channel_name\":\"MiXFMUkraine\",\"position\":10,\"main\":-1}]}]},{\"catagory\":\"other\",\"channels\":[{\"chunk0\":[{\"server_id\":11,\"server_link\":\"http: \\/\\/203.0.113.12: 8083\",\"stream_type\":\"shoutcast2\",\"streamid\":\"1\",\"bg_image\":\"http: \\/\\/castsite.example\\/account\\/users.assets\\/16\\/backgrounds_16_1435051120_radio%20mic%20620%20400.jpg\",\"channel_name\":\"Kestrel\",\"position\":11,\"main\":11},{\"server_id\":12,\"server_link\":\"http: \\/\\/203.0.113.13: 8117\",\"stream_type\":\"shoutcast2\",\"streamid\":\"1\",\"bg_image\":\"http: //www.wallcoo.net/nature/2009_landscape_1680_desktop_05/images/Aerial%20View%20of%20Bora%20Bora%20French%20Polynesia.jpg\",\"channel_name\":\"CWRC30+Radio\",\"position\":12,\"main\":-1},{\"server_id\":13,\"server_link\":\"http: \\/\\/203.0.113.1: 8174\",\"stream_type\":\"shoutcast2\",\"streamid\":\"1\",\"bg_image\":\"http: \\/\\/castsite.example\\/account\\/users.assets\\/16\\/backgrounds_16_1418558074_backgrounds_123.png\",\"channel_name\":\"RocknCountry\",\"position\":13,\"main\":-1}]}]}]";

    /**
     * Stores the whole list text as one string. The synchronous commit makes it visible to an
     * immediate getPreference call.
     */
    public static void saveInPrefrecenc(String _channels) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(Channel.class.getSimpleName(), MODE_PRIVATE).edit();
        editor.putString(ChannelKey, _channels);
        editor.commit();
    }

    /**
     * The default "[]" means callers never receive null here, even before the first save.
     */
    public static String getPreference() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(Channel.class.getSimpleName(), MODE_PRIVATE);
        return sharedPreferences.getString(ChannelKey, "[]");
    }

    /**
     * Despite the name, this returns a JSONArray. Malformed text is swallowed and returns null,
     * but the "[]" default parses to an empty array.
     */
    public static JSONArray getJsonObject(String _channels) {
        JSONArray channelsJsonArray = null;
        try {
            channelsJsonArray = new JSONArray(_channels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelsJsonArray;
    }

    /**
     * Stores whatever index it is given without checking it against the list length. Callers must
     * keep it within range.
     */
    public static void setCurrentStation(int _position) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(Channel.class.getSimpleName(), MODE_PRIVATE).edit();
        editor.putInt(CurrentChannelKey, _position);
        editor.commit();
    }

    /**
     * Returns 0 when no station has been chosen yet, so the first entry is the default.
     */
    public static int getCurrentStation() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(Channel.class.getSimpleName(), MODE_PRIVATE);
        return sharedPreferences.getInt(CurrentChannelKey, 0);
    }

    /**
     * Maps an encoding label to a charset name. The match is case-sensitive, and a null label
     * throws NullPointerException because switch on a null String does. For example, "CP1251"
     * gives "windows-1251". Any unlisted label, including "Utf-8" and "ISO-8859-12", falls to
     * "windows-1254".
     */
    public static String getCharSet(String _channelEncoding) {
        switch (_channelEncoding) {
            case "CP1250":
                return "windows-1250";
            case "CP1251":
                return "windows-1251";
            case "CP1252":
                return "windows-1252";
            case "CP1253":
                return "windows-1253";
            case "CP1254":
                return "windows-1254";
            case "CP1255":
                return "windows-1255";
            case "CP1256":
                return "windows-1256";
            case "CP1257":
                return "windows-1257";
            case "CP1258":
                return "windows-1258";
            // Only these two exact spellings of UTF-8 are recognized; both return "utf-8".
            case "utf-8":
            case "UTF-8":
                return "utf-8";
            case "ISO-8859-1":
            case "ISO-8859-2":
            case "ISO-8859-3":
            case "ISO-8859-4":
            case "ISO-8859-5":
            case "ISO-8859-6":
            case "ISO-8859-7":
            case "ISO-8859-8":
            case "ISO-8859-9":
            case "ISO-8859-10":
            case "ISO-8859-11":
            case "ISO-8859-13":
            case "ISO-8859-14":
            case "ISO-8859-15":
            case "ISO-8859-16":
                // Listed ISO labels are returned lower-cased, so "ISO-8859-15" becomes
                // "iso-8859-15".
                return _channelEncoding.toLowerCase();
            default:
                return "windows-1254";
        }
    }
}
