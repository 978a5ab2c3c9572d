package org.belnofen.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.callback.BaseOnWidgetClickCallback;
import org.belnofen.widget.util.AppUtil;
import org.belnofen.widget.util.LogUtil;
import org.belnofen.widget.util.MediaPlayerUtil;
import org.belnofen.widget.util.ViewUtil;
import org.belnofen.widget.util.WidgetApiUtil;

/**
 * A click on an element with click "request": reports it to the server, which may change the view,
 * then updates the widget, plays the element's sound and calls the click callback.
 */
public class WidgetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"org.belnofen.widget.WIDGET_ACTION".equals(intent.getAction())) {
            return;
        }
        JSONObject extra = JSONObject.parseObject(intent.getStringExtra("widgetExtra"));
        if (extra == null) {
            Log.e("[widget_sdk]", "WidgetBroadcastReceiver widgetExtra does not exist");
            return;
        }
        int appWidgetId = extra.getIntValue("appWidgetId");
        ViewUtil.click(context, appWidgetId, extra.getString("appId"), extra.getString("dataKey"));
        WidgetApiUtil.updateWidgetByWidgetId(context, appWidgetId);
        onClick(context, extra);
    }

    /**
     * What every click does besides its own target: plays the element's sound and calls the click
     * callback set by setOnWidgetClickCallback with the widget's app id, size, click and widgetExtra.
     */
    static void onClick(Context context, JSONObject extra) {
        String audioSrc = extra.getString("audioSrc");
        if (audioSrc != null && !audioSrc.isEmpty()) {
            MediaPlayerUtil.play(context, audioSrc);
        }
        String appId = extra.getString("appId");
        if (appId == null || appId.isEmpty()) {
            // a generic provider's elements carry no app id: it is the one stored for the widget
            appId = AppUtil.getAppWidgetConfig(context, extra.getIntValue("appWidgetId")).getString("appId");
        }
        String callbackClass = WidgetApiUtil.getOnWidgetClickCallback(context);
        if (callbackClass.isEmpty()) {
            return;
        }
        try {
            BaseOnWidgetClickCallback callback = (BaseOnWidgetClickCallback) Class.forName(callbackClass).newInstance();
            callback.onClick(context, appId, extra.getString("size"), extra.getString("click"), extra);
        } catch (Exception e) {
            Log.e("[widget_sdk]", "click callback failed: " + LogUtil.errorMsg(e));
        }
    }
}
