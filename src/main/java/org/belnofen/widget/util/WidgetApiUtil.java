/*
 * Wraps the Android app widget APIs and three SharedPreferences files for the host app: config
 * values, the name of a click callback class, and markers of which server and role have added a
 * widget. Update methods find live widget ids through AppWidgetManager, match them to provider
 * classes, create each provider by reflection and call its update with only the ids that concern
 * it. getWidgetInfo feeds updateAll, updateWidgetByAppId and isAppIdOnDesktop, and it returns an
 * empty object below Android 12, so there these do nothing or answer false. Pin requests pick
 * providers by their "appId" and "size" meta-data, and the callback overload reports the outcome
 * to WidgetAddBroadcastReceiver through a PendingIntent.
 */
package org.belnofen.widget.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.belnofen.widget.WidgetAddBroadcastReceiver;
import org.belnofen.widget.callback.AddWidgetCallback;
import org.belnofen.widget.provider.Provider;

public class WidgetApiUtil {
    /**
     * Keys inside the CONFIG_CACHE file; setUp, setLogin and setEnv each write a subset of them
     * through the JSON overload of setConfig.
     */
    private static final String DOMAIN = "domain";
    private static final String GAME_ID = "gameId";
    private static final String SERVER = "server";
    private static final String ROLE_ID = "roleId";
    private static final String EXTRA = "extra";
    private static final String ENV = "env";
    private static final String SDK_VERSION = "sdkVersion";

    /**
     * Key in the CALLBACK_CACHE file under which the click callback class name is kept.
     */
    private static final String ON_CLICK_CLASS = "onClickClass";

    /**
     * Name of the preferences file for config values; it is public so that other classes can open
     * the same file.
     */
    public static final String CONFIG_CACHE = "[widget_sdk]config_cache";

    public static final String CALLBACK_CACHE = "[widget_sdk]config_callback";

    /**
     * Name of the preferences file whose keys mark added widgets; only the presence of a key is
     * read, never its value.
     */
    public static final String WIDGET_ADDED_CACHE = "[widget_sdk]widget_added_cache";

    /**
     * Writes all seven keys in one apply. Keys outside these seven stay as they were, and
     * Android's editor treats a null value as a removal of that key.
     */
    public static void setConfig(Context context, String domain, String env, String gameId, String server, String roleId, String extra, String sdkVersion) {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(DOMAIN, domain);
        edit.putString(ENV, env);
        edit.putString(GAME_ID, gameId);
        edit.putString(SERVER, server);
        edit.putString(ROLE_ID, roleId);
        edit.putString(EXTRA, extra);
        edit.putString(SDK_VERSION, sdkVersion);
        edit.apply();
    }

    /**
     * Merges the JSON object into CONFIG_CACHE: each top-level key is written with its value's
     * text form, and keys absent from the JSON keep their old values. A null or empty string
     * writes nothing; malformed JSON throws from the parser, as nothing here catches it.
     */
    public static void setConfig(Context context, String configJSONString) {
        Log.i("[widget_sdk]", "setConfig: " + configJSONString);
        if (configJSONString != null && !configJSONString.isEmpty()) {
            JSONObject config = JSONObject.parseObject(configJSONString);
            SharedPreferences sp = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            for (String key : config.keySet()) {
                String value = config.getString(key);
                edit.putString(key, value);
            }
            edit.apply();
        }
    }

    /**
     * Copies every entry of CONFIG_CACHE into a fresh JSONObject by serializing the map from
     * getAll and parsing it back, so edits to the result never touch the stored file.
     */
    public static JSONObject getConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
        String s = JSONObject.toJSONString(sp.getAll());
        return JSONObject.parseObject(s);
    }

    public static void setOnWidgetClickCallback(Context context, String clickClassName) {
        Log.i("[widget_sdk]", "setOnWidgetClickCallback: " + clickClassName);
        SharedPreferences sp = context.getSharedPreferences(CALLBACK_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(ON_CLICK_CLASS, clickClassName);
        edit.apply();
    }

    /**
     * Returns the empty string, not null, when no callback class has been stored.
     */
    public static String getOnWidgetClickCallback(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CALLBACK_CACHE, Context.MODE_PRIVATE);
        return sp.getString(ON_CLICK_CLASS, "");
    }

    /**
     * Updates only the widgets bound to appId. Example: if AppUtil gives ids [5, 9] for appId and
     * getWidgetInfo lists provider A with [3, 5] and provider B with [9], A is updated with [5]
     * and B with [9]; a provider with no overlap is skipped.
     */
    public static void updateWidgetByAppId(Context context, String appId) {
        Log.i("[widget_sdk]", "updateWidgetByAppId: " + appId);
        try {
            JSONArray appWidgetIds = AppUtil.getAppWidgetIds(context, appId);
            //当前时间内确实不存在这个appId的组件，直接返回
            if (appWidgetIds == null || appWidgetIds.isEmpty()) {
                Log.e("[widget_sdk]", "appId:" + appId + " appWidgetIds is empty");
                return;
            }
            // Below Android 12 this is empty, so the loop runs zero times and nothing is updated.
            JSONObject widgetInfo = getWidgetInfo(context);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (String key : widgetInfo.keySet()) {
                try {
                    JSONObject jsonObject = widgetInfo.getJSONObject(key);
                    String providerClassName = jsonObject.getString("providerClassName");
                    // The cast holds because getWidgetInfo puts the raw int array into the
                    // JSONObject rather than a JSONArray.
                    int[] widgetIds = (int[]) jsonObject.get("widgetIds");
                    JSONArray jsonArray = new JSONArray();
                    // Intersection by nested loops, keeping the order of appWidgetIds; an id
                    // listed twice there is added twice.
                    for (int i = 0; i < appWidgetIds.size(); i++) {
                        int curAppWidgetId = appWidgetIds.getIntValue(i);
                        for (int j = 0; j < widgetIds.length; j++) {
                            if (widgetIds[j] == curAppWidgetId) {
                                jsonArray.add(curAppWidgetId);
                            }
                        }
                    }
                    if (jsonArray.isEmpty()) {
                        continue;
                    }
                    Log.i("[widget_sdk]", "appId:" + appId + ": curAppWidgetIds:" + JSONObject.toJSONString(jsonArray));
                    int length = jsonArray.size();
                    int[] curAppWidgetIds = new int[length];
                    for (int i = 0; i < curAppWidgetIds.length; i++) {
                        curAppWidgetIds[i] = jsonArray.getInteger(i);
                    }
                    // The provider is built by reflection, so each class needs a public
                    // no-argument constructor and must extend Provider, or the per-provider catch
                    // logs the failure and the loop moves on.
                    Class<? extends Provider> componentClass = Class.forName(providerClassName).asSubclass(Provider.class);
                    Provider provider = componentClass.newInstance();
                    // This inner catch and the one around it keep one failing provider from
                    // stopping the updates of the others.
                    try {
                        provider.update(context, appWidgetManager, curAppWidgetIds);
                    } catch (Exception e) {
                        Log.e("[widget_sdk]", "update widget by appId failed :" + e.getMessage());
                    }
                } catch (Exception e) {
                    Log.e("[widget_sdk]", "update widget by appId failed :" + e.getMessage());
                }
            }

        } catch (Exception e) {
            Log.e("[widget_sdk]", "update widget by appId failed :" + e.getMessage());
        }
    }

    /**
     * Finds the provider class from the system's record of the widget; for an id the system does
     * not know, getAppWidgetInfo gives null and the resulting exception is only logged.
     */
    public static void updateWidgetByWidgetId(Context context, int widgetId) {
        Log.i("[widget_sdk]", "updateWidgetByWidgetId: " + widgetId);
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            Class<? extends Provider> componentClass = Class.forName(appWidgetManager.getAppWidgetInfo(widgetId).provider.getClassName()).asSubclass(Provider.class);
            Provider provider = componentClass.newInstance();
            provider.update(context, appWidgetManager, new int[]{widgetId});
        } catch (Exception e) {
            Log.e("[widget_sdk]", "update widget by appWidgetId failed :" + e.getMessage());
        }
    }

    /**
     * Updates every placed widget of one provider class, whose ids come from AppWidgetManager for
     * the component built from that class.
     */
    public static void updateWidgetByProviderClass(Context context, Class<? extends Provider> componentClass) {
        Log.i("[widget_sdk]", "updateWidgetByProviderClass: " + componentClass);
        try {
            Provider provider = componentClass.newInstance();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            provider.update(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, provider.getClass())));
        } catch (Exception e) {
            Log.e("[widget_sdk]", "update widget by class failed :" + e.getMessage());
        }
    }

    /**
     * Updates each provider that has at least one placed widget, with all of its ids; each
     * provider has its own try, so one failure does not stop the rest.
     */
    public static void updateAll(Context context) {
        Log.i("[widget_sdk]", "updateAll");
        JSONObject widgetInfo = getWidgetInfo(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (String key : widgetInfo.keySet()) {
            try {
                JSONObject jsonObject = widgetInfo.getJSONObject(key);
                String providerClassName = jsonObject.getString("providerClassName");
                int[] widgetIds = (int[]) jsonObject.get("widgetIds");
                Class<? extends Provider> componentClass = Class.forName(providerClassName).asSubclass(Provider.class);
                Provider provider = componentClass.newInstance();
                provider.update(context, appWidgetManager, widgetIds);
            } catch (Exception e) {
                Log.e("[widget_sdk]", "update widget all failed:" + LogUtil.errorMsg(e));
            }
        }
    }

    /**
     * Builds a map from provider class name to an object holding that name and the int array of
     * its placed widget ids. Only this app's providers on Android 12 or later are read, and
     * providers with no placed widget are left out, so the result can be empty.
     */
    public static JSONObject getWidgetInfo(Context context) {
        Log.i("[widget_sdk]", "getWidgetInfo");
        JSONObject result = new JSONObject();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            List<AppWidgetProviderInfo> installedProviders = appWidgetManager.getInstalledProvidersForPackage(context.getPackageName(), null);
            for (AppWidgetProviderInfo appWidgetProviderInfo : installedProviders) {
                ActivityInfo activityInfo = appWidgetProviderInfo.getActivityInfo();
                try {
                    // The class is loaded only to build the ComponentName; a name that cannot be
                    // loaded is logged and that provider is skipped.
                    Class<?> componentClass = Class.forName(activityInfo.name);
                    int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, componentClass));
                    if (widgetIds.length <= 0) {
                        continue;
                    }
                    JSONObject widgetInfo = new JSONObject();
                    widgetInfo.put("providerClassName", activityInfo.name);
                    widgetInfo.put("widgetIds", widgetIds);
                    result.put(activityInfo.name, widgetInfo);
                } catch (Exception e) {
                    Log.e("[widget_sdk]", "getWidgetInfo failed:" + LogUtil.errorMsg(e));
                }
            }
        }
        return result;
    }

    /**
     * Asks the launcher to pin a widget of the given provider. It needs Android 8 and a launcher
     * that supports pinning, else it returns false; true only means the request was passed on, not
     * that the user placed the widget.
     */
    public static boolean addWidget2Desktop(Context context, Class<? extends Provider> cls) {
        Log.i("[widget_sdk]", "addWidget2Desktop: " + cls);
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if (supported) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            if (manager.isRequestPinAppWidgetSupported()) {
                return manager.requestPinAppWidget(new ComponentName(context, cls), null, null);
            }
        }
        return false;
    }

    /**
     * Pins a widget for appId without a result callback, on Android 12 or later. The first pass
     * takes a provider whose "appId" meta-data is "widget_" plus appId, whatever its size; only if
     * none is found does the second pass take a generic provider whose "appId" meta-data is
     * exactly "widget_" and whose "size" equals size.
     */
    public static boolean addWidget2Desktop(Context context, String appId, String size) {
        Log.i("[widget_sdk]", "addWidget2Desktop: " + appId + "_" + size);
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        if (supported) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            if (manager.isRequestPinAppWidgetSupported()) {
                List<AppWidgetProviderInfo> widgetProviderInfoList = manager.getInstalledProvidersForPackage(context.getPackageName(), null);
                //如果有appId相同的组件，直接使用
                for (AppWidgetProviderInfo widgetProviderInfo : widgetProviderInfoList) {
                    ActivityInfo activityInfo = widgetProviderInfo.getActivityInfo();
                    Bundle metaData = activityInfo.metaData;
                    // For appId "42" this matches a provider declared with "widget_42", and the
                    // first such provider in the list wins.
                    String curAppId = metaData.getString("appId");
                    if (("widget_" + appId).equals(curAppId)) {
                        try {
                            Class<?> componentClass = Class.forName(activityInfo.name);
                            ComponentName componentName = new ComponentName(context, componentClass);
                            return manager.requestPinAppWidget(componentName, null, null);
                        } catch (Exception e) {
                            Log.e("[widget_sdk]", "addWidget2Desktop failed:" + LogUtil.errorMsg(e));
                            return false;
                        }
                    }
                }

                //否则查找是否有可用的通用组件，有的话，将它作为指定组件
                for (AppWidgetProviderInfo widgetProviderInfo : widgetProviderInfoList) {
                    ActivityInfo activityInfo = widgetProviderInfo.getActivityInfo();
                    Bundle metaData = activityInfo.metaData;
                    String curAppId = metaData.getString("appId");
                    String curSize = metaData.getString("size");
                    if (size.equals(curSize) && "widget_".equals(curAppId)) {
                        try {
                            Class<?> componentClass = Class.forName(activityInfo.name);
                            ComponentName componentName = new ComponentName(context, componentClass);
                            // Binds appId to the generic provider's class name through AppUtil
                            // before the pin request is sent; an exact match in the first pass
                            // needs no such record.
                            AppUtil.cacheAppId(context, componentName.getClassName(), appId);
                            return manager.requestPinAppWidget(componentName, null, null);
                        } catch (Exception e) {
                            Log.e("[widget_sdk]", "addWidget2Desktop failed:" + LogUtil.errorMsg(e));
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same two-pass lookup as the overload above, adding a result callback and a timeout that are
     * handed to AppUtil.registerCallback.
     */
    public static boolean addWidget2Desktop(Context context, String appId, String size, Long timeout, AddWidgetCallback addWidgetCallback) {
        Log.i("[widget_sdk]", "addWidget2Desktop: " + appId + "_" + size);
        // Tag for this one request: current milliseconds, an underscore and a random number from 0
        // to 9999, so 1000 milliseconds with a draw of 4821 gives "1000_4821". It is cached before
        // any support check, so it is stored even when the method returns false.
        String randomId = System.currentTimeMillis() + "_" + (int) (Math.random() * 10000);
        AppUtil.cacheRandomId(context, randomId);

        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        if (supported) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            if (manager.isRequestPinAppWidgetSupported()) {
                List<AppWidgetProviderInfo> widgetProviderInfoList = manager.getInstalledProvidersForPackage(context.getPackageName(), null);
                //如果有appId相同的组件，直接使用
                for (AppWidgetProviderInfo widgetProviderInfo : widgetProviderInfoList) {
                    ActivityInfo activityInfo = widgetProviderInfo.getActivityInfo();
                    Bundle metaData = activityInfo.metaData;
                    String curAppId = metaData.getString("appId");
                    if (("widget_" + appId).equals(curAppId)) {
                        try {
                            Class<?> componentClass = Class.forName(activityInfo.name);
                            ComponentName componentName = new ComponentName(context, componentClass);
                            // The PendingIntent and the registered callback both carry the same
                            // randomId. A null callback fails inside initPendingIntent, is logged
                            // and makes the method return false.
                            PendingIntent pendingIntent = initPendingIntent(context, appId, size, randomId, addWidgetCallback);
                            //注册添加组件的回调
                            AppUtil.registerCallback(context, appId, size, randomId, addWidgetCallback, timeout);
                            // Registration comes before the request, so it is in place before the
                            // launcher can fire the PendingIntent.
                            return manager.requestPinAppWidget(componentName, null, pendingIntent);
                        } catch (Exception e) {
                            Log.e("[widget_sdk]", "addWidget2Desktop failed:" + LogUtil.errorMsg(e));
                            return false;
                        }
                    }
                }

                //否则查找是否有可用的通用组件，有的话，将它作为指定组件
                for (AppWidgetProviderInfo widgetProviderInfo : widgetProviderInfoList) {
                    ActivityInfo activityInfo = widgetProviderInfo.getActivityInfo();
                    Bundle metaData = activityInfo.metaData;
                    String curAppId = metaData.getString("appId");
                    String curSize = metaData.getString("size");
                    if (size.equals(curSize) && "widget_".equals(curAppId)) {
                        try {
                            Class<?> componentClass = Class.forName(activityInfo.name);
                            ComponentName componentName = new ComponentName(context, componentClass);
                            // As in the overload above, appId is bound to the generic provider's
                            // class before the request is sent.
                            AppUtil.cacheAppId(context, componentName.getClassName(), appId);
                            PendingIntent pendingIntent = initPendingIntent(context, appId, size, randomId, addWidgetCallback);
                            //注册添加组件的回调
                            AppUtil.registerCallback(context, appId, size, randomId, addWidgetCallback, timeout);
                            return manager.requestPinAppWidget(componentName, null, pendingIntent);
                        } catch (Exception e) {
                            Log.e("[widget_sdk]", "addWidget2Desktop failed:" + LogUtil.errorMsg(e));
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the broadcast the launcher sends once the widget is pinned; the extras carry the
     * request tag, the callback's class name, appId and size to WidgetAddBroadcastReceiver.
     */
    private static PendingIntent initPendingIntent(Context context, String appId, String size, String randomId, AddWidgetCallback addWidgetCallback) {
        Intent intent = new Intent(context, WidgetAddBroadcastReceiver.class);
        intent.setAction("org.belnofen.widget.WIDGET_ADD_ACTION");
        intent.putExtra("randomId", randomId);
        intent.putExtra("className", addWidgetCallback.getClass().getName());
        intent.putExtra("appId", appId);
        intent.putExtra("size", size);
        // PendingIntents with the same action, receiver and request code are one and the same, and
        // FLAG_UPDATE_CURRENT then replaces their extras; the random request code from 0 to 9999
        // keeps separate requests apart unless two draw the same number. FLAG_IMMUTABLE stops the
        // launcher from changing the extras.
        return PendingIntent.getBroadcast(context, (int) (Math.random() * 10000), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Disables the provider component, which takes it out of the launcher's widget list;
     * DONT_KILL_APP keeps the app's process running through the change.
     */
    public static void banWidget(Context context, Class<? extends Provider> cls) {
        Log.i("[widget_sdk]", "banWidget: " + cls);
        ComponentName componentName = new ComponentName(context, cls);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Reverses banWidget by enabling the provider component again, also without killing the app.
     */
    public static void allowWidget(Context context, Class<? extends Provider> cls) {
        Log.i("[widget_sdk]", "allowWidget: " + cls);
        ComponentName componentName = new ComponentName(context, cls);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Passes straight to AppUtil with the requested size.
     */
    public static JSONArray getAppList(Context context, String size) {
        Log.i("[widget_sdk]", "getAppList");
        return AppUtil.getAppList(context, size);
    }

    /**
     * Passes straight to AppUtil; only the call is logged here.
     */
    public static void setAppWidgetConfig(Context context, int appWidgetId, JSONObject config) {
        Log.i("[widget_sdk]", "setAppWidgetConfig: " + appWidgetId + "_" + config);
        AppUtil.setAppWidgetConfig(context, appWidgetId, config);
    }

    /**
     * Passes straight to DeviceUtil.
     */
    public static JSONObject getDeviceConfig(Context context) {
        return DeviceUtil.getDeviceConfig(context);
    }

    public static boolean isWidgetAdded(Context context, String server, String roleId) {
        Log.i("[widget_sdk]", "isWidgetAdded:" + server + "_" + roleId);
        SharedPreferences sharedPreferences = context.getSharedPreferences(WIDGET_ADDED_CACHE, Context.MODE_PRIVATE);
        // The key is server_roleId, or roleId alone when server is null or empty. For example, "s1"
        // and "r1" give "s1_r1".
        String key = server != null && !server.isEmpty() ? server + "_" + roleId : roleId;
        // Reads getAll so that only the presence of the key decides, whatever value it holds.
        return sharedPreferences.getAll().containsKey(key);
    }

    public static boolean isWidgetAddedWithAppId(Context context, String server, String roleId, String appId) {
        Log.i("[widget_sdk]", "isWidgetAddedWithAppId:" + server + "_" + roleId + "_" + appId);
        SharedPreferences sharedPreferences = context.getSharedPreferences(WIDGET_ADDED_CACHE, Context.MODE_PRIVATE);
        String key = server != null && !server.isEmpty() ? server + "_" + roleId : roleId;
        // Adds the app id. For example, "s1_r1" with "app1" gives "s1_r1_app1".
        key = key + "_" + appId;
        // True only after updateWidgetAdded has run with this same server, roleId and appId.
        return sharedPreferences.getAll().containsKey(key);
    }

    public static void updateWidgetAdded(Context context, String server, String roleId, String appId) {
        Log.i("[widget_sdk]", "updateWidgetAdded:" + server + "_" + roleId + "_" + appId);
        // An empty roleId records nothing, so both isWidgetAdded checks stay false.
        if (roleId == null || roleId.isEmpty()) {
            return;
        }
        // Same key rule as isWidgetAdded, so the markers written here are the ones both checks
        // look up.
        String key = server != null && !server.isEmpty() ? server + "_" + roleId : roleId;

        SharedPreferences sp = context.getSharedPreferences(WIDGET_ADDED_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Only key presence matters, so the values are empty. The plain key answers isWidgetAdded
        // and the appId key answers isWidgetAddedWithAppId. Neither is removed here.
        edit.putString(key, "");
        edit.putString(key + "_" + appId, "");
        edit.apply();
    }

    /**
     * Stores domain and gameId, leaving all other config keys as they are.
     */
    public static void setUp(Context context, String domain, String gameId) {
        JSONObject configJson = new JSONObject();
        configJson.put(DOMAIN, domain);
        configJson.put(GAME_ID, gameId);
        setConfig(context, configJson.toString());
    }

    /**
     * Nulls become empty strings, so all three keys reach setConfig and replace the earlier
     * login's server, role and extra.
     */
    public static void setLogin(Context context, String server, String roleId, String extra) {
        JSONObject configJson = new JSONObject();
        configJson.put(SERVER, server != null ? server : "");
        configJson.put(ROLE_ID, roleId != null ? roleId : "");
        configJson.put(EXTRA, extra != null ? extra : "");
        setConfig(context, configJson.toString());
    }

    /**
     * Writes only the env key and leaves the rest of the config untouched.
     */
    public static void setEnv(Context context, String env) {
        JSONObject configJson = new JSONObject();
        configJson.put(ENV, env);
        setConfig(context, configJson.toString());
    }

    /**
     * Alias of updateAll, so it also does nothing below Android 12.
     */
    public static void refresh(Context context) {
        updateAll(context);
    }

    /**
     * Alias of isWidgetAdded, with the same key rule.
     */
    public static boolean isAdded(Context context, String server, String roleId) {
        return isWidgetAdded(context, server, roleId);
    }

    /**
     * Alias of isWidgetAddedWithAppId.
     */
    public static boolean isAddedWithAppId(Context context, String server, String roleId, String appId) {
        return isWidgetAddedWithAppId(context, server, roleId, appId);
    }

    /**
     * True as soon as one id that AppUtil binds to appId is also a placed widget of one of this
     * app's providers; false when there is no such id, below Android 12, or on any error.
     */
    public static boolean isAppIdOnDesktop(Context context, String appId) {
        Log.i("[widget_sdk]", "isAppIdOnDesktop: " + appId);
        try {
            JSONArray appWidgetIds = AppUtil.getAppWidgetIds(context, appId);
            //当前时间内确实不存在这个appId的组件，直接返回
            if (appWidgetIds == null || appWidgetIds.isEmpty()) {
                return false;
            }
            JSONObject widgetInfo = getWidgetInfo(context);

            for (String key : widgetInfo.keySet()) {
                try {
                    JSONObject jsonObject = widgetInfo.getJSONObject(key);
                    // Same int array cast as in updateWidgetByAppId; a failure here only skips
                    // this provider.
                    int[] widgetIds = (int[]) jsonObject.get("widgetIds");
                    for (int i = 0; i < appWidgetIds.size(); i++) {
                        int curAppWidgetId = appWidgetIds.getIntValue(i);
                        for (int j = 0; j < widgetIds.length; j++) {
                            if (widgetIds[j] == curAppWidgetId) {
                                Log.i("[widget_sdk]", "appId:" + appId + ": curAppWidgetId:" + curAppWidgetId);
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("[widget_sdk]", "isAppIdOnDesktop failed :" + e.getMessage());
                }
            }

        } catch (Exception e) {
            Log.e("[widget_sdk]", "isAppIdOnDesktop failed :" + e.getMessage());
        }
        return false;
    }
}
