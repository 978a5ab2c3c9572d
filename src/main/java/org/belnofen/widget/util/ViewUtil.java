/*
 * Builds JSON request bodies for a home-screen widget and posts them to the domain given in global
 * config. getView fetches the widget's layout, and click, jump and download report user actions.
 * Each of these merges global, device and auth config, resolves the appId from the argument or
 * from the per-widget config kept through AppUtil, then adds common fields: language, uuid,
 * battery, cached design id and deeplink. View responses and their design ids are cached per
 * appWidgetId in a private shared-preferences file. A failed view request can fall back to the
 * last good view, and later requests can send that design id.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class ViewUtil {

    public static final String VIEW_PATH = "/widget/view";
    private static final String CLICK_PATH = "/widget/click";
    private static final String JUMP_PATH = "/widget/jump";
    private static final String DOWNLOAD_PATH = "/widget/download";

    /**
     * One file holds both per-widget caches: the view JSON under the widget id itself, and the
     * design id under the id plus "_designId".
     */
    private static final String VIEW_CACHE = "[widget_sdk]view_cache";

    /**
     * If any of the three configs is missing or empty, returns an empty object. Otherwise the
     * private overload returns null when no appId can be resolved or the server reports the widget
     * offline, and the fetched or cached view in all other cases.
     */
    public static JSONObject getView(Context context, int appWidgetId, String appId, String size, String cachedKey) {
        String idWithAppWidgetId = AppUtil.getRandomIdWithAppWidgetId(context, appWidgetId);
        if (idWithAppWidgetId == null) {
            //首次获取，缓存随机 id
            AppUtil.cacheRandomIdWithAppWidgetId(context, appWidgetId);
        }

        JSONObject globalConfig = WidgetApiUtil.getConfig(context);
        if (globalConfig == null || globalConfig.isEmpty()){
            Log.i("[widget_sdk]", "config is empty");
            return new JSONObject();
        }
        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()){
            Log.i("[widget_sdk]", "device config is empty");
            return new JSONObject();
        }

        // Auth config is looked up with the gameId and roleId taken from global config.
        JSONObject authConfig = AuthUtil.getAuthConfig(globalConfig.getString("gameId"), globalConfig.getString("roleId"));
        if (authConfig == null || authConfig.isEmpty()){
            Log.i("[widget_sdk]", "auth config is empty");
            return new JSONObject();
        }

        return getView(context, globalConfig, deviceConfig, authConfig, appWidgetId, appId, size, cachedKey);
    }

    /**
     * Keys are merged in the order global, device, auth, then any extra config, so a later source
     * overwrites an earlier one on a shared key. The fields put afterwards (appId, size, mode and
     * so on) overwrite all of them.
     */
    private static JSONObject getView(Context context, JSONObject globalConfig, JSONObject deviceConfig, JSONObject authConfig, int appWidgetId, String appId, String size, String cachedKey) {
        JSONObject params = new JSONObject();
        params.putAll(globalConfig);
        params.putAll(deviceConfig);
        params.putAll(authConfig);

        // With no appId argument, the widget's stored config is used. If that is missing too, an
        // appId cached under cachedKey is taken: it is saved as this widget's config and then
        // removed from that cache through AppUtil.
        if (appId == null || appId.isEmpty()){
            JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
            if (appWidgetConfig == null || appWidgetConfig.isEmpty()){
                Log.i("[widget_sdk]", "AppWidgetConfig is empty");

                String cachedAppId = AppUtil.getCachedAppId(context, cachedKey);
                if (cachedAppId == null || cachedAppId.isEmpty()){
                    Log.i("[widget_sdk]", "cachedAppId is empty");
                    return null;
                }

                appWidgetConfig = new JSONObject();
                appWidgetConfig.put("appId", cachedAppId);
                AppUtil.setAppWidgetConfig(context, appWidgetId, appWidgetConfig);
                AppUtil.removeCachedAppId(context, cachedKey, cachedAppId);
            }
            // This may be the config just built from the cached appId, which never holds extra.
            appId = appWidgetConfig.getString("appId");
            if (appId == null || appId.isEmpty()){
                Log.i("[widget_sdk]", "appId is empty");
                return null;
            }

            if (appWidgetConfig.containsKey("extra")){
                // extra is stored as a JSON string. It is parsed and merged into params, and a
                // parse result of null adds nothing.
                JSONObject extraConfig = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extraConfig != null) {
                    params.putAll(extraConfig);
                }
            }
        } else {
            // An explicit appId is saved as a config holding only appId, and this branch merges no
            // extra config into params.
            JSONObject appWidgetConfig = new JSONObject();
            appWidgetConfig.put("appId", appId);
            AppUtil.setAppWidgetConfig(context, appWidgetId, appWidgetConfig);
        }
        params.put("appId", appId);
        // -1 is the default from getCachedDesignId. Since cacheDesignId is called only after a
        // successful view response, designId is sent only once the server has returned one for
        // this widget.
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1){
            params.put("designId", designId);
        }

        // server and roleId default to empty strings so the body always carries both keys.
        if (!params.containsKey("server")){
            params.put("server", "");
        }
        if (!params.containsKey("roleId")){
            params.put("roleId", "");
        }
        params.put("size", size);
        params.put("mode", "view");
        params.put("language", LangUtil.getLang(context));
        params.put("uuid", UuidUtil.getUuid(context));
        // Battery capacity (percent) and charging status are sent only on API 26 and above; older
        // devices leave out both keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batteryState = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            params.put("batteryLevel", batteryLevel);
            params.put("batteryState", batteryState);
        }
        params.put("sdkVersion", 3);
        // The deeplink is looked up for this app's own package and one fixed deeplink activity
        // class.
        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        params.put("deeplink", deeplink);

        // Reports the widget as added before the view request, whether or not that request
        // succeeds. The server and roleId come straight from global config, so they can be null
        // where params would hold empty strings.
        WidgetApiUtil.updateWidgetAdded(context, globalConfig.getString("server"), globalConfig.getString("roleId"), appId);

        // Success requires a non-null result whose statusCode is 200; anything else falls to the
        // cached view below.
        JSONObject result = HttpUtil.sendPost(globalConfig.getString("domain") + VIEW_PATH, params.toJSONString(), null);
        if (result != null && result.containsKey("statusCode") && result.getIntValue("statusCode") == 200) {
            JSONObject data = result.getJSONObject("data");
            // An offline response returns null without writing either cache, so the view and
            // design id cached earlier stay.
            if (!data.getBoolean("online")){
                Log.i("[widget_sdk]", "offline: " + appWidgetId);
                return null;
            }

            JSONObject view = data.getJSONObject("view");
            // The design id is cached before the view, each under its own key derived from
            // appWidgetId.
            cacheDesignId(context, appWidgetId, data.getLong("designId"));
            cacheView(context, appWidgetId, view);
            return view;
        } else {
            Log.i("[widget_sdk]", "get view error :" + JSONObject.toJSONString(result));
            // A null result, a missing statusCode and a non-200 code all end here. A widget never
            // cached gets an empty object.
            return getCachedView(context, appWidgetId);
        }
    }

    public static void cacheView(Context context, int appWidgetId, JSONObject view) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The view is stored as its JSON string under the widget id; apply() writes it to disk in
        // the background.
        editor.putString(String.valueOf(appWidgetId), view.toJSONString());
        editor.apply();
    }

    public static JSONObject getCachedView(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        // The "{}" default makes an uncached widget parse to an empty object rather than null.
        return JSONObject.parseObject(sharedPreferences.getString(String.valueOf(appWidgetId), "{}"));
    }

    private static void cacheDesignId(Context context, int appWidgetId, Long designId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // For example, widget 42 stores its design id under "42_designId".
        editor.putLong(appWidgetId + "_designId", designId);
        editor.apply();
    }

    public static Long getCachedDesignId(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        // -1 means nothing is cached; every caller in this class compares against -1 to leave
        // designId out of the body.
        return sharedPreferences.getLong(appWidgetId + "_designId", -1);
    }

    /**
     * Builds the same body as getView, with mode "click" and the caller's dataKey in place of
     * size. It stops after logging on any missing config or appId, never uses the cachedKey
     * fallback, and never stores a passed appId as the widget's config.
     */
    public static void click(Context context, int appWidgetId, String appId, String dataKey) {
        Log.i("[widget_sdk]", "click: " + appWidgetId + "_" + appId + "_" + dataKey);

        JSONObject globalConfig = WidgetApiUtil.getConfig(context);
        if (globalConfig == null || globalConfig.isEmpty()){
            Log.i("[widget_sdk]", "config is empty");
            return;
        }
        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()){
            Log.i("[widget_sdk]", "device config is empty");
            return;
        }

        JSONObject authConfig = AuthUtil.getAuthConfig(globalConfig.getString("gameId"), globalConfig.getString("roleId"));
        if (authConfig == null || authConfig.isEmpty()){
            Log.i("[widget_sdk]", "auth config is empty");
            return;
        }

        JSONObject params = new JSONObject();
        params.putAll(globalConfig);
        params.putAll(deviceConfig);
        params.putAll(authConfig);
        // Only an empty or null appId triggers the lookup, and extra config is merged only in that
        // case.
        if (appId == null || appId.isEmpty()){
            JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
            if (appWidgetConfig == null || appWidgetConfig.isEmpty()){
                Log.i("[widget_sdk]", "AppWidgetConfig is empty");
                return;
            }
            appId = appWidgetConfig.getString("appId");
            if (appId == null || appId.isEmpty()){
                Log.i("[widget_sdk]", "appId is empty");
                return;
            }

            if (appWidgetConfig.containsKey("extra")){
                JSONObject extraConfig = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extraConfig != null) {
                    params.putAll(extraConfig);
                }
            }
        }
        params.put("appId", appId);
        if (!params.containsKey("server")){
            params.put("server", "");
        }
        if (!params.containsKey("roleId")){
            params.put("roleId", "");
        }
        // dataKey is sent as given, including null.
        params.put("dataKey", dataKey);
        params.put("mode", "click");
        params.put("language", LangUtil.getLang(context));
        params.put("uuid", UuidUtil.getUuid(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batteryState = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            params.put("batteryLevel", batteryLevel);
            params.put("batteryState", batteryState);
        }
        // The design id comes from the cache written by the last successful getView for this
        // widget.
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1){
            params.put("designId", designId);
        }

        params.put("sdkVersion", 3);
        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        params.put("deeplink", deeplink);

        // Posted through sendPostAsyncBlock, which returns a result here. The result is only
        // logged: nothing is cached or retried.
        JSONObject result = HttpUtil.sendPostAsyncBlock(globalConfig.getString("domain") + CLICK_PATH, params.toJSONString(), null);
        if(result != null && result.containsKey("statusCode") && result.getIntValue("statusCode") == 200){
            Log.i("[widget_sdk]", "click success:" + JSONObject.toJSONString(result));
        }else {
            Log.i("[widget_sdk]", "click failed:" + JSONObject.toJSONString(result));
        }
    }

    /**
     * Follows the same steps as click with mode "jump" and the target url added. It posts through
     * sendPostAsync and reads no result.
     */
    public static void jump(Context context, int appWidgetId, String appId, String dataKey, String url) {
        Log.i("[widget_sdk]", "click: " + appWidgetId + "_" + appId + "_" + dataKey);

        JSONObject globalConfig = WidgetApiUtil.getConfig(context);
        if (globalConfig == null || globalConfig.isEmpty()){
            Log.i("[widget_sdk]", "config is empty");
            return;
        }
        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()){
            Log.i("[widget_sdk]", "device config is empty");
            return;
        }

        JSONObject authConfig = AuthUtil.getAuthConfig(globalConfig.getString("gameId"), globalConfig.getString("roleId"));
        if (authConfig == null || authConfig.isEmpty()){
            Log.i("[widget_sdk]", "auth config is empty");
            return;
        }

        JSONObject params = new JSONObject();
        params.putAll(globalConfig);
        params.putAll(deviceConfig);
        params.putAll(authConfig);
        // The appId is resolved as in click, with no cachedKey fallback.
        if (appId == null || appId.isEmpty()){
            JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
            if (appWidgetConfig == null || appWidgetConfig.isEmpty()){
                Log.i("[widget_sdk]", "AppWidgetConfig is empty");
                return;
            }
            appId = appWidgetConfig.getString("appId");
            if (appId == null || appId.isEmpty()){
                Log.i("[widget_sdk]", "appId is empty");
                return;
            }

            if (appWidgetConfig.containsKey("extra")){
                JSONObject extraConfig = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extraConfig != null) {
                    params.putAll(extraConfig);
                }
            }
        }
        params.put("appId", appId);
        if (!params.containsKey("server")){
            params.put("server", "");
        }
        if (!params.containsKey("roleId")){
            params.put("roleId", "");
        }
        params.put("dataKey", dataKey);
        params.put("mode", "jump");
        params.put("language", LangUtil.getLang(context));
        params.put("uuid", UuidUtil.getUuid(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batteryState = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            params.put("batteryLevel", batteryLevel);
            params.put("batteryState", batteryState);
        }
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1){
            params.put("designId", designId);
        }

        params.put("sdkVersion", 3);
        // Everything from the first "#visionwidget_" marker on is cut off, so
        // "page#visionwidget_7" is sent as "page". A null url is sent as null.
        if (url != null && url.contains("#visionwidget_")){
            url = url.split("#visionwidget_")[0];
        }
        params.put("url", url);
        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        params.put("deeplink", deeplink);

        // The return value is not read, so a failed jump report is neither logged here nor
        // retried.
        HttpUtil.sendPostAsync(globalConfig.getString("domain") + JUMP_PATH, params.toJSONString(), null);
    }

    /**
     * Follows the same steps as jump with mode "download" and the caller's status sent as
     * downloadStatus. It sends no dataKey, url or size.
     */
    public static void download(Context context, int appWidgetId, String appId, String status) {
        Log.i("[widget_sdk]", "download: " + appWidgetId + "_" + appId );

        JSONObject globalConfig = WidgetApiUtil.getConfig(context);
        if (globalConfig == null || globalConfig.isEmpty()){
            Log.i("[widget_sdk]", "config is empty");
            return;
        }
        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()){
            Log.i("[widget_sdk]", "device config is empty");
            return;
        }

        JSONObject authConfig = AuthUtil.getAuthConfig(globalConfig.getString("gameId"), globalConfig.getString("roleId"));
        if (authConfig == null || authConfig.isEmpty()){
            Log.i("[widget_sdk]", "auth config is empty");
            return;
        }

        JSONObject params = new JSONObject();
        params.putAll(globalConfig);
        params.putAll(deviceConfig);
        params.putAll(authConfig);
        // The appId is resolved as in click, with no cachedKey fallback, and a passed appId is not
        // saved as the widget's config.
        if (appId == null || appId.isEmpty()){
            JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
            if (appWidgetConfig == null || appWidgetConfig.isEmpty()){
                Log.i("[widget_sdk]", "AppWidgetConfig is empty");
                return;
            }
            appId = appWidgetConfig.getString("appId");
            if (appId == null || appId.isEmpty()){
                Log.i("[widget_sdk]", "appId is empty");
                return;
            }

            if (appWidgetConfig.containsKey("extra")){
                JSONObject extraConfig = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extraConfig != null) {
                    params.putAll(extraConfig);
                }
            }
        }
        params.put("appId", appId);
        if (!params.containsKey("server")){
            params.put("server", "");
        }
        if (!params.containsKey("roleId")){
            params.put("roleId", "");
        }
        params.put("mode", "download");
        params.put("language", LangUtil.getLang(context));
        params.put("uuid", UuidUtil.getUuid(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batteryState = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            params.put("batteryLevel", batteryLevel);
            params.put("batteryState", batteryState);
        }
        // designId is left out when getView has never succeeded for this widget.
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1){
            params.put("designId", designId);
        }

        params.put("sdkVersion", 3);
        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        params.put("deeplink", deeplink);
        // status is put last and sent as given, including null.
        params.put("downloadStatus", status);

        // Posted through sendPostAsync with the result unread, so nothing is cached or returned.
        HttpUtil.sendPostAsync(globalConfig.getString("domain") + DOWNLOAD_PATH, params.toJSONString(), null);
    }

}
