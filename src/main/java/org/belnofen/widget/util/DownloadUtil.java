/*
 * Downloads files listed in a JSON array on a background thread into an app-specific downloads
 * subdirectory, resuming partial files with HTTP Range requests. download checks each entry's
 * filename, time window, app version, network, idle and expiry conditions, then takes a
 * process-wide flag and a per-file lock before calling downloadFileWithResume. Expected lengths,
 * verified MD5s and per-file status JSON live in three SharedPreferences stores keyed by file
 * name. sendDownloadStatus merges each update into the stored status and passes it on to
 * ViewUtil.download. Sidecar ".ttl" files hold expiry times, which deleteExpiredFile enforces at
 * the start of every run.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadUtil {
    /**
     * Names of the SharedPreferences stores; each store maps a local file name to its cached
     * length, verified MD5, or status JSON respectively.
     */
    private static final String FILE_LENGTH_CACHE = "[widget_sdk]file_length";
    private static final String FILE_MD5_CACHE = "[widget_sdk]file_md5";
    private static final String FILE_DOWNLOAD_STATUS_CACHE = "[widget_sdk]file_download_status";
    public static final String STATUS_DOWNLOADING = "downloading";
    public static final String STATUS_FINISH = "finish";
    /**
     * Shared by every thread that download starts, so at most one downloadFileWithResume call from
     * download runs at a time; an entry that finds it taken is skipped rather than waited on.
     */
    private static final AtomicBoolean isDownloading = new AtomicBoolean(false);

    /**
     * Returns at once; all work runs on a new thread, and any exception is logged there, never
     * thrown to the caller. jsonArgs is an array of objects with keys file_url and local_filename
     * plus optional time_period, version, wifi, idle, speed_limit, md5, log, ttl and file_length.
     */
    public static void download(final Context context, final int widgetID, final String appId, final String jsonArgs) {
        new Thread(() -> {
            try {
                final File downloadDir = new File(
                        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "vision_widget"
                );
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                // Purges expired files before any entry is considered.
                deleteExpiredFile(downloadDir);
                final JSONArray downArray = JSONObject.parseArray(jsonArgs);
                // A null array ends the loop before any entry, because the null check is part of
                // the loop condition.
                for (int i = 0; downArray != null && !downArray.isEmpty() && i < downArray.size(); ++i) {
                    final JSONObject downloadInfo = downArray.getJSONObject(i);
                    final String downloadUrl = downloadInfo.getString("file_url");
                    final String fileName = downloadInfo.getString("local_filename");
                    // This return, like the other returns below, leaves the thread's body, so this
                    // entry and every later entry in the array go unprocessed.
                    if (downloadUrl == null || downloadUrl.isEmpty() || fileName == null || fileName.isEmpty()) {
                        return;
                    }
                    // Both the target and its ".ttl" sidecar must resolve, after canonicalization,
                    // to a path under downloadDir, so a local_filename such as "../x" is refused.
                    if (!isInsideDir(downloadDir, new File(downloadDir, fileName))
                            || !isInsideDir(downloadDir, new File(downloadDir, fileName + ".ttl"))) {
                        Log.e("[widget_sdk]", "invalid local_filename: " + fileName);
                        return;
                    }
                    // time_period is a list of ["HH:mm","HH:mm"] pairs, and the entry proceeds
                    // only if the current minute falls inside at least one inclusive window. For
                    // example, ["22:00","23:30"] matches at 22:45 and fails at 23:31. A pair whose
                    // start is later than its end, such as ["23:00","01:00"], matches no time.
                    final JSONArray timePeriods = downloadInfo.getJSONArray("time_period");
                    if (timePeriods != null && !timePeriods.isEmpty()) {
                        boolean isOutPeriod = true;
                        for (int j = 0; j < timePeriods.size(); ++j) {
                            final JSONArray timePeriod = timePeriods.getJSONArray(j);
                            final String startTime = timePeriod.getString(0);
                            final String endTime = timePeriod.getString(1);
                            // Below API 26 no window is tested, so isOutPeriod stays true and a
                            // nonempty time_period stops processing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Dropping seconds and nanos makes the whole end minute count: at
                                // 23:30:59, now becomes 23:30, which is not after an end of 23:30.
                                final LocalTime now = LocalTime.now().withSecond(0).withNano(0);
                                final LocalTime start = LocalTime.of(
                                        Integer.parseInt(startTime.split(":")[0]),
                                        Integer.parseInt(startTime.split(":")[1])
                                );
                                final LocalTime end =
                                        LocalTime.of(
                                                Integer.parseInt(endTime.split(":")[0]),
                                                Integer.parseInt(endTime.split(":")[1])
                                        );
                                if (!now.isBefore(start) && !now.isAfter(end)) {
                                    isOutPeriod = false;
                                    break;
                                }
                            }
                        }
                        if (isOutPeriod) {
                            return;
                        }
                    }
                    final String version = downloadInfo.getString("version");
                    final PackageManager pm = context.getPackageManager();
                    final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                    final String appVersion = packageInfo.versionName;
                    // Compares the two version strings character by character, not numerically,
                    // and stops once the app's versionName is equal or greater. For example,
                    // "1.10".compareTo("1.9") is negative, since '1' < '9', so the download still
                    // proceeds.
                    if (version != null && !version.isEmpty() && appVersion.compareTo(version) >= 0) {
                        return;
                    }
                    // Wi-Fi is required by default; only an explicit "wifi": false lifts the
                    // requirement.
                    if ((!downloadInfo.containsKey("wifi") || downloadInfo.getBooleanValue("wifi")) && !isConnectedToWifi(context)) {
                        return;
                    }
                    // The idle requirement is off by default; when it is set, the screen must be
                    // non-interactive.
                    if (downloadInfo.containsKey("idle") && downloadInfo.getBooleanValue("idle") && !isIdle(context)) {
                        return;
                    }
                    // speed_limit is given in KB per second
                    final Long speedLimit =
                            downloadInfo.containsKey("speed_limit") ? (downloadInfo.getLongValue("speed_limit") * 1024L) : null;
                    // Stays null when the key is absent, which later skips checksum verification.
                    final String md5 = downloadInfo.containsKey("md5") ? downloadInfo.getString("md5") : null;
                    // Status reporting is on unless "log" is explicitly false.
                    final boolean log = !downloadInfo.containsKey("log") || downloadInfo.getBooleanValue("log");
                    // ttl is an absolute expiry time in epoch seconds, compared with now below; an
                    // entry that has passed its ttl stops processing.
                    final Long ttl = downloadInfo.containsKey("ttl") ? downloadInfo.getLong("ttl") : null;
                    final long now = System.currentTimeMillis() / 1000;
                    if (ttl != null) {
                        if (now > ttl) {
                            return;
                        }
                    }
                    // When given, file_length takes the place of both the cached length and the
                    // HEAD request.
                    final Long fileLength =
                            downloadInfo.containsKey("file_length") ? downloadInfo.getLong("file_length") : null;
                    // Unlike the checks above, losing this race uses continue, so only this entry
                    // is skipped.
                    if (!isDownloading.compareAndSet(false, true)) {
                        Log.i("[widget_sdk]", "download locked");
                        continue;
                    }
                    try {
                        // The lock is tied to the sidecar name fileName + ".ttl"; if tryLock
                        // fails, this entry is skipped.
                        final DownloadFileLock downloadFileLock = new DownloadFileLock(downloadDir, fileName + ".ttl");
                        if (!downloadFileLock.tryLock()) {
                            Log.i("[widget_sdk]", "download file locked");
                            continue;
                        }
                        try {
                            if (ttl != null) {
                                // Hands the ttl to the lock while it is held, so the expiry is
                                // recorded only by the thread that owns the file.
                                downloadFileLock.write(String.valueOf(ttl));
                            }
                            downloadFileWithResume(
                                    context,
                                    widgetID,
                                    appId,
                                    downloadUrl,
                                    fileName,
                                    new File(downloadDir, fileName),
                                    speedLimit,
                                    md5,
                                    fileLength,
                                    log
                            );
                        } finally {
                            // Released before the flag in the outer finally, so the flag is
                            // cleared even if creating or releasing the lock throws.
                            downloadFileLock.unlock();
                        }
                    } finally {
                        isDownloading.set(false);
                    }
                }
            } catch (Exception e) {
                Log.e("[widget_sdk]", "download file failed:", e);
            }
        }).start();
    }

    // Each "<name>.ttl" file holds the expiry time (epoch seconds) of the downloaded file "<name>"
    private static void deleteExpiredFile(final File downloadDir) {
        // listFiles returns null when the directory can't be listed, and that case is guarded
        // below.
        final File[] ttlFiles = downloadDir.listFiles((dir, name) -> name.endsWith(".ttl"));
        final long now = System.currentTimeMillis() / 1000;
        if (ttlFiles != null) {
            for (final File ttlFile : ttlFiles) {
                try {
                    String fileContent = null;
                    // Below API 26 the content is never read, so no file expires.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        final byte[] readBytes = Files.readAllBytes(ttlFile.toPath());
                        fileContent = new String(readBytes, StandardCharsets.UTF_8).trim();
                    }
                    if (fileContent != null && !fileContent.isEmpty()) {
                        // A non-numeric content throws here, is caught below, and skips only this
                        // sidecar.
                        final long expireTime = Long.parseLong(fileContent);
                        if (now > expireTime) {
                            // Strips the four characters of ".ttl": "a.zip.ttl" becomes "a.zip".
                            // Only the target is deleted, and the sidecar stays.
                            final String fileName = ttlFile.getName().substring(0, ttlFile.getName().length() - 4);
                            final File targetFile = new File(downloadDir, fileName);
                            if (targetFile.exists()) {
                                targetFile.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.i("[widget_sdk]", "delete download file failed:", e);
                }
            }
        }
    }

    private static boolean isInsideDir(final File dir, final File file) throws IOException {
        // The trailing separator keeps a sibling such as "/d/dlx" from matching the base "/d/dl",
        // and it rejects downloadDir itself.
        final String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Reports Wi-Fi only when an active network exists and has a Wi-Fi transport; a missing
     * manager, network or capabilities counts as not on Wi-Fi.
     */
    private static boolean isConnectedToWifi(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        final Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        return networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    private static boolean isIdle(final Context context) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Idle here means the device is not interactive, that is, the screen is off.
        return !powerManager.isInteractive();
    }

    /**
     * Resumes from the current size of outputFile. After a checksum failure it truncates the file
     * and starts over. It sends status updates before and after each transfer attempt.
     */
    public static void downloadFileWithResume(
            final Context context,
            final int widgetID,
            final String appId,
            final String url,
            final String fileName,
            final File outputFile,
            final Long speedLimit,
            final String md5,
            final Long fileLength,
            final boolean log
    ) throws IOException {
        // The resume offset is the size of the partial file already on disk.
        long downloadedBytes = outputFile.exists() ? outputFile.length() : 0;
        long totalBytes = 0;
        // The length comes from, in order of preference, the caller's fileLength, the cached
        // value, or a HEAD request. The result is cached only when it is known, with -1 meaning
        // unknown.
        if (fileLength == null) {
            totalBytes = getCachedFileLength(context, fileName);
            if (totalBytes == -1) {
                totalBytes = getContentLength(url);
                if (totalBytes != -1) {
                    cacheFileLength(context, fileName, totalBytes);
                }
            }
        } else {
            totalBytes = fileLength;
        }
        // Matching sizes are taken to mean the file is complete. An unknown length (-1) never
        // equals a file size, so the transfer always runs in that case.
        if (downloadedBytes == totalBytes) {
            if (md5 != null && !md5.isEmpty()) {
                // An empty cache entry means the checksum is not yet verified. Once it is
                // verified, later calls return here without reporting finish again.
                if (getCachedFileMd5(context, fileName).isEmpty()) {
                    final String fileMD5 = getFileMD5(outputFile);
                    // getFileMD5 returns lowercase hex, so a match requires the expected md5 to be
                    // given in lowercase; a null result never matches.
                    if (md5.equals(fileMD5)) {
                        cacheFileMd5(context, fileName, fileMD5);
                        Log.i("[widget_sdk]", "finish " + fileName + ", cur length: " + downloadedBytes + ", total length:" + totalBytes);
                        sendDownloadStatus(context, fileName, STATUS_FINISH, 0L, totalBytes, downloadedBytes, widgetID, appId, log);
                        return;
                    }
                    Log.i("[widget_sdk]", "md5 error: " + fileName + ", local md5:" + fileMD5 + ", md5:" + md5);
                    // Truncate the corrupted file and download it again from the start
                    try (final FileOutputStream fos = new FileOutputStream(outputFile, false)) {
                        fos.write(new byte[0]);
                    } catch (final IOException e) {
                    }
                    // With the offset reset to 0, no Range header is sent and the full file is
                    // fetched again.
                    downloadedBytes = 0;
                } else {
                    Log.i("[widget_sdk]", "finish " + fileName + ", cur length: " + downloadedBytes + ", total length:" + totalBytes);
                    return;
                }
            } else {
                Log.i("[widget_sdk]", "finish " + fileName + ", cur length: " + downloadedBytes + ", total length:" + totalBytes);
                sendDownloadStatus(context, fileName, STATUS_FINISH, 0L, totalBytes, downloadedBytes, widgetID, appId, log);
                return;
            }
        }
        Log.i("[widget_sdk]", "downloading " + fileName + ", cur length: " + downloadedBytes + ", total length:" + totalBytes);
        sendDownloadStatus(context, fileName, STATUS_DOWNLOADING, 0L, totalBytes, downloadedBytes, widgetID, appId, log);
        // Start of the attempt, used to measure the elapsed time reported in the finally block.
        final Long startTime = System.currentTimeMillis();
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        try {
            final URL downloadUrl = new URL(url);
            connection = (HttpURLConnection) downloadUrl.openConnection();
            if (downloadedBytes > 0) {
                // Asks the server for everything from the offset to the end, e.g.
                // "bytes=1048576-".
                connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
            }
            final int responseCode = connection.getResponseCode();
            // A 206 answer continues the partial file; a 200 answer carries the full body.
            if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                randomAccessFile = new RandomAccessFile(outputFile, "rw");
                // Writing starts at the resume offset, keeping bytes already on disk. A 200 answer
                // is the whole file, written from the start.
                randomAccessFile.seek(responseCode == HttpURLConnection.HTTP_PARTIAL ? downloadedBytes : 0);
                // The buffer size caps each write at 8192 bytes, which sets the throttle's
                // granularity.
                final byte[] buffer = new byte[8192];
                int bytesRead;
                long bytesTransferred = 0;
                long startTimer = System.currentTimeMillis();
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    randomAccessFile.write(buffer, 0, bytesRead);
                    bytesTransferred += bytesRead;
                    final long elapsedTime = System.currentTimeMillis() - startTimer;
                    // Throttle: once the per-second budget is used up, sleep for the rest of the second
                    if (speedLimit != null) {
                        // Example: a limit of 524288 bytes per second is reached after 64 full
                        // reads; if that happens 300 ms into the window, the thread sleeps 700 ms
                        // and a new window starts. A window that passes one second without
                        // reaching the limit simply resets.
                        if (elapsedTime < 1000) {
                            if (bytesTransferred >= speedLimit) {
                                try {
                                    Thread.sleep(1000 - elapsedTime);
                                } catch (final InterruptedException e) {
                                }
                                startTimer = System.currentTimeMillis();
                                bytesTransferred = 0;
                            }
                        } else {
                            startTimer = System.currentTimeMillis();
                            bytesTransferred = 0;
                        }
                    }
                }
            } else {
                // No bytes are written, but the finally block still sends a status update.
                Log.e("[widget_sdk]", "download file failed: url:" + downloadUrl + " : response code is " + connection.getResponseCode());
            }
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (final IOException ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Runs after every attempt, including failures, with the elapsed milliseconds added to
            // the stored total. curLength here is the offset at the start of the attempt, not the
            // bytes written during it.
            sendDownloadStatus(
                    context,
                    fileName,
                    STATUS_DOWNLOADING,
                    System.currentTimeMillis() - startTime,
                    totalBytes,
                    downloadedBytes,
                    widgetID,
                    appId,
                    log
            );
        }
    }

    /**
     * Does nothing when log is false. Otherwise it merges this update into the stored status JSON
     * and decides whether to forward it.
     */
    public static void sendDownloadStatus(final Context context, final String filename, final String status, final Long downLoadTime, final Long totalLength, final Long curLength, final int widgetID, final String appId, final boolean log) {
        if (!log) {
            return;
        }
        // A file with no stored status yields "{}", so the first call starts from an empty object.
        final JSONObject fileDownStatus = JSONObject.parseObject(getCachedFileDownloadStatus(context, filename));
        final Long downloadTime = fileDownStatus.containsKey("totalDownloadTime") ? fileDownStatus.getLong("totalDownloadTime") : 0L;
        // Only positive durations are added. For example, a stored 1200 plus 350 becomes 1550 ms,
        // while 0L leaves 1200 unchanged.
        final Long totalDownloadTime = (downLoadTime > 0L) ? (downloadTime + downLoadTime) : downloadTime;
        final String curStatus = fileDownStatus.getString("status");
        final Long lastSendTime = fileDownStatus.containsKey("lastSendTime") ? fileDownStatus.getLong("lastSendTime") : 0L;
        fileDownStatus.put("filename", filename);
        fileDownStatus.put("totalLength", totalLength);
        fileDownStatus.put("curLength", curLength);
        fileDownStatus.put("totalDownloadTime", totalDownloadTime);
        fileDownStatus.put("status", status);
        // True only on the first change to finish; a finish repeated after an earlier finish is
        // not counted as new.
        final boolean isFinish = STATUS_FINISH.equals(status) && !status.equals(curStatus);
        // Progress is reported at most once an hour; the first transition to finish is always reported
        if (!STATUS_DOWNLOADING.equals(status) || System.currentTimeMillis() - lastSendTime <= DateUtils.HOUR_IN_MILLIS) {
            // Updates that are not forwarded are still cached, so the next forwarded update
            // carries the latest lengths and the summed time. A missing lastSendTime counts as 0,
            // so the first downloading update is always forwarded.
            if (!isFinish) {
                cacheFileDownStatus(context, filename, fileDownStatus.toJSONString());
                return;
            }
        }
        Log.i("[widget_sdk]", "send download status " + fileDownStatus);
        // Stamped before both forwarding and caching, so the payload and the stored copy agree on
        // it.
        fileDownStatus.put("lastSendTime", System.currentTimeMillis());
        ViewUtil.download(context, widgetID, appId, fileDownStatus.toJSONString());
        cacheFileDownStatus(context, filename, fileDownStatus.toJSONString());
    }

    /**
     * Sends a HEAD request and returns the Content-Length. It returns -1 when the header is
     * missing, when the status is neither 200 nor 206, or when any exception occurs.
     */
    public static long getContentLength(final String url) {
        HttpURLConnection connection = null;
        try {
            final URL fileUrl = new URL(url);
            connection = (HttpURLConnection) fileUrl.openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();
            final int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                final String contentLength = connection.getHeaderField("content-length");
                if (contentLength != null) {
                    return Long.parseLong(contentLength);
                }
                return -1;
            }
            return -1;
        } catch (final Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Streams the file through MD5 in 8192-byte chunks and returns 32 lowercase hex characters. It
     * returns null for null, for anything that is not a regular file, and on any read error.
     */
    public static String getFileMD5(final File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        final byte[] buffer = new byte[8192];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return bytesToHex(digest.digest());
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String bytesToHex(final byte[] bytes) {
        final StringBuilder hexString = new StringBuilder();
        for (final byte b : bytes) {
            // Masking with 0xFF turns the signed byte into 0–255: byte -1 gives "ff", and byte 10
            // gives "a", which the check below pads to "0a".
            final String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * apply writes asynchronously, so a read that follows at once in the same process still sees
     * the new value through the in-memory copy.
     */
    public static void cacheFileLength(final Context context, final String fileName, final Long fileLength) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_LENGTH_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(fileName, fileLength);
        editor.apply();
    }

    public static Long getCachedFileLength(final Context context, final String fileName) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_LENGTH_CACHE, Context.MODE_PRIVATE);
        // -1 is the sentinel for no cached length, which downloadFileWithResume checks before
        // falling back to a HEAD request.
        return sharedPreferences.getLong(fileName, -1L);
    }

    public static void cacheFileMd5(final Context context, final String fileName, final String fileMd5) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_MD5_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(fileName, fileMd5);
        editor.apply();
    }

    public static String getCachedFileMd5(final Context context, final String fileName) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_MD5_CACHE, Context.MODE_PRIVATE);
        // The empty default means no verified checksum is stored for this file name.
        return sharedPreferences.getString(fileName, "");
    }

    public static void cacheFileDownStatus(final Context context, final String fileName, final String jsonString) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_DOWNLOAD_STATUS_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(fileName, jsonString);
        editor.apply();
    }

    public static String getCachedFileDownloadStatus(final Context context, final String fileName) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_DOWNLOAD_STATUS_CACHE, Context.MODE_PRIVATE);
        // The "{}" default always parses to an empty JSON object, so sendDownloadStatus never gets
        // null back.
        return sharedPreferences.getString(fileName, "{}");
    }
}
