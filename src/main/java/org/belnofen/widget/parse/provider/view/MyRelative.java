/*
 * Relative container: inflates its own layout and names its root through getId, so MyGroup.addView
 * places children there.
 */
package org.belnofen.widget.parse.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.parse.R;
import org.belnofen.widget.parse.provider.UXProvider;

public class MyRelative extends MyGroup {
    @Override
    public int getId() {
        return R.id.one_layout_relative;
    }

    public MyRelative(Context context, UXProvider uxProvider) {
        super(context, uxProvider);
        this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
    }
}
