/*
 * Callbacks for scroll progress with a pixel offset, edge touch and scroll-to-close.
 */
package com.netease.ntunisdk.musicbox.swipe;

public interface SwipeListener {

    void onScroll(float progress, int px);

    void onEdgeTouch();

    void onScrollToClose();
}
