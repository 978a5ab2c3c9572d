/*
 * Turns a GIF file into a list of processed frame bitmaps and a frame rate. decode takes the frame
 * delay from GifReader and renders the animation with Movie at each multiple of that delay up to
 * its duration. It passes every frame through the shared BitmapHolder with type gif, so each frame
 * gets the element's size and corner rounding.
 */
package org.belnofen.widget.provider.view.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.belnofen.widget.util.LogUtil;

public class GifDecoder {
    private List<Bitmap> frames;
    private BitmapHolder bitmapHolder;

    private int frameCount = 0;
    private int frameRate = 0;

    public GifDecoder(BitmapHolder bitmapHolder) {
        this.bitmapHolder = bitmapHolder;
        frames = new ArrayList<>();
    }

    public boolean decode(
        File f, int backgroundRadius, Integer imageRadius, float ratio) {

        try {
            // 24 frames per second stays in effect when the delay is 0; otherwise the rate is 1000
            // divided by the delay, so a 40 ms delay gives 25.
            frameRate = 24;
            GifReader gifReader = new GifReader();
            gifReader.read(f);
            // 获取 gif 图每一帧的延迟时间
            int delay = gifReader.getDelay();
            if (delay != 0) {
                frameRate = 1000 / delay;
            }
            FileInputStream is = new FileInputStream(f);
            Movie movie = Movie.decodeStream(is);
            is.close();
            int duration = movie.duration();
            // 延迟或时长为0时无法取帧
            if (delay == 0 || duration == 0) {
                Log.i("[widget_sdk]", "解析gif失败");
                return false;
            }
            // 循环取出每一帧图片
            for (int i = 0; i < duration; i = i + delay) {
                movie.setTime(i);
                Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                movie.draw(canvas, 0, 0);
                bitmap = bitmapHolder.execute("gif",
                    bitmap, backgroundRadius, imageRadius, ratio);
                frames.add(bitmap);
                frameCount = frameCount + 1;
            }
            return true;
        } catch (Exception e) {
            Log.e("[widget_sdk]", "read gif failed: " + LogUtil.errorMsg(e));
            return false;
        }
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public List<Bitmap> getFrames() {
        return frames;
    }
}
