package org.belnofen.widget.callback;

import android.content.Context;

/**
 * Success and failure receive the requested widget's app id and size, with a result code and message.
 */
public interface AddWidgetCallback {
    void onSuccess(Context context, String appId, String size, int code, String msg);

    void onFail(Context context, String appId, String size, int code, String msg);
}
