/*
 * Builds a static image view for an element and lays it out clipped to the widget's bounds. parse
 * picks the scaling mode, applies layout, opacity and rotation, and binds the bitmap from the
 * image manager when a source exists. It sets the click url last. GifParser, ImageAnimParser and
 * RectangleAnimParser extend this class to reuse its setLayout.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImg;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

public class ImageParser extends BaseParser {

    public ImageParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData) {
        JSONObject element = viewData.getElement(eId);
        // Hidden elements produce no view.
        if (element.getBoolean("hide")) return null;
        MyImg imgView;
        String contentMode = element.getString("contentMode");
        // "full" maps to fitXY, and any other or missing mode maps to fitCenter.
        if ("full".equals(contentMode)) {
            imgView = new MyImg(context, provider, "fitXY");
        } else {
            imgView = new MyImg(context, provider, "fitCenter");
        }
        String src = element.getString("src");
        setLayout(imgView, element);
        Float opacity = element.getFloat("opacity");
        // A missing opacity means fully opaque.
        if (opacity == null) opacity = 1f;
        imgView.setOpacity(opacity);
        Float angle = element.getFloat("rotationEffectAngle");
        if (angle != null) imgView.setRotation(angle);
        if (src != null && !src.isEmpty()) {
            imgView.setContent(eId, viewData.getImgManage());
        }
        imgView.setUrl(appWidgetId, element);
        return imgView;
    }

    /**
     * Clips the element's rectangle to the provider's area, from 0 to its width and from 0 to its
     * height. Example with widget width 100: x = -20 and w = 50 gives X = 0 and W = min(100, 30) =
     * 30. x = 80 and w = 50 gives X = 80 and W = min(20, 50) = 20. Height is clipped the same way
     * with y.
     */
    @Override
    public void setLayout(MyView view, JSONObject element) {
        Float x = element.getFloat("x");
        Float y = element.getFloat("y");
        Float w = element.getFloat("width");
        Float h = element.getFloat("height");
        // Clipping needs all four values. Otherwise the base layout runs, which acts only on
        // Android 12 and later.
        if (x == null || y == null || w == null || h == null) {
            super.setLayout(view, element);
            return;
        }

        // clip the element to the widget bounds
        float X, Y, W, H;
        if (x < 0) {
            X = 0f;
            W = Math.min(provider.getWidth(), w + x);
        } else {
            X = x;
            W = Math.min(provider.getWidth() - x, w);
        }
        if (y < 0) {
            Y = 0f;
            H = Math.min(provider.getHeight(), h + y);
        } else {
            Y = y;
            H = Math.min(provider.getHeight() - y, h);
        }
        view.setXY(scale, X, Y);
        view.setWH(scale, W, H);
    }
}
