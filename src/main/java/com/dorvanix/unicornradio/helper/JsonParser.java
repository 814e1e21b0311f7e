package com.dorvanix.unicornradio.helper;

import org.json.JSONObject;

/**
 * Reads JSON values without the null checks at every caller.
 */
public class JsonParser {

    /**
     * The value under key as a string, or "" when the key is missing or holds JSON null, so
     * callers can test isEmpty() directly.
     */
    public static String getStringWithNotNull(JSONObject object, String key) {
        // optString alone would return the text "null" for a JSON null, hence the isNull check.
        if (object == null || !object.has(key) || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }
}
