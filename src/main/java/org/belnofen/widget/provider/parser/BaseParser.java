/*
 * Maps a widget element, found by its id in ViewData, to a parser subclass, and holds the settings
 * every parser needs to build a view for it. getParser reads the element's "type". It prefers an
 * animated parser for image, rectangle and text elements whose first "animations" entry has a
 * type. Otherwise it falls back to the static parser for that type, or returns null. Subclasses
 * override parse to build a MyView, and setLayout, setXY and setWidthHeight apply the element's
 * position and size together with the scale factor.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

public class BaseParser {

    protected Context context;

    protected int appWidgetId;

    protected String eId;

    /**
     * Passed with every coordinate and size to the MyView setters, so the views apply the scaling
     * themselves.
     */
    protected float scale;

    protected Provider provider;

    public BaseParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        this.context = context;
        this.eId = eId;
        this.appWidgetId = appWidgetId;
        this.scale = scale;
        this.provider = provider;
    }

    /**
     * Returns null when the id is not in viewData or the type has no parser. Example: an "image"
     * element whose first animation has a type yields ImageAnimParser, while the same element with
     * no animations or an empty array yields ImageParser. "fullFrame", "gif" and "group" never get
     * an animated parser.
     */
    public static BaseParser getParser(Context context, int appWidgetId, String eId, ViewData viewData, float scale, Provider provider) {
        JSONObject element = viewData.getElement(eId);
        if (element == null) return null;
        String type = element.getString("type");
        String hasAnimType = null;
        JSONArray animations = element.getJSONArray("animations");
        // Only the first animation is inspected, and its type only has to be non-null.
        if (animations != null && animations.size() > 0) {
            JSONObject animation = animations.getJSONObject(0);
            hasAnimType = animation.getString("type");
        }
        // Animated types other than image, rectangle and text fall through to the static switch
        // below.
        if (hasAnimType != null) {
            switch (type) {
                case "image":
                    return new ImageAnimParser(context, appWidgetId, eId, scale, provider);
                case "rectangle":
                    return new RectangleAnimParser(context, appWidgetId, eId, scale, provider);
                case "text":
                    return new TextAnimParser(context, appWidgetId, eId, scale, provider);
            }
        }

        switch (type) {
            case "fullFrame":
                return new FullFrameParser(context, appWidgetId, eId, scale, provider);
            case "gif":
                return new GifParser(context, appWidgetId, eId, scale, provider);
            case "image":
                return new ImageParser(context, appWidgetId, eId, scale, provider);
            case "rectangle":
                return new RectangleParser(context, appWidgetId, eId, scale, provider);
            case "text":
                return new TextParser(context, appWidgetId, eId, scale, provider);
            case "group":
                return new GroupParser(context, appWidgetId, eId, scale, provider);
        }
        return null;
    }

    /**
     * The default builds no view, and each subclass overrides it.
     */
    public MyView parse(Context context, ViewData viewData) {
        return null;
    }

    /**
     * Position and size are applied only on Android 12 (API S) and later. On older versions this
     * method sets nothing.
     */
    public void setLayout(MyView view, JSONObject element) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setXY(view, element);
            setWidthHeight(view, element);
        }
    }

    /**
     * Both coordinates are required. If either is missing, neither is set and an error is logged
     * with the element JSON.
     */
    public void setXY(MyView view, JSONObject element) {
        Float x = element.getFloat("x");
        Float y = element.getFloat("y");
        if (x != null && y != null) {
            view.setXY(scale, x, y);
        } else {
            Log.e("[widget_sdk]", "X或Y为空:" + element.toJSONString());
        }
    }

    /**
     * Sets both dimensions when present, otherwise whichever one exists. When both are missing,
     * only an info message is logged. TextParser overrides this, and setLayout dispatches to the
     * override.
     */
    public void setWidthHeight(MyView view, JSONObject element) {
        Float w = element.getFloat("width");
        Float h = element.getFloat("height");
        if (w != null && h != null) {
            view.setWH(scale, w, h);
        } else if (w != null) {
            view.setW(scale, w);
        } else if (h != null) {
            view.setH(scale, h);
        } else {
            Log.i("[widget_sdk]", "宽度和高度为空:" + element.toJSONString());
        }
    }
}
