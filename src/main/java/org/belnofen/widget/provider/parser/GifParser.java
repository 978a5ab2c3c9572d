/*
 * Builds an animated GIF view from the GifInfo that the image manager holds for this element id.
 * It applies the same layout, opacity, rotation and click handling as ImageParser.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyGif;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.GifInfo;
import org.belnofen.widget.provider.view.support.ViewData;

public class GifParser extends ImageParser {

    public GifParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData) {
        JSONObject element = viewData.getElement(eId);
        // Hidden elements, and elements with no GIF data in the image manager, produce no view.
        if (element.getBoolean("hide")) return null;
        GifInfo gifInfo = viewData.getImgManage().getGifInfo(eId);
        if (gifInfo == null) return null;
        MyGif imgView;
        String contentMode = element.getString("contentMode");
        // "full" stretches the frames to fill the bounds (fitXY). Any other mode, including none,
        // keeps the aspect ratio (fitCenter).
        if ("full".equals(contentMode)) {
            imgView = new MyGif(context, provider, "fitXY", gifInfo);
        } else {
            imgView = new MyGif(context, provider, "fitCenter", gifInfo);
        }
        // Uses ImageParser's setLayout, which clips to the widget bounds.
        setLayout(imgView, element);
        Float opacity = element.getFloat("opacity");
        // A missing opacity means fully opaque.
        if (opacity == null) opacity = 1f;
        imgView.setOpacity(opacity);
        Float angle = element.getFloat("rotationEffectAngle");
        if (angle != null) imgView.setRotation(angle);
        imgView.setContent(gifInfo);
        imgView.setUrl(appWidgetId, element);
        return imgView;
    }
}
