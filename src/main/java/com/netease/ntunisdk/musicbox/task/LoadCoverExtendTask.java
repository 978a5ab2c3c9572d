/*
 * Extends LoadCoverTask with a last fallback: when the path and URL sources yield no bitmap, it
 * decodes the supplied byte array instead.
 */
package com.netease.ntunisdk.musicbox.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * @description: 加载封面扩展
 */
public class LoadCoverExtendTask extends LoadCoverTask {
    private static final String TAG = LoadCoverExtendTask.class.getSimpleName();

    private byte[] bitmapData;
    private String mediaPath;

    public LoadCoverExtendTask(String mainPath, String mainUrlStr,
                               String secondaryPath, String secondaryUrlStr,
                               ILoadBitmap iLoadBitmap, byte[] bitmapData,
                               String mediaPath) {
        super(mainPath, mainUrlStr, secondaryPath, secondaryUrlStr, iLoadBitmap);
        this.bitmapData = bitmapData;
        this.mediaPath = mediaPath;
    }

    @Override
    public Bitmap doInBackground() throws Exception {
        Bitmap bitmap = super.doInBackground();
        if (bitmap == null) {
            // Bitmaps decoded here are not put into BitmapCache, since only the parent's
            // doInBackground caches. Null or undecodable data leaves the result null.
            if (bitmapData != null) {
                bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
            }
        }
        return bitmap;
    }
}
