/*
 * Five playback states, from playing and paused to buffering and failed.
 */
package com.netease.ntunisdk.musicbox.constant;

public enum PlayStatus {
    playing,
    paused,
    stopped,
    buffering,
    failed
}
