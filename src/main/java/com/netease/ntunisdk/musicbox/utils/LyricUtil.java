package com.netease.ntunisdk.musicbox.utils;

import android.text.TextUtils;

import com.netease.ntunisdk.musicbox.LyricInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Props <font color="purple">lyric工具类</font>
 */
public class LyricUtil {

    /**
     * 解析LRC歌词
     */
    public static LyricInfo parseLRC(String lrc) {
        if (TextUtils.isEmpty(lrc)) {
            return null;
        }

        LyricInfo lyricInfo = new LyricInfo();
        String[] items = lrc.split("\n");

        // find() picks up a tag anywhere in the line, and group 3 keeps the rest of the line,
        // including any further tags.
        Pattern p_offset = Pattern.compile("\\[([0-9]+):([0-9]+\\.[0-9]+)](.*)");//是否需要兼容mm:ss.mm、mm:ss、mm？
        LyricInfo.LyricPosition lastPos = null;
        for (String line : items) {
            Matcher m_offset = p_offset.matcher(line);
            if (m_offset.find()) {
                // 获取start位置的时间
                try {
                    String startTimeStr = m_offset.group(1);
                    String startTimeStrSe = m_offset.group(2);
                    LyricInfo.LyricPosition tmp = new LyricInfo.LyricPosition();
                    // Converts the tag to milliseconds, e.g. [01:23.45] gives 1*60*1000 +
                    // 23.45*1000 = 83450.
                    tmp.start = (long) (Integer.parseInt(startTimeStr) * 60 * 1000 + Float.parseFloat(startTimeStrSe) * 1000);
                    tmp.lyric = m_offset.group(3);//暂无逐字高亮效果

                    // Each line ends where the next parsed line starts; the last one lasts to
                    // the end of the track (set after the loop).
                    if (lastPos != null) {
                        lastPos.end = tmp.start;
                    }
                    lyricInfo.addLyric(tmp);
                    lastPos = tmp;
                } catch (Exception e) {
                }
            }
        }
        if (lastPos != null) {
            // Not Long.MAX_VALUE: the lock screen waits end - position ms, added to the uptime.
            lastPos.end = Integer.MAX_VALUE;
        }
        return lyricInfo;
    }
}
