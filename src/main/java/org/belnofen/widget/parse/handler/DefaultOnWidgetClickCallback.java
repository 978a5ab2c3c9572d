/*
 * Default click callback used when none is configured or loading one fails; its onClick does
 * nothing.
 */
package org.belnofen.widget.parse.handler;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public class DefaultOnWidgetClickCallback extends BaseOnWidgetClickCallback {
    public DefaultOnWidgetClickCallback() {
    }

    @Override
    public void onClick(Context context, String widgetId, String widgetSize, String action, JSONObject config) {
        //TODO 具体的widget事件
    }
}
