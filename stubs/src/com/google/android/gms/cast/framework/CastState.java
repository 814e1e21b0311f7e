// Stand-in for the Cast framework's CastState: the one state code the app compares with. Here no
// Cast device is ever found, so this is the only state there is.
package com.google.android.gms.cast.framework;

public final class CastState {

    public static final int NO_DEVICES_AVAILABLE = 1;

    private CastState() {
    }
}
