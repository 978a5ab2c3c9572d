/*
 * Handles a widget click delivered as an Intent: on resume it reads the widget id, size and link
 * extras, brings the host app's launch activity forward, then hands the click to a callback. The
 * callback class name comes from WidgetUtil, and an empty name or any failure to load or create it
 * falls back to DefaultOnWidgetClickCallback. The callback gets the cached widget info for that id
 * and size, the click is logged through WidgetUtil, and the activity finishes itself. The other
 * lifecycle methods only log.
 */
package org.belnofen.widget.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.parse.handler.BaseOnWidgetClickCallback;
import org.belnofen.widget.parse.handler.DefaultOnWidgetClickCallback;
import org.belnofen.widget.parse.handler.WidgetUtil;

public class UXWidgetReceiveActivity extends Activity {
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("[UXWidget]", "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("[UXWidget]", "onResume");

        Intent intent = getIntent();
        String widgetId = intent.getStringExtra("widgetId");
        String widgetSize = intent.getStringExtra("widgetSize");
        String action = intent.getStringExtra("link");
        // If any of the three extras is missing, nothing is opened or logged, and finish is
        // skipped, so the activity stays open.
        if (widgetId == null || widgetSize == null || action == null) {
            return;
        }

        //打开应用
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // app is then not opened, but the callback below still runs.
        if (appIntent != null) {
            // REORDER_TO_FRONT brings an already running instance of the launch activity to the
            // top instead of stacking a new copy.
            appIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(appIntent);
        }

        //执行回调
        BaseOnWidgetClickCallback callback;
        try {
            String callbackClass = WidgetUtil.getOnWidgetClickCallback(context);
            if (callbackClass.isEmpty()) {
                callback = new DefaultOnWidgetClickCallback();
            } else {
                // The named class must extend BaseOnWidgetClickCallback and have an accessible
                // no-argument constructor; otherwise the cast or newInstance throws and the catch
                // uses the default.
                callback = (BaseOnWidgetClickCallback) Class.forName(callbackClass).newInstance();
            }
        } catch (Exception e) {
            callback = new DefaultOnWidgetClickCallback();
        }

        Log.i("[UXWidget]", "call " + callback.getClass().getName());
        JSONObject cacheInfo = WidgetUtil.getCacheWidgetInfo(context, widgetId, widgetSize);
        callback.onClick(context, widgetId, widgetSize, action, cacheInfo);
        WidgetUtil.recordWidgetLog(context, widgetId, widgetSize, "onClick", action, true);

        // Closes this activity after each handled click, so it does not stay behind the opened
        // app.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("[UXWidget]", "onDestroy");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("[UXWidget]", "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("[UXWidget]", "onRestart");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.i("[UXWidget]", "onPostResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("[UXWidget]", "onPause");
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        Log.i("[UXWidget]", "onCreate");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("[UXWidget]", "onStop");
    }
}
