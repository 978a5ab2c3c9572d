/*
 * Process-wide unbounded map from a lyrics URL to its parsed LyricInfo, guarded by the map's own
 * lock. A put for the same URL replaces the old entry, and release() drops all entries.
 */
package com.netease.ntunisdk.musicbox.utils;

import android.text.TextUtils;

import com.netease.ntunisdk.musicbox.LyricInfo;

import java.util.HashMap;

/**
 * @Props <font color="purple">歌词缓存</font>
 */
public class LyricsCache {

    private static final HashMap<String, LyricInfo> lyricsCache = new HashMap<>();

    public static void putCache(String url, LyricInfo lyricInfo) {
        // Empty URLs and null lyrics are never stored, so a null from getCache always means a
        // miss.
        if (TextUtils.isEmpty(url) || lyricInfo == null) {
            return;
        }

        synchronized (lyricsCache) {
            lyricsCache.put(url, lyricInfo);
        }
    }

    public static LyricInfo getCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        synchronized (lyricsCache) {
            return lyricsCache.get(url);
        }
    }

    // 释放
    public static void release() {
        synchronized (lyricsCache) {
            lyricsCache.clear();
        }
    }
}
