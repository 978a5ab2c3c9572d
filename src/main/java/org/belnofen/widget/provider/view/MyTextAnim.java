/*
 * Wraps a text or clock in an entry-animation layout. The MyText constructor first builds the text
 * views, which are then nested as the single child of the wrapper that AnimInfo picks.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.AnimInfo;

/**
 * A text that fills its animation's wrapper; place, size and click apply to the wrapper.
 */
public class MyTextAnim extends MyText {

    public MyTextAnim(Context context, Provider provider, String dataType, int typeface, AnimInfo animInfo) {
        super(context, provider, dataType, typeface);
        // Keeps the text's views before mRemoteViews is replaced by the wrapper, so they can still
        // be added as its child.
        RemoteViews text = mRemoteViews;
        mRemoteViews = new RemoteViews(context.getPackageName(), animInfo.getLayout());
        fillParent(text, R.id.vision_text);
        mRemoteViews.addView(R.id.vision_anim, text);
    }

    @Override
    public int getId() {
        return R.id.vision_anim;
    }
}
