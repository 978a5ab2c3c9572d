package org.belnofen.widget.parse;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.belnofen.widget.parse.handler.BaseOnWidgetClickCallback;

/** The app's click callback in the tests: records each click as "widgetId widgetSize action config". */
public class RecordingClickCallback extends BaseOnWidgetClickCallback {
    static final List<String> clicks = new ArrayList<>();

    @Override
    public void onClick(Context context, String widgetId, String widgetSize, String action, JSONObject config) {
        clicks.add(widgetId + " " + widgetSize + " " + action + " " + config);
    }
}
