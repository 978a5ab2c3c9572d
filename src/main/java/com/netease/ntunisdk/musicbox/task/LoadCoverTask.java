/*
 * Fetches a cover bitmap from a local file or over HTTP and caches it in BitmapCache, keyed by the
 * path or URL it came from. onResult passes the bitmap to an optional ILoadBitmap listener.
 * doInBackground chooses one source, and loadBitmapFromUrl downloads the whole body into memory
 * before decoding. Subclasses such as LoadCoverExtendTask call doInBackground and add their own
 * fallback when it returns null.
 */
package com.netease.ntunisdk.musicbox.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.ntunisdk.musicbox.thread.ThreadTask;
import com.netease.ntunisdk.musicbox.utils.BitmapCache;
import com.netease.ntunisdk.musicbox.utils.MbLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadCoverTask extends ThreadTask<Bitmap> {
    private static final String TAG = LoadCoverTask.class.getSimpleName();
    private static final int BUFF_SIZE = 8192;

    public interface ILoadBitmap {
        void onLoadBitmap(Bitmap bitmap);
    }

    /**
     * These are the sources in priority order; empty or null ones are skipped.
     */
    private String mainPath;
    private String mainUrlStr;
    private String secondaryPath;
    private String secondaryUrlStr;
    private ILoadBitmap iLoadBitmap;

    public LoadCoverTask(String mainPath, String mainUrlStr,
                         String secondaryPath, String secondaryUrlStr,
                         ILoadBitmap iLoadBitmap) {
        this.mainPath = mainPath;
        this.mainUrlStr = mainUrlStr;
        this.secondaryPath = secondaryPath;
        this.secondaryUrlStr = secondaryUrlStr;
        this.iLoadBitmap = iLoadBitmap;
    }

    @Override
    public Bitmap doInBackground() throws Exception {
        // [main] Local -> [main] Url -> [secondary] Local -> [secondary] Url
        String path = null;
        Bitmap bitmap = null;
        // The else-if chain tries only the first non-empty source. If mainPath is set but its file
        // cannot be decoded, mainUrlStr is not attempted and the result is null.
        if (!TextUtils.isEmpty(mainPath)) {
            bitmap = BitmapFactory.decodeFile(mainPath);
            path = mainPath;
        } else if (!TextUtils.isEmpty(mainUrlStr)) {
            bitmap = loadBitmapFromUrl(mainUrlStr);
            path = mainUrlStr;
        } else if (!TextUtils.isEmpty(secondaryPath)) {
            bitmap = BitmapFactory.decodeFile(secondaryPath);
            path = secondaryPath;
        } else if (!TextUtils.isEmpty(secondaryUrlStr)) {
            bitmap = loadBitmapFromUrl(secondaryUrlStr);
            path = secondaryUrlStr;
        }
        // The cache key is the string the bitmap came from.
        if (path != null && bitmap != null) { // 保存缓存
            BitmapCache.putCache(path, bitmap);
        }
        return bitmap;
    }

    /**
     * 从网络加载图片
     */
    private Bitmap loadBitmapFromUrl(String urlStr) {
        Bitmap bitmap = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(urlStr);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            // Connect and read each time out after 10 seconds; a timeout lands in a catch and
            // yields null.
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.connect();
            try (InputStream iStream = httpURLConnection.getInputStream();
                 ByteArrayOutputStream bArrOs = new ByteArrayOutputStream()) {
                byte[] buff = new byte[BUFF_SIZE];
                int len;
                while ((len = iStream.read(buff)) > 0) {
                    bArrOs.write(buff, 0, len);
                }
                bArrOs.flush();
                // decodeByteArray returns null for data that is not a supported image, which
                // callers see as no cover.
                bitmap = BitmapFactory.decodeByteArray(bArrOs.toByteArray(),
                        0, bArrOs.size());
            } catch (Exception e) {
                MbLog.e2(TAG, "loadBitmapFromUrl", e);
            }
            // Errors while reading are logged by the inner catch, so disconnect still runs after
            // them.
            httpURLConnection.disconnect();
        } catch (Exception e) {
            MbLog.e2(TAG, "loadBitmapFromUrl", e);
        }
        return bitmap;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        super.onResult(bitmap);

        if (iLoadBitmap != null) {
            iLoadBitmap.onLoadBitmap(bitmap);
        }
    }
}
