package com.netease.ntunisdk.musicbox.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.ntunisdk.musicbox.task.LoadCoverExtendTask;
import com.netease.ntunisdk.musicbox.task.LoadCoverTask;
import com.netease.ntunisdk.musicbox.thread.ThreadTaskExecutor;

/**
 * @Props <font color="purple">bitmap工具</font>
 */
public class BitmapUtil {

    private static final String TAG = BitmapUtil.class.getSimpleName();
    public static final String HTTP_FLAG = "http";

    /**
     * Sorts each argument by its "http" prefix, which also matches https. localPath fills the
     * full-size slot and url fills the mini slot, as a network URL or a local path.
     */
    public static void loadBitmap(String localPath, String url, LoadCoverTask.ILoadBitmap callback, byte[] byteBitmap, String base64Bitmap) {

        String localFilePath = null;
        String netFileUrl = null;
        String localFileMiniPath = null;
        String netFileMiniUrl = null;
        if (!TextUtils.isEmpty(localPath)) {
            if (localPath.startsWith(HTTP_FLAG)) {
                netFileUrl = localPath;
            } else {
                localFilePath = localPath;
            }
        }

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(HTTP_FLAG)) {
                netFileMiniUrl = url;
            } else {
                localFileMiniPath = url;
            }
        }

        loadBitmap(localFilePath, netFileUrl, localFileMiniPath, netFileMiniUrl, callback, byteBitmap, base64Bitmap);
    }

    /**
     * The callback may run synchronously on the caller's thread, for a cache hit or when there is
     * no source at all. Otherwise it is called from LoadCoverExtendTask.
     */
    public static void loadBitmap(String localFilePath, String netFileUrl, String localFileMin, String netFileUrlUrl, LoadCoverTask.ILoadBitmap callback, byte[] byteBitmap, String base64Bitmap) {
        try {

            // 取缓存中的cover
            Bitmap cacheBitmap = null;
            // Only the first non-empty key, in this priority order, is looked up. A cached bitmap
            // under a lower-priority key is not found here.
            if (!TextUtils.isEmpty(localFilePath)) {
                cacheBitmap = BitmapCache.getCache(localFilePath);
            } else if (!TextUtils.isEmpty(netFileUrl)) {
                cacheBitmap = BitmapCache.getCache(netFileUrl);
            } else if (!TextUtils.isEmpty(localFileMin)) {
                cacheBitmap = BitmapCache.getCache(localFileMin);
            } else if (!TextUtils.isEmpty(netFileUrlUrl)) {
                cacheBitmap = BitmapCache.getCache(netFileUrlUrl);
            }

            if (cacheBitmap != null) {
                callback.onLoadBitmap(cacheBitmap);
                return;
            }

            // With no path, URL, bytes or base64 data there is nothing to load, so null is
            // reported at once.
            if (TextUtils.isEmpty(localFilePath) && TextUtils.isEmpty(netFileUrl) && TextUtils.isEmpty(localFileMin) && TextUtils.isEmpty(netFileUrlUrl) && byteBitmap == null && TextUtils.isEmpty(base64Bitmap)) {
                callback.onLoadBitmap(null);
                return;
            }

            ThreadTaskExecutor.getTaskExecutor().execute(new LoadCoverExtendTask(localFilePath, netFileUrl, localFileMin, netFileUrlUrl, callback, byteBitmap, base64Bitmap));
        } catch (Exception e) {
            MbLog.e2(TAG, "loadBitmap", e);
        }
    }
}
