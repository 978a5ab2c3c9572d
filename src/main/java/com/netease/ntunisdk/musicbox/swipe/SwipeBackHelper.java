package com.netease.ntunisdk.musicbox.swipe;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Swipe-to-close for activities: each activity gets a SwipeBackPage in onCreate, the page wraps the
 * content in onPostCreate, and onDestroy drops it.
 */
public class SwipeBackHelper {

    private static final Map<Activity, SwipeBackPage> pages = new HashMap<>();

    public static void onCreate(Activity activity) {
        pages.put(activity, new SwipeBackPage(activity));
    }

    public static void onPostCreate(Activity activity) {
        SwipeBackPage page = pages.get(activity);
        if (page != null) {
            page.attach();
        }
    }

    public static void onDestroy(Activity activity) {
        pages.remove(activity);
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        return pages.get(activity);
    }
}
