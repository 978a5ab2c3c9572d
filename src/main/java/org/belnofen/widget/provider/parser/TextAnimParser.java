/*
 * Builds an animated text view by running TextParser's styling sequence into a MyTextAnim created
 * with this element's AnimInfo. getParser selects it for "text" elements whose first animation has
 * a type. The helpers for typeface, clock format, alignment, line height and padding are inherited
 * from TextParser.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyTextAnim;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.AnimInfo;
import org.belnofen.widget.provider.view.support.ViewData;
import org.belnofen.widget.util.ScreenUtil;

public class TextAnimParser extends TextParser {

    public TextAnimParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData) {
        JSONObject element = viewData.getElement(eId);
        if (element.getBoolean("hide")) return null;
        AnimInfo animInfo = AnimInfo.getAnim(provider, element);

        String dataType = element.getString("dataType");
        // The typeface is resolved before the view is built because both the constructor and
        // setText take it.
        int typeface = getTypeface(element.getString("fontWeight"));
        MyTextAnim textView = new MyTextAnim(context, provider, dataType, typeface, animInfo);
        Float opacity = element.getFloat("opacity");
        if (opacity == null) opacity = 1f;
        textView.setOpacity(opacity);
        Float angle = element.getFloat("rotationEffectAngle");
        if (angle != null) textView.setRotation(angle);
        String color = element.getString("fontColor");
        if (color != null) {
            textView.setTextColor(color);
        }

        String content = element.getString("content");
        if (content != null) {
            textView.setText(content, typeface);
        }

        // Acts only when dataType is "time-clock-digital".
        setTextClock(context, textView, dataType, element);

        Integer fontSize = element.getInteger("fontSize");
        // The default of 12 also feeds the letter spacing below, and getPadding applies the same
        // default on its own.
        if (fontSize == null) fontSize = 12;
        float dpi = ScreenUtil.getDpi(context);
        textView.setTextSize(scale, fontSize, dpi);

        // Goes through BaseParser.setLayout, so the size comes from TextParser.setWidthHeight and
        // nothing is applied below Android 12.
        setLayout(textView, element);
        setAlign(textView, element);
        setLineHeight(textView, element);
        setPadding(textView, element);
        Float kerning = element.getFloat("letterSpacing");
        // Spacing is passed with the resolved fontSize, so an element with no fontSize still uses
        // 12.
        if (kerning != null) textView.setKerning(scale, kerning, fontSize);

        Integer lines = element.getInteger("lineLimit");
        // A line limit is applied only when lineLimit is present.
        if (lines != null) {
            textView.setLineLimit(lines);
        }

        textView.setUrl(appWidgetId, element);

        return textView;
    }
}
