/*
 * Picks a dark accent colour from a bitmap with AndroidX Palette. It caches that colour in
 * CoverColorCache under the bitmap's hashCode and hands it to an optional ILoadCoverColor listener
 * via onResult.
 */
package com.netease.ntunisdk.musicbox.task;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import com.netease.ntunisdk.musicbox.thread.ThreadTask;
import com.netease.ntunisdk.musicbox.utils.CoverColorCache;

public class LoadCoverColorTask extends ThreadTask<Integer> {
    public interface ILoadCoverColor {
        void onLoadCoverColor(Integer color);
    }

    private final Bitmap bitmap;
    private final ILoadCoverColor iLoadCoverColor;

    public LoadCoverColorTask(Bitmap bitmap, ILoadCoverColor iLoadCoverColor) {
        this.bitmap = bitmap;
        this.iLoadCoverColor = iLoadCoverColor;
    }

    @Override
    public Integer doInBackground() throws Exception {
        // 0 doubles as the "no colour" marker. Each Palette getter returns the default passed in
        // when its swatch is missing, so a 0 after dark muted falls through to dark vibrant, then
        // vibrant, then the vibrant swatch's RGB.
        int rgb = 0;
        Palette palette = Palette.from(bitmap).generate();
        rgb = palette.getDarkMutedColor(rgb);
        if (rgb == 0) {
            rgb = palette.getDarkVibrantColor(rgb);
        }
        if (rgb == 0) {
            rgb = palette.getVibrantColor(rgb);
        }
        if (rgb == 0) {
            Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
            if (vibrantSwatch != null) {
                rgb = vibrantSwatch.getRgb();
            }
        }
        // Returning null means nothing is cached.
        if (rgb == 0) {
            return null;
        } else {
            CoverColorCache.putCache(bitmap.hashCode(), rgb);
            return rgb;
        }
    }

    @Override
    public void onResult(Integer color) {
        super.onResult(color);

        if (iLoadCoverColor != null) {
            iLoadCoverColor.onLoadCoverColor(color);
        }
    }
}
