/*
 * Process-wide in-memory bitmap cache keyed by path or URL. It is bounded by the total pixel bytes
 * it holds, evicts the least recently used entries first, and release() empties it.
 */
package com.netease.ntunisdk.musicbox.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * @Props <font color="purple">bitmap cache管理</font>
 */
public class BitmapCache {

    /**
     * Size is counted in bytes through sizeOf. A 1000x1000 ARGB_8888 bitmap takes 4,000,000 bytes,
     * so two such bitmaps fit under the 8,388,608-byte limit and a third evicts the oldest.
     */
    private static final int RAM_CACHE_SIZE = 8 * 1024 * 1024; // 8M;

    private static final LruCache<String, Bitmap> ramCache = new LruCache<String, Bitmap>(RAM_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static void putCache(String url, Bitmap bitmap) {
        if (TextUtils.isEmpty(url) || bitmap == null) {
            return;
        }

        synchronized (ramCache) {
            ramCache.put(url, bitmap);
        }
    }

    public static Bitmap getCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        synchronized (ramCache) {
            return ramCache.get(url);
        }
    }

    // 释放
    public static void release() {
        synchronized (ramCache) {
            ramCache.evictAll();
        }
    }
}
