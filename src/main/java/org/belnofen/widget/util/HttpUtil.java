/*
 * Network helpers built on HttpURLConnection. sendPost does the blocking JSON post, and both async
 * variants run it on a new thread. download2File streams a GET response into a file. Each call
 * opens its own connection with its own timeouts and disconnects it in finally, so calls share no
 * state.
 */
package org.belnofen.widget.util;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * JSON posts to the widget server and plain file downloads.
 */
public class HttpUtil {
    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Posts the JSON body; the server's answer (which gives its own "statusCode"), or null when the
     * post fails or the answer is no JSON object.
     */
    public static JSONObject sendPost(String url, String body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // This is set before the caller's headers, so a caller header named Content-Type
            // replaces it.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any other status, including other 2xx codes, gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // A body that is not a JSON object makes the parse throw, and the catch turns that
            // into null.
            return JSONObject.parseObject(readAll(connection.getInputStream()));
        } catch (Exception e) {
            // Only the exception's text is logged, not its stack trace.
            Log.e("[widget_sdk]", "post " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** sendPost on a worker thread; the answer is not read. */
    public static void sendPostAsync(String url, String body, Map<String, String> headers) {
        // Fire and forget: the answer and any failure are dropped, apart from sendPost's log line.
        new Thread(() -> sendPost(url, body, headers)).start();
    }

    /** sendPost on a worker thread (no network on the caller's thread), waiting for its answer. */
    public static JSONObject sendPostAsyncBlock(String url, String body, Map<String, String> headers) {
        AtomicReference<JSONObject> result = new AtomicReference<>();
        Thread thread = new Thread(() -> result.set(sendPost(url, body, headers)));
        thread.start();
        try {
            // Blocks the calling thread until the post succeeds or fails. Only the network work
            // itself runs on the worker.
            thread.join();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the wait ends early. The result is then
            // usually still null while the worker keeps running.
            Thread.currentThread().interrupt();
        }
        return result.get();
    }

    /** Downloads the url into the file; false on any error or a status other than 200. */
    public static boolean download2File(File file, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // No request method is set, so this is a GET. A non-200 answer returns before the file
            // is opened, leaving any existing file untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Opening the file truncates it. A failure mid-stream leaves a partial file and
            // returns false.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("[widget_sdk]", "download " + url + " failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        // The stream passed in is closed here.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
