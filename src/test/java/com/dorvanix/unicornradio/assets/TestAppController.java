package com.dorvanix.unicornradio.assets;

import org.robolectric.Shadows;

/**
 * The app's own AppController as Robolectric starts it, on a device without Google Play services:
 * the Facebook SDK's bind to the advertising-id service fails, as it does on such a device,
 * instead of connecting to a null service.
 */
public class TestAppController extends AppController {

    @Override
    public void onCreate() {
        // This has to come before super.onCreate, which starts the SDK that binds to this action.
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
