/*
 * Turns a merged element description into a MyView: getParser picks a concrete parser from a type
 * string, and the shared helpers apply geometry, background and opacity. Values are read through
 * DataMerge, so a value fetched under the element's name from HTTP data overrides the UI-edited
 * one.
 */
package org.belnofen.widget.parse.provider.parser.base;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.FrameParser;
import org.belnofen.widget.parse.provider.parser.ImageParser;
import org.belnofen.widget.parse.provider.parser.RichTextParser;
import org.belnofen.widget.parse.provider.parser.StateParser;
import org.belnofen.widget.parse.provider.parser.TextParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyView;

public class BaseParser {
    protected Context context;
    protected UXProvider uxProvider;

    public BaseParser(Context context, UXProvider uxProvider){
        this.context = context;
        this.uxProvider = uxProvider;
    }


    /**
     * The base version builds nothing and returns null.
     */
    public MyView parse(Context context, DataMerge dataMerge) {
        return null;
    }

    /**
     * Matching is exact and case-sensitive. An unknown type returns null, so callers must check
     * the result, and a null type throws NullPointerException from the string switch.
     */
    public static BaseParser getParser(Context context, String type, UXProvider uxProvider) {
        switch (type){
            case "text":
                return new TextParser(context, uxProvider);
            case "rich":
                return new RichTextParser(context, uxProvider);
            case "frame":
                return new FrameParser(context, uxProvider);
            case "image":
                return new ImageParser(context, uxProvider);
            case "state":
                return new StateParser(context, uxProvider);
        }
        return null;
    }

    /**
     * Returns 1 when both width and height are set, and also below Android 12, where nothing is
     * applied. It returns -1 for width only, -2 for height only and -3 for neither; 0 when full
     * screen is set, which overrides the rest. Example: width 100 with no height calls setW(100)
     * and returns -1.
     */
    public int setLayout(MyView myView, DataMerge dataMerge){
        int isFull = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 12以上才有setViewLayoutHeight属性的添加
            //   设置位置坐标，有xy编辑只有宽高,有宽高只有xy,或者都没有的三种不合法数据
            Float x = dataMerge.getX();
            Float y = dataMerge.getY();
            if(x != null && y != null){
                myView.setXY(x, y);
            }else{
                Log.e("[UXWidget]", "X或Y为空:"+dataMerge.originUiData.toJSONString());
            }
            //  设置框的高宽
            Float width = dataMerge.getWidth();
            Float height = dataMerge.getHeight();
            if(width != null && height != null){
                myView.setWH(width, height);
            }else if(width != null){
                myView.setW(width);
                isFull = -1;
            } else if(height != null){
                myView.setH(height);
                isFull = -2;
            } else{
                Log.i("[UXWidget]", "宽度或高度为空:"+dataMerge.originUiData.toJSONString());
                isFull = -3;
            }

            //  限定是否全屏
            if(dataMerge.containsKey("isFullScreen") && dataMerge.getBooleanValue("isFullScreen")){
                myView.setFullScreen();
                isFull = 0;
            }
        }
        return isFull;
    }

    public void setBaseViewConfig(MyView myView, DataMerge dataMerge){
        //  设置背景
        String backgroundColor = dataMerge.getString("backgroundColor");
        if(backgroundColor != null){
            myView.setBackgroundColor(backgroundColor);
        }
        //  设置不透明
        Float opacity = dataMerge.getFloat("opacity");
        if(opacity != null){
            myView.setOpacity(opacity);
        }
        // rOpacity is applied after opacity, so when both are present rOpacity wins.
        Float rOpacity = dataMerge.getFloat("rOpacity");
        if(rOpacity != null){
            myView.setOpacity(rOpacity);
        }
    }
}
