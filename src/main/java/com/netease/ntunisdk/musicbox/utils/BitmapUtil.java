/*
 * Entry point for cover loading. The five-argument overload sorts each cover string into a network
 * URL or a local path and passes everything to the seven-argument one. That overload answers from
 * BitmapCache when it can, reports null when there is nothing to load, and otherwise hands every
 * input to a LoadCoverExtendTask on the shared executor. Cache hits and the empty case call the
 * callback synchronously on the caller's thread.
 */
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
     * Sorts each argument by its "http" prefix, which also matches https. cover fills the
     * full-size slot and miniCover fills the mini slot, as a network URL or a local path.
     */
    public static void loadBitmap(String cover, String miniCover, LoadCoverTask.ILoadBitmap callback, byte[] byteBitmap, String mediaPath) {

        String localFilePath = null;
        String netFileUrl = null;
        String localFileMiniPath = null;
        String netFileMiniUrl = null;
        if (!TextUtils.isEmpty(cover)) {
            // The prefix check is case-sensitive, so a cover that starts with "HTTP" is treated as
            // a local path.
            if (cover.startsWith(HTTP_FLAG)) {
                netFileUrl = cover;
            } else {
                localFilePath = cover;
            }
        }

        if (!TextUtils.isEmpty(miniCover)) {
            if (miniCover.startsWith(HTTP_FLAG)) {
                netFileMiniUrl = miniCover;
            } else {
                localFileMiniPath = miniCover;
            }
        }

        loadBitmap(localFilePath, netFileUrl, localFileMiniPath, netFileMiniUrl, callback, byteBitmap, mediaPath);
    }

    public static void loadBitmap(String localFilePath, String netFileUrl, String localFileMiniPath, String netFileMiniUrl, LoadCoverTask.ILoadBitmap callback, byte[] byteBitmap, String mediaPath) {
        try {

            // 取缓存中的cover
            Bitmap cacheBitmap = null;
            // Only the first non-empty key is looked up, in the order full local, full network,
            // mini local, mini network. A miss on that key goes to the task even when a later key
            // is cached. byteBitmap and mediaPath never take part in the lookup.
            if (!TextUtils.isEmpty(localFilePath)) {
                cacheBitmap = BitmapCache.getCache(localFilePath);
            } else if (!TextUtils.isEmpty(netFileUrl)) {
                cacheBitmap = BitmapCache.getCache(netFileUrl);
            } else if (!TextUtils.isEmpty(localFileMiniPath)) {
                cacheBitmap = BitmapCache.getCache(localFileMiniPath);
            } else if (!TextUtils.isEmpty(netFileMiniUrl)) {
                cacheBitmap = BitmapCache.getCache(netFileMiniUrl);
            }

            if (cacheBitmap != null) {
                callback.onLoadBitmap(cacheBitmap);
                return;
            }

            // With no path, URL, bytes or media path there is nothing to load, so null is
            // reported at once.
            if (TextUtils.isEmpty(localFilePath) && TextUtils.isEmpty(netFileUrl) && TextUtils.isEmpty(localFileMiniPath) && TextUtils.isEmpty(netFileMiniUrl) && byteBitmap == null && TextUtils.isEmpty(mediaPath)) {
                callback.onLoadBitmap(null);
                return;
            }

            ThreadTaskExecutor.getTaskExecutor().execute(new LoadCoverExtendTask(localFilePath, netFileUrl, localFileMiniPath, netFileMiniUrl, callback, byteBitmap, mediaPath));
        } catch (Exception e) {
            MbLog.e2(TAG, "loadBitmap", e);
        }
    }
}
