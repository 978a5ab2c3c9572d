package com.netease.neox;

import android.app.Activity;

/**
 * Stand-in for the CC live player that wraps the ijk media player (the player and its stream are not rebuilt).
 * It keeps its state: playing, paused by the activity, or destroyed.
 */
public class CCPlayer {
    public boolean paused;
    public boolean destroyed;

    public CCPlayer(Activity context) {
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
