/*
 * Playback mode strings, each identical to its constant's name.
 */
package com.netease.ntunisdk.musicbox.constant;

public interface MusicBoxModeType {
    String list = "list";
    String singleloop = "singleloop";
    String shuffle = "shuffle";
    String loop = "loop";
}
