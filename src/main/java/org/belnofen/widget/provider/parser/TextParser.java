/*
 * Builds a static text view from an element's font, color, content, size, alignment, spacing and
 * line settings. It shares these steps with TextAnimParser. Static maps translate font weight
 * names to a Typeface style, and a "horizontal|vertical" pair to Gravity flags. Width and height
 * follow textAutoResize, so an auto-sized axis is left to the text. For digital clock elements,
 * the format string goes to the 12- or 24-hour setter depending on the system setting.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Gravity;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyText;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;
import org.belnofen.widget.util.ScreenUtil;

public class TextParser extends BaseParser {

    /**
     * Lookup is an exact HashMap get, so case variants are listed separately. Every listed weight
     * maps to bold, and getTypeface turns anything else into normal.
     */
    protected static Map<String, Integer> typefaceMap = new HashMap<>();

    /**
     * Keys match the "horizontal|vertical" string built in setAlign. There are nine: each of left,
     * right and center paired with each of top, bottom and center.
     */
    protected static Map<String, Integer> alignMap = new HashMap<>();

    static {
        typefaceMap.put("semibold", Typeface.BOLD);
        typefaceMap.put("Semibold", Typeface.BOLD);
        typefaceMap.put("bold", Typeface.BOLD);
        typefaceMap.put("Bold", Typeface.BOLD);
        typefaceMap.put("heavy", Typeface.BOLD);
        typefaceMap.put("Heavy", Typeface.BOLD);
        typefaceMap.put("black", Typeface.BOLD);
        typefaceMap.put("Black", Typeface.BOLD);

        alignMap.put("left|top", Gravity.TOP | Gravity.START);
        alignMap.put("left|bottom", Gravity.BOTTOM | Gravity.START);
        alignMap.put("left|center", Gravity.CENTER_VERTICAL | Gravity.START);
        alignMap.put("right|top", Gravity.TOP | Gravity.END);
        alignMap.put("right|bottom", Gravity.BOTTOM | Gravity.END);
        alignMap.put("right|center", Gravity.CENTER_VERTICAL | Gravity.END);
        alignMap.put("center|top", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        alignMap.put("center|bottom", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Gravity.CENTER already includes horizontal centering, so adding CENTER_HORIZONTAL leaves
        // the value unchanged.
        alignMap.put("center|center", Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
    }

    public TextParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData) {
        JSONObject element = viewData.getElement(eId);
        // Hidden elements produce no view.
        if (element.getBoolean("hide")) return null;
        int typeface = getTypeface(element.getString("fontWeight"));
        String dataType = element.getString("dataType");
        MyText textView = new MyText(context, provider, dataType, typeface);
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
            // The typeface is passed along with the content, and the same value was used to build
            // the view.
            textView.setText(content, typeface);
        }

        setTextClock(context, textView, dataType, element);

        Integer fontSize = element.getInteger("fontSize");
        if (fontSize == null) fontSize = 12;
        float dpi = ScreenUtil.getDpi(context);
        // The size is computed from the scale, the point size and the screen dpi. A missing
        // fontSize defaults to 12.
        textView.setTextSize(scale, fontSize, dpi);
        // On Android 12 and later, this calls setXY and this class's setWidthHeight.
        setLayout(textView, element);
        setAlign(textView, element);
        setLineHeight(textView, element);
        setPadding(textView, element);
        Float kerning = element.getFloat("letterSpacing");
        if (kerning != null) textView.setKerning(scale, kerning, fontSize);

        Integer lines = element.getInteger("lineLimit");
        if (lines != null) {
            textView.setLineLimit(lines);
        }

        textView.setUrl(appWidgetId, element);
        return textView;
    }

    /**
     * Example: with textAutoResize "autoWidth", width 120 and height 40, only the height is set
     * and the width is left to the text. When both values are missing, nothing is set and, unlike
     * the base version, nothing is logged.
     */
    @Override
    public void setWidthHeight(MyView view, JSONObject element) {
        Float w = element.getFloat("width");
        Float h = element.getFloat("height");
        String textAutoResize = element.getString("textAutoResize");
        if (w != null && !"autoWidth".equals(textAutoResize)) {
            view.setW(scale, w);
        }
        if (h != null && !"autoHeight".equals(textAutoResize)) {
            view.setH(scale, h);
        }
    }

    /**
     * Affects only elements whose dataType is "time-clock-digital" and whose dataFormat holds an
     * entry under that key with a non-null format. The system TIME_12_24 setting decides when it
     * is exactly "12" or "24", and otherwise DateFormat.is24HourFormat decides. Only one of the
     * two format setters is called.
     */
    protected static void setTextClock(Context context, MyText textView, String dataType, JSONObject element) {
        if ("time-clock-digital".equals(dataType)) {
            JSONObject dataFormat = element.getJSONObject("dataFormat");
            if (dataFormat != null && dataFormat.containsKey("time-clock-digital")) {
                JSONObject config = dataFormat.getJSONObject("time-clock-digital");
                String format = config.getString("format");
                if (format != null) {
                    String st12_24 = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
                    if ("12".equals(st12_24)) {
                        textView.setFormat12Hour(format);
                    } else if ("24".equals(st12_24)) {
                        textView.setFormat24Hour(format);
                    } else if (DateFormat.is24HourFormat(context)) {
                        textView.setFormat24Hour(format);
                    } else {
                        textView.setFormat12Hour(format);
                    }
                }
            }
        }
    }

    protected void setLineHeight(MyText textView, JSONObject element) {
        Float lineHeight = element.getFloat("lineHeight");
        if (lineHeight != null) {
            textView.setLineHeight(scale, lineHeight);
        }
    }

    /**
     * Returns vertical padding in pixels: half the gap between fontSize and lineHeight, times
     * scale and dpi, rounded by adding 0.5 and truncating. Example with scale 1 and dpi 2:
     * fontSize 12 and lineHeight 20 give (12 - 20) * 2 * 0.5 + 0.5 = -7.5, truncated to -7. With
     * no lineHeight the result is 0.
     */
    protected int getPadding(JSONObject element) {
        float dpi = ScreenUtil.getDpi(context);
        Integer fontSize = element.getInteger("fontSize");
        if (fontSize == null) fontSize = 12;
        Integer lineHeight = element.getInteger("lineHeight");
        if (lineHeight == null) lineHeight = fontSize;
        int paddingPx = (int) (scale * (fontSize - lineHeight) * dpi * 0.5 + 0.5);
        return paddingPx;
    }

    /**
     * Computes padding from Paint font metrics at fontSize * scale. It is half of how far
     * lineHeight exceeds the measured font height (descent minus ascent), rounded. lineHeight is
     * raised to at least the font height, so the result is never negative.
     */
    protected int getPaddingDp(JSONObject element) {
        Integer fontSize = element.getInteger("fontSize");
        if (fontSize == null) fontSize = 12;

        Paint mTextPaint = new Paint();
        mTextPaint.setTextSize(fontSize * scale);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        float lineHeight = fontHeight;
        if (element.containsKey("lineHeight")) {
            lineHeight = Math.max(fontHeight, element.getInteger("lineHeight"));
        }
        return (int) ((lineHeight - fontHeight) * 0.5 + 0.5);
    }

    /**
     * Applies the same padding to top and bottom, with none left or right.
     */
    protected void setPadding(MyText textView, JSONObject element) {
        int padding = getPadding(element);
        textView.setPadding(0, padding, 0, padding);
    }

    /**
     * Missing or empty alignments default to "left" and "top". Example: horizontal "right" with no
     * vertical value gives the key "right|top", which is Gravity.TOP | Gravity.END. A pair that is
     * not in alignMap passes null to setAlign.
     */
    protected void setAlign(MyText textView, JSONObject element) {
        String verticalAlign = element.getString("textAlignVertical");
        if (verticalAlign == null || verticalAlign.isEmpty()) verticalAlign = "top";
        String horizontalAlign = element.getString("textAlignHorizontal");
        if (horizontalAlign == null || horizontalAlign.isEmpty()) horizontalAlign = "left";
        String key = horizontalAlign + '|' + verticalAlign;
        textView.setAlign(alignMap.get(key));
    }

    /**
     * A null or unknown weight resolves to Typeface.NORMAL.
     */
    protected int getTypeface(String key) {
        Integer typeface = typefaceMap.get(key);
        return typeface == null ? Typeface.NORMAL : typeface;
    }
}
