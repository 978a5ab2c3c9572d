/*
 * Playback control action strings, each equal to its constant name, from play through seek and
 * setMode.
 */
package com.netease.ntunisdk.musicbox.constant;

public interface MusicBoxControlType {
    String play = "play";
    String pause = "pause";
    String resume = "resume";

    String stop = "stop";
    String next = "next";
    String previous = "previous";
    String seek = "seek";
    String setMode = "setMode";
}
