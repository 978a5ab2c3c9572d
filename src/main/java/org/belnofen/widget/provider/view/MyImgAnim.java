/*
 * Wraps an image in an entry-animation layout. The MyImg constructor first builds the image views,
 * which are then nested as the single child of the wrapper that AnimInfo picks.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.AnimInfo;

/**
 * An image that fills its animation's wrapper; place, size and click apply to the wrapper.
 */
public class MyImgAnim extends MyImg {

    public MyImgAnim(Context context, Provider provider, String scaleType, AnimInfo animInfo) {
        super(context, provider, scaleType);
        // Keeps the image's views before mRemoteViews is replaced by the wrapper, so they can
        // still be added as its child.
        RemoteViews image = mRemoteViews;
        mRemoteViews = new RemoteViews(context.getPackageName(), animInfo.getLayout());
        fillParent(image, R.id.vision_img);
        mRemoteViews.addView(R.id.vision_anim, image);
    }

    @Override
    public int getId() {
        return R.id.vision_anim;
    }
}
