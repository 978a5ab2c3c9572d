/*
 * Frame container whose whole area can be made clickable: setLink builds an intent for
 * UXWidgetReceiveActivity carrying the widget id, size and link, wraps it in a PendingIntent and
 * binds it to the frame's root view.
 */
package org.belnofen.widget.parse.provider.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import org.belnofen.widget.parse.R;
import org.belnofen.widget.parse.UXWidgetReceiveActivity;
import org.belnofen.widget.parse.provider.UXProvider;

public class MyFrame extends MyGroup {
    public MyFrame(Context context, UXProvider uxProvider) {
        super(context, uxProvider);
        this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_frame);
    }

    public void setLink(UXProvider uxProvider, String link){
        Intent intent;
        intent = new Intent(mContext, UXWidgetReceiveActivity.class);
        intent.putExtra("widgetId", uxProvider.getUXWidgetId());
        intent.putExtra("widgetSize", uxProvider.getUXWidgetSize());
        intent.putExtra("link", link);
        intent.putExtra("tag", link);
        // REORDER_TO_FRONT brings an already running instance of the activity to the front instead
        // of starting a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The widget, size and link as the intent's data keep different links from sharing one
        // PendingIntent, which FLAG_UPDATE_CURRENT would overwrite. FLAG_IMMUTABLE is required
        // from Android 12.
        intent.setData(Uri.fromParts("widget", uxProvider.getUXWidgetId() + "/" + uxProvider.getUXWidgetSize() + "/" + link, null));
        // The request code is a random number from 0 to 9999.
        PendingIntent pi = PendingIntent.getActivity(
                mContext,
                (int)(Math.random()* 10000),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // getId() names the frame root, so the click is bound to the whole frame.
        mRemoteViews.setOnClickPendingIntent (getId(), pi);
    }

    @Override
    public int getId() {
        return R.id.one_layout_frame;
    }
}
