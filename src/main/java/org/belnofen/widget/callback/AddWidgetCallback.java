package org.belnofen.widget.callback;

import android.content.Context;

/**
 * Success and failure receive the same identifiers for the requested widget.
 */
public interface AddWidgetCallback {
    void onSuccess(Context context, String appId, String randomId, int appWidgetId, String widgetTextId);

    void onFail(Context context, String appId, String randomId, int appWidgetId, String widgetTextId);
}
