/*
 * Builds text views from a merged node. A plain node becomes one MyText. A node with a "tail"
 * object becomes a MyLinear that holds the main text and then the tail text, and the linear takes
 * the main text's position. parseText does the shared per-text work, including a recomputed height
 * and y. Font weight and alignment strings map to Typeface and Gravity constants through two
 * static tables, with NORMAL and START as the defaults.
 */
package org.belnofen.widget.parse.provider.parser;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyLinear;
import org.belnofen.widget.parse.provider.view.MyText;
import org.belnofen.widget.parse.provider.view.MyView;

public class TextParser extends BaseParser {

    /**
     * Keys are matched case-sensitively, hence both capitalisations. Any other weight, including
     * null, yields Typeface.NORMAL.
     */
    private static Map<String, Integer> typefaceMap = new HashMap<>();

    static {
        typefaceMap.put("semibold", Typeface.BOLD);
        typefaceMap.put("Semibold", Typeface.BOLD);
        typefaceMap.put("bold", Typeface.BOLD);
        typefaceMap.put("Bold", Typeface.BOLD);
        typefaceMap.put("heavy", Typeface.BOLD);
        typefaceMap.put("Heavy", Typeface.BOLD);
        typefaceMap.put("black", Typeface.BOLD);
        typefaceMap.put("Black", Typeface.BOLD);
    }

    /**
     * Only lowercase keys exist, so getGravity maps any other string, including null, to
     * Gravity.START.
     */
    private static Map<String, Integer> alignMap = new HashMap<>();

    static {

        alignMap.put("left", Gravity.START);
        alignMap.put("center", Gravity.CENTER);
        alignMap.put("right", Gravity.END);
    }

    public TextParser(Context context, UXProvider provider) {
        super(context, provider);
    }

    @Override
    public MyView parse(Context context, DataMerge dataMerge) {

        int typeface = getTypeface(dataMerge.getString("fontWeight"));
        JSONObject tail = dataMerge.getJSONObject("tail");

        if (tail != null) {
            MyLinear linear = new MyLinear(context, uxProvider);

            // calcHeight is true for both parts, which sets lineSpacing to zero. The main text's x
            // and y move to the linear, and the text is reset to 0, 0 inside it.
            MyText text = parseText(context, dataMerge, typeface, true);
            linear.setXY(text.getX(), text.getY());
            text.setXY(0, 0);

            int tailTypeface = getTypeface(tail.getString("fontWeight"));
            DataMerge tailData = new DataMerge(tail, dataMerge.langConfig, dataMerge.originHttpData);
            MyText tailText = parseText(context, tailData, tailTypeface, true);

            // 尾缀字体太大
            if (dataMerge.containsKey("fontSize") && tailData.containsKey("fontSize") &&
                    dataMerge.getInteger("fontSize") < tailData.getInteger("fontSize")) {
                // Lifts a larger tail: with a main size of 14 and a tail size of 20, diff is 6,
                // and the tail's y becomes text.getY() minus 6, read after the reset above.
                int diff = tailData.getInteger("fontSize") - dataMerge.getInteger("fontSize");
                tailText.setXY(0, text.getY() - diff);
            } else {
                // This branch covers an equal or smaller tail size, or a size missing on either
                // side.
                tailText.setXY(0, 0);
            }

            linear.addView(text);
            linear.addView(tailText);
            return linear;
        } else {
            return parseText(context, dataMerge, typeface, false);
        }
    }

    private MyText parseText(Context context, DataMerge dataMerge, int typeface, boolean calcHeight) {
        MyText myText = new MyText(context, uxProvider, typeface);

        String color = dataMerge.getString("fontColor");
        if (color != null) {
            myText.setTextColor(color);
        }

        String content = dataMerge.getString("content");
        if (content != null) {
            // Content that came from HTTP is shown as it is; only UI content is translated.
            myText.setText(dataMerge.fromHttp ? content : translate(context, dataMerge.langConfig, content));
        }

        Integer fontSize;
        if ((fontSize = dataMerge.getInteger("fontSize")) != null) {
            myText.setTextSize(fontSize);
        } else {
            // The value 14 is used only for the height math below, and setTextSize is not called
            // in this case.
            fontSize = 14;
        }

        setLayout(myText, dataMerge);

        // 行间距
        Float lineSpacing = dataMerge.getFloat("lineSpacing");
        // Line spacing counts as 0 for tail layouts and for missing or non-positive values.
        if (calcHeight || lineSpacing == null || lineSpacing <= 0) {
            lineSpacing = 0f;
        }

        // 重新计算y、h
        Float y = dataMerge.getY();
        Float h = dataMerge.getHeight();
        if (h == null) {
            h = fontSize + lineSpacing;
        }

        // A box shorter than one line is grown and shifted up. For example, fontSize 14,
        // lineSpacing 0 and h 10 give height 19 and y minus 6. A tall enough box with h 20 gives
        // height 25 and y minus 2.
        if (h < fontSize + lineSpacing) {
            myText.setH(fontSize + lineSpacing + 5);
            myText.setY(y - (fontSize - h) - lineSpacing / 2 - 2);
        } else {
            myText.setH(h + 5);
            myText.setY(y - 2);
        }

        setBaseViewConfig(myText, dataMerge);

        // Runs after setLayout and the geometry above, because it may overwrite x and w.
        setAlign(myText, dataMerge);

        Float kerning = dataMerge.getFloat("kerning");
        if (kerning != null) {
            myText.setKerning(kerning);
        }

        Integer lineLimit = dataMerge.getInteger("lineLimit");
        if (lineLimit != null) {
            myText.setLineLimit(lineLimit);
        }

        return myText;
    }

    /**
     * 设置 对齐方式
     */
    private void setAlign(MyText myText, DataMerge dataMerge) {
        Float w = dataMerge.getWidth();
        Float xR = dataMerge.getFloat("xR");
        String alignment = dataMerge.getString("alignment");
        // A right-aligned text with no width but an xR is spread from x 0 to width xR, so END
        // gravity puts its right edge at xR.
        if (w == null && xR != null && "right".equalsIgnoreCase(alignment)) {
            myText.setX(0);
            myText.setW(xR);
        }

        myText.setAlign(getGravity(alignment));
    }

    /**
     * Does the same locale lookup as the image version, but against langConfig "language". For
     * example, zh-Hant-TW maps to zh-TW, and a missing locale falls back to the defaultLocale
     * entry.
     */
    private String translate(Context context, JSONObject langConfig, String content) {
        if (langConfig != null) {

            String defaultLocale = langConfig.getString("defaultLocale");

            String systemLocale = context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
            String locale;
            if (systemLocale.startsWith("zh-Hans")) {
                locale = "zh-CN";
            } else if (systemLocale.startsWith("zh-Hant")) {
                locale = "zh-TW";
            } else {
                locale = systemLocale.split("-")[0];
            }

            JSONObject language = langConfig.getJSONObject("language");
            if (language.containsKey(content)) {
                JSONObject dic = language.getJSONObject(content);
                if (dic.containsKey(locale)) {
                    return dic.getString(locale);
                } else {
                    return dic.getString(defaultLocale);
                }
            }
        }
        return content;
    }

    private int getTypeface(String key) {
        Integer typeface = typefaceMap.get(key);
        return typeface == null ? Typeface.NORMAL : typeface;
    }

    private int getGravity(String key) {
        Integer gravity = alignMap.get(key);
        return gravity == null ? Gravity.START : gravity;
    }

}
