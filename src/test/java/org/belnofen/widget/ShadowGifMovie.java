/*
 * Robolectric shadow for Movie that decodes a GIF stream with the JDK's ImageIO reader into a list
 * of ARGB_8888 bitmaps, then answers size, duration and drawing from that list. decodeStream fills
 * the frames and one shared per-frame delay. setTime stores a position that draw divides by that
 * delay to choose a frame.
 */
package org.belnofen.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's missing part: Robolectric has no native GIF decoder behind android.graphics.Movie, so the
 * JDK's GIF reader decodes the frames (each frame lasts its graphic control delay).
 */
@Implements(Movie.class)
public class ShadowGifMovie {
    private final List<Bitmap> frames = new ArrayList<>();
    private int delay;
    private int time;

    @Implementation
    protected static Movie decodeStream(InputStream is) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(is));
        // Builds a real Movie through its long-taking constructor so Shadow.extract returns the
        // shadow bound to it, whose fields are then filled.
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        ShadowGifMovie shadow = Shadow.extract(movie);
        for (int i = 0; i < reader.getNumImages(true); i++) {
            BufferedImage image = reader.read(i);
            int w = image.getWidth();
            int h = image.getHeight();
            // getRGB packs ARGB ints row by row with scan width w, the layout createBitmap
            // expects.
            shadow.frames.add(Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
            IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode control = (IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0);
            // delayTime is in hundredths of a second, so times 10 gives milliseconds. Each frame
            // overwrites delay, so the last frame's value stands for every frame.
            shadow.delay = Integer.parseInt(control.getAttribute("delayTime")) * 10;
        }
        return movie;
    }

    @Implementation
    protected int width() {
        return frames.get(0).getWidth();
    }

    @Implementation
    protected int height() {
        return frames.get(0).getHeight();
    }

    @Implementation
    protected int duration() {
        // Example: 4 frames with delay 100 give 400 ms.
        return frames.size() * delay;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        time = relativeMilliseconds;
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        // With delay 100 and 3 frames, time 250 selects frame 2, and time 900 is clamped to frame
        // 2, the last.
        canvas.drawBitmap(frames.get(Math.min(time / delay, frames.size() - 1)), x, y, paint);
    }
}
