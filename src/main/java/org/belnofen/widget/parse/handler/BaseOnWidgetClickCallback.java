/*
 * Base class for widget click callbacks; the five-argument onClick forwards to the four-argument
 * one, so a subclass may override either.
 */
package org.belnofen.widget.parse.handler;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public abstract class BaseOnWidgetClickCallback {
    public BaseOnWidgetClickCallback() {
    }
    public void onClick(Context context, String widgetId, String widgetSize, String action){}
    public void onClick(Context context, String widgetId, String widgetSize, String action, JSONObject config){
        onClick(context, widgetId, widgetSize, action);
    }
}
