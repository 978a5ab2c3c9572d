/*
 * Builds a GIF player out of RemoteViews. The constructor makes a flipper and sets its interval
 * from the GIF's frame rate. setContent then fills the flipper with one image child per frame URI,
 * in list order.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.GifInfo;

/**
 * A GIF played as a flipper of its frames at the GIF's frame rate.
 */
public class MyGif extends MyView {
    private final String scaleType;

    public MyGif(Context context, Provider provider, String scaleType, GifInfo gifInfo) {
        super(context, provider);
        this.scaleType = scaleType;
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.vision_gif);
        // The interval is in milliseconds, 1000 / frameRate; for example 10 fps gives 100 ms.
        // Math.max keeps a frame rate of 0 from dividing by zero, which gives 1000 ms instead.
        mRemoteViews.setInt(R.id.vision_gif, "setFlipInterval", 1000 / Math.max(1, gifInfo.getFrameRate()));
    }

    public void setContent(GifInfo gifInfo) {
        // Clearing first keeps a second setContent call from appending the frames again.
        mRemoteViews.removeAllViews(R.id.vision_gif);
        for (Uri frame : gifInfo.getFrames()) {
            // Each frame reuses MyImg's layout for this scale type, so R.id.vision_img exists in
            // every child.
            RemoteViews frameView = new RemoteViews(mContext.getPackageName(), MyImg.layout(scaleType));
            frameView.setImageViewUri(R.id.vision_img, frame);
            mRemoteViews.addView(R.id.vision_gif, frameView);
        }
    }

    @Override
    public int getId() {
        return R.id.vision_gif;
    }
}
