package com.dorvanix.unicornradio.dataclass;

/**
 * Names the SharedPreferences file (YouTube.class.getSimpleName()) that Gallery stores its feed
 * in; nothing else in the app uses it.
 */
public class YouTube {
}
