package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.belnofen.widget.callback.AddWidgetCallback;

/**
 * 缓存 app 相关
 */
public class AppUtil {

    /**
     * Appended to the config's "domain" value to form the list endpoint URL.
     */
    private static final String LIST_PATH = "/widget/list";
    public static final String APPID_CACHE = "[widget_sdk]appId_cache";
    /**
     * One file holds three kinds of keys: window size to app list JSON, appWidgetId to widget
     * config JSON, and "appId_" + appId to a JSON array of appWidgetIds. The prefix keeps an appId
     * from sharing an entry with a size or an appWidgetId of the same text.
     */
    private static final String APP_CACHE = "[widget_sdk]app_cache";
    public static final String APP_WIDGET_ID_CACHE = "[widget_sdk]appWidgetId_cache";
    public static final String RANDOM_ID_CACHE = "[widget_sdk]randomId_cache";
    public static final String SUCCESS_RANDOM_ID_CACHE = "[widget_sdk]success_randomId_cache";


    /**
     * 获取 app 列表
     *
     * @param context 上下文
     * @param size    窗口大小
     * @return app 列表
     */
    public static JSONArray getAppList(Context context, String size) {
        // If any of the three configs is missing or empty, an empty array is returned without a
        // request and without reading the cache.
        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            Log.i("[widget_sdk]", "config is empty");
            return new JSONArray();
        }

        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()) {
            Log.i("[widget_sdk]", "device config is empty");
            return new JSONArray();
        }

        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"), config.getString("roleId"));
        if (authConfig == null || authConfig.isEmpty()) {
            Log.i("[widget_sdk]", "auth config is empty");
            return new JSONArray();
        }

        // Later putAll calls win on duplicate keys, so auth values override device values, which
        // override config. The explicit fields below override all three.
        JSONObject postData = new JSONObject();
        postData.putAll(config);
        postData.putAll(deviceConfig);
        postData.putAll(authConfig);
        // 窗口大小
        postData.put("size", size);
        postData.put("language", LangUtil.getLang(context));
        postData.put("uuid", UuidUtil.getUuid(context));
        // Battery fields are only sent on API 26 and above; older devices omit both keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batStatus = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            postData.put("batteryLevel", batLevel);
            postData.put("batteryState", batStatus);
        }

        postData.put("sdkVersion", 3);
        JSONObject response = HttpUtil.sendPostAsyncBlock(config.getString("domain") + LIST_PATH, postData.toJSONString(), null);
        // A missing response, a missing statusCode or any code other than 200 falls back to the
        // cached list for this size. With no cached list the result is an empty array.
        if (response == null || !response.containsKey("statusCode") || response.getIntValue("statusCode") != 200) {
            Log.i("[widget_sdk]", "get app list error :" + JSONObject.toJSONString(response));
            // 如果接口调用失败，返回缓存的数据
            return getCachedAppList(context, size);
        }

        JSONArray appList = response.getJSONArray("data");
        // A successful response replaces the cached list for this size.
        cacheAppList(context, size, appList);
        return appList;
    }

    /**
     * 缓存 app 列表
     *
     * @param context 上下文
     * @param size    窗口大小
     * @param appList app 列表
     */
    public static void cacheAppList(Context context, String size, JSONArray appList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Keyed by size, so each window size keeps only its latest list.
        editor.putString(size, appList.toJSONString());
        editor.apply();
    }

    /**
     * 获取缓存的 App 列表
     *
     * @param context 上下文
     * @param size    窗口大小
     * @return app 列表
     */
    public static JSONArray getCachedAppList(Context context, String size) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        // An unknown size yields an empty array from the "[]" default.
        return JSONObject.parseArray(sharedPreferences.getString(size, "[]"));
    }

    /**
     * 缓存 App 配置
     *
     * @param context        上下文
     * @param appWidgetId    窗口 id
     * @param appWidgetConfig 窗口配置
     */
    public static void setAppWidgetConfig(Context context, int appWidgetId, JSONObject appWidgetConfig) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The widget config key is the appWidgetId as decimal text, e.g. 42 becomes "42".
        editor.putString(String.valueOf(appWidgetId), appWidgetConfig.toJSONString());
        // 根据 appId 缓存 appWidgetId
        // 一个app可能有多个窗口id出现，所以用数组存储
        String appId = appWidgetConfig.getString("appId");
        JSONArray appIdArray = JSONObject.parseArray(sharedPreferences.getString("appId_" + appId, "[]"));
        // Ids already in the array are skipped, so saving the same widget again keeps the array
        // unique.
        if (!appIdArray.contains(appWidgetId)) {
            appIdArray.add(appWidgetId);
            editor.putString("appId_" + appId, appIdArray.toJSONString());
        }
        editor.apply();
    }

    /**
     * @param context     上下文
     * @param appWidgetId 窗口 id
     * @return app 配置
     */
    public static JSONObject getAppWidgetConfig(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        String appConfig = sharedPreferences.getString(String.valueOf(appWidgetId), "{}");
        // An unknown id parses the "{}" default to an empty object.
        return JSONObject.parseObject(appConfig);
    }

    /**
     * 获取 appId 对应的窗口 id 数组
     *
     * @param context 上下文
     * @param appId   appId
     * @return 窗口 id 数组
     */
    public static JSONArray getAppWidgetIds(Context context, String appId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        String appWidgetIds = sharedPreferences.getString("appId_" + appId, "[]");
        return JSONObject.parseArray(appWidgetIds);
    }

    /**
     * 缓存 appid
     *
     * @param context 上下文
     * @param providerClassName provider 类名
     * @param appId   appid
     */
    public static void cacheAppId(Context context, String providerClassName, String appId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPID_CACHE, Context.MODE_PRIVATE);
        // get appids by provider class
        JSONArray appIds = JSONObject.parseArray(sharedPreferences.getString(providerClassName, "[]"));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Appends without checking for duplicates. The newest entry is always last, which
        // getCachedAppId relies on.
        appIds.add(appId);
        editor.putString(providerClassName, appIds.toJSONString());
        editor.apply();
    }

    /**
     * 获取缓存的 app id
     *
     * @param context 上下文
     * @param providerClassName provider 类名
     * @return 最后一个 appid
     */
    public static String getCachedAppId(Context context, String providerClassName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPID_CACHE, Context.MODE_PRIVATE);
        // get appids by provider class
        JSONArray appIds = JSONObject.parseArray(sharedPreferences.getString(providerClassName, "[]"));
        // Returns null for a missing or empty list, otherwise the most recently added appId.
        if (appIds == null || appIds.isEmpty()) {
            return null;
        }
        // 获取最后一个 appid
        return appIds.getString(appIds.size() - 1);
    }

    /**
     * 删除缓存的 appid
     *
     * @param context 上下文
     * @param providerClassName provider 类名
     * @param appId   appid
     */
    public static void removeCachedAppId(Context context, String providerClassName, String appId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPID_CACHE, Context.MODE_PRIVATE);
        // get appids by provider class
        JSONArray appIds = JSONObject.parseArray(sharedPreferences.getString(providerClassName, "[]"));
        if (appIds == null || appIds.isEmpty()) {
            return;
        }
        // Removes only the first matching entry; if the id was cached more than once, the later
        // copies remain.
        appIds.remove(appId);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(providerClassName, appIds.toJSONString());
        editor.apply();
    }

    /**
     * 缓存 randomId
     *
     * @param context  上下文
     * @param randomId 随机 id
     */
    public static void cacheRandomId(Context context, String randomId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RANDOM_ID_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The value is the caching time, used by cacheRandomIdWithAppWidgetId to pick the newest
        // id.
        editor.putLong(randomId, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * 缓存 appWidgetIdRandom
     *
     * @param context     上下文
     * @param appWidgetId 窗口 id
     */
    public static void cacheRandomIdWithAppWidgetId(Context context, int appWidgetId) {
        SharedPreferences appWidgetIdPreferences = context.getSharedPreferences(APP_WIDGET_ID_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor appWidgetIdEditor = appWidgetIdPreferences.edit();

        SharedPreferences preference = context.getSharedPreferences(RANDOM_ID_CACHE, Context.MODE_PRIVATE);

        // Stored for the widget when no pending randomId exists.
        String randomId = "-1";

        // 将preference.getAll()转换为一个List<SimpleEntry<String, Long>>对象
        Map<String, ?> allEntries = preference.getAll();
        if (allEntries != null && !allEntries.isEmpty()) {
            List<AbstractMap.SimpleEntry<String, Long>> sortedEntries = new ArrayList<>();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                Object value = entry.getValue();
                // Only Long values, the timestamps written by cacheRandomId, are considered; other
                // types are ignored.
                if (value instanceof Long) {
                    sortedEntries.add(new AbstractMap.SimpleEntry<>(entry.getKey(), (Long) value));
                }
            }

            // 按时间倒序排序，最新的在前
            Collections.sort(sortedEntries, (a, b) -> Long.compare(b.getValue(), a.getValue()));

            // 取最新的 randomId
            Iterator<AbstractMap.SimpleEntry<String, Long>> iterator = sortedEntries.iterator();
            if (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                // The newest randomId is consumed: it is removed from the pending cache so it
                // cannot be bound to a second widget. It is then written to the success cache,
                // where the key change wakes any registerCallback listener waiting for it.
                randomId = entry.getKey();

                // 删除 randomId 缓存
                SharedPreferences.Editor randomIdEditor = preference.edit();
                randomIdEditor.remove(randomId);
                randomIdEditor.apply();

                // 缓存 newest successRandomId
                cacheSuccessRandomId(context, randomId, appWidgetId);
            }
        }

        // The widget always gets a mapping, "-1" when nothing was pending.
        appWidgetIdEditor.putString(String.valueOf(appWidgetId), randomId);
        appWidgetIdEditor.apply();
    }

    /**
     * 缓存 newest successRandomId
     *
     * @param context  上下文
     * @param randomId 随机 id
     */
    public static void cacheSuccessRandomId(Context context, String randomId, int appWidgetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SUCCESS_RANDOM_ID_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is the randomId and the value the widget id; registerCallback watches this file
        // for that key.
        editor.putInt(randomId, appWidgetId);
        editor.apply();
    }

    /**
     * 获取 appWidgetIdRandom 对应的 randomId
     *
     * @param context     上下文
     * @param appWidgetId 窗口 id
     * @return randomId
     */
    public static String getRandomIdWithAppWidgetId(Context context, int appWidgetId) {
        SharedPreferences preferences = context.getSharedPreferences(APP_WIDGET_ID_CACHE, Context.MODE_PRIVATE);
        return preferences.getString(String.valueOf(appWidgetId), null);
    }

    /**
     * 获取 randomId 对应的 appWidgetId
     *
     * @param context  上下文
     * @param randomId 随机 id
     * @return appWidgetId
     */
    public static Integer getAppWidgetIdWithRandomId(Context context, String randomId) {
        SharedPreferences preferences = context.getSharedPreferences(SUCCESS_RANDOM_ID_CACHE, Context.MODE_PRIVATE);
        // -1 means no widget has been bound to this randomId.
        return preferences.getInt(randomId, -1);
    }

    /**
     * 注册回调
     *
     * @param context  上下文
     * @param appId    app id
     * @param size     窗口大小
     * @param randomId 随机 id
     * @param callback 回调
     * @param timeout  超时时间
     */
    public static void registerCallback(Context context, String appId, String size, final String randomId, AddWidgetCallback callback, long timeout) {
        // 监听 SharedPreferences 变化
        final SharedPreferences spf = context.getSharedPreferences(AppUtil.SUCCESS_RANDOM_ID_CACHE, Context.MODE_PRIVATE);
        final Handler handler = new Handler(Looper.getMainLooper());
        // A one-element array lets the listener reach the timeout runnable, which is created after
        // it.
        final Runnable[] timeoutRunnable = new Runnable[1];
        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Changes to other keys are ignored; only this request's randomId counts.
                if (randomId.equals(key)) {
                    // 取消延时任务
                    if (timeoutRunnable[0] != null) {
                        // Success and timeout each cancel the other, so only one of onSuccess or
                        // onFail is reported.
                        handler.removeCallbacks(timeoutRunnable[0]);
                    }
                    // 取消监听
                    spf.unregisterOnSharedPreferenceChangeListener(this);
                    // 回调
                    callback.onSuccess(context, appId, size, 200, "success");
                }
            }
        };
        // SharedPreferences keeps listeners only weakly. This posted runnable holds the listener,
        // keeping it alive while the timeout is pending.
        timeoutRunnable[0] = () -> {
            // 取消 SharedPreferences 监听
            spf.unregisterOnSharedPreferenceChangeListener(listener);
            // 回调失败
            callback.onFail(context, appId, size, 202, "timeout");
        };
        spf.registerOnSharedPreferenceChangeListener(listener);
        // timeout is in milliseconds. The reported codes are 200 on success and 202 on timeout.
        handler.postDelayed(timeoutRunnable[0], timeout);
    }
}
