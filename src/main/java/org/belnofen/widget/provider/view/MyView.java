/*
 * Wraps one view inside a widget's RemoteViews: it holds the context, the Provider that supplies
 * the widget size and app data, and the RemoteViews that every setter writes to through the id
 * from getId. Position and size setters multiply their dip inputs by a ratio, apply them as layout
 * margins or sizes, and record the scaled values for the getters; they act only on Android 12 and
 * later. setUrl turns a click description in JSON into a PendingIntent that either broadcasts to
 * WidgetBroadcastReceiver or opens WidgetJumpActivity, carrying its fields as one JSON string.
 */
package org.belnofen.widget.provider.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.WidgetBroadcastReceiver;
import org.belnofen.widget.WidgetJumpActivity;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.util.ColorUtil;

public class MyView {
    protected Context mContext;
    protected Provider provider;
    /**
     * The RemoteViews that every setter and setUrl write to. Neither constructor assigns it, so it
     * must be set before any of them runs.
     */
    protected RemoteViews mRemoteViews;

    /**
     * Last position and size applied, in dip after multiplying by the ratio. On versions before
     * Android 12 the setters do nothing, so these stay 0.
     */
    private float x;
    private float y;
    private float width;
    private float height;

    /**
     * Leaves the context and provider null, but setFullScreen and setUrl dereference provider.
     */
    protected MyView() {
    }

    public MyView(Context context, Provider provider) {
        mContext = context;
        this.provider = provider;
    }

    /**
     * The ratio scales the dip value before it becomes the left margin. For example, ratio 2 and x
     * 10 give a 20 dip margin, and getX then returns 20.
     */
    public void setX(float radio, float x) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            x = x * radio;
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_LEFT, x, TypedValue.COMPLEX_UNIT_DIP);
            this.x = x;
        }
    }

    /**
     * Same as setX followed by setY, with both margins scaled by the one ratio.
     */
    public void setXY(float radio, float x, float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            x = x * radio;
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_LEFT, x, TypedValue.COMPLEX_UNIT_DIP);
            this.x = x;
            y = y * radio;
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_TOP, y, TypedValue.COMPLEX_UNIT_DIP);
            this.y = y;
        }
    }

    public void setY(float radio, float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            y = y * radio;
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_TOP, y, TypedValue.COMPLEX_UNIT_DIP);
            this.y = y;
        }
    }

    /**
     * Width and height both scale by the ratio, so 100 by 50 at ratio 1.5 becomes 150 by 75 dip.
     */
    public void setWH(float radio, float w, float h) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            w = w * radio;
            mRemoteViews.setViewLayoutWidth(getId(), w, TypedValue.COMPLEX_UNIT_DIP);
            this.width = w;
            h = h * radio;
            mRemoteViews.setViewLayoutHeight(getId(), h, TypedValue.COMPLEX_UNIT_DIP);
            this.height = h;
        }
    }

    public void setW(float radio, float w) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            w = w * radio;
            mRemoteViews.setViewLayoutWidth(getId(), w, TypedValue.COMPLEX_UNIT_DIP);
            this.width = w;
        }
    }

    public void setH(float radio, float h) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            h = h * radio;
            mRemoteViews.setViewLayoutHeight(getId(), h, TypedValue.COMPLEX_UNIT_DIP);
            this.height = h;
        }
    }

    /**
     * Sizes the view to the whole widget as the provider reports it, scaled like the other
     * setters. The stored position is left as it was.
     */
    public void setFullScreen(float radio) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(getId(), provider.getWidth() * radio, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutHeight(getId(), provider.getHeight() * radio, TypedValue.COMPLEX_UNIT_DIP);
            this.width = provider.getWidth() * radio;
            this.height = provider.getHeight() * radio;
        }
    }

    /** Makes the view of this id fill its parent; like the setters above, only on Android 12 and later. */
    protected static void fillParent(RemoteViews views, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // MATCH_PARENT is a negative marker rather than a size, so it goes in with the pixel
            // unit instead of being treated as dip like the values above.
            views.setViewLayoutWidth(id, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutHeight(id, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }
    }

    /**
     * Converts the hex string through ColorUtil before applying it, so the string must be in the
     * form that helper parses.
     */
    public void setBackgroundColor(String color) {
        mRemoteViews.setInt(getId(), "setBackgroundColor", ColorUtil.hexStr2Rgb(color));
    }

    public void setBackgroundColor(int color) {
        mRemoteViews.setInt(getId(), "setBackgroundColor", color);
    }

    /**
     * RemoteViews invokes the view's setAlpha by name when the widget is applied, so opacity
     * follows View alpha, from 0 transparent to 1 opaque.
     */
    public void setOpacity(float opacity) {
        mRemoteViews.setFloat(getId(), "setAlpha", opacity);
    }

    public void setRotation(float angle) {
        mRemoteViews.setFloat(getId(), "setRotation", angle);
    }

    /**
     * Reads click, dataKey, url and audioSrc from the JSON. A missing or empty click type sets no
     * handler, which leaves any earlier click handler on the view in place.
     */
    public void setUrl(int appWidgetId, JSONObject clickObj) {
        String clickType = clickObj.getString("click");
        String dataKey = clickObj.getString("dataKey");
        String url = clickObj.getString("url");
        String audioSrc = clickObj.getString("audioSrc");

        if (clickType != null && !clickType.isEmpty()) {
            PendingIntent pendingIntent;
            // Only the exact type "request" goes to the broadcast receiver; every other non-empty
            // type opens WidgetJumpActivity.
            if ("request".equals(clickType)) {
                Intent intent = new Intent(mContext, WidgetBroadcastReceiver.class);
                intent.setAction("org.belnofen.widget.WIDGET_ACTION");
                putExtraData(intent, provider.getAppId(), provider.getSize(), appWidgetId, url, dataKey, clickType, audioSrc);

                // Intents that differ only in extras resolve to the same PendingIntent, and
                // FLAG_UPDATE_CURRENT would overwrite the earlier extras. putExtraData also sets the
                // extras as the intent's data, which keeps each element's intent separate.
                pendingIntent = PendingIntent.getBroadcast(mContext,
                        (int) (Math.random() * 10000),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                Intent intent = new Intent(mContext, WidgetJumpActivity.class);
                putExtraData(intent, provider.getAppId(), provider.getSize(), appWidgetId, url, dataKey, clickType, audioSrc);
                // If the activity is already running in its task, REORDER_TO_FRONT brings that
                // instance forward instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // The request code is a random value from 0 to 9999. FLAG_IMMUTABLE supplies the
                // mutability flag that Android 12 and later require on every PendingIntent.
                pendingIntent = PendingIntent.getActivity(mContext,
                        (int) (Math.random() * 10000),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            mRemoteViews.setOnClickPendingIntent(getId(), pendingIntent);
        }
    }

    /**
     * All click fields travel as one JSON string under "widgetExtra", so the receiver must parse
     * that string rather than read separate extras. The same string is the intent's data, so
     * elements with different click fields never share one PendingIntent.
     */
    private void putExtraData(Intent intent, String appId, String size, int appWidgetId, String url,
        String dataKey, String clickType, String audioSrc) {
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        json.put("size", size);
        json.put("appWidgetId", appWidgetId);

        json.put("url", url);
        json.put("dataKey", dataKey);
        json.put("click", clickType);
        json.put("audioSrc", audioSrc);
        String extra = json.toJSONString();
        intent.putExtra("widgetExtra", extra);
        intent.setData(Uri.fromParts("widget", extra, null));
    }

    public float getH() {
        return height;
    }

    /**
     * Returns 0. Every setter and setUrl address the view in the RemoteViews by this value.
     */
    public int getId() {
        return 0;
    }

    public float getW() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Returns the RemoteViews the setters have written into, with every action queued so far.
     */
    public RemoteViews remoteView() {
        return mRemoteViews;
    }
}
