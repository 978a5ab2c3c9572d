package com.netease.ntunisdk.visionwidget;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.callback.BaseOnWidgetClickCallback;

/**
 * The plug-in's click callback. A click may come while the game is not running, so it is kept as
 * the DRPF key that SdkVisionWidget.init reports on the next start (only the latest click is kept).
 */
public class OnVisionWidgetClick extends BaseOnWidgetClickCallback {

    @Override
    public void onClick(Context context, String widgetId, String widgetSize, String action, JSONObject config) {
        JSONObject click = new JSONObject();
        click.put("type", "widget_click");
        click.put("appId", widgetId);
        click.put("size", widgetSize);
        click.put("click", action);
        if (config != null) {
            click.put("dataKey", config.getString("dataKey"));
            click.put("url", config.getString("url"));
        }
        context.getSharedPreferences("visionwidget_drpf_cache", Context.MODE_PRIVATE)
                .edit().putString("drpf_cache_key", click.toJSONString()).apply();
    }
}
