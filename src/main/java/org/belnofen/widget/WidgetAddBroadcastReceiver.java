/*
 * Handles an incoming broadcast: when the intent carries a randomId string extra, that id goes to
 * AppUtil.cacheSuccessRandomId; otherwise only an error is logged.
 */
package org.belnofen.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.belnofen.widget.util.AppUtil;

public class WidgetAddBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("[widget_sdk]", "WidgetAddBroadcastReceiver onReceive");

        // getStringExtra gives null both for a missing extra and for one stored under another
        // type, so both cases take the error branch.
        String randomId = intent.getStringExtra("randomId");
        if (randomId != null) {
            AppUtil.cacheSuccessRandomId(context, randomId, 0);
        } else {
            Log.e("[widget_sdk]", "WidgetAddBroadcastReceiver randomId does not exist");
        }
    }
}
