/*
 * Single text element: the constructor's font style picks a plain, bold or italic layout. The
 * setters forward text, color, size, alignment, letter spacing and line limit to the TextView
 * named by getId().
 */
package org.belnofen.widget.parse.provider.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.RemoteViews;

import org.belnofen.widget.parse.R;
import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.util.ColorUtil;

public class MyText extends MyView {
    private int fontStyle = Typeface.NORMAL;

    public MyText(Context context, UXProvider uxProvider) {
        super(context, uxProvider);
        this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text);
    }

    public MyText(Context context, UXProvider uxProvider, int fontStyle) {
        super(context, uxProvider);
        this.fontStyle = fontStyle;
        // Unlisted styles, BOLD_ITALIC included, fall into the default branch and use the plain
        // layout.
        switch (fontStyle){
            case Typeface.NORMAL:
            default:
                this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text);
                break;
            case Typeface.BOLD:
                this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_bold);
                break;
            case Typeface.ITALIC:
                this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_italic);
                break;
        }
    }


    @Override
    public int getId() {
        return R.id.one_text;
    }

    /**
     * Italic text gets one trailing space, so "Hi" is shown as "Hi ".
     */
    public void setText(String text){
        if(fontStyle == Typeface.ITALIC)
            text += " ";
        mRemoteViews.setTextViewText(getId(), text);
    }

    // rgba或rgb格式
    public void setTextColor(String color){
        color = color.replace("#", "");
        if(color.length() == 8){
            color = color.substring(6) + color.substring(0, 6);
        }
        if(color.length() == 6){
            color = "FF" + color;
        }
        color = color.toUpperCase();
        mRemoteViews.setTextColor(getId(), ColorUtil.hexStr2Rgb(color));
    }
    public void setTextColor(int color){
        mRemoteViews.setTextColor(getId(), color);
    }
    /**
     * The size is in scaled pixels (sp).
     */
    public void setTextSize(float fontSize){
        mRemoteViews.setTextViewTextSize (getId(), TypedValue.COMPLEX_UNIT_SP, fontSize);
    }
    public void setAlign(int align){
        mRemoteViews.setInt(getId(), "setGravity", align);
    }
    /**
     * TextView letter spacing is measured in ems.
     */
    public void setKerning(float kerning){
        mRemoteViews.setFloat(getId(), "setLetterSpacing", kerning);
    }
    public void setLineSpacing(float lineSpacing){
    }
    public void setLineLimit(int lines){
        mRemoteViews.setInt(getId(), "setMaxLines", lines);
    }
}
