/*
 * Keeps at most one MediaPlayer in a static field that both play overloads, stop and the
 * completion callback share. Each public method is synchronized on the class, so a play first
 * stops and releases the previous player and only then makes the next. A sound that finishes
 * releases itself through release, which clears the field only while it still holds that same
 * player.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one sound at a time for the widgets; a new sound stops the one playing.
 */
public class MediaPlayerUtil {
    private static MediaPlayer player;

    public static synchronized void play(Context context, int resId) {
        stop(context);
        // MediaPlayer.create returns null when the resource can't be prepared; the field then
        // stays null and nothing plays.
        player = MediaPlayer.create(context, resId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayerUtil::release);
            player.start();
        }
    }

    public static synchronized void play(Context context, String filePath) {
        stop(context);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnCompletionListener(MediaPlayerUtil::release);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Stored only after prepare and start succeed, so a failed path leaves the field null
            // instead of holding a released player.
            player = mediaPlayer;
        } catch (Exception e) {
            Log.e("[widget_sdk]", "play " + filePath + " failed: " + e);
            mediaPlayer.release();
        }
    }

    public static synchronized void stop(Context context) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private static synchronized void release(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
        if (player == mediaPlayer) {
            player = null;
        }
    }
}
