package org.belnofen.widget.parse.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.belnofen.widget.parse.handler.WidgetUtil;

public class AssetHolder {
    /**
     * The JSON asset at the given path, or null when it is missing or unreadable.
     */
    public static JSONObject getLayoutJSON(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The translation reference: the asset named by setTranslationReferenceAssetsFile (default
     * config.json), or null when it is missing.
     */
    public static JSONObject getConfigJSON(Context context) {
        return getLayoutJSON(context, WidgetUtil.getTranslationReferenceAssetsFile(context));
    }
}
