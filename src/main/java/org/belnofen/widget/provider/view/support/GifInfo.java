package org.belnofen.widget.provider.view.support;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The frames of a decoded GIF, saved as 0.png, 1.png, ... in its cache directory, and their rate.
 */
public class GifInfo {
    private final List<Uri> frames;
    private final int frameCount;
    private final int frameRate;

    private GifInfo(List<Uri> frames, int frameCount, int frameRate) {
        this.frames = frames;
        this.frameCount = frameCount;
        this.frameRate = frameRate;
    }

    /** Throws when a frame file is missing, so that the caller drops the directory. */
    public static GifInfo readGifInfo(Context context, File dir, int frameCount, int frameRate) throws FileNotFoundException {
        List<Uri> frames = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            File frame = new File(dir, i + ".png");
            if (!frame.isFile()) {
                throw new FileNotFoundException(frame.getPath());
            }
            frames.add(UxFileProvider.getUriForFile(context, context.getPackageName() + ImgManage.fileProviderTag, frame));
        }
        return new GifInfo(frames, frameCount, frameRate);
    }

    /** The content of info.json. */
    public JSONObject toGifInfo() {
        JSONObject json = new JSONObject();
        json.put("frameCount", frameCount);
        json.put("frameRate", frameRate);
        return json;
    }

    public List<Uri> getFrames() {
        return frames;
    }

    public int getFrameRate() {
        return frameRate;
    }
}
