// Stand-in for ParallaxListView (com.poliveira.apps.parallaxlistview): a ListView whose header,
// set with setParallaxView, scrolls slower than the rows by the parameters' scroll multiplier.
// The zoom settings are kept, but this stand-in does not zoom the header.
package com.poliveira.apps.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ParallaxListView extends ListView {

    private final Parameters parameters = new Parameters();
    private View parallaxView;

    public ParallaxListView(Context context) {
        super(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds the view as the list's header, so list position 0 is this view. */
    public void setParallaxView(View view) {
        if (parallaxView != null) {
            removeHeaderView(parallaxView);
        }
        parallaxView = view;
        addHeaderView(view);
    }

    public Parameters getParameters() {
        return parameters;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // AbsListView calls this whenever its rows move.
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxView != null && parallaxView.getParent() == this && getFirstVisiblePosition() == 0) {
            // The header is drawn first, so rows below cover the part pushed down.
            int scrolled = -parallaxView.getTop();
            parallaxView.setTranslationY(Math.max(0, scrolled) * (1f - parameters.scrollMultiplier));
        }
    }

    public static class Parameters {

        private float scrollMultiplier = 0.5f;
        private boolean zoomEnable = true;
        private float zoomFactor = 1.2f;

        public void setScrollMultiplier(float scrollMultiplier) {
            this.scrollMultiplier = scrollMultiplier;
        }

        public void setZoomEnable(boolean zoomEnable) {
            this.zoomEnable = zoomEnable;
        }

        public void setZoomFactor(float zoomFactor) {
            this.zoomFactor = zoomFactor;
        }
    }
}
