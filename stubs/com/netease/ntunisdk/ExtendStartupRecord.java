package com.netease.ntunisdk;

/**
 * Stand-in for the extend SDK's startup record (outside code that can't be had): the time of the last resume,
 * rewritten on each, and the count of restarts.
 */
public class ExtendStartupRecord {
    public static long lastResume;
    public static int restarts;

    public static void rewrite() {
        lastResume = System.currentTimeMillis();
    }

    public static void onRestart() {
        restarts++;
    }
}
