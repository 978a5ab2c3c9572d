/*
 * Linear container whose orientation is fixed at construction by choosing a horizontal or vertical
 * layout; getId returns the same id for either layout.
 */
package org.belnofen.widget.parse.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.parse.R;
import org.belnofen.widget.parse.provider.UXProvider;

public class MyLinear extends MyGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private int mOrientation = HORIZONTAL;

    @Override
    public int getId() {
        return R.id.one_layout_linear;
    }

    /**
     * Without an orientation, the horizontal layout is used.
     */
    public MyLinear(Context context, UXProvider uxProvider) {
        super(context, uxProvider);
        this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_h);
    }

    public MyLinear(Context context, UXProvider uxProvider, int orientation) {
        super(context, uxProvider);
        mOrientation = orientation;
        // Only HORIZONTAL (0) selects the horizontal layout; any other value, not just VERTICAL,
        // gives the vertical one.
        if(orientation == HORIZONTAL){
            this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_h);
        }else{
            this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_v);
        }

    }


}
