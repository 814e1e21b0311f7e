// Stand-in for ParallaxScrollView (com.poliveira.apps.parallaxlistview): a ScrollView whose header
// view, set with setParallaxView, sits on top of the content and scrolls at half the speed of it.
package com.poliveira.apps.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class ParallaxScrollView extends ScrollView {

    private static final float SCROLL_MULTIPLIER = 0.5f;

    private View parallaxView;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Puts the view first in the scroll view's content layout, or makes it the content when the
     * scroll view is empty.
     */
    public void setParallaxView(View view) {
        if (parallaxView != null && parallaxView.getParent() instanceof ViewGroup) {
            ((ViewGroup) parallaxView.getParent()).removeView(parallaxView);
        }
        parallaxView = view;
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ((ViewGroup) getChildAt(0)).addView(view, 0);
        } else {
            addView(view);
        }
        applyParallax(getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        applyParallax(t);
    }

    private void applyParallax(int scrollY) {
        if (parallaxView != null) {
            // Pushing the header down by part of the scroll makes it move slower than the content.
            parallaxView.setTranslationY(scrollY * (1f - SCROLL_MULTIPLIER));
        }
    }
}
