/*
 * Builds a MyImg view and chooses which image content it loads. When the node has a name, content
 * from the HTTP data is tried first, and the UI data's content is used when the HTTP content is
 * empty or fails to load. Otherwise only the UI content is used, after it is mapped through the
 * language config's "images" table for the device locale. Each load is sized with the provider's
 * width and height.
 */
package org.belnofen.widget.parse.provider.parser;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyImg;
import org.belnofen.widget.parse.provider.view.MyView;

public class ImageParser extends BaseParser {

    public ImageParser(Context context, UXProvider provider) {
        super(context, provider);
    }

    @Override
    public MyView parse(Context context, DataMerge dataMerge) {

        MyImg myImg = new MyImg(context, uxProvider);
        setLayout(myImg, dataMerge);
        setBaseViewConfig(myImg, dataMerge);
        // The value is false when the key is absent, so getBooleanValue is read only for nodes
        // that set it.
        boolean isFullScreen = dataMerge.containsKey("isFullScreen") && dataMerge.getBooleanValue("isFullScreen");

        // A null or empty HTTP content, or a setContent call that returns false, falls back to
        // useUiContent, so the image still gets the designed content.
        if (dataMerge.hasName) {
            String content = dataMerge.httpData.getString("content");
            if (content == null || content.isEmpty()) {
                useUiContent(myImg, dataMerge, isFullScreen, uxProvider.getWidth(), uxProvider.getHeight());
            } else {
                if(!myImg.setContent(content, isFullScreen, uxProvider.getWidth(), uxProvider.getHeight())){
                    Log.w("[UXWidget]", "http提供的content读取失败，使用figma提供的content");
                    useUiContent(myImg, dataMerge, isFullScreen, uxProvider.getWidth(), uxProvider.getHeight());
                }
            }
        } else {
            useUiContent(myImg, dataMerge, isFullScreen, uxProvider.getWidth(), uxProvider.getHeight());
        }

        return myImg;
    }

    /**
     * 从ui获取content
     */
    public void useUiContent(MyImg myImg, DataMerge dataMerge, boolean isFullScreen, int w, int h){
        // Only this UI content passes through translate, and HTTP content does not. A null or
        // empty result is only logged, which leaves myImg without content.
        String content = dataMerge.originUiData.getString("content");
        // 翻译图片
        content = translate(context, dataMerge.langConfig, content);

        if (content == null || content.isEmpty()) {
            Log.w("[UXWidget]", "存在未设置content的img:" + dataMerge.originUiData.toJSONString());
        } else {
            if (!myImg.setContent(content, isFullScreen, w, h)) {
                Log.w("[UXWidget]", "读取img的content失败:" + dataMerge.originUiData.toJSONString());
            }
        }
    }


    /**
     * Looks the content up in langConfig "images" and returns the entry for the device locale, so
     * zh-Hans-CN maps to zh-CN and en-US maps to en. A missing locale returns the defaultLocale
     * entry, and unlisted content or a null langConfig returns content unchanged.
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

            JSONObject images = langConfig.getJSONObject("images");
            if (images.containsKey(content)) {
                JSONObject dic = images.getJSONObject(content);
                if (dic.containsKey(locale)) {
                    return dic.getString(locale);
                } else {
                    return dic.getString(defaultLocale);
                }
            }

        }
        return content;
    }


}
