/*
 * Finds a cover's color. A null bitmap is reported as null, and a CoverColorCache hit keyed by
 * bitmap.hashCode() is reported at once on the caller's thread; otherwise a LoadCoverColorTask on
 * the shared executor does the work.
 */
package com.netease.ntunisdk.musicbox.utils;

import android.graphics.Bitmap;

import com.netease.ntunisdk.musicbox.task.LoadCoverColorTask;
import com.netease.ntunisdk.musicbox.thread.ThreadTaskExecutor;

/**
 * @Props <font color="purple">颜色工具</font>
 */
public class CoverColorUtil {

    public static void loadColor(Bitmap bitmap, LoadCoverColorTask.ILoadCoverColor callback) {
        if (bitmap == null) {
            callback.onLoadCoverColor(null);
            return;
        }

        // 取缓存中的color
        Integer cacheColor = CoverColorCache.getCache(bitmap.hashCode());

        if (cacheColor != null) {
            callback.onLoadCoverColor(cacheColor);
            return;
        }

        ThreadTaskExecutor.getTaskExecutor().execute(new LoadCoverColorTask(bitmap, callback));
    }
}
