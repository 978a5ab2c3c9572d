package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImg;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

/**
 * A group is an empty box: it is placed and can be clicked, and its children are laid out beside it
 * by BaseProvider. A hidden group hides its children too.
 */
public class GroupParser extends BaseParser {

    public GroupParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData) {
        JSONObject element = viewData.getElement(eId);
        if (element.getBoolean("hide")) return null;
        MyImg groupView = new MyImg(context, provider, "fitXY");
        setLayout(groupView, element);
        Float opacity = element.getFloat("opacity");
        if (opacity == null) opacity = 1f;
        groupView.setOpacity(opacity);
        Float angle = element.getFloat("rotationEffectAngle");
        if (angle != null) groupView.setRotation(angle);
        groupView.setUrl(appWidgetId, element);
        return groupView;
    }
}
