/*
 * Finds which lyric line covers a playback position by keeping a cursor into an appended list of
 * time ranges, so that repeated lookups near the last hit are cheap. getLyric compares the
 * position with the cached range and scans forward or backward from the cursor only when the
 * position falls outside it.
 */
package com.netease.ntunisdk.musicbox;

import java.util.ArrayList;
import java.util.List;

public class LyricInfo {

    /**
     * The cursor starts before the first entry and the cached range starts empty (end -1), so the
     * first getLyric scans forward from index 0.
     */
    private int currentIndex = -1;
    private long currentStartPosition;
    private long currentEndPosition = -1;

    private final List<LyricPosition> data = new ArrayList<>();

    public LyricPosition getLyric(long position) {
        // Example with [0,1000) and [1000,2500): 1200 scans forward to index 1 and caches
        // 1000..2500, then 1500 returns that entry directly, and 500 scans back to index 0. Ranges
        // are half-open and must be in ascending order, because each scan only walks one way.
        if (position >= currentEndPosition) {
            return findForward(position);
        } else if (position < currentStartPosition) {
            return findBackward(position);
        }
        return getCurrentLyricPosition();
    }

    private LyricPosition findForward(long position) {
        int index = currentIndex;
        while (hasNext()) {
            LyricPosition lyricPosition = next();
            if (lyricPosition.start <= position && lyricPosition.end > position) {

                currentStartPosition = lyricPosition.start;
                currentEndPosition = lyricPosition.end;
                return lyricPosition;
            }
        }
        // When nothing matches, the cursor goes back to where the scan began and the cached range
        // is kept, so the method returns null without losing the last hit.
        currentIndex = index;
        return null;
    }

    private LyricPosition findBackward(long position) {
        int index = currentIndex;
        while (hasPrevious()) {
            LyricPosition lyricPosition = previous();
            if (lyricPosition.start <= position && lyricPosition.end > position) {

                currentStartPosition = lyricPosition.start;
                currentEndPosition = lyricPosition.end;
                return lyricPosition;
            }
        }
        currentIndex = index;
        return null;
    }

    private LyricPosition getCurrentLyricPosition() {
        if (currentIndex < 0 || currentIndex >= data.size()) {
            return null;
        }
        return data.get(currentIndex);
    }

    private boolean hasPrevious() {
        return data.size() > 0 && currentIndex > 0;
    }

    private boolean hasNext() {
        return data.size() > 0 && currentIndex < (data.size() - 1);
    }

    private LyricPosition previous() {
        return data.get(--currentIndex);
    }

    private LyricPosition next() {
        return data.get(++currentIndex);
    }

    public void addLyric(LyricPosition position) {
        data.add(position);
    }

    public static class LyricPosition {
        public long start;
        public long end;
        public String lyric;
    }

}
