package com.netease.download;

import android.content.Context;

import com.netease.download.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the download SDK's manager that SdkMgr.getDLInst() returns (outside code that can't be had). An
 * extendFunc JSON names a "url" and a "path" (under the app's files dir); the file is fetched there on the caller's
 * thread, each chunk reported to onProgress ("url", "size", "total") and the end to onFinish ("url", "path",
 * "size", "code" 0 or 1, "msg").
 */
public class Downloader {
    private Context context;
    private DownloadListener listener;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDownloadCallback(DownloadListener listener) {
        this.listener = listener;
    }

    public void extendFunc(String json) {
        try {
            JSONObject request = new JSONObject(json);
            String url = request.getString("url");
            File file = new File(context.getFilesDir(), request.getString("path"));
            long size = 0;
            int code = 0;
            String msg = "";
            try {
                URLConnection connection = new URL(url).openConnection();
                long total = connection.getContentLengthLong();
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        size += n;
                        listener.onProgress(new JSONObject().put("url", url).put("size", size).put("total", total));
                    }
                }
            } catch (IOException e) {
                code = 1;
                msg = e.toString();
            }
            listener.onFinish(new JSONObject().put("url", url).put("path", file.getPath()).put("size", size)
                    .put("code", code).put("msg", msg));
        } catch (JSONException e) {
            android.util.Log.e("Downloader", "extendFunc: " + e);
        }
    }
}
