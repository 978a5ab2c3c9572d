/*
 * Process-wide unbounded map from a hash code to a cover color, guarded by its own lock; entries
 * stay until release() clears all of them.
 */
package com.netease.ntunisdk.musicbox.utils;

import java.util.HashMap;

/**
 * @Props <font color="purple">封面颜色缓存管理</font>
 */
public class CoverColorCache {

    private static final HashMap<Integer, Integer> colorCache = new HashMap<>();

    public static void putCache(Integer hash, Integer color) {
        // Null hashes and null colors are never stored, so a null from getCache always means there
        // is no entry.
        if (hash == null || color == null) {
            return;
        }

        synchronized (colorCache) {
            colorCache.put(hash, color);
        }
    }

    public static Integer getCache(Integer hash) {
        if (hash == null) {
            return null;
        }

        synchronized (colorCache) {
            return colorCache.get(hash);
        }
    }

    // 释放
    public static void release() {
        synchronized (colorCache) {
            colorCache.clear();
        }
    }
}
