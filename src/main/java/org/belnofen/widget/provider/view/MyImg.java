package org.belnofen.widget.provider.view;

import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.ImgManage;

/**
 * An image element; scaleType "fitXY" stretches, anything else keeps the aspect ratio (fitCenter).
 */
public class MyImg extends MyView {

    public MyImg(Context context, Provider provider, String scaleType) {
        super(context, provider);
        mRemoteViews = new RemoteViews(context.getPackageName(), layout(scaleType));
    }

    static int layout(String scaleType) {
        return "fitXY".equals(scaleType) ? R.layout.vision_img_fitxy : R.layout.vision_img_fitcenter;
    }

    /** Shows the image that ImgManage made for this element, if any. */
    public void setContent(String eId, ImgManage imgManage) {
        Uri uri = imgManage.getPicUri(eId);
        if (uri != null) {
            mRemoteViews.setImageViewUri(R.id.vision_img, uri);
        }
    }

    @Override
    public int getId() {
        return R.id.vision_img;
    }
}
