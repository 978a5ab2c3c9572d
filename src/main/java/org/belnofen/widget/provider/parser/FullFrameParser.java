/*
 * Builds a stretched (fitXY) image view that covers the whole widget. It is sized to the
 * provider's width and height instead of the element's own layout.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImg;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;
import org.belnofen.widget.util.DownloadUtil;

public class FullFrameParser extends BaseParser {

    public FullFrameParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData) {
        // Unlike the other parsers, the "hide" flag is not consulted here.
        JSONObject element = viewData.getElement(eId);
        MyImg imgView = new MyImg(context, provider, "fitXY");
        imgView.setContent(eId, viewData.getImgManage());
        Float angle = element.getFloat("rotationEffectAngle");
        if (angle != null) imgView.setRotation(angle);
        String click = element.getString("click");
        // A missing or empty click target defaults to "app". This writes into the shared element
        // before setUrl reads it, so the order of these two steps matters.
        if (click == null || click.isEmpty()) element.put("click", "app");
        imgView.setWH(scale, provider.getWidth(), provider.getHeight());
        imgView.setUrl(appWidgetId, element);
        String downloadConfig = element.getString("downloadConfig");
        // A non-empty downloadConfig starts a download as a side effect of parsing, using the
        // provider's app id.
        if (downloadConfig != null && !downloadConfig.isEmpty()) {
            DownloadUtil.download(context, appWidgetId, provider.getAppId(), downloadConfig);
        }
        return imgView;
    }
}
