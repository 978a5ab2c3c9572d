/*
 * Serves parsed lyrics from LyricsCache when they are present. Otherwise it starts a
 * HandleLyricsTask on the executor from ThreadTaskExecutor.getTaskExecutor(), which hands its
 * result to the same callback.
 */
package com.netease.ntunisdk.musicbox.task;

import android.text.TextUtils;

import com.netease.ntunisdk.musicbox.LyricInfo;
import com.netease.ntunisdk.musicbox.thread.ThreadTaskExecutor;
import com.netease.ntunisdk.musicbox.utils.LyricsCache;

public class LyricsUtil {
    public static void loadLyrics(String lyricPath, String mediaPath, HandleLyricsTask.ILoadLyrics iLoadLyrics) {
        // 加载缓存内容
        LyricInfo lyricInfo = null;
        // The cache key is the lyric path, or the media path only when no lyric path is given.
        if (!TextUtils.isEmpty(lyricPath)) {
            lyricInfo = LyricsCache.getCache(lyricPath);
        } else if (!TextUtils.isEmpty(mediaPath)) {
            lyricInfo = LyricsCache.getCache(mediaPath);
        }

        // 若缓存为null则进行解析
        if (lyricInfo == null) {
            HandleLyricsTask threadTask = new HandleLyricsTask(lyricPath, mediaPath, iLoadLyrics);
            ThreadTaskExecutor.getTaskExecutor().execute(threadTask);
        } else {
            iLoadLyrics.onLoadLyrics(lyricInfo);
        }
    }
}
