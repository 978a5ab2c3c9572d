package org.belnofen.widget.parse.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.parse.model.WidgetRoleInfo;
import org.belnofen.widget.parse.model.WidgetUpdateInfo;

/**
 * A UX widget provider: its id and size, its design asset, its layouts and how it draws itself.
 * BaseProvider implements it for the small, medium and large providers.
 */
public interface UXProvider {
    String getUXWidgetId();

    /** "small", "medium" or "large". */
    String getUXWidgetSize();

    /** The design JSON asset. */
    String getFigmaFilePath();

    String getConfigFilePath();

    /** The layout shown when nothing else can be built. */
    int getEmptyLayout();

    /** Widget width in dp. */
    int getWidth();

    /** Widget height in dp. */
    int getHeight();

    WidgetUpdateInfo getLayoutInfo(Context context, WidgetRoleInfo roleInfo);

    RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, WidgetUpdateInfo widgetUpdateInfo);

    /** Redraws the given widgets, or every placed widget of the provider when ids is null. */
    void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);
}
