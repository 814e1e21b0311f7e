/*
 * Extends Volley's NetworkImageView and turns on fading edges on all four sides with a 300-pixel
 * length. Only the bottom strength override returns a non-zero value, so only the bottom edge
 * fades visibly, at half strength.
 */
package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.ui.NetworkImageView;

public class FadingImageView extends NetworkImageView {

    /**
     * The strengths are fractions from 0 to 1 that scale the fade length. For example, 0.5 × 300
     * gives a bottom fade of about 150 pixels, and 0 gives none.
     */
    private float BottomFadeStrength = 0.5f;
    private float OtherEdgesFadeStrength = 0f;
    private int FadeLength = 300;

    /**
     * The three constructors repeat the same fade setup, so a change to it must be made in all
     * three.
     */
    public FadingImageView(Context context) {
        super(context);
        this.setFadingEdgeLength(FadeLength);
        this.setVerticalFadingEdgeEnabled(true);
        this.setHorizontalFadingEdgeEnabled(true);
    }

    public FadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFadingEdgeLength(FadeLength);
        this.setVerticalFadingEdgeEnabled(true);
        this.setHorizontalFadingEdgeEnabled(true);
    }

    public FadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setFadingEdgeLength(FadeLength);
        this.setVerticalFadingEdgeEnabled(true);
        this.setHorizontalFadingEdgeEnabled(true);
    }

    /**
     * The View framework reads these overrides when it draws the fading edges, so a change to the
     * fields shows on the next redraw.
     */
    @Override
    protected float getBottomFadingEdgeStrength(){
        return BottomFadeStrength;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return OtherEdgesFadeStrength;
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return OtherEdgesFadeStrength;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return OtherEdgesFadeStrength;
    }
}
