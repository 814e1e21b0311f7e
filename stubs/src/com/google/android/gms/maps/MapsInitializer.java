// Stand-in for Google Maps' MapsInitializer. There is no map renderer to set up here, so
// initialising does nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
