/*
 * Trampoline for non-request widget clicks. Both a fresh start and a delivered new intent run jump
 * and then finish. jump reports the jump, runs the shared click handling, and opens the element's
 * target.
 */
package org.belnofen.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.util.ViewUtil;

/**
 * A click on an element with any click but "request": reports the jump to the server, opens the
 * element's url (or the app when it has none) and finishes without showing anything.
 */
public class WidgetJumpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish runs even when jump returns early because widgetExtra is missing.
        jump(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when the system hands a new intent to an existing instance instead of creating
        // one.
        super.onNewIntent(intent);
        jump(intent);
        finish();
    }

    private void jump(Intent intent) {
        JSONObject extra = JSONObject.parseObject(intent.getStringExtra("widgetExtra"));
        if (extra == null) {
            Log.e("[widget_sdk]", "WidgetJumpActivity widgetExtra does not exist");
            return;
        }
        String url = extra.getString("url");
        ViewUtil.jump(this, extra.getIntValue("appWidgetId"), extra.getString("appId"), extra.getString("dataKey"), url);
        WidgetBroadcastReceiver.onClick(this, extra);

        Intent target = null;
        if (url != null && !url.isEmpty()) {
            // Only the part before the first "#visionwidget_" is opened; for example,
            // "page#visionwidget_abc" becomes "page", and a url without the marker is used whole.
            // NEW_TASK gives the target its own task, since this activity finishes at once.
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(url.split("#visionwidget_")[0]));
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(target);
                // Returns so that the fallback below opens nothing after a successful start.
                return;
            } catch (ActivityNotFoundException e) {
                Log.e("[widget_sdk]", "no activity for " + url);
            }
        }
        // Reached when the url is empty or no activity handles it; if the package has no launch
        // entry, nothing opens.
        target = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (target != null) {
            startActivity(target);
        }
    }
}
