/*
 * Container base: addView appends a child's RemoteViews into the view named by getId(), which
 * subclasses override along with setting mRemoteViews.
 */
package org.belnofen.widget.parse.provider.view;

import android.content.Context;

import org.belnofen.widget.parse.provider.UXProvider;

public class MyGroup extends MyView {

    public MyGroup(Context context, UXProvider uxProvider) {
        super(context, uxProvider);
    }

    public void addView(MyView myView){
        mRemoteViews.addView(getId(), myView.mRemoteViews);
    }
}
