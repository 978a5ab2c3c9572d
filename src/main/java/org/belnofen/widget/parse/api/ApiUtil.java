/*
 * Fetches and saves widget data over HTTP for a role, widget id and size. getLayoutInfo posts a
 * request built from parameters stored in WidgetUtil to the configured API domain. On a usable
 * reply it caches the first entry of res before wrapping it. With no domain, a failed or empty
 * reply, or any exception, it falls back to the cached info. saveConfig posts the config and
 * returns the raw reply.
 */
package org.belnofen.widget.parse.api;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.parse.handler.WidgetUtil;
import org.belnofen.widget.parse.model.GetDataParam;
import org.belnofen.widget.parse.model.PutDataParam;
import org.belnofen.widget.parse.model.WidgetRoleInfo;
import org.belnofen.widget.parse.model.WidgetUpdateInfo;
import org.belnofen.widget.parse.util.HttpUtil;

public class ApiUtil {

    public static WidgetUpdateInfo getLayoutInfo(Context context, WidgetRoleInfo roleInfo, String widgetId, String widgetSize) {
        GetDataParam param = WidgetUtil.getGetParam(context);
        param.setParam(roleInfo.getServer(), roleInfo.getRoleId(), widgetId, widgetSize);
        String domain = WidgetUtil.getApiDomain(context);
        JSONObject result = null;
        // With no domain configured no request is sent and result stays null, which leads to the
        // cache fallback below.
        if (domain != null){
            result = HttpUtil.postJson(domain,param);
        }
        try {
            if (result == null || result.getBooleanValue("success") == false) {
                Log.i("[UXWidget]", "getLayoutInfo:result is empty or success is false");
                return getCacheWidgetInfo(context, widgetId, widgetSize);
            }
            if (result.getJSONArray("res") == null || result.getJSONArray("res").size() <= 0) {
                Log.i("[UXWidget]", "getLayoutInfo:res is empty");
                return getCacheWidgetInfo(context, widgetId, widgetSize);
            }
            // Only the first element of res is used; it is cached as a JSON string so a later
            // failure can still return it.
            JSONObject json = result.getJSONArray("res").getJSONObject(0);
            WidgetUtil.cacheWidgetInfo(context, widgetId, widgetSize, json.toJSONString());
            return new WidgetUpdateInfo(json);
        } catch (Exception e) {
            Log.e("[UXWidget]", "getLayoutInfo:" + e.getMessage() + ",use cache info");
            return getCacheWidgetInfo(context, widgetId, widgetSize);
        }
    }
    private static WidgetUpdateInfo getCacheWidgetInfo(Context context, String widgetId, String widgetSize) {
        JSONObject widget = WidgetUtil.getCacheWidgetInfo(context, widgetId, widgetSize);
        // Returns null when nothing is cached, so callers of getLayoutInfo must handle a null
        // result.
        if (widget == null || widget.isEmpty()) {
            Log.e("[UXWidget]", "getLayoutInfo:not found cache info , return null");
            return null;
        }
        return new WidgetUpdateInfo(widget);
    }

    public static JSONObject saveConfig(Context context, WidgetRoleInfo roleInfo, String widgetId, String widgetSize, JSONObject config) {
        PutDataParam param = WidgetUtil.getPutParam(context);
        param.setParam(roleInfo.getServer(), roleInfo.getRoleId(), widgetId, widgetSize, config);
        String domain = WidgetUtil.getApiDomain(context);
        JSONObject result = null;
        // Returns null when no domain is set; otherwise whatever postJson returned, with no check
        // of its success flag.
        if (domain != null){
            result = HttpUtil.postJson(domain, param);
        }
        return result;
    }


}
