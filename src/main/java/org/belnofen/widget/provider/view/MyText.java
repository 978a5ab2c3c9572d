package org.belnofen.widget.provider.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.util.ColorUtil;
import org.belnofen.widget.util.ScreenUtil;

/**
 * A text element; dataType "time-clock-digital" makes it a digital clock. Sizes are design units
 * times scale, in dp.
 */
public class MyText extends MyView {
    private final int typeface;

    public MyText(Context context, Provider provider, String dataType, int typeface) {
        super(context, provider);
        this.typeface = typeface;
        mRemoteViews = new RemoteViews(context.getPackageName(),
                "time-clock-digital".equals(dataType) ? R.layout.vision_text_clock : R.layout.vision_text);
    }

    private CharSequence styled(String text, int typeface) {
        SpannableString span = new SpannableString(text);
        if (typeface != Typeface.NORMAL) {
            span.setSpan(new StyleSpan(typeface), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public void setTextColor(String color) {
        mRemoteViews.setTextColor(R.id.vision_text, ColorUtil.hexStr2Rgb(color));
    }

    public void setText(String content, int typeface) {
        mRemoteViews.setTextViewText(R.id.vision_text, styled(content, typeface));
    }

    public void setFormat12Hour(String format) {
        mRemoteViews.setCharSequence(R.id.vision_text, "setFormat12Hour", styled(format, typeface));
    }

    public void setFormat24Hour(String format) {
        mRemoteViews.setCharSequence(R.id.vision_text, "setFormat24Hour", styled(format, typeface));
    }

    /** fontSize design units at this scale, in pixels of a screen of density dpi. */
    public void setTextSize(float scale, int fontSize, float dpi) {
        mRemoteViews.setTextViewTextSize(R.id.vision_text, TypedValue.COMPLEX_UNIT_PX, scale * fontSize * dpi);
    }

    /** A null gravity (an alignment pair that has none) leaves the default, top left. */
    public void setAlign(Integer gravity) {
        if (gravity != null) {
            mRemoteViews.setInt(R.id.vision_text, "setGravity", gravity);
        }
    }

    public void setLineHeight(float scale, float lineHeight) {
        int px = (int) (scale * lineHeight * ScreenUtil.getDpi(mContext) + 0.5f);
        mRemoteViews.setInt(R.id.vision_text, "setLineHeight", px);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mRemoteViews.setViewPadding(R.id.vision_text, left, top, right, bottom);
    }

    /** letterSpacing is in design units; Android's spacing is in ems, so the scale cancels out. */
    public void setKerning(float scale, float letterSpacing, int fontSize) {
        mRemoteViews.setFloat(R.id.vision_text, "setLetterSpacing", letterSpacing / fontSize);
    }

    public void setLineLimit(int lines) {
        mRemoteViews.setInt(R.id.vision_text, "setMaxLines", lines);
    }

    @Override
    public int getId() {
        return R.id.vision_text;
    }
}
