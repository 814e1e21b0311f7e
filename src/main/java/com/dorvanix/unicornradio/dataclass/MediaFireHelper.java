package com.dorvanix.unicornradio.dataclass;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MediaFire session token version 2 rules: the secret key from get_session_token.php is stepped
 * once before every call after the first, and every call is signed with the current key, the
 * server time from the same sign-in and the call's own URI.
 */
public class MediaFireHelper {

    /**
     * Next secret key: (secret_key * 16807) mod 2147483647. The key stays below 2^31, so the
     * product fits in a long.
     */
    public static long calculateNewSecreKey(long secretKey) {
        // Example: key 1 becomes 16807, then 282475249 on the next step.
        return (secretKey * 16807L) % 2147483647L;
    }

    /**
     * Signature: lowercase hex MD5 of (secret_key mod 256) + time + URI, where the URI is the
     * request's path and query without scheme and host, e.g.
     * "/api/1.3/folder/get_content.php?folder_key=x&session_token=y&response_format=json".
     * Callers pass the full URL with an empty trailing "&signature=", which is left out of the
     * signed URI.
     */
    public static String calculateNewSignature(String secretKey, String time, String url) {
        String uri = url;
        int schemeEnd = uri.indexOf("://");
        if (schemeEnd >= 0) {
            int pathStart = uri.indexOf('/', schemeEnd + 3);
            // A URL with nothing after the host signs just "/".
            uri = pathStart >= 0 ? uri.substring(pathStart) : "/";
        }
        if (uri.endsWith("&signature=")) {
            uri = uri.substring(0, uri.length() - "&signature=".length());
        }
        // Example: key "300" gives 300 % 256 = 44, so the hashed text starts with "44", then the
        // time, then the URI. A non-numeric key throws NumberFormatException.
        long keyMod = Long.parseLong(secretKey) % 256;
        return DigestUtils.md5Hex(keyMod + time + uri);
    }
}
