package org.belnofen.widget.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.view.support.ViewData;

/**
 * A widget provider as the library drives it: WidgetApiUtil updates it by class, the parsers read
 * its app id, size and design frame.
 */
public interface Provider {
    String getFigmaFilePath();

    JSONObject getView(Context context, int appWidgetId);

    RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData viewData);

    void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIdArray);

    /** "" for a generic provider, whose app id is the one cached when it was pinned. */
    String getAppId();

    /** "small", "medium" or "large". */
    String getSize();

    /** The layout shown when the view cannot be built. */
    int getDefaultLayout();

    int getHeight();

    int getWidth();

    void setHeight(int height);

    void setWidth(int width);
}
