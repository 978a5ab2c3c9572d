/*
 * Builds an animated image view using the same steps as ImageParser, but into a MyImgAnim. The
 * view is driven by the AnimInfo that AnimInfo.getAnim derives from the provider and element.
 * BaseParser.getParser selects it for "image" elements whose first animation has a type.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImgAnim;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.AnimInfo;
import org.belnofen.widget.provider.view.support.ViewData;

public class ImageAnimParser extends ImageParser {

    public ImageAnimParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData) {
        JSONObject element = viewData.getElement(eId);
        if (element.getBoolean("hide")) return null;
        // Animation info is resolved before the view is built because the MyImgAnim constructor
        // takes it.
        AnimInfo animInfo = AnimInfo.getAnim(provider, element);

        MyImgAnim imgView;
        String contentMode = element.getString("contentMode");
        if ("full".equals(contentMode)) {
            imgView = new MyImgAnim(context, provider, "fitXY", animInfo);
        } else {
            imgView = new MyImgAnim(context, provider, "fitCenter", animInfo);
        }
        String src = element.getString("src");
        // Uses ImageParser's clipped layout, which works on every SDK level when x, y, width and
        // height are all present.
        setLayout(imgView, element);
        Float opacity = element.getFloat("opacity");
        if (opacity == null) opacity = 1f;
        imgView.setOpacity(opacity);
        Float angle = element.getFloat("rotationEffectAngle");
        if (angle != null) imgView.setRotation(angle);
        // Content is bound only for a non-empty src, so an image without a source still gets
        // layout, opacity, rotation and a click url.
        if (src != null && !src.isEmpty()) {
            imgView.setContent(eId, viewData.getImgManage());
        }
        imgView.setUrl(appWidgetId, element);
        return imgView;
    }
}
