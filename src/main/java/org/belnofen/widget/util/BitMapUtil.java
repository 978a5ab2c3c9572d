/*
 * Turns image data into Bitmap objects: it decodes base64 strings directly, and fetches images by
 * URL with a disk cache in the app cache directory, keyed by a prefix plus an MD5 of the URL.
 * downloadFromUrl either reads the cached file at once and returns 1, or returns 0 and finishes on
 * a background AsyncTask. Either way it stores the result in the instance and sets the finish
 * flag. Callers poll isFinish() and then read getBitMap(), which is null when decoding or the
 * download failed.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.netease.ntunisdk.musicbox.utils.Md5Util;

public class BitMapUtil {
    /**
     * Both fields are volatile because the background task writes them while the calling thread
     * polls them.
     */
    private volatile boolean mIsFinish = false;
    private volatile Bitmap bitmaps = null;
    private static final String UX_WIDGET_CACHE_IMAGE_PREFIX = "uxWidgetCacheImage_";

    /**
     * If the bytes are no image, decodeByteArray returns null and compress throws; the catch turns
     * that, like bad base64, into a null result.
     */
    public static Bitmap decodeBase64ToBitmap(String base64Data) {
        try {
            byte[] decodeByte = Base64.decode(base64Data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);

            // 以 PNG 重新压缩后再解码，返回新的 bitmap
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so quality 100 is ignored and the round trip yields a fresh bitmap
            // with the same pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] targetDatas = outputStream.toByteArray();
            return BitmapFactory.decodeByteArray(targetDatas, 0, targetDatas.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int downloadFromUrl(final Context context, final String url) {
        // Reset on each call so a reused instance reports unfinished until this request's result
        // is stored.
        mIsFinish = false;
        // 如果文件已经存在了，就不下载了
        final File file = getOutputMediaFile(context, url);
        if (file != null && file.exists()) {
            // 已经存在了，读取一下之后返回1，就不下载了
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Read synchronously on the calling thread; an unreadable cache file gives a null
            // bitmap but still counts as finished with return value 1.
            bitmaps = BitmapFactory.decodeFile(file.getPath(), options);
            Log.i("[widget_sdk]", "读取本地缓存图片成功:" + file.getPath());
            mIsFinish = true;
            return 1;
        }

        new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                FileOutputStream fos = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoInput(true);
                    connection.connect();// 连接
                    inputStream = connection.getInputStream();
                    // 根据输入流生成一个图片
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // decodeStream returns null when the response is no image, and that null is
                    // stored as the result.
                    bitmaps = BitmapFactory.decodeStream(inputStream, null, options);
                    Log.i("[widget_sdk]", "下载图片成功:" + url);
                    // 这里有个保存文件到本地的操作，如果文件不存在就创建文件
                    if (file == null || bitmaps == null) {
                        // 没有可用的缓存文件，只保留下载的图片，不保存
                        mIsFinish = true;
                        // Without a cache directory, the downloaded bitmap is kept in memory only.
                        // Nothing is cached when the data was no image, so a later call fetches it
                        // again.
                        return 0;
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    // 把获得的bitmap保存至本地
                    bitmaps.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    Log.i("[widget_sdk]", "保存缓存图片成功:" + file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Each close has its own try, so a failing one does not skip the rest of the
                    // cleanup.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Also reached after any exception, so isFinish becomes true with bitmaps possibly
                // null; pollers must check the bitmap.
                mIsFinish = true;
                return 0;
            }
        }.execute("");
        return 0;
    }

    /**
     * Returns null only when the cache directory is missing and cannot be made; downloadFromUrl
     * then skips the disk cache.
     */
    private static File getOutputMediaFile(Context context, String url) {
        // getCacheDir()方法用于获取/data/data/<application package>/cache目录
        String imageName = BitMapUtil.UX_WIDGET_CACHE_IMAGE_PREFIX + Md5Util.md5Str(url);
        File file = context.getCacheDir();
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        return new File(file.getPath() + File.separator + imageName);
    }

    public Bitmap getBitMap() {
        return bitmaps;
    }

    public boolean isFinish() {
        return mIsFinish;
    }
}
