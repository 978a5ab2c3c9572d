package com.netease.ntunisdk.musicbox.swipe;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity's swipe settings. A drag to the right that starts within the edge moves the content
 * along; released past closePercent of the width it finishes the activity, else it springs back.
 */
public class SwipeBackPage {

    private final Activity activity;
    private final SwipeBackLayout layout;
    private final List<SwipeListener> listeners = new ArrayList<>();

    private boolean enable = true;
    private int edge = 50;
    private float edgePercent;
    private float sensitivity = 0.5f;
    private float closePercent = 0.5f;
    private boolean disallowIntercept;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
        layout = new SwipeBackLayout();
    }

    /**
     * Moves the window's content into the swipe layout.
     */
    void attach() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        layout.addView(content);
        decor.addView(layout);
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public SwipeBackPage setSwipeEdge(int px) {
        edge = px;
        return this;
    }

    /**
     * The edge is the wider of setSwipeEdge's px and this part of the width.
     */
    public SwipeBackPage setSwipeEdgePercent(float percent) {
        edgePercent = percent;
        return this;
    }

    /**
     * 0 needs a long move before the drag starts, 1 starts it at once.
     */
    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    /**
     * Shown behind the content as it moves away.
     */
    public SwipeBackPage setScrimColor(int color) {
        layout.setBackgroundColor(color);
        return this;
    }

    public SwipeBackPage setClosePercent(float percent) {
        closePercent = percent;
        return this;
    }

    /**
     * Moving the page below along (parallax) is not done here; the callers turn it off.
     */
    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        return this;
    }

    public SwipeBackPage setSwipeRelateOffset(int px) {
        return this;
    }

    /**
     * True leaves touches to the views that take them: only the rest starts a swipe.
     */
    public SwipeBackPage setDisallowInterceptTouchEvent(boolean disallow) {
        disallowIntercept = disallow;
        return this;
    }

    public SwipeBackPage addListener(SwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    private class SwipeBackLayout extends FrameLayout {
        private float downX;
        private boolean tracking;
        private boolean dragging;

        SwipeBackLayout() {
            super(activity);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return !disallowIntercept && track(ev) && dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return track(ev);
        }

        private boolean track(MotionEvent ev) {
            if (!enable) {
                return false;
            }
            int width = getWidth();
            View content = getChildAt(0);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    tracking = downX <= Math.max(edge, width * edgePercent);
                    dragging = false;
                    if (tracking) {
                        for (SwipeListener l : listeners) l.onEdgeTouch();
                    }
                    return tracking;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking) {
                        return false;
                    }
                    float dx = Math.max(0, ev.getX() - downX);
                    if (dx > ViewConfiguration.get(activity).getScaledTouchSlop() * (1 - sensitivity)) {
                        dragging = true;
                    }
                    if (dragging) {
                        content.setTranslationX(dx);
                        for (SwipeListener l : listeners) l.onScroll(dx / width, (int) dx);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!tracking) {
                        return false;
                    }
                    tracking = false;
                    if (dragging && content.getTranslationX() >= width * closePercent) {
                        for (SwipeListener l : listeners) l.onScrollToClose();
                        activity.finish();
                    } else {
                        content.setTranslationX(0);
                    }
                    return true;
            }
            return false;
        }
    }
}
