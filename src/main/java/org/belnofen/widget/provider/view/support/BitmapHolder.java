/*
 * Prepares a bitmap for one widget element by scaling it to the element's pixel size and rounding
 * its corners. execute converts the element's dp geometry into pixels; for type fullFrame it uses
 * the whole widget instead. It applies the image's own corner radius through imgCorner. When any
 * image corner lands inside a rounded corner of the widget background, it clips the image again to
 * the background outline through backgroundCorner. Both clipping helpers first fit the source with
 * scale, which either stretches it or, for contentMode fit, pads it to the target aspect ratio.
 */
package org.belnofen.widget.provider.view.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.BaseProvider;
import org.belnofen.widget.util.ScreenUtil;

public class BitmapHolder {
    private JSONObject element;
    private BaseProvider provider;
    private Context mContext;

    public BitmapHolder(Context context, JSONObject e, BaseProvider provider) {
        mContext = context;
        element = e;
        this.provider = provider;
    }

    /**
     * Lengths scale by screen density and ratio, while radii scale by density only, each rounded
     * half up. With dpi 2.75 and ratio 1, a width of 50 becomes 138 pixels. For any type but
     * fullFrame, the element must hold x, y, width and height.
     */
    public Bitmap execute(String type, Bitmap bitmap, int backgroundRadius, Integer imageRadius, float ratio) {
        float dpi = ScreenUtil.getDpi(mContext);
        String contentMode = element.getString("contentMode");
        float x, y, width, height;

        if ("fullFrame".equals(type)) {
            x = 0;
            y = 0;
            width = provider.getWidth();
            height = provider.getHeight();
        } else {
            x = element.getFloat("x");
            y = element.getFloat("y");
            width = element.getFloat("width");
            height = element.getFloat("height");
        }

        backgroundRadius = (int) (backgroundRadius * dpi + 0.5F);
        int w = (int) (provider.getWidth() * dpi * ratio + 0.5F);
        int h = (int) (provider.getHeight() * dpi * ratio + 0.5F);
        int imageWidth = (int) (width * dpi * ratio + 0.5F);
        int imageHeight = (int) (height * dpi * ratio + 0.5F);
        int imageX = (int) (x * dpi * ratio + 0.5F);
        int imageY = (int) (y * dpi * ratio + 0.5F);

        // A null image radius skips the image rounding, so the bitmap keeps its own size until a
        // later clip scales it.
        if (imageRadius != null) {
            imageRadius = (int) (imageRadius * dpi + 0.5F);
            bitmap = imgCorner(imageWidth, imageHeight, contentMode, imageRadius, bitmap);
        }
        // Background clipping runs only when the image reaches into a background corner, because
        // elsewhere the rounded outline could not cut it.
        if (isImageCornerInsideBackgroundCorner(
            imageX, imageY, imageWidth, imageHeight, 
            w, h, backgroundRadius)) {

            boolean isFullFrame = "fullFrame".equals(type);
            bitmap = backgroundCorner(isFullFrame, 
                imageX, imageY, imageWidth, imageHeight,
                w, h, contentMode, backgroundRadius, bitmap);
        }
        return bitmap;
    }

    /**
     * Tests each of the image's four corners against the background's corner squares. Comparisons
     * are strict, so a point exactly r from an edge does not count. For a 300 by 300 background
     * with radius 30, an image at 50,50 sized 100 by 100 has corners at 50 and 150, all between 30
     * and 270, so the result is false.
     */
    public static boolean isImageCornerInsideBackgroundCorner(
        int iX, int iY, int iW, int iH, int bW, int bH, int bR) {

        int iWEnd, iHEnd;
        iWEnd = iX + iW;
        iHEnd = iY + iH;

        return isPointInsideCorner(iX, iY, bW, bH, bR) ||
            isPointInsideCorner(iWEnd, iY, bW, bH, bR) ||
            isPointInsideCorner(iX, iHEnd, bW, bH, bR) ||
            isPointInsideCorner(iWEnd, iHEnd, bW, bH, bR);
    }

    /**
     * Returns a new width-by-height bitmap holding the scaled image only where an antialiased
     * rounded rectangle of the given radius was drawn.
     */
    public static Bitmap imgCorner(int width, int height, String contentMode,
        int imageRadius, Bitmap bitmap) {
        
        Bitmap bitmapOut = null;
        bitmap = scale(bitmap, width, height, contentMode);
        bitmapOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapOut);
        Paint paintOut = new Paint();
        paintOut.setAntiAlias(true);

        Rect rectOut = new Rect(0, 0, width, height);
        RectF rectFOut = new RectF(rectOut);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectFOut, imageRadius, imageRadius, paintOut);

        // SRC_IN keeps the next drawing only where the round rectangle already put alpha, which
        // turns that shape into the mask.
        paintOut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The scaled bitmap already matches the output size, so one rectangle serves as both
        // source and destination.
        canvas.drawBitmap(bitmap, rectOut, rectOut, paintOut);

        return bitmapOut;
    }

    /**
     * Masks the image with the background's rounded outline on a canvas the size of the whole
     * background. A full-frame image fills that canvas and is returned whole. Any other image is
     * drawn at its offset, and the result is cropped back to the part of it inside the background.
     */
    public static Bitmap backgroundCorner(boolean isFullFrame, int x, int y, int originalW, int originalH,
        int p_w, int p_h,
        String contentMode, int r, Bitmap bitmap) {
        
        Bitmap bitmapPure = null;
        Bitmap bitmapOut = null;

        int pureW, pureH;

        if (isFullFrame) {
            bitmapPure = scale(bitmap, p_w, p_h, contentMode);
            pureW = p_w;
            pureH = p_h;
        } else {
            bitmapPure = scale(bitmap, originalW, originalH, contentMode);
            pureW = originalW;
            pureH = originalH;
        }
        bitmapOut = Bitmap.createBitmap(p_w, p_h, Bitmap.Config.ARGB_8888);

        // Clip the image to the rounded outline of the background
        Canvas canvas = new Canvas(bitmapOut);
        Paint paintOut = new Paint();
        paintOut.setAntiAlias(true);

        Rect rectOut = new Rect(0, 0, p_w, p_h);
        RectF rectFOut = new RectF(rectOut);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectFOut, r, r, paintOut);

        paintOut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (isFullFrame) {
            canvas.drawBitmap(bitmapPure, rectOut, rectOut, paintOut);
        } else {
            Rect rectPure = new Rect(x, y, x + pureW, y + pureH);
            canvas.drawBitmap(bitmapPure, null, rectPure, paintOut);

            int cropX, cropY, cropW, cropH;
            // The crop keeps only what lies inside the background. With p_w 300 and an image width
            // of 100, x of -20 gives cropX 0 and cropW 80, while x of 250 gives cropX 250 and
            // cropW 50.
            if (x < 0) {
                cropX = 0;
                cropW = Math.min(p_w, x + pureW);
            } else {
                cropX = x;
                cropW = Math.min(p_w - x, pureW);
            }
            if (y < 0) {
                cropY = 0;
                cropH = Math.min(p_h, y + pureH);
            } else {
                cropY = y;
                cropH = Math.min(p_h - y, pureH);
            }
            return Bitmap.createBitmap(bitmapOut, cropX, cropY, cropW, cropH);
        }
        return bitmapOut;
    }

    /**
     * Returns the input unchanged when it already has the target size. Otherwise any mode but fit
     * stretches it straight to w by h. Fit first pads it with centered transparent pixels to the
     * target's height-to-width ratio, so the final stretch keeps its proportions. For a 200 by 100
     * target and a 100 by 100 image, the ratios are 0.5 and 1, so the image is centered in a 200
     * by 100 bitmap at x offset 50.
     */
    public static Bitmap scale(Bitmap bitmap, int w, int h, String contentMode) {
        if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
            if ("fit".equals(contentMode)) {
                double radioWH = h * 1.0 / w;
                double radioBitmapWH = bitmap.getHeight() * 1.0 / bitmap.getWidth();
                if (radioWH > radioBitmapWH) {
                    int paddingBitmapHeight = (int) (bitmap.getWidth() * radioWH + 0.5);
                    int offsetY = (int) ((paddingBitmapHeight - bitmap.getHeight()) / 2 + 0.5f);
                    Bitmap paddingBitmap = Bitmap.createBitmap(bitmap.getWidth(), paddingBitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(paddingBitmap);
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(bitmap, 0, offsetY, null);
                    bitmap = paddingBitmap;
                } else if (radioWH < radioBitmapWH) {
                    int paddingBitmapWidth = (int) (bitmap.getHeight() / radioWH + 0.5);
                    int offsetX = (int) ((paddingBitmapWidth - bitmap.getWidth()) / 2 + 0.5f);
                    Bitmap paddingBitmap = Bitmap.createBitmap(paddingBitmapWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(paddingBitmap);
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(bitmap, offsetX, 0, null);
                    bitmap = paddingBitmap;
                }
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }

    /**
     * Whether the point lies in one of the four r-by-r corner squares of a w-by-h area.
     */
    private static boolean isPointInsideCorner(int pX, int pY, int w, int h, int r) {
        return (pX < r && pY < r) || (pX < r && pY > h - r) ||
            (pX > w - r && pY < r) || (pX > w - r && pY > h - r);
    }
}
