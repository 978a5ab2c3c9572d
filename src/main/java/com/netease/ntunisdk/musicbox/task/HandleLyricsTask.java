/*
 * Loads lyric text from a URL or a local file and turns it into a LyricInfo through
 * LyricUtil.parseLRC. doInBackground picks the source from the lyric path and returns the parsed
 * result. onResult hands the LyricInfo it receives to the ILoadLyrics callback given to the
 * constructor. Both loaders log failures and return null instead of throwing, so parseLRC also
 * receives null when loading fails or no path is set.
 */
package com.netease.ntunisdk.musicbox.task;

import android.text.TextUtils;

import com.netease.ntunisdk.musicbox.LyricInfo;
import com.netease.ntunisdk.musicbox.thread.ThreadTask;
import com.netease.ntunisdk.musicbox.utils.LyricUtil;
import com.netease.ntunisdk.musicbox.utils.MbLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HandleLyricsTask extends ThreadTask<LyricInfo> {
    private static final String TAG = HandleLyricsTask.class.getSimpleName();
    private static final int BUFF_SIZE = 8192;

    /**
     * This is only a prefix test, so "https" URLs also take the network branch.
     */
    public static final String HTTP_FLAG = "http";

    public interface ILoadLyrics {
        void onLoadLyrics(LyricInfo lyricInfo);
    }

    private String lyricPath;
    private String mediaPath;
    private ILoadLyrics iLoadLyrics;

    public HandleLyricsTask(String lyricPath, String mediaPath, ILoadLyrics iLoadLyrics) {
        this.lyricPath = lyricPath;
        this.mediaPath = mediaPath;
        this.iLoadLyrics = iLoadLyrics;
    }

    @Override
    public LyricInfo doInBackground() throws Exception {
        String lyrics;
        // An empty or null path skips loading, but parseLRC still runs, with null.
        if (TextUtils.isEmpty(lyricPath)) {
            lyrics = null;
        } else if (lyricPath.startsWith(HTTP_FLAG)) {
            lyrics = loadLyricFromUrl(lyricPath);
        } else {
            lyrics = loadLyricStorage(lyricPath);
        }
        return LyricUtil.parseLRC(lyrics);
    }

    /**
     * 从网络加载歌词
     *
     * @param urlStr url path
     * @return 歌词
     */
    private String loadLyricFromUrl(String urlStr) {
        String lyric = null;

        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(urlStr);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.connect();
            try (InputStream iStream = httpURLConnection.getInputStream();
                 ByteArrayOutputStream bArrOs = new ByteArrayOutputStream()) {
                byte[] buff = new byte[BUFF_SIZE];
                int len;
                // read returns -1 at end of stream, which ends the loop; each pass copies a chunk
                // of up to 8192 bytes.
                while ((len = iStream.read(buff)) > 0) {
                    bArrOs.write(buff, 0, len);
                }
                bArrOs.flush();
                // Decodes the bytes with the platform default charset.
                lyric = bArrOs.toString();
            } catch (Exception e) {
                MbLog.e2(TAG, "loadLyricFromUrl", e);
            }
            // Reached even when reading failed, because the inner catch swallows that error;
            // skipped if building the URL or connecting throws.
            httpURLConnection.disconnect();
        } catch (Exception e) {
            MbLog.e2(TAG, "loadLyricFromUrl", e);
        }
        return lyric;
    }

    /**
     * 从本地加载歌词
     *
     * @param filePath 歌词文件路径
     * @return 歌词
     */
    private String loadLyricStorage(String filePath) {
        String lyric = null;

        File lyricFile = new File(filePath);
        // A missing file gives null without opening a reader.
        if (!lyricFile.exists()) {
            return lyric;
        }

        // FileReader decodes with the platform default charset, and try-with-resources closes it
        // whether reading succeeds or throws.
        try (FileReader fReader = new FileReader(lyricFile)) {
            char[] buff = new char[BUFF_SIZE];
            int len;
            StringBuilder strBuilder = new StringBuilder();
            while ((len = fReader.read(buff)) > 0) {
                strBuilder.append(buff, 0, len);
            }
            lyric = strBuilder.toString();
        } catch (Exception e) {
            MbLog.e2(TAG, "loadLyricStorage", e);
        }
        return lyric;
    }

    @Override
    public void onResult(LyricInfo lyricInfo) {
        super.onResult(lyricInfo);

        // The callback is optional; with a null listener the result is simply dropped.
        if (iLoadLyrics != null) {
            iLoadLyrics.onLoadLyrics(lyricInfo);
        }
    }
}
