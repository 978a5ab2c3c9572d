/*
 * Plays audio from a list of paths, taken from the "path" field of JSON items, through one
 * asynchronous MediaPlayer. play resets the player and calls prepareAsync. The prepared callback
 * records the duration and starts playback through resume. The completion callback moves to
 * getNextIndex unless the mode is "singleloop". The flags prepared, paused and playError, together
 * with duration and currentIndex, are volatile because player callbacks write them and caller
 * methods read them. init must run first because it creates mediaPlayer, and release sets
 * mediaPlayer to null.
 */
package com.netease.ntunisdk.musicbox;

import android.media.MediaPlayer;
import android.os.Build;

import com.netease.ntunisdk.musicbox.constant.PlayStatus;
import com.netease.ntunisdk.musicbox.utils.MbLog;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays a list of paths through one MediaPlayer and reports state through IStateChangedListener.
 * Mode is "loop", "list", "singleloop" or "shuffle"; any other value makes getNextIndex and
 * getPreviousIndex return -1.
 */
public class ForegroundAudioPlayer {

    private static final String TAG = ForegroundAudioPlayer.class.getSimpleName();

    private MediaPlayer mediaPlayer;

    private ArrayList<String> paths;
    /**
     * Length in milliseconds as reported once the item is prepared; play resets it to 0.
     */
    private volatile long duration;
    private volatile int currentIndex;

    /**
     * Defaults to "loop". setMode stores the value unchecked, and it is read at each play,
     * completion and next/previous lookup.
     */
    private volatile String mode = "loop";

    /**
     * Set by the error callback; it makes resume restart the current item through play instead of
     * calling start.
     */
    private volatile boolean playError;
    /**
     * False from play until onPrepared runs; completion events in that window are ignored.
     */
    private volatile boolean prepared;

    private IStateChangedListener iStateChangedListener;

    /**
     * True only after an explicit pause. resumePassively will not restart while it is set, and
     * seekTo then reports paused instead of buffering.
     */
    private volatile boolean paused;

    /**
     * Creates a fresh player, loads paths and registers the prepared, completion and error
     * callbacks. Null or empty items leave paths as they were (null on the first call), so
     * getDataSize then returns -1.
     */
    public void init(JSONArray items, final IStateChangedListener iStateChangedListener) throws Exception {
        this.iStateChangedListener = iStateChangedListener;
        mediaPlayer = new MediaPlayer();
        transformPaths(items);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    // Set before resume so that a completion after start is handled.
                    prepared = true;
                    duration = mediaPlayer.getDuration();
                    MbLog.d(TAG, "onPrepared");
                    // Starts playback as soon as preparation ends. playError is false here because
                    // play cleared it.
                    resume();
                } catch (Exception e) {
                    MbLog.e2(TAG, "onPrepared", e);
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    MbLog.d(TAG, "onCompletion");
                    // In "singleloop", play set the player to loop, so MediaPlayer repeats the
                    // item itself and this listener does nothing.
                    if (!prepared || "singleloop".equals(mode)) {
                        return;
                    }
                    int nextIndex = getNextIndex();
                    MbLog.d(TAG, "onCompletion", "nextIndex: ", nextIndex);
                    // A negative index comes from "list" mode at the last item (or an empty list),
                    // and it ends playback with a stopped status.
                    if (nextIndex >= 0) {
                        play(nextIndex);
                    } else {
                        if (null != iStateChangedListener) {
                            iStateChangedListener.onStateChanged(PlayStatus.stopped);
                        }
                    }
                } catch (Exception e) {
                    MbLog.e2(TAG, "onCompletion", e);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    MbLog.d(TAG, "onError");
                    playError = true;
                    if (null != iStateChangedListener) {
                        iStateChangedListener.onStateChanged(PlayStatus.failed);
                    }
                } catch (Exception e) {
                    MbLog.e2(TAG, "onError", e);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * -1 means no list was ever loaded, which differs from a loaded list.
     */
    public int getDataSize() {
        return paths == null ? -1 : paths.size();
    }

    /**
     * Null or empty input keeps the previous list. Each entry must be a JSONObject, otherwise
     * getJSONObject throws.
     */
    public void transformPaths(JSONArray items) throws Exception {
        if (items != null && items.length() > 0) {
            paths = new ArrayList<String>(items.length());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String path = item.optString("path");
                paths.add(path);
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Clears the per-item flags before the reset so that stale prepared or error state does not
     * carry over. index must lie inside paths or get throws. Buffering is reported at once, and
     * the actual start happens in onPrepared.
     */
    public void play(int index) throws Exception {
        MbLog.d(TAG, "play", "index: ", index);
        duration = 0;
        playError = false;
        prepared = false;
        paused = false;
        currentIndex = index;
        String path = paths.get(index);
        mediaPlayer.reset();
        // Looping is fixed here, so a switch to or from "singleloop" takes effect only at the next
        // play.
        mediaPlayer.setLooping("singleloop".equals(mode));
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepareAsync();
        if (null != iStateChangedListener) {
            iStateChangedListener.onStateChanged(PlayStatus.buffering);
        }
    }

    public void seekTo(long position) {
        MbLog.d(TAG, "seekTo", "position: ", position);
        // API 26 and above takes a long and seeks to the sync frame at or before position. Older
        // versions take an int, so larger values are clamped to Integer.MAX_VALUE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(position, MediaPlayer.SEEK_PREVIOUS_SYNC);
        } else {
            if (position >= Integer.MAX_VALUE) {
                mediaPlayer.seekTo(Integer.MAX_VALUE);
            } else {
                mediaPlayer.seekTo((int) position);
            }
        }
        if (null != iStateChangedListener) {
            // After a seek the status is buffering unless the user explicitly paused.
            iStateChangedListener.onStateChanged(paused ? PlayStatus.paused : PlayStatus.buffering);
        }
    }

    /**
     * Examples with 3 items: "loop" at 0 gives 2, and "list" at 0 gives -1. "shuffle" draws a
     * random index and, if it equals the current one, steps back one, wrapping 0 to the last
     * index. With a single item it returns 0, the same item.
     */
    public int getPreviousIndex() {
        if (paths == null || paths.size() <= 0) {
            return -1;
        } else if ("list".equals(mode)) {
            if (currentIndex <= 0 || currentIndex >= paths.size()) {
                return -1;
            } else {
                return currentIndex - 1;
            }
        } else if ("loop".equals(mode) || "singleloop".equals(mode)) {
            if (currentIndex > 0 && currentIndex < paths.size()) {
                return currentIndex - 1;
            } else if (currentIndex == 0) {
                return paths.size() - 1;
            } else {
                return -1;
            }
        } else if ("shuffle".equals(mode)) {
            Random random = new Random();
            int randomIndex = random.nextInt(paths.size());
            MbLog.d(TAG, "hasNext", "randomIndex: ", randomIndex);
            if (randomIndex != currentIndex) {
                return randomIndex;
            } else {
                if (randomIndex > 0) {
                    return randomIndex - 1;
                } else {
                    return paths.size() - 1;
                }
            }
        }
        return -1;
    }


    /**
     * Examples with 3 items: "list" at 2 gives -1, and "loop" or "singleloop" at 2 gives 0. An
     * index beyond the end gives -1. "shuffle" replaces a draw equal to the current index with the
     * next one, wrapping to 0.
     */
    public int getNextIndex() {
        if (paths == null || paths.size() <= 0) {
            return -1;
        } else {
            int maxIndex = paths.size() - 1;
            if ("list".equals(mode)) {
                if (currentIndex >= maxIndex) {
                    return -1;
                } else {
                    return currentIndex + 1;
                }
            } else if ("loop".equals(mode) || "singleloop".equals(mode)) {
                if (currentIndex >= maxIndex) {
                    if (currentIndex == maxIndex) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    return currentIndex + 1;
                }
            } else if ("shuffle".equals(mode)) {
                Random random = new Random();
                int randomIndex = random.nextInt(paths.size());
                MbLog.d(TAG, "hasNext", "randomIndex: ", randomIndex);
                if (randomIndex == currentIndex) {
                    if (randomIndex < maxIndex) {
                        return randomIndex + 1;
                    } else {
                        return 0;
                    }
                } else {
                    return randomIndex;
                }
            }

        }
        return -1;
    }

    /**
     * Also called from onPrepared. After an error it replays the current item from the start
     * through play, and otherwise it calls start.
     */
    public void resume() throws Exception {
        paused = false;
        if (playError) {
            play(currentIndex);
        } else {
            mediaPlayer.start();
            if (null != iStateChangedListener) {
                iStateChangedListener.onStateChanged(PlayStatus.buffering);
            }
        }
    }

    /**
     * Restarts only when there was no explicit pause and the player is not already playing; it
     * reports no state change.
     */
    public void resumePassively() {
        if (!paused && !mediaPlayer.isPlaying()) {
            MbLog.d(TAG, "resumePassively");
            mediaPlayer.start();
        }
    }

    public void pause() {
        paused = true;
        mediaPlayer.pause();
        if (null != iStateChangedListener) {
            iStateChangedListener.onStateChanged(PlayStatus.paused);
        }
    }

    /**
     * Leaves paused false and notifies nobody, so a later resumePassively can restart the item.
     */
    public void pausePassively() {
        MbLog.d(TAG, "pausePassively");
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
        if (null != iStateChangedListener) {
            iStateChangedListener.onStateChanged(PlayStatus.stopped);
        }
    }

    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Once mediaPlayer is null, repeated calls do nothing.
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public interface IStateChangedListener {
        void onStateChanged(PlayStatus playStatus);
    }

}
