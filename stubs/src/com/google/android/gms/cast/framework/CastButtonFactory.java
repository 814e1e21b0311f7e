// Stand-in for the Cast framework's CastButtonFactory. With no Cast device to route to, there is
// nothing to attach to the button, so setting it up leaves it as it is.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
