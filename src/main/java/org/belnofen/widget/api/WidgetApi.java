/*
 * Static entry points for the host app: each method hands its arguments to WidgetApiUtil,
 * MediaPlayerUtil or MiuiUtil and returns their result, so the class holds no state of its own.
 * Configuration arrives either in one setConfig call or in steps through setUp, setLogin and
 * setEnv. Widgets are then updated, added or queried by widget id, by app id with a size, or by
 * provider class.
 */
package org.belnofen.widget.api;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.callback.AddWidgetCallback;
import org.belnofen.widget.callback.BaseOnWidgetClickCallback;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.util.MediaPlayerUtil;
import org.belnofen.widget.util.MiuiUtil;
import org.belnofen.widget.util.WidgetApiUtil;

public class WidgetApi {

    /**
     * 设置Config
     * <p>
     * 获取到配置项: WidgetApi.getConfig(context)
     */
    public static void setConfig(
            final Context context,
            String domain,
            String env,
            String gameId,
            String server,
            String roleId,
            String extra,
            String sdkVersion) {
        WidgetApiUtil.setConfig(
                context,
                domain,
                env,
                gameId,
                server,
                roleId,
                extra,
                sdkVersion
        );
    }

    /**
     * Overload that passes only the environment; domain, game, role, extra and SDK version are not
     * sent by this call.
     */
    public static void setConfig(Context context, String env) {
        WidgetApiUtil.setConfig(context, env);
    }

    /**
     * 获取配置项
     */
    public static JSONObject getConfig(Context context) {
        return WidgetApiUtil.getConfig(context);
    }

    /**
     * 设置点击回调
     */
    public static void setOnWidgetClickCallback(Context context, Class<? extends BaseOnWidgetClickCallback> callbackClass) {
        // Only the class name is passed on, taken from getCanonicalName, which returns null for
        // anonymous and local classes, so the callback has to be a named top-level or member
        // class.
        WidgetApiUtil.setOnWidgetClickCallback(context, callbackClass.getCanonicalName());
    }

    /**
     * 获取某个app开启的widget列表
     */
    public static JSONArray getAppList(Context context, String size) {
        return WidgetApiUtil.getAppList(context, size);
    }

    /**
     * The per-widget JSON is keyed by the launcher's appWidgetId, so it applies to one placed
     * instance, not to every widget of that app id.
     */
    public static void setAppWidgetConfig(Context context, int appWidgetId, JSONObject jo) {
        WidgetApiUtil.setAppWidgetConfig(context, appWidgetId, jo);
    }

    public static JSONObject getWidgetInfo(Context context) {
        return WidgetApiUtil.getWidgetInfo(context);
    }

    /**
     * 更新指定widgetId
     */
    public static void updateWidget(Context context, int appWidgetId) {
        // The three updateWidget overloads differ only by argument type: an int picks one placed
        // widget, a String picks by app id, and a Class picks by provider.
        WidgetApiUtil.updateWidgetByWidgetId(context, appWidgetId);
    }

    public static void updateWidget(Context context, String appId) {
        WidgetApiUtil.updateWidgetByAppId(context, appId);
    }

    public static void updateWidget(Context context, Class<? extends Provider> providerClass) {
        WidgetApiUtil.updateWidgetByProviderClass(context, providerClass);
    }

    public static void updateAllWidget(Context context) {
        WidgetApiUtil.updateAll(context);
    }

    /**
     * 添加widget
     */
    public static boolean addWidget2Desktop(Context context, Class<? extends Provider> providerClass) {
        // The plain boolean overloads give no outcome callback; the WithRes variants below also
        // report success or failure through AddWidgetCallback.
        return WidgetApiUtil.addWidget2Desktop(context, providerClass);
    }

    /**
     * Names the widget by app id and size rather than by provider class.
     */
    public static boolean addWidget2Desktop(Context context, String appId, String size) {
        return WidgetApiUtil.addWidget2Desktop(context, appId, size);
    }

    public static boolean addWidget2DesktopWithRes(Context context, String appId, String size, long timeout, AddWidgetCallback addWidgetCallback) {
        // The timeout is handed to WidgetApiUtil unchanged; how it is measured and enforced is
        // decided there.
        return WidgetApiUtil.addWidget2Desktop(context, appId, size, timeout, addWidgetCallback);
    }

    public static boolean addWidget2DesktopWithRes(Context context, String appId, String size, AddWidgetCallback addWidgetCallback) {
        // Same as the overload above with 3000L as the timeout, so a caller that omits it gets
        // that fixed value.
        return WidgetApiUtil.addWidget2Desktop(context, appId, size, 3000L, addWidgetCallback);
    }

    /**
     * 禁用指定Provider的widget
     */
    public static void banWidget(Context context, Class<? extends Provider> providerClass) {
        // banWidget and allowWidget both name the widget by provider class, so they act on a whole
        // provider rather than on single placed ids.
        WidgetApiUtil.banWidget(context, providerClass);
    }

    /**
     * 启用指定Provider的widget
     */
    public static void allowWidget(Context context, Class<? extends Provider> providerClass) {
        WidgetApiUtil.allowWidget(context, providerClass);
    }

    public static void playMedia(Context context, int resId) {
        // The two playMedia overloads differ in source: an int is a raw resource id, a String a
        // file path; stopMedia takes only the context.
        MediaPlayerUtil.play(context, resId);
    }

    public static void playMedia(Context context, String filePath) {
        MediaPlayerUtil.play(context, filePath);
    }

    public static void stopMedia(Context context) {
        MediaPlayerUtil.stop(context);
    }

    /**
     * isWidgetAdded and isAdded take the same arguments but call two different WidgetApiUtil
     * methods, so their answers are not assumed to match.
     */
    public static boolean isWidgetAdded(Context context, String server, String roleId) {
        return WidgetApiUtil.isWidgetAdded(context, server, roleId);
    }

    /**
     * Whether a widget of this app id has fetched its view for the role, the same answer as
     * isAddedWithAppId.
     */
    public static boolean isWidgetAddedWithAppId(Context context, String server, String roleId, String appId) {
        return WidgetApiUtil.isWidgetAddedWithAppId(context, server, roleId, appId);
    }

    public static boolean isShortcutPermissionGranted(Context context) {
        return MiuiUtil.isShortcutPermissionGranted(context);
    }

    /**
     * Paired with isShortcutPermissionGranted: a caller can check first and open the MIUI
     * permission page only when the check fails.
     */
    public static void gotoMiuiShortcutPermissionPage(Context context) {
        MiuiUtil.gotoMiuiShortcutPermissionPage(context);
    }

    /**
     * setUp, setLogin and setEnv each pass one part of what the full setConfig takes: domain and
     * gameId, then server, roleId and extra, then env; sdkVersion has no stepwise setter.
     */
    public static void setUp(Context context, String domain, String gameId) {
        WidgetApiUtil.setUp(context, domain, gameId);
    }

    public static void setLogin(Context context, String server, String roleId, String extra) {
        WidgetApiUtil.setLogin(context, server, roleId, extra);
    }

    public static void setEnv(Context context, String env) {
        WidgetApiUtil.setEnv(context, env);
    }

    public static void refresh(Context context) {
        WidgetApiUtil.refresh(context);
    }

    public static boolean isAdded(Context context, String server, String roleId) {
        return WidgetApiUtil.isAdded(context, server, roleId);
    }

    /**
     * Takes the same arguments as isWidgetAddedWithAppId.
     */
    public static boolean isAddedWithAppId(Context context, String server, String roleId, String appId) {
        return WidgetApiUtil.isAddedWithAppId(context, server, roleId, appId);
    }

    /**
     * Unlike the isAdded checks, this one takes no server or role and asks only about the app id.
     */
    public static boolean isAppIdOnDesktop(Context context, String appId) {
        return WidgetApiUtil.isAppIdOnDesktop(context, appId);
    }
}
