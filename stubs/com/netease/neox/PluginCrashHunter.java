package com.netease.neox;

import android.app.Activity;

/**
 * Stand-in for the crash hunter plugin (the crash reporter is not rebuilt): the listener it calls before it
 * posts a report.
 */
public class PluginCrashHunter {
    public interface IPrePostListener {
        void onPrePost(Activity activity, String target, boolean stats);
    }
}
