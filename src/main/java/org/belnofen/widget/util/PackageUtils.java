/*
 * Turns a package and activity name into an intent-scheme link and memoizes it in a private
 * SharedPreferences file under the key "package/activity". The package manager is consulted only
 * on a cache miss. An activity it can't find is stored as "", and that "" is returned on every
 * later call without another lookup.
 */
package org.belnofen.widget.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class PackageUtils {
    private static final String DEEPLINK_CACHE = "[widget_sdk]deeplink_cache";

    /**
     * The link that opens the given activity of the package ("intent:#Intent;component=...;end"),
     * or "" when the package declares no such activity. Found once, then cached.
     */
    public static String getCachedDeeplink(Context context, String packageName, String activityName) {
        SharedPreferences sp = context.getSharedPreferences(DEEPLINK_CACHE, Context.MODE_PRIVATE);
        String key = packageName + "/" + activityName;
        // A null default is what tells a miss apart from a cached "" for an activity that was not
        // found.
        String deeplink = sp.getString(key, null);
        if (deeplink == null) {
            ComponentName component = new ComponentName(packageName, activityName);
            try {
                context.getPackageManager().getActivityInfo(component, 0);
                deeplink = new Intent().setComponent(component).toUri(Intent.URI_INTENT_SCHEME);
            } catch (PackageManager.NameNotFoundException e) {
                deeplink = "";
            }
            sp.edit().putString(key, deeplink).apply();
        }
        return deeplink;
    }
}
