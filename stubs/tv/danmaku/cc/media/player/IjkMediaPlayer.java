package tv.danmaku.cc.media.player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Stand-in for the CC live player's ijk media player: only the preferred H.264 decoder, which it looks up in the
 * platform's codec list.
 */
public class IjkMediaPlayer {
    /** The name of the first H.264 decoder of the device, or null when it has none. */
    public static String getPreferH264Decoder() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    return info.getName();
                }
            }
        }
        return null;
    }
}
