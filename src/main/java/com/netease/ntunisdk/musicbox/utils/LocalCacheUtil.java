/*
 * Manages downloaded audio and an index that describes it. init() sets two roots: the index file
 * lives under the internal cache dir and the audio files under the external cache dir. The index
 * is one JSON object keyed by URL, read whole by readLocalCacheInfo and rewritten whole by
 * writeLocalCacheInfo. After downloadRemoteAudio writes a file, createLocalCacheInfo builds an
 * entry for it, and getLocalCache checks an entry against the file on disk before it is reused.
 */
package com.netease.ntunisdk.musicbox.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * @Props <font color="purple">在线音乐本地缓存</font>
 */
public class LocalCacheUtil {

    private static final String TAG = LocalCacheUtil.class.getSimpleName();

    /**
     * Both roots are null until init() runs, so init must come before any path or download call.
     */
    private static String infoRootPath;
    private static String musicRootPath;

    private final static int BUFF_SIZE = 8 * 1024;

    public static void init(Context context) {

        infoRootPath = new File(context.getCacheDir(), "uni_music_box").getAbsolutePath();
        musicRootPath = new File(context.getExternalCacheDir(), "uni_music_box").getAbsolutePath();

        MbLog.d(TAG, "init", "infoRootPath: ", infoRootPath);
        MbLog.d(TAG, "init", "musicRootPath: ", musicRootPath);
    }

    public static String getInfoPath() {
        return infoRootPath + File.separator + "local_audio_info.txt";
    }

    /**
     * Returns null when the file is missing, empty or not valid JSON, so callers must handle null,
     * for example on first launch.
     */
    public static JSONObject readLocalCacheInfo() {
        JSONObject result = null;
        try (FileReader fileReader = new FileReader(getInfoPath())) {
            int c = -1;
            StringBuilder build = new StringBuilder();
            char[] cbuf = new char[BUFF_SIZE];
            while ((c = fileReader.read(cbuf)) > 0) {
                build.append(cbuf, 0, c);
            }
            String local = build.toString();
            if (!TextUtils.isEmpty(local)) {
                result = new JSONObject(local);
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "readLocalCacheInfo", e);
        }
        return result;
    }

    public static void writeLocalCacheInfo(JSONObject json) {
        // FileWriter does not create directories, so the parent is made first. The writer
        // truncates the file, replacing the whole index.
        new File(getInfoPath()).getParentFile().mkdirs();
        try (FileWriter fileWriter = new FileWriter(getInfoPath())) {
            fileWriter.write(json.toString());
            fileWriter.flush();
        } catch (Exception e) {
            MbLog.e2(TAG, "writeLocalCacheInfo", e);
        }
    }

    /**
     * @param json   音频缓存信息
     * @param url    音频网络地址
     * @param md5    音频本地数据的md5值
     * @param length 音频本地数据的size
     * @return 正确返回本地地址，错误返回null
     * @Props: 根据条件查找本地缓存，做缓存有效性验证。
     */
    public static String getLocalCache(JSONObject json, String url, String md5, long length) {
        MbLog.d(TAG, "getLocalCache", "url: ", url, " ,md5: ", md5, " ,length: ", length);
        if (json == null || TextUtils.isEmpty(url)) {
            return null;
        }
        JSONObject model = json.optJSONObject(url);
        if (model == null) {
            return null;
        }
        // The caller's md5 and length are compared only with the recorded values; the file's
        // content is not hashed again here.
        String obMd5 = model.optString("md5");
        long obLength = model.optLong("length");
        if (TextUtils.isEmpty(obMd5) || !obMd5.equals(md5)) {
            return null;
        }
        if (obLength == 0 || obLength != length) {
            return null;
        }
        String localPath = model.optString("localPath");
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        File file = new File(localPath);
        long lastModified = model.optLong("lastModified");
        // A file that was replaced or touched after it was recorded fails the size or lastModified
        // check. For example, with a recorded length of 1024 and lastModified T, a file that still
        // has 1024 bytes but was rewritten later returns null.
        if (file.exists() && file.length() == obLength && lastModified != 0 && lastModified == file.lastModified()) {
            return localPath;
        }
        return null;
    }

    public static String downloadRemoteAudio(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Naming the file after the URL's md5 hex maps one URL to one file, so downloading the
        // same URL again overwrites it.
        String audioName = Md5Util.md5Str(url);
        File audio = new File(musicRootPath, audioName);
        String audioPath = null;
        try {
            audio.getParentFile().mkdirs();
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream inputStream = connection.getInputStream(); OutputStream fos = new FileOutputStream(audio);) {
                byte[] buffer = new byte[BUFF_SIZE];
                int len = 0;
                while ((len = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                // audioPath is set only after the whole body is copied; a failure inside this
                // block leaves it null, and null is returned.
                audioPath = audio.getAbsolutePath();
            } catch (Exception e) {
                MbLog.e2(TAG, "downloadRemoteAudio", e);
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "downloadRemoteAudio", e);
            return null;
        }
        return audioPath;
    }

    /**
     * @return 创建一份音频信息，Pair.first为url
     * @throws Exception
     */
    public static Pair<String, JSONObject> createLocalCacheInfo(String url, String md5, long length, String localPath) throws Exception {
        JSONObject result = new JSONObject();
        result.put("url", url);
        result.put("md5", md5);
        result.put("length", length);
        result.put("localPath", localPath);
        File file = new File(localPath);
        // lastModified is read from disk at this point, so this must run after the file is fully
        // written; a missing file yields 0, which getLocalCache rejects.
        result.put("lastModified", file.lastModified());
        return new Pair<String, JSONObject>(url, result);
    }
}
