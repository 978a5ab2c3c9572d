/*
 * Base wrapper around one RemoteViews tree: subclasses create mRemoteViews in their constructor
 * and override getId() with their root view id, and every setter here targets that id. Position is
 * written as left and top margins and size as layout width and height, all in dp, and the applied
 * values are cached for the getters.
 */
package org.belnofen.widget.parse.provider.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.util.ColorUtil;

public class MyView {
    protected RemoteViews mRemoteViews;
    protected Context mContext;
    protected UXProvider uxProvider;

    /**
     * Last position and size applied, in dp; they stay 0 until a setter runs on Android 12 or
     * later.
     */
    private float X;
    private float Y;
    private float W;
    private float H;


    public MyView(Context context, UXProvider uxProvider){
        this.mContext = context;
        this.uxProvider = uxProvider;
    }

    public RemoteViews remoteView(){
        return mRemoteViews;
    }

    /**
     * setViewLayoutMargin exists only from Android 12 (S), so on older releases each of these
     * position and size setters does nothing.
     */
    public void setX(float x){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_LEFT, x, TypedValue.COMPLEX_UNIT_DIP);
            X = x;
        }
    }

    public void setXY(float x, float y){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_LEFT, x, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_TOP, y, TypedValue.COMPLEX_UNIT_DIP);
            X = x;
            Y = y;
        }
    }

    public void setY(float y){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_TOP, y, TypedValue.COMPLEX_UNIT_DIP);
            Y = y;
        }
    }

    public void setWH(float w, float h){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            mRemoteViews.setViewLayoutWidth(getId(), w, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutHeight(getId(), h, TypedValue.COMPLEX_UNIT_DIP);
            W = w;
            H = h;
        }
    }

    public void setW(float w){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            mRemoteViews.setViewLayoutWidth(getId(), w, TypedValue.COMPLEX_UNIT_DIP);
            W = w;
        }
    }

    public void setH(float h){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            mRemoteViews.setViewLayoutHeight(getId(), h, TypedValue.COMPLEX_UNIT_DIP);
            H = h;
        }
    }

    /**
     * Sizes the view to the provider's width and height in dp.
     */
    public void setFullScreen(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            mRemoteViews.setViewLayoutWidth(getId(), uxProvider.getWidth(), TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutHeight(getId(), uxProvider.getHeight(), TypedValue.COMPLEX_UNIT_DIP);
            W = uxProvider.getWidth();
            H = uxProvider.getHeight();
        }
    }

    // rgba或rgb格式
    public void setBackgroundColor(String color){
        color = color.replace("#", "");
        if(color.length() == 8){
            color = color.substring(6) + color.substring(0, 6);
        }
        mRemoteViews.setInt(getId(),"setBackgroundColor", ColorUtil.hexStr2Rgb(color));
    }
    public void setBackgroundColor(int color){
        mRemoteViews.setInt(getId(), "setBackgroundColor", color);
    }

    /**
     * View.setAlpha takes 0 for transparent up to 1 for opaque.
     */
    public void setOpacity(float opacity){
        mRemoteViews.setFloat(getId(), "setAlpha", opacity);
    }
    public float getX() {
        return X;
    }
    public float getY() {
        return Y;
    }
    public float getW() {
        return W;
    }
    public float getH() {
        return H;
    }
    /**
     * Returns 0 here; MyFrame, MyLinear, MyRelative and MyText override it with their root ids.
     */
    public int getId() {
        return 0;
    }
}
