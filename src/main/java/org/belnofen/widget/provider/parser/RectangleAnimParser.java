/*
 * Builds an animated rectangle as a MyImgAnim with fitCenter scaling and its AnimInfo. It applies
 * ImageParser's clipped layout, opacity, rotation, the content stored under this id, and a click
 * url. getParser selects it for "rectangle" elements whose first animation has a type.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImgAnim;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.AnimInfo;
import org.belnofen.widget.provider.view.support.ViewData;

public class RectangleAnimParser extends ImageParser {

    public RectangleAnimParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData) {
        JSONObject element = viewData.getElement(eId);
        // Hidden elements produce no view.
        if (element.getBoolean("hide")) return null;
        AnimInfo animInfo = AnimInfo.getAnim(provider, element);

        // Always fitCenter, whereas the static RectangleParser uses fitXY.
        MyImgAnim imgView = new MyImgAnim(context, provider, "fitCenter", animInfo);
        setLayout(imgView, element);
        Float opacity = element.getFloat("opacity");
        if (opacity == null) opacity = 1f;
        imgView.setOpacity(opacity);
        Float angle = element.getFloat("rotationEffectAngle");
        if (angle != null) imgView.setRotation(angle);
        // Content is bound without the src check the image parsers make.
        imgView.setContent(eId, viewData.getImgManage());
        imgView.setUrl(appWidgetId, element);
        return imgView;
    }
}
