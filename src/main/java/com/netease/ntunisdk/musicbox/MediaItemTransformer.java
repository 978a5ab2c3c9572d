/*
 * Turns a JSON array of track descriptions into media3 MediaItems. Each entry's path becomes
 * either a remote Uri or a content Uri served through MbFileProvider, and its cover, title and
 * artist become MediaMetadata. Local cover files are looked up in BitmapCache before being
 * decoded, then re-encoded as PNG bytes. Title and artist fall back to parseMediaInfo when the
 * JSON leaves them empty.
 */
package com.netease.ntunisdk.musicbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;

import com.netease.ntunisdk.musicbox.utils.BitmapCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemTransformer {

    /**
     * Appended to the app's package name to form the FileProvider authority, which has to match
     * the authority under which MbFileProvider is registered.
     */
    public static final String MB_FP_AUTH = ".musicbox.MbFileProvider";

    private static final String TAG = MediaItemTransformer.class.getSimpleName();

    /**
     * Returns an empty list for null data, and a non-object element throws JSONException. Entries
     * with an empty path are dropped, so the result can be shorter than the input.
     */
    public static List<MediaItem> transform(Context context, JSONArray data) throws JSONException {
        List<MediaItem> list = new ArrayList<>();
        if (data != null) {
            list = new ArrayList<>(data.length());
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                // optString yields an empty string for a missing key, so path and cover are never
                // null here.
                String path = jsonObject.optString("path");
                Uri uri = null;
                // Remote entries keep only their Uri; path is cleared so the later metadata
                // fallback gets null instead of a URL.
                if (path.startsWith("http")) {
                    uri = Uri.parse(path);
                    path = null;
                } else if (!TextUtils.isEmpty(path)) {
                    // getUriForFile throws IllegalArgumentException for a file outside the
                    // provider's configured paths, and that exception aborts the whole transform.
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + MB_FP_AUTH, new File(path));
                } else {
                    path = null;
                }
                if (uri != null) {
                    MediaMetadata.Builder builder = new MediaMetadata.Builder();
                    // 封面图片，优先用自带提供的
                    String cover = jsonObject.optString("cover");
                    if (cover.startsWith("http")) {
                        builder.setArtworkUri(Uri.parse(cover));
                    } else if (!TextUtils.isEmpty(cover)) {
                        byte[] coverBytes;
                        Bitmap bitmap = BitmapCache.getCache(cover);
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeFile(cover);
                        }
                        if (bitmap != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 has no effect; the bytes
                            // are embedded as front-cover artwork.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);//质量压缩方法
                            coverBytes = baos.toByteArray();
                            builder.setArtworkData(coverBytes, MediaMetadata.PICTURE_TYPE_FRONT_COVER);
                        }

                    }
                    String title = jsonObject.optString("title");
                    if (!TextUtils.isEmpty(title)) {
                        builder.setTitle(title);
                    } else {
                        // 不自带尝试通过文件解析
                        MediaInfo mediaInfo = parseMediaInfo(path);
                        if (mediaInfo != null) {
                            builder.setTitle(mediaInfo.title);
                        }
                    }
                    String artist = jsonObject.optString("artist");
                    if (!TextUtils.isEmpty(artist)) {
                        builder.setArtist(artist);
                    } else {
                        // 不自带尝试通过文件解析
                        MediaInfo mediaInfo = parseMediaInfo(path);
                        if (mediaInfo != null) {
                            builder.setArtist(mediaInfo.artist);
                        }
                    }
                    MediaMetadata mediaMetadata = builder.build();
                    // The Uri string doubles as the media id, so two entries with the same path
                    // get the same id.
                    list.add(new MediaItem.Builder().setMediaId(uri.toString()).setUri(uri).setMediaMetadata(mediaMetadata).build());
                }
            }
        }
        return list;
    }

    /**
     * Returns the given info if it is already present, otherwise parses the path.
     */
    public static MediaInfo parseMediaInfo(MediaInfo mediaInfo, String path) {
        return mediaInfo != null ? mediaInfo : parseMediaInfo(path);
    }

    public static MediaInfo parseMediaInfo(String path) {
        return null;
    }

    static class MediaInfo {
        public String title;
        public String artist;
        public byte[] albumImage;
    }
}
