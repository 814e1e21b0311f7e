// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a FrameLayout that takes over an
// activity's content and shows a menu view over its left or right side. Showing the menu dims the
// content by the fade degree; tapping the dimmed content or swiping back closes the menu, and a
// swipe toward the content (from its edge with TOUCHMODE_MARGIN) opens it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Unlike the library, where the content view slides aside to reveal a menu laid out behind it, the
 * menu here is a layer drawn on top of the content, and the content never moves.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private FrameLayout contentHolder;
    private View fadeView;
    private FrameLayout menuHolder;
    private View menu;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int behindWidth = -1;
    private float fadeDegree;
    private boolean menuShowing;

    private OnOpenListener onOpenListener;
    private OnClosedListener onClosedListener;

    private final int touchSlop;
    private final int marginWidth;
    private float downX;
    private float downY;
    private boolean tracking;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);

        contentHolder = new FrameLayout(context);
        addView(contentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        fadeView = new View(context);
        fadeView.setBackgroundColor(Color.BLACK);
        fadeView.setVisibility(View.GONE);
        fadeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(fadeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        menuHolder = new FrameLayout(context);
        menuHolder.setVisibility(View.GONE);
        // Touches on the menu's empty parts stay in the menu.
        menuHolder.setClickable(true);
        addView(menuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.LEFT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        ((LayoutParams) menuHolder.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        requestLayout();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /** How much of the content stays in view beside the open menu, in pixels. */
    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        this.behindWidth = -1;
        requestLayout();
    }

    /** The open menu's width, in pixels. */
    public void setBehindWidth(int behindWidth) {
        this.behindWidth = behindWidth;
        requestLayout();
    }

    /** How dark the content gets while the menu shows, from 0 (not at all) to 1 (black). */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        fadeView.setAlpha(fadeDegree);
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, menuHolder, false));
    }

    public void setMenu(View view) {
        menuHolder.removeAllViews();
        menu = view;
        menuHolder.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return menu;
    }

    /**
     * Moves the activity's views into this menu's content and puts this menu in their place:
     * SLIDING_CONTENT takes the views below the action bar, SLIDING_WINDOW the whole window.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup root;
        if (slideStyle == SLIDING_WINDOW) {
            root = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            root = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            contentHolder.addView(child);
        }
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * Opening and closing here only switch visibility at once, with no slide animation, unlike the
     * library's showMenu and showContent, which scroll the content aside or back by default.
     */
    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        menuHolder.setVisibility(View.VISIBLE);
        fadeView.setVisibility(View.VISIBLE);
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        menuHolder.setVisibility(View.GONE);
        fadeView.setVisibility(View.GONE);
        if (onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int menuWidth = behindWidth >= 0 ? behindWidth : width - behindOffset;
        menuHolder.getLayoutParams().width = Math.max(0, Math.min(menuWidth, width));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchModeAbove == TOUCHMODE_NONE && !menuShowing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tracking = menuShowing || touchModeAbove == TOUCHMODE_FULLSCREEN || nearOpeningEdge(downX);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Only a mostly sideways drag is a swipe; anything else goes to the children.
                return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!tracking) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            tracking = false;
            float dx = event.getX() - downX;
            boolean towardContent = mode == RIGHT ? dx < 0 : dx > 0;
            if (Math.abs(dx) > touchSlop) {
                if (towardContent) {
                    showMenu();
                } else {
                    showContent();
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
        }
        return true;
    }

    private boolean nearOpeningEdge(float x) {
        return mode == RIGHT ? x >= getWidth() - marginWidth : x <= marginWidth;
    }
}
