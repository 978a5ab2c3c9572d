/*
 * Turns the image, gif and rectangle elements of a widget's JSON layout into cached files and
 * exposes them as content URIs or GifInfo records, keyed by element id. scanImg must run first: it
 * resets both result maps, reads the frame size into the provider, computes scale and dpi, and
 * then walks the layout tree. Each element is first looked up in a cache directory under the app's
 * files dir by an MD5 key built from its drawing attributes; only on a miss is a bitmap drawn,
 * decoded or downloaded, processed by BitmapHolder and written as PNG. Remote sources are kept
 * twice: the raw download in a URL cache keyed by the URL's MD5, and the processed result in the
 * image or gif cache. Cache lookups also delete entries that do not match the expected naming
 * pattern.
 */
package org.belnofen.widget.provider.view.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.ntunisdk.musicbox.utils.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.belnofen.widget.provider.BaseProvider;
import org.belnofen.widget.util.BitMapUtil;
import org.belnofen.widget.util.ColorUtil;
import org.belnofen.widget.util.HttpUtil;
import org.belnofen.widget.util.LogUtil;
import org.belnofen.widget.util.ScreenUtil;

public class ImgManage {

    /**
     * Suffix appended to the package name to form the FileProvider authority passed to
     * UxFileProvider.getUriForFile.
     */
    public static final String fileProviderTag = ".widget_file_provider";

    private Context context;
    private BaseProvider provider;

    /**
     * Ratio between the layout's frame size and the parent's size, set by scanImg; it is part of
     * every cache key and is passed to the bitmap processing, so a new size yields new files
     * rather than reusing old ones.
     */
    private float scale = 1f;
    /**
     * Default 16 is left out of cache keys; any element that sets backgroundRadius overwrites this
     * field, and the new value then applies to every element scanned after it in tree order, not
     * only to that element.
     */
    private int backgroundRadius = 16;

    private int appWidgetId;

    /**
     * Whole days since the Unix epoch, written as the "<day>_" prefix of every cache file and gif
     * directory name.
     */
    private int nowTime;
    private float dpi;

    private final static String UX_WIDGET_CACHE_IMAGE_PREFIX = "widgetCacheImage";
    private final static String UX_WIDGET_CACHE_GIF_PREFIX = "widgetCacheGif";
    private final static String UX_WIDGET_CACHE_URL_PREFIX = "widgetCacheUrl";

    /**
     * Both maps are created by scanImg; getPicUri and getGifInfo read them, so calling those first
     * dereferences null.
     */
    private Map<String, Uri> imgUriMap;
    private Map<String, GifInfo> gifUriMap;

    public ImgManage(Context context, BaseProvider provider, int appWidgetId) {
        this.context = context;
        this.provider = provider;
        this.appWidgetId = appWidgetId;

        // Integer division truncates to the current day, so every file saved during one day gets
        // the same prefix.
        nowTime = (int)(System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);
    }

    /**
     * The maps are replaced before the empty check, so an empty or null layout still clears
     * earlier results and leaves both lookups returning null.
     */
    public void scanImg(JSONObject json, int parentHeight, int parentWidth) {
        imgUriMap = new HashMap<>();
        gifUriMap = new HashMap<>();

        if (json == null || json.isEmpty()) {
            return;
        }

        // A missing "frame" object or missing width/height throws here, since unboxing a null
        // Integer fails; nothing in this method catches it.
        JSONObject rootFrame = json.getJSONObject("frame");
        provider.setWidth(rootFrame.getInteger("width"));
        provider.setHeight(rootFrame.getInteger("height"));
        // Scale and dpi must be set before the scan because getImgOrGifFileName folds both into
        // every cache key.
        scale = ScreenUtil.getScale(provider.getWidth(), provider.getHeight(), parentWidth, parentHeight);

        dpi = ScreenUtil.getDpi(context);

        scanViewsImage(json.getJSONArray("layout"), json.getJSONObject("elements"));
    }

    /**
     * 从控件树查找图片元素，生成bitmap
     */
    private void scanViewsImage(JSONArray layout, JSONObject elements) {
        // Depth-first walk: each layout node names an element by "eId", the element's attributes
        // come from the flat elements map, and children are visited right after their parent,
        // which fixes the order in which backgroundRadius updates take effect.
        for (int i = 0; i < layout.size(); i++) {
            JSONObject group = null;
            // The try wraps one node at a time, so a broken node only loses itself and its subtree
            // while its siblings are still processed.
            try {
                group = layout.getJSONObject(i);

                String eId = group.getString("eId");
                JSONObject element = elements.getJSONObject(eId);
                if (element != null) {
                    Boolean hide = element.getBoolean("hide");
                    // The continue also skips the children lookup below, so a hidden element hides
                    // its whole subtree from image scanning.
                    if (hide != null && hide) {
                        continue;
                    }

                    String type = element.getString("type");

                    // Updating the shared field before parsing means this element and all later
                    // ones are rendered and keyed with this radius.
                    Integer radius = element.getInteger("backgroundRadius");
                    if (radius != null) {
                        this.backgroundRadius = radius;
                    }

                    // Gif and still images go to separate maps; other element types (such as text)
                    // add nothing but still have their children scanned.
                    if ("gif".equals(type)) {
                        GifInfo gifInfo = parseGif(eId, element);
                        if (gifInfo != null) {
                            gifUriMap.put(eId, gifInfo);
                        }
                    } else {
                        if ("image".equals(type) || "fullFrame".equals(type) || "rectangle".equals(type)) {
                            Uri uri = parseImg(eId, element, type);
                            if (uri != null) {
                                imgUriMap.put(eId, uri);
                            }
                        }
                    }
                }

                JSONArray children = group.getJSONArray("children");
                if (children != null && !children.isEmpty()) {
                    scanViewsImage(children, elements);
                }
            } catch (Exception e) {
                Log.e("[widget_sdk]", "解析UI图片失败:" + LogUtil.errorMsg(e));
            }
        }
    }

    /**
     * Cache first, then build: a save failure is only logged, and the method returns null unless a
     * non-empty file exists, so callers can treat null as no image for this element.
     */
    public Uri parseImg(String eId, JSONObject element, String type) {
        File imgFile = getCacheImg(context, type, eId, element);
        if (imgFile == null) {
            try {
                imgFile = saveImg(type, eId, element);
            } catch (Exception e) {
                Log.e("[widget_sdk]", "保存图片失败:" + LogUtil.errorMsg(e));
            }
        }
        // The exists/length check also guards the cache path, where getCacheImg already rejected
        // empty files, and the save path, where a failed write may leave an empty file.
        if (imgFile != null && imgFile.exists() && imgFile.length() > 0) {
            return UxFileProvider.getUriForFile(context, context.getPackageName() + fileProviderTag, imgFile);
        } else {
            return null;
        }
    }

    /**
     * Returns null for elements that were hidden, failed or not image types.
     */
    public Uri getPicUri(String eId) {
        return imgUriMap.get(eId);
    }

    public GifInfo getGifInfo(String eId) {
        return gifUriMap.get(eId);
    }

    /**
     * Looks up "<any integer>_<key>.png" in the image cache directory, where the key is the
     * attribute hash; the day prefix only has to parse as an integer and is not compared with
     * nowTime, so a match saved on any earlier day is still returned.
     */
    private File getCacheImg(Context context, String type, String eId, JSONObject element) {
        String src = getImgOrGifFileName(type, eId, element);
        src += ".png";

        File dir = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_IMAGE_PREFIX);
        if (!dir.exists()) {
            boolean mkdir = dir.mkdirs();
            if (!mkdir) {
                return null;
            }
        }
        // listFiles returns null when the path cannot be listed, which is treated as a cache miss.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }

        // While searching, the loop also prunes the directory: subdirectories, non-PNG files,
        // names without a numeric prefix and empty matching files are all deleted.
        for (File file : files) {
            try {
                if (file.isDirectory()) {
                    // 删除目录
                    deleteFile(file);
                    continue;
                }
                String fileName = file.getName();
                if (!fileName.endsWith(".png")) {
                    deleteFile(file);
                    continue;
                }

                // 校验时间前缀，非法则抛异常并删除
                String time = fileName.substring(0, fileName.indexOf("_"));
                // For a name like "19800_abc.png" the prefix is "19800" and nameSrc is "abc.png";
                // a name with no underscore makes indexOf return -1, substring throws, and the
                // catch below deletes the file.
                Integer.parseInt(time);
                String nameSrc = fileName.substring(fileName.indexOf("_") + 1);
                if (nameSrc.equals(src)) {
                    if(file.length() > 0) {
                        return file;
                    } else {
                        deleteFile(file);
                    }
                }
            } catch (Exception e) {
                // 删除错误图片
                deleteFile(file);
            }
        }

        return null;
    }

    /**
     * Raw downloads are named only by the URL hash and extension, so the same URL is shared across
     * elements, widgets and days; an empty file with that name is removed and reported as a miss.
     */
    private File getCacheUrlFile(Context context, String url) {
        String fileName = getCacheUrlFileName(url);

        File dir = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_URL_PREFIX);
        if (!dir.exists()) {
            boolean mkdir = dir.mkdirs();
            if (!mkdir) {
                return null;
            }
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }

        for (File file : files) {
            String eFileName = file.getName();
            if (eFileName.equals(fileName)) {
                if(file.length() > 0) {
                    return file;
                } else {
                    deleteFile(file);
                }
            }
        }

        return null;
    }

    /**
     * Chooses the source per type: fullFrame uses backgroundImage or backgroundColor depending on
     * backgroundType, image uses src, rectangle uses a gradient or fillColor; a missing or empty
     * value, or any other type, gives null.
     */
    private File saveImg(String type, String eId, JSONObject element) throws Exception {
        if ("fullFrame".equals(type)) {
            String backgroundType = element.getString("backgroundType");
            if ("image".equals(backgroundType)) {
                String src = element.getString("backgroundImage");
                if (src == null || src.isEmpty()) {
                    return null;
                }
                // Any source starting with "http" (which includes "https") is downloaded;
                // everything else is treated as inline base64, a hex color or a drawable name.
                if (src.startsWith("http")) {
                    return saveHttpImg(type, eId, element, src);
                } else {
                    return saveOtherImg(type, eId, element, src);
                }
            } else {
                String backgroundColor = element.getString("backgroundColor");
                if (backgroundColor == null || backgroundColor.isEmpty()) {
                    return null;
                }
                return saveOtherImg(type, eId, element, backgroundColor);
            }
        } else if ("image".equals(type)) {
            String src = element.getString("src");
            if (src == null || src.isEmpty()) {
                return null;
            }
            if (src.startsWith("http")) {
                return saveHttpImg(type, eId, element, src);
            } else {
                return saveOtherImg(type, eId, element, src);
            }
        } else if ("rectangle".equals(type)) {
            String fill = element.getString("fill");
            if ("linearGradient".equals(fill)) {
                return saveLinearGradientImg(type, eId, element);
            } else {
                String fillColor = element.getString("fillColor");
                if (fillColor == null || fillColor.isEmpty()) {
                    return null;
                }
                return saveOtherImg(type, eId, element, fillColor);
            }
        }

        return null;
    }

    /**
     * Builds a bitmap from one of three source forms, then saves it with the same naming and
     * processing as the other savers.
     */
    private File saveOtherImg(String type, String eId, JSONObject element, String src) throws Exception {
        Bitmap image = null;
        // Strings over 100 characters or containing "base64," are decoded as base64; for
        // "data:image/png;base64,XYZ" the substring starts 7 characters past the marker, leaving
        // "XYZ".
        if (src.length() > 100 || src.contains("base64,")) {
            String base64 = src;
            if (src.contains("base64,")) {
                base64 = src.substring(src.indexOf("base64,") + 7);
            }
            image = BitMapUtil.decodeBase64ToBitmap(base64);
        } else if (src.startsWith("#")) {
            Integer width = element.getInteger("width");
            if (width == null) {
                width = provider.getWidth();
            }
            Integer height = element.getInteger("height");
            if (height == null) {
                height = provider.getHeight();
            }

            image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ColorUtil.hexStr2Rgb(src));
            canvas.drawPaint(paint);
        } else {
            // The extension is cut off and the name lowercased to match resource naming, so
            // "Icon.PNG" looks up drawable "icon"; a name without a dot makes lastIndexOf return
            // -1 and substring throw, which parseImg catches and logs.
            String srcName = src.substring(0, src.lastIndexOf(".")).toLowerCase();
            int resourceId = context.getResources().getIdentifier(srcName, "drawable", context.getPackageName());
            if (resourceId > 0) {
                image = BitmapFactory.decodeResource(context.getResources(), resourceId);
            } else {
                Log.e("[widget_sdk]", "MyImg未找到资源:" + srcName);
                return null;
            }
        }

        if (image != null) {
            // Name is "<nowTime>_<attribute hash>.png", the pattern getCacheImg parses back.
            String fileName = nowTime + "_" + getImgOrGifFileName(type, eId, element);
            fileName = fileName + ".png";

            File file = new File(
                    context.getFilesDir() + File.separator + UX_WIDGET_CACHE_IMAGE_PREFIX + File.separator + fileName);
            // createNewFile returns false when the file already exists, in which case nothing is
            // written and null is returned.
            boolean create = file.createNewFile();
            if (create) {
                try {
                    if (!saveBitmapWithCornerToFile(type, element, image, file)) {
                        // 删除文件
                        deleteFile(file);
                        return null;
                    }
                    return file;
                } catch (Exception e) {
                    // 删除文件
                    deleteFile(file);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Draws a linear gradient filling an element-sized bitmap; width and height must be present
     * because unboxing null throws, and the three linear* arrays must be present too.
     */
    private File saveLinearGradientImg(String type, String eId, JSONObject element) throws Exception {
        Integer width = element.getInteger("width");
        Integer height = element.getInteger("height");
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        JSONArray linearStartPoint = element.getJSONArray("linearStartPoint");
        JSONArray linearEndPoint = element.getJSONArray("linearEndPoint");
        JSONArray linearStops = element.getJSONArray("linearStops");

        Canvas canvas = new Canvas(image);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Points are fractions of the element size: with width 100, height 50, start [0,0] and end
        // [0,1], the gradient runs from (0,0) to (0,50), top to bottom.
        float startX = linearStartPoint.getFloat(0) * width;
        float startY = linearStartPoint.getFloat(1) * height;
        float endX = linearEndPoint.getFloat(0) * width;
        float endY = linearEndPoint.getFloat(1) * height;
        int colors[] = new int[linearStops.size()];
        float pos[] = new float[linearStops.size()];
        // Each stop supplies one color and its position along the gradient line, so colors and
        // positions stay the same length and in stop order.
        for (int i = 0; i < linearStops.size(); i++) {
            JSONObject lStop = linearStops.getJSONObject(i);
            colors[i] = ColorUtil.hexStr2Rgb(lStop.getString("color"));
            pos[i] = lStop.getFloat("location");
        }
        LinearGradient linearGradient = new LinearGradient(startX, startY, endX, endY, colors, pos, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawRect(0, 0, width, height, paint);

        if (image != null) {
            String fileName = nowTime + "_" + getImgOrGifFileName(type, eId, element);
            fileName = fileName + ".png";

            File file = new File(
                    context.getFilesDir() + File.separator + UX_WIDGET_CACHE_IMAGE_PREFIX + File.separator + fileName);
            boolean create = file.createNewFile();
            if (create) {
                try {
                    if (!saveBitmapWithCornerToFile(type, element, image, file)) {
                        // 删除文件
                        deleteFile(file);
                        return null;
                    }
                    return file;
                } catch (Exception e) {
                    // 删除文件
                    deleteFile(file);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Runs the bitmap through BitmapHolder with the element's cornerRadius, the current
     * backgroundRadius and scale, then overwrites the target file with the result.
     */
    private boolean saveBitmapWithCornerToFile(String type, JSONObject element, Bitmap image, File file) throws IOException {
        // 将图片加工
        BitmapHolder bitmapHolder = new BitmapHolder(context, element, provider);
        Integer cornerRadius = element.getInteger("cornerRadius");
        image = bitmapHolder.execute(type, image, backgroundRadius, cornerRadius, scale);

        FileOutputStream fos = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument of 100 has no effect on output.
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }

        // Returns true once written; write failures surface as IOException to the caller's catch,
        // which deletes the file.
        return true;
    }

    /**
     * Two caches are involved: the raw download in the URL directory, kept for reuse, and a
     * processed copy in the image directory that parseImg returns.
     */
    private File saveHttpImg(String type, String eId, JSONObject element, String src) throws Exception {
        // 检查url缓存目录下是否已有缓存
        File sFile = getCacheUrlFile(context, src);
        // 没有缓存就去下载
        if (sFile == null) {
            // Recomputes the same name getCacheUrlFile looked for, so the next lookup finds this
            // download.
            String fileName = getCacheUrlFileName(src);
            sFile = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_URL_PREFIX + File.separator + fileName);
            boolean create = sFile.createNewFile();
            if (!create) {
                return null;
            }
            try {
                boolean isOk = HttpUtil.download2File(sFile, src);
                if (!isOk) {
                    Log.i("[widget_sdk]", "download2File " + src + "failed");
                    // 下载失败，删除文件
                    deleteFile(sFile);
                    return null;
                }
                // Decoding once right after download rejects responses that are not images before
                // they are kept in the URL cache; a raw file that was already cached skips this
                // check.
                Bitmap image = BitmapFactory.decodeFile(sFile.getPath());
                if (image == null) {
                    // 解析bitmap失败，删除文件
                    deleteFile(sFile);
                    return null;
                }

            } catch (Exception e) {
                // 下载失败，删除文件
                deleteFile(sFile);
                return null;
            }
        }

        // The processed file gets the day prefix and attribute hash like locally built images, so
        // getCacheImg finds it next time.
        String fileName = nowTime + "_" + getImgOrGifFileName(type, eId, element);
        fileName = fileName + ".png";

        File file = new File(
                context.getFilesDir() + File.separator + UX_WIDGET_CACHE_IMAGE_PREFIX + File.separator + fileName);
        boolean create = file.createNewFile();
        if (create) {
            try {
                // The raw file is copied first and then decoded from the copy, so the processing
                // step below can overwrite the same file with the finished PNG.
                boolean copy = copyFile(sFile, file);
                if (!copy) {
                    deleteFile(file);
                    return null;
                }

                // If decoding fails this is null and processing throws, which the catch turns into
                // deleting the file and returning null.
                Bitmap image = BitmapFactory.decodeFile(file.getPath());

                // 将图片加工
                if (!saveBitmapWithCornerToFile(type, element, image, file)) {
                    deleteFile(file);
                    return null;
                }

                return file;
            } catch (Exception e) {
                // 处理失败，删除文件
                deleteFile(file);
                return null;
            }
        }

        return null;
    }

    /**
     * Copies in 4 KB chunks; on IOException it returns false and the caller deletes the target,
     * which may hold a partial copy.
     */
    private boolean copyFile(File sFile, File eFile) {
        try (FileInputStream inputStream = new FileInputStream(sFile);
             FileOutputStream outputStream = new FileOutputStream(eFile)) {
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * Keeps the URL's extension when it ends in .png, .jpg, .jpeg or .gif; anything else, such as
     * a URL ending in a query string, is saved with ".png".
     */
    private String getCacheUrlFileName(String src) {
        // 计算md5
        String fileName;
        if (src.endsWith(".png")) {
            fileName = Md5Util.md5Str(src) + ".png";
        } else if (src.endsWith(".jpg")) {
            fileName = Md5Util.md5Str(src) + ".jpg";
        } else if (src.endsWith(".jpeg")) {
            fileName = Md5Util.md5Str(src) + ".jpeg";
        } else if (src.endsWith(".gif")) {
            fileName = Md5Util.md5Str(src) + ".gif";
        } else {
            fileName = Md5Util.md5Str(src) + ".png";
        }
        return fileName;
    }

    /**
     * Only "http" sources are handled; a null or local src yields null, and a failed download is
     * logged and also yields null.
     */
    public GifInfo parseGif(String eId, JSONObject element) {
        String src = element.getString("src");
        if (src == null) {
            return null;
        }
        GifInfo gifInfo = null;
        if (src.startsWith("http")) {
            gifInfo = getCacheGif(context, eId, src, element);
            if (gifInfo == null) {
                try {
                    gifInfo = downloadGif(eId, src, element);
                } catch (Exception e) {
                    Log.e("[widget_sdk]", "下载gif失败:" + LogUtil.errorMsg(e));
                }
            }
        }
        return gifInfo;
    }

    /**
     * Each cached gif is a directory "<any integer>_<key>" holding src.gif, numbered frame PNGs
     * and info.json; the key is the same attribute hash used for images, computed with type "gif".
     */
    private GifInfo getCacheGif(Context context, String eId, String src, JSONObject element) {
        String fileName = getImgOrGifFileName("gif", eId, element);

        File dir = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_GIF_PREFIX);
        if (!dir.exists()) {
            boolean mkdirs = dir.mkdirs();
            if (!mkdirs) {
                return null;
            }
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            try {
                // Plain files do not belong in the gif cache and are removed, mirroring how
                // getCacheImg removes directories.
                if (!file.isDirectory()) {
                    // 删除非目录文件
                    deleteFile(file);
                    continue;
                }
                String eFileName = file.getName();

                // 校验时间前缀，非法则抛异常并删除
                String time = eFileName.substring(0, eFileName.indexOf("_"));
                Integer.parseInt(time);
                String nameSrc = eFileName.substring(eFileName.indexOf("_") + 1);
                if (nameSrc.equals(fileName)) {
                    // info.json is written last by downloadGif, so a matching directory without it
                    // is treated as incomplete and deleted.
                    File infoFile = new File(file + File.separator + "info.json");
                    if (infoFile.exists()) {
                        try {
                            String str = FileUtil.readStr(infoFile);

                            JSONObject json = JSONObject.parseObject(str);
                            int frameCount = json.getInteger("frameCount");
                            int frameRate = json.getInteger("frameRate");

                            // A readable info.json with frameCount and frameRate returns at once;
                            // a missing key fails unboxing and the directory is deleted instead.
                            return GifInfo.readGifInfo(context, file, frameCount, frameRate);
                        } catch (Exception e) {
                            // 删除文件
                            deleteFile(file);
                            Log.w("[widget_sdk]", "gif info file read failed:" + e.getMessage());
                        }
                    } else {
                        // 删除文件
                        deleteFile(file);
                        Log.w("[widget_sdk]", "gif info file not exist:" + infoFile.getPath());
                    }
                }
            } catch (Exception e) {
                // 删除
                deleteFile(file);
                Log.w("[widget_sdk]", "gif dir read failed:" + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Downloads or reuses the raw gif, copies it into a fresh cache directory, decodes all frames
     * with BitmapHolder processing, saves each frame as "<index>.png" and finishes by writing
     * info.json.
     */
    private GifInfo downloadGif(String eId, String src, JSONObject element) throws Exception {
        // 检查url缓存目录下是否已有缓存
        File sFile = getCacheUrlFile(context, src);
        // 没有缓存就去下载
        if (sFile == null) {
            String fileName = getCacheUrlFileName(src);
            sFile = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_URL_PREFIX + File.separator + fileName);
            boolean create = sFile.createNewFile();
            if (!create) {
                return null;
            }
            try {
                boolean isOk = HttpUtil.download2File(sFile, src);
                if (!isOk) {
                    Log.i("[widget_sdk]", "download2File " + src + "failed");
                    // 下载失败，删除文件
                    deleteFile(sFile);
                    return null;
                }
            } catch (Exception e) {
                // 下载失败，删除文件
                deleteFile(sFile);
                return null;
            }
        }

        // No ".png" suffix here: the name is used for a directory rather than a file.
        String fileName = nowTime + "_" + getImgOrGifFileName("gif", eId, element);

        File file = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_GIF_PREFIX + File.separator + fileName);
        try {
            File gifFile = new File(file + File.separator + "src.gif");
            // mkdirs must run before createNewFile because the file's parent is this new
            // directory.
            file.mkdirs();
            boolean create = gifFile.createNewFile();
            if (!create) {
                deleteFile(file);
                return null;
            }
            boolean copy = copyFile(sFile, gifFile);
            if (!copy) {
                deleteFile(file);
                return null;
            }

            GifDecoder gifDecoder = new GifDecoder(new BitmapHolder(context, element, provider));
            Integer cornerRadius = element.getInteger("cornerRadius");
            // Frames get the same radius and scale processing as still images; a failed decode
            // deletes the directory.
            if (gifDecoder.decode(gifFile, backgroundRadius, cornerRadius, scale)) {
                for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                    if (!FileUtil.saveBitmap(new File(file + File.separator + i + ".png"),
                            gifDecoder.getFrames().get(i))) {
                        deleteFile(file);
                        return null;
                    }
                }

                GifInfo gifInfo = GifInfo.readGifInfo(context, file, gifDecoder.getFrameCount(), gifDecoder.getFrameRate());
                JSONObject infoJson = gifInfo.toGifInfo();
                // Writing info.json after every frame is saved marks the directory complete; a
                // failure before this point leaves a directory getCacheGif deletes.
                FileUtil.writeStr(new File(file + File.separator + "info.json"), infoJson.toJSONString());

                return gifInfo;
            } else {
                deleteFile(file);
                return null;
            }
        } catch (Exception e) {
            deleteFile(file);
            // Any failure removes the partly built directory and is rethrown wrapped, to be logged
            // by parseGif.
            throw new Exception(e);
        }
    }

    /**
     * Deletes depth-first so directories are emptied before their own delete; delete results are
     * ignored, so files that cannot be removed stay silently.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File childFile : files) {
                    deleteFile(childFile);
                }
            }
        }
        file.delete();
    }

    /**
     * Builds the cache key as the MD5 of the attributes that affect the drawn result joined with
     * "_", always including appWidgetId, eId, scale and dpi; a change in any of them gives a new
     * key and so a new file.
     */
    private String getImgOrGifFileName(String type, String eId, JSONObject element) {
        if ("fullFrame".equals(type)) {
            String backgroundType = element.getString("backgroundType");
            String backgroundColor = element.getString("backgroundColor");
            String backgroundImage = element.getString("backgroundImage");
            Integer backgroundRadius = element.getInteger("backgroundRadius");

            if (backgroundType == null) {
                backgroundType = "";
            }
            if (backgroundColor == null) {
                backgroundColor = "";
            }
            if (backgroundImage == null) {
                backgroundImage = "";
            }
            // The fullFrame branch reads the element's own backgroundRadius, which shadows the
            // field; a value of 16 or none gives the same key, so only non-default radii are
            // added.
            if (backgroundRadius == null || backgroundRadius == 16) {
                return Md5Util.md5Str(appWidgetId + "_" + eId + "_" + backgroundType + "_" + backgroundColor + "_" + backgroundImage
                        + "_" + scale + "_" + dpi);
            } else {
                return Md5Util.md5Str(appWidgetId + "_" + eId + "_" + backgroundType + "_" + backgroundColor + "_" + backgroundImage
                        + "_" + scale + "_" + dpi + "_" + backgroundRadius);
            }
        } else if ("image".equals(type) || "gif".equals(type)) {
            String contentMode = element.getString("contentMode");
            String src = element.getString("src");
            Float x = element.getFloat("x");
            Float y = element.getFloat("y");
            Float width = element.getFloat("width");
            Float height = element.getFloat("height");

            if (x == null) {
                x = 0f;
            }
            if (y == null) {
                y = 0f;
            }
            if (width == null) {
                width = 0f;
            }
            if (height == null) {
                height = 0f;
            }
            Integer cornerRadius = element.getInteger("cornerRadius");
            // Unlike fullFrame, this test uses the shared field; cornerRadius and the field are
            // added only when either differs from its default, with a missing cornerRadius written
            // as 0.
            if (cornerRadius == null && backgroundRadius == 16) {
                return Md5Util.md5Str(appWidgetId + "_" + eId + "_" + contentMode + "_" + src + "_" + x + "_" + y + "_" + width + "_" + height
                        + "_" + scale + "_" + dpi);
            } else {
                if (cornerRadius == null) {
                    cornerRadius = 0;
                }
                return Md5Util.md5Str(appWidgetId + "_" + eId + "_" + contentMode + "_" + src + "_" + x + "_" + y + "_" + width + "_" + height
                        + "_" + scale + "_" + dpi + "_" + cornerRadius + "_" + backgroundRadius);
            }
        } else {
            String fill = element.getString("fill");
            String fillColor = element.getString("fillColor");
            Float x = element.getFloat("x");
            Float y = element.getFloat("y");
            Float width = element.getFloat("width");
            Float height = element.getFloat("height");

            if (x == null) {
                x = 0f;
            }
            if (y == null) {
                y = 0f;
            }
            if (width == null) {
                width = 0f;
            }
            if (height == null) {
                height = 0f;
            }
            if (fillColor == null) {
                fillColor = "";
            }
            // Solid rectangles are keyed by fill and fillColor; gradients are keyed by the JSON
            // text of their points and stops, so any change to a stop's color or location yields a
            // new file.
            if (!"linearGradient".equals(fill)) {
                Integer cornerRadius = element.getInteger("cornerRadius");
                if (cornerRadius == null && backgroundRadius == 16) {
                    return Md5Util.md5Str(appWidgetId + "_" + eId + "_" + fill + "_" + fillColor + "_" + x + "_" + y + "_" + width + "_" + height
                            + "_" + scale + "_" + dpi);
                } else {
                    if (cornerRadius == null) {
                        cornerRadius = 0;
                    }
                    return Md5Util.md5Str(appWidgetId + "_" + eId + "_" + fill + "_" + fillColor + "_" + x + "_" + y + "_" + width + "_" + height
                            + "_" + scale + "_" + dpi + "_" + cornerRadius + "_" + backgroundRadius);
                }
            } else {
                JSONArray linearStartPoint = element.getJSONArray("linearStartPoint");
                JSONArray linearEndPoint = element.getJSONArray("linearEndPoint");
                JSONArray linearStops = element.getJSONArray("linearStops");
                Integer cornerRadius = element.getInteger("cornerRadius");
                if (cornerRadius == null && backgroundRadius == 16) {
                    return Md5Util.md5Str(appWidgetId + "_" + eId + "_" + fill + "_" + linearStartPoint.toString() + "_" + linearEndPoint.toString()
                            + "_" + linearStops.toString() + "_" + x + "_" + y + "_" + width + "_" + height
                            + "_" + scale + "_" + dpi);
                } else {
                    if (cornerRadius == null) {
                        cornerRadius = 0;
                    }
                    return Md5Util.md5Str(appWidgetId + "_" + eId + "_" + fill + "_" + linearStartPoint.toString() + "_" + linearEndPoint.toString()
                            + "_" + linearStops.toString() + "_" + x + "_" + y + "_" + width + "_" + height
                            + "_" + scale + "_" + dpi + "_" + cornerRadius + "_" + backgroundRadius);
                }
            }
        }
    }

}
