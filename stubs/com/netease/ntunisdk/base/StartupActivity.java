package com.netease.ntunisdk.base;

/**
 * Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): the startup screen of some channels. The
 * stand-in's channel has none, so it goes on at once.
 */
public class StartupActivity {
    public static void popStartup(android.content.Context context, Runnable then) {
        if (then != null) {
            then.run();
        }
    }
}
