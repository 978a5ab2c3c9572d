/*
 * Builds a static rectangle as a stretched (fitXY) image view. Its content comes from the image
 * manager under this element id, and its layout is clipped to the widget bounds like
 * ImageParser's.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImg;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

public class RectangleParser extends BaseParser {

    public RectangleParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData) {
        JSONObject element = viewData.getElement(eId);
        // Hidden rectangles produce no view.
        if (element.getBoolean("hide")) return null;
        MyImg imgView = new MyImg(context, provider, "fitXY");
        setLayout(imgView, element);
        Float opacity = element.getFloat("opacity");
        if (opacity == null) opacity = 1f;
        imgView.setOpacity(opacity);
        Float angle = element.getFloat("rotationEffectAngle");
        if (angle != null) imgView.setRotation(angle);
        // Content is always bound, and rectangles never read a "src" key.
        imgView.setContent(eId, viewData.getImgManage());
        imgView.setUrl(appWidgetId, element);
        return imgView;
    }

    /**
     * Repeats ImageParser's clipping because this class extends BaseParser directly. Example with
     * widget height 50: y = 40 and h = 30 gives Y = 40 and H = min(10, 30) = 10. y = -10 and h =
     * 30 gives Y = 0 and H = min(50, 20) = 20.
     */
    @Override
    public void setLayout(MyView view, JSONObject element) {
        Float x = element.getFloat("x");
        Float y = element.getFloat("y");
        Float w = element.getFloat("width");
        Float h = element.getFloat("height");
        // Without all four values it falls back to BaseParser, which lays out only on Android 12
        // and later.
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
