// Stand-in for ExoPlayer r1's DefaultUriDataSource: the context and user agent a stream is opened
// with. The player sends the user agent as the request's User-Agent header.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource {

    private final Context context;
    private final String userAgent;

    /**
     * The listener is ignored here; ExoPlayer reports transfers to it.
     */
    public DefaultUriDataSource(Context context, Object listener, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    public Context getContext() {
        return context;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
