// Stand-in for mediarouter's MediaRouteButton (android.support.v7.app), which is not served. It is
// a plain image button the Cast code shows or hides; with no Cast device, it has no routes to offer.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Unlike mediarouter's, clicking opens no chooser.
 */
public class MediaRouteButton extends ImageButton {

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
