/*
 * Computes a fit-to-screen scale factor. It also keeps the display density in a private
 * shared-preferences file, which getDpi reuses for up to a minute before updateDpi reads the
 * display again and rewrites both the value and its timestamp.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;

public class ScreenUtil {

    public static final String DPI_CACHE = "[widget_sdk]dpi_cache";

    /**
     * Takes the smaller of the width and height ratios so the design fits in both directions, then
     * caps it at 1 so the design is never enlarged. For example, a 1080x1920 design on a 720x1600
     * screen gives min(0.667, 0.833) = 0.667.
     */
    public static float getScale(float designWidth, float designHeight, float screenWidth, float screenHeight) {
        float widthScale = screenWidth / designWidth;
        float heightScale = screenHeight / designHeight;
        float scale = Math.min(widthScale, heightScale);
        // A zero ratio, as from a zero screen dimension, falls back to 0.9.
        if (scale == 0) {
            return 0.9f;
        }
        return Math.min(scale, 1f);
    }

    public static float updateDpi(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DPI_CACHE, Context.MODE_PRIVATE);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        wm.getDefaultDisplay().getMetrics(metrics);
        float dpi = metrics.density;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("dpi", dpi);
        editor.putLong("update_time", System.currentTimeMillis());
        editor.apply();

        Log.i("[widget_sdk]", "metrics:" + JSONObject.toJSONString(metrics) + ", dpi:" + dpi);
        return dpi;
    }

    public static float getDpi(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DPI_CACHE, Context.MODE_PRIVATE);

        float dpi = sharedPreferences.getFloat("dpi", 0);
        Long updateTime = sharedPreferences.getLong("update_time", 0);
        // update_time defaults to 0, so a value that was never stored always counts as older than
        // a minute and is refreshed.
        if (dpi == 0 || System.currentTimeMillis() - updateTime >= DateUtils.MINUTE_IN_MILLIS) {
            return updateDpi(context);
        }

        return dpi;
    }

}
