/*
 * Keeps the widget library's settings, per-widget records, cached server responses and a debug log
 * in Android app storage, and drives widget providers through the platform AppWidgetManager and
 * PackageManager. Account and API values written by the setters land in the config preferences
 * file, and other methods read them back: role info picks which response cache file is used, and
 * the game, token and order values are packed into request parameters. Provider calls append JSON
 * records to a log file in the cache directory, and getWidgetLog drains them. updateAll scans live
 * widget instances and re-runs each provider's update.
 */
package org.belnofen.widget.parse.handler;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.belnofen.widget.parse.model.GetDataParam;
import org.belnofen.widget.parse.model.PutDataParam;
import org.belnofen.widget.parse.model.WidgetRoleInfo;
import org.belnofen.widget.parse.model.log.WidgetLog;
import org.belnofen.widget.parse.provider.BaseProvider;
import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.util.LogUtil;

public class WidgetUtil {
    /**
     * Tag prefixed to every Logcat message written by this class.
     */
    private static final String TAG = "[UXWidget]";
    /**
     * The first three values name SharedPreferences files and the rest are keys inside them.
     * HttpKey is a template whose two placeholders getHttpKey fills in.
     */
    public static final String
            configCache = "widget_config_cache",
            infoCache = "widget_info_cache",
            httpCache = "widget_http_cache",
            onWidgetClickClassKey = "onWidgetClickClass",
            translationReferenceAssetsFile = "translationReferenceAssetsFile",
            CreateWidgetKey = "createWidgetInfo",
            uxProviderKey = "uxProvider",
            HttpKey = "widget_cache_${widgetId}_${widgetSize}",
            lastUpdateTimeKey = "lastUpdateTime",
            UX_WIDGET_CACHE_LOG_FILE = "uxWidgetCacheLogFile",
            udidKey = "udid",
            serverKey = "server",
            roleIdKey = "roleId",
            extraKey = "extra",
            apiDomainKey = "apiDomain",
            gameIdKey = "gameId",
            tokenKey = "token",
            orderIdKey = "orderId";
    /**
     * Single formatter shared by log entries and update records, giving second-precision local
     * time.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * All four values are put on one editor and applied together, so readers see either none or
     * all of them. apply updates memory at once and writes to disk in the background.
     */
    public static void setApiInfo(Context context, String apiDomain, String gameId, String token,
                                  String orderId) {
        SharedPreferences.Editor edit = context.getSharedPreferences(configCache, Context.MODE_PRIVATE).edit();
        edit.putString(apiDomainKey, apiDomain);
        edit.putString(gameIdKey, gameId);
        edit.putString(tokenKey, token);
        edit.putString(orderIdKey, orderId);
        edit.apply();
    }

    /**
     * 设置token
     */
    public static void setToken(Context context, String token) {
        // Replaces only the token and leaves the domain, game and order values from setApiInfo
        // unchanged.
        SharedPreferences.Editor edit = context.getSharedPreferences(configCache, Context.MODE_PRIVATE).edit();
        edit.putString(tokenKey, token);
        edit.apply();
    }

    public static void setRoleInfo(Context context, WidgetRoleInfo widgetRoleInfo) {
        SharedPreferences.Editor edit = context.getSharedPreferences(configCache, Context.MODE_PRIVATE).edit();
        edit.putString(udidKey, widgetRoleInfo.getUdid());
        edit.putString(roleIdKey, widgetRoleInfo.getRoleId());
        edit.putString(serverKey, widgetRoleInfo.getServer());
        // Extra data is always stored as JSON text, with "{}" when absent, so getRoleInfo can
        // parse it back without a null check.
        edit.putString(extraKey, ((widgetRoleInfo.getExtraData() == null) ? "{}" : widgetRoleInfo.getExtraData().toString()));
        edit.apply();
    }

    /**
     * Removes only the role keys. API domain, token, click class and translation file survive, and
     * getHttpSpf falls back to the "NULL" cache file afterwards.
     */
    public static void exit(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(configCache, Context.MODE_PRIVATE).edit();
        edit.remove(udidKey);
        edit.remove(serverKey);
        edit.remove(roleIdKey);
        edit.remove(extraKey);
        edit.apply();
    }

    public static WidgetRoleInfo getRoleInfo(Context context) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        String udid = spf.getString(udidKey, null);
        String roleId = spf.getString(roleIdKey, null);
        String server = spf.getString(serverKey, null);
        String extra = spf.getString(extraKey, "{}");
        WidgetRoleInfo widgetRoleInfo = null;
        // A role counts as present only when both role id and server are stored. A missing udid
        // still yields an object with a null udid, and otherwise null is returned.
        if (roleId != null && server != null) {
            widgetRoleInfo = new WidgetRoleInfo();
            widgetRoleInfo.setUdid(udid);
            widgetRoleInfo.setRoleId(roleId);
            widgetRoleInfo.setServer(server);
            widgetRoleInfo.setExtraData(JSON.parseObject(extra));
        }
        return widgetRoleInfo;
    }

    public static void setOnWidgetClickCallback(Context context, String className) {
        SharedPreferences.Editor edit = context.getSharedPreferences(configCache, Context.MODE_PRIVATE).edit();
        edit.putString(onWidgetClickClassKey, className);
        edit.apply();
    }

    public static String getOnWidgetClickCallback(Context context) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        // Returns an empty string rather than null when no click class has been registered.
        return spf.getString(onWidgetClickClassKey, "");
    }

    public static void setTranslationReferenceAssetsFile(Context context, String assetsFile) {
        SharedPreferences.Editor edit = context.getSharedPreferences(configCache, Context.MODE_PRIVATE).edit();
        edit.putString(translationReferenceAssetsFile, assetsFile);
        edit.apply();
    }

    public static String getTranslationReferenceAssetsFile(Context context) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        // Falls back to "config.json" when no translation file was set.
        return spf.getString(translationReferenceAssetsFile, "config.json");
    }

    public static String getApiDomain(Context context) {
        // Null until setApiInfo has run, unlike the request-parameter getters, which default to
        // "".
        return context.getSharedPreferences(configCache, Context.MODE_PRIVATE).getString(apiDomainKey, null);
    }

    /**
     * 记录每次执行的UXProvider
     */
    public static void recordWidgetUpdate(Context context, UXProvider uxProvider) {
        // 记录LOG
        recordWidgetLog(context, uxProvider.getUXWidgetId(), uxProvider.getUXWidgetSize(), "update",
                "", true);

        // Entries are keyed by id and size joined with an underscore, e.g. id "w1" and size "2x2"
        // give "w1_2x2". clearWidget builds the same key to remove an entry.
        String key = uxProvider.getUXWidgetId() + "_" + uxProvider.getUXWidgetSize();
        SharedPreferences spf = context.getSharedPreferences(infoCache, Context.MODE_PRIVATE);
        // The whole record map lives as one JSON string under createWidgetInfo, so every change
        // reads, edits and rewrites it in full.
        String info = spf.getString(CreateWidgetKey, "{}");
        JSONObject json = JSONObject.parseObject(info);
        JSONObject jsonObject = json.getJSONObject(key);
        // A new entry is put into the map before it is filled. That works because the map holds
        // the object itself, so the puts below still reach the saved JSON.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
            json.put(key, jsonObject);
        }
        jsonObject.put(lastUpdateTimeKey, sdf.format(new Date()));
        // Stores the provider's canonical class name next to the last update time.
        jsonObject.put(uxProviderKey, uxProvider.getClass().getCanonicalName());
        SharedPreferences.Editor edit = spf.edit();
        edit.putString(CreateWidgetKey, json.toJSONString());
        edit.apply();
    }

    /**
     * Each entry captures the current role, or "NULL" placeholders without one, and the cached
     * response for this widget. Success is stored as the string "1" or "0".
     */
    public static void recordWidgetLog(Context context, String widgetId, String widgetSize, String state, String link, boolean isSuccess) {
        String httpKey = getHttpKey(widgetId, widgetSize);
        SharedPreferences spf = getHttpSpf(context);
        String res = spf.getString(httpKey, "");
        WidgetRoleInfo widgetRoleInfo = getRoleInfo(context);
        JSONObject log = new JSONObject();
        log.put("t_when", sdf.format(new Date()));
        log.put("widget_id", widgetId + "_" + widgetSize);
        log.put("account_id", widgetRoleInfo != null ? widgetRoleInfo.getUdid() : "NULL");
        log.put("server", widgetRoleInfo != null ? widgetRoleInfo.getServer() : "NULL");
        log.put("role_id", widgetRoleInfo != null ? widgetRoleInfo.getRoleId() : "NULL");
        log.put("state", state);
        log.put("res", res);
        log.put("link", link);
        log.put("is_success", isSuccess ? "1" : "0");
        // JSON serialization escapes newlines inside values, so the blank-line suffix only ever
        // appears between records, and getWidgetLog splits on it.
        writeWidgetLog(context, log.toJSONString() + "\n\n");
    }

    public static List<WidgetLog> getWidgetLog(Context context) {
        String log = readWidgetLog(context);
        // An empty read covers a missing file, an IO error and devices below API 26.
        if (log.length() == 0) {
            return new ArrayList<>();
        }
        String[] logs = log.split("\n\n");
        List<WidgetLog> widgetLogs = new ArrayList<>();
        for (String string : logs) {
            // Splitting can leave empty pieces, such as one after the trailing separator, and
            // these are skipped.
            if (string.length() == 0) continue;
            try {
                JSONObject json = JSON.parseObject(string);
                WidgetLog widgetLog = new WidgetLog();
                widgetLog.setT_when(json.getString("t_when"));
                widgetLog.setWidget_id(json.getString("widget_id"));
                widgetLog.setAccount_id(json.getString("account_id"));
                widgetLog.setServer(json.getString("server"));
                widgetLog.setRole_id(json.getString("role_id"));
                widgetLog.setState(json.getString("state"));
                widgetLog.setRes(json.getString("res"));
                widgetLog.setLink(json.getString("link"));
                widgetLog.setIs_success(json.getString("is_success"));
                widgetLogs.add(widgetLog);
            } catch (Exception ignore) {
                Log.e(TAG, "parse WidgetLog failed :" + string);
            }
        }
        // The file is deleted after every non-empty read, so each call returns only the entries
        // written since the previous call, and dropped malformed records are gone for good.
        clearWidgetLog(context);
        return widgetLogs;
    }

    private static String readWidgetLog(Context context) {
        String fileName = getLogFileName(context);
        // A null name means the cache directory could not be created.
        if (fileName != null) {
            File file = new File(fileName);
            if (!file.exists()) {
                Log.i(TAG, "日志文件不存在");
                return "";
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Decodes with the platform default charset, the same one writeWidgetLog uses
                    // through getBytes. Below API 26 the method falls through and returns "".
                    return new String(Files.readAllBytes(Paths.get(fileName)));
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, "读取日志文件失败:\n" + LogUtil.errorMsg(e));
            }
        } else {
            Log.i(TAG, "日志文件路径不存在");
        }
        return "";
    }

    private static void writeWidgetLog(Context context, String log) {
        String fileName = getLogFileName(context);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Path path = Paths.get(fileName);
                // CREATE with APPEND makes the first write create the file and later writes add to
                // its end. On devices below API 26 nothing is written.
                Files.write(path, log.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "写入日志文件失败:\n" + LogUtil.errorMsg(e));
        }

    }

    private static void clearWidgetLog(Context context) {
        String fileName = getLogFileName(context);
        if (fileName != null) {
            File file = new File(fileName);
            if (!file.exists()) {
                Log.i(TAG, "日志文件不存在");
                return;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Deletes the file rather than truncating it, and the next writeWidgetLog
                    // recreates it.
                    Files.delete(Paths.get(fileName));
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, "清空日志失败:\n" + LogUtil.errorMsg(e));
            }
        } else {
            Log.i(TAG, "日志文件路径不存在");
        }
    }

    private static String getLogFileName(Context context) {
        // Uses the app cache directory, whose files the system may remove under storage pressure,
        // so log entries can vanish before they are read.
        File dir = context.getCacheDir();
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Returns a fixed path, so all widgets share one log file.
        return dir.getPath() + File.separator + UX_WIDGET_CACHE_LOG_FILE;
    }


    /**
     * 触发一次UXProvider的onUpdate回调
     */
    public static void update(Context context, Class<? extends UXProvider> uxProvider) {
        try {
            // Needs an accessible no-argument constructor. The null ids argument leaves the choice
            // of which widget ids to refresh to the provider's update. Any exception, including
            // one thrown by update itself, is caught and only its message logged.
            UXProvider provider = uxProvider.newInstance();
            provider.update(context, AppWidgetManager.getInstance(context), null);
        } catch (Exception e) {
            Log.e(TAG, "newInstance UXProvider failed :" + e.getMessage());
        }
    }

    /**
     * 触发"所有UXProvider"的onUpdate回调
     */
    public static void updateAll(Context context) {
        // Builds on the live scan from getWidgetInfo rather than the records kept by
        // recordWidgetUpdate, so only providers with at least one placed widget are refreshed.
        JSONObject infos = getWidgetInfo(context);
        for (String key : infos.keySet()) {
            try {
                JSONObject info = infos.getJSONObject(key);
                // The class name is the one getWidgetInfo stored from the manifest entry. A
                // failure on one key is logged, and the loop carries on with the rest.
                Class<? extends UXProvider> clazz = (Class<? extends UXProvider>) Class.forName(info.getString(uxProviderKey));
                update(context, clazz);
            } catch (Exception e) {
                Log.e(TAG, "error when updateAll:" + LogUtil.errorMsg(e));
            }
        }
    }

    /**
     * 获取所有小组件信息
     */
    public static JSONObject getWidgetInfo(Context context) {
        JSONObject uxInfo = new JSONObject();
        AppWidgetManager instance = AppWidgetManager.getInstance(context);
        // Below API 31 no scan happens and an empty object is returned, which makes updateAll a
        // no-op there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            List<AppWidgetProviderInfo> installedProviders = instance.getInstalledProvidersForPackage(context.getPackageName(), null);
            for (AppWidgetProviderInfo installedProvider : installedProviders) {
                ActivityInfo activityInfo = installedProvider.getActivityInfo();
                try {
                    Class<?> clazz = Class.forName(activityInfo.name);
                    // The vision widget's providers share the package: only this library's count.
                    if (!BaseProvider.class.isAssignableFrom(clazz)) continue;
                    ComponentName componentName = new ComponentName(context, clazz);
                    int[] appWidgetIds = instance.getAppWidgetIds(componentName);
                    // Providers with no placed instances are left out. For example, two placed
                    // widgets give an entry holding the class name and an int array of both ids.
                    if (appWidgetIds.length > 0) {
                        BaseProvider baseProvider = (BaseProvider) clazz.newInstance();
                        JSONObject info = new JSONObject();
                        info.put(uxProviderKey, activityInfo.name);
                        info.put("widgetIds", appWidgetIds);
                        // Entries are keyed by the provider's widget id, so two providers that
                        // report the same id leave only the later one.
                        uxInfo.put(baseProvider.getUXWidgetId(), info);
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing class or a failed instantiation, is rethrown
                    // wrapped in a RuntimeException, which ends the whole scan.
                    throw new RuntimeException(e);
                }
            }
        }
        return uxInfo;
    }

    /**
     * 添加小组件到桌面
     */
    public static void addWidget2Desktop(Context context, Class<? extends UXProvider> uxProvider) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, uxProvider);
            // Asks the launcher to pin the widget, with no extras and no callback. The returned
            // boolean is not checked, so the record below is written whether or not the request
            // was shown or accepted.
            instance.requestPinAppWidget(componentName, null, null);
            try {
                UXProvider provider = uxProvider.newInstance();
                // Records the provider as if it had just updated, logging an "update" entry and
                // stamping it in the record map.
                WidgetUtil.recordWidgetUpdate(context, provider);
            } catch (Exception ignore) {
                Log.e(TAG, "[addWidget2Desktop][newInstance failed]:" + uxProvider.getCanonicalName());
            }
        }
    }

    public static void clearWidget(Context context, String widgetId, String widgetSize) {
        String key = widgetId + "_" + widgetSize;
        SharedPreferences spf = context.getSharedPreferences(infoCache, Context.MODE_PRIVATE);
        String info = spf.getString(CreateWidgetKey, "{}");
        JSONObject json = JSONObject.parseObject(info);
        // Removes only the record entry; the role-scoped response cache for the same widget is
        // left in place.
        json.remove(key);

        SharedPreferences.Editor edit = spf.edit();
        edit.putString(CreateWidgetKey, json.toJSONString());
        edit.apply();
    }

    public static GetDataParam getGetParam(Context context) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        // Missing values default to "" so the parameter objects never receive null. The same three
        // values feed both getGetParam and getPutParam.
        String gameId = spf.getString(gameIdKey, "");
        String token = spf.getString(tokenKey, "");
        String orderId = spf.getString(orderIdKey, "");
        return new GetDataParam(gameId, token, orderId);
    }

    public static PutDataParam getPutParam(Context context) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        String gameId = spf.getString(gameIdKey, "");
        String token = spf.getString(tokenKey, "");
        String orderId = spf.getString(orderIdKey, "");
        return new PutDataParam(gameId, token, orderId);
    }

    public static void cacheWidgetInfo(Context context, String widgetId, String widgetSize, String infoJson) {
        SharedPreferences spf = getHttpSpf(context);
        SharedPreferences.Editor edit = spf.edit();
        // Stored in the cache file of the current role, so switching role through setRoleInfo or
        // exit makes earlier responses unreachable until that role is set again.
        edit.putString(getHttpKey(widgetId, widgetSize), infoJson);
        edit.apply();
    }

    public static JSONObject getCacheWidgetInfo(Context context, String widgetId, String widgetSize) {
        SharedPreferences spf = getHttpSpf(context);
        // A widget with nothing cached yields an empty JSONObject rather than null.
        String s = spf.getString(getHttpKey(widgetId, widgetSize), "{}");
        return JSONObject.parseObject(s);
    }

    private static SharedPreferences getHttpSpf(Context context) {
        WidgetRoleInfo widgetRoleInfo = getRoleInfo(context);
        // The file name follows the current role, e.g. server "s1" and role "42" give
        // "widget_http_cache_s1_42", and with no role set it is "widget_http_cache_NULL_NULL".
        return context.getSharedPreferences(httpCache + "_" +
                (widgetRoleInfo != null ? widgetRoleInfo.getServer() : "NULL") + "_"
                + (widgetRoleInfo != null ? widgetRoleInfo.getRoleId() : "NULL"), Context.MODE_PRIVATE);
    }

    private static String getHttpKey(String widgetId, String widgetSize) {
        // Fills the template literally, e.g. id "w1" and size "2x2" become "widget_cache_w1_2x2".
        return HttpKey.replace("${widgetId}", widgetId).replace("${widgetSize}", widgetSize);
    }

    /**
     * 禁用小组件
     */
    public static void banWidget(Context context, Class<? extends UXProvider> uxProvider) {
        ComponentName componentName = new ComponentName(context, uxProvider);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the app process running while the provider component is switched
        // off. allowWidget reverses this with the enabled state.
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * 启用小组件
     */
    public static void allowWidget(Context context, Class<? extends UXProvider> uxProvider) {
        ComponentName componentName = new ComponentName(context, uxProvider);
        PackageManager pm = context.getPackageManager();
        // Sets the component explicitly enabled, overriding its manifest default, without killing
        // the app.
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
