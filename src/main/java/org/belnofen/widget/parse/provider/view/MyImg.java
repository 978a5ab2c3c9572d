package org.belnofen.widget.parse.provider.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.InputStream;

import org.belnofen.widget.parse.R;
import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.util.LogUtil;

/**
 * Image backed by one_img. Its content is an asset path, or base64 data ("data:image/png;base64,...").
 */
public class MyImg extends MyView {
    public MyImg(Context context, UXProvider uxProvider) {
        super(context, uxProvider);
        this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_img);
    }

    @Override
    public int getId() {
        return R.id.one_img;
    }

    /**
     * Shows the image; a full-screen image is scaled to w x h dp. Returns false when the content
     * can't be read as an image.
     */
    public boolean setContent(String content, boolean isFullScreen, int w, int h) {
        Bitmap bitmap;
        try {
            if (content.contains("base64,")) {
                byte[] bytes = Base64.decode(content.substring(content.indexOf("base64,") + 7), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } else {
                try (InputStream in = mContext.getAssets().open(content)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception e) {
            Log.w("[UXWidget]", "read img failed:" + LogUtil.errorMsg(e));
            return false;
        }
        if (bitmap == null) {
            return false;
        }
        if (isFullScreen) {
            float density = mContext.getResources().getDisplayMetrics().density;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(w * density), Math.round(h * density), true);
        }
        mRemoteViews.setImageViewBitmap(getId(), bitmap);
        return true;
    }
}
