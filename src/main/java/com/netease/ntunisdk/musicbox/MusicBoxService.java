/*
 * A media3 session service that owns one ExoPlayer repeating the whole queue and hands the same
 * MediaSession to every controller. onCreate builds the player and session, optionally attaches a
 * tap target activity, installs the default notification provider and registers
 * LockScreenReceiver, and onDestroy undoes these steps. The static channelId and targetActivity
 * are read only in onCreate, so they must be set before the service starts.
 */
package com.netease.ntunisdk.musicbox;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.DefaultMediaNotificationProvider;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import com.netease.ntunisdk.musicbox.utils.MbLog;

public class MusicBoxService extends MediaSessionService {

    public static final String defaultChannelId = "Music Box";
    private static final String TAG = MusicBoxService.class.getSimpleName();
    /**
     * Derived from a fixed string's hashCode, so the request code is the same on every run.
     */
    private static final int TO_APP_REQUEST_CODE = (TAG + "REQUEST_TO_APP_REQUEST_CODE").hashCode();

    public static String channelId;
    // 目标activity
    public static String targetActivity;
    public static final String FROM_MUSIC_BOX_NOTIFICATION = "from_music_box_notification";

    private MediaSession mediaSession = null;
    private LockScreenReceiver lockScreenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Failures are logged, not rethrown; if one happens before build, mediaSession stays null
        // and onGetSession returns null.
        try {
            MbLog.d(TAG, "onCreate");

            ExoPlayer player = new ExoPlayer.Builder(this).build();
            player.setRepeatMode(Player.REPEAT_MODE_ALL);

            MediaSession.Builder mediaSessionBuilder = new MediaSession.Builder(this, player);
            // The do-while(false) lets an empty targetActivity break out, which leaves the session
            // without a session activity.
            do {
                if (TextUtils.isEmpty(targetActivity)) {
                    break;
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(getBaseContext(), targetActivity));
                // The extra lets the target activity tell a launch from the media notification
                // apart from a normal start.
                intent.putExtra(FROM_MUSIC_BOX_NOTIFICATION, true);
                PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), TO_APP_REQUEST_CODE, intent, PendingIntent.FLAG_MUTABLE);
                mediaSessionBuilder.setSessionActivity(pendingIntent);
            } while (false);
            mediaSession = mediaSessionBuilder.build();

            int notificationId = 58066;
            MbLog.d(TAG, "onCreate", "notificationId: ", notificationId);
            setMediaNotificationProvider(
                    new DefaultMediaNotificationProvider.Builder(getBaseContext())
                            .setChannelName(R.string.uni_music_box_notification_channel_id)
                            .setChannelId(TextUtils.isEmpty(channelId) ? defaultChannelId : channelId)
                            .setNotificationId(notificationId)
                            .build()
            );

            registerLockScreenReceiver();
        } catch (Exception e) {
            MbLog.e2(TAG, "onCreate", e);
        }
    }

    @Override
    public MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        MbLog.d(TAG, "onGetSession", "mediaSession: ", mediaSession);
        return mediaSession;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            MbLog.d(TAG, "onTaskRemoved");
            Player player = mediaSession.getPlayer();
            // The service keeps running after its task is removed only while items are queued and
            // playback is requested; otherwise it stops itself.
            if (!player.getPlayWhenReady() || player.getMediaItemCount() == 0) {
                stopSelf();
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "onTaskRemoved", e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            MbLog.d(TAG, "onDestroy");
            // Releasing the session does not release the player built in onCreate, so the player
            // is released explicitly. mediaSession is set to null afterwards, so later
            // onGetSession calls return null.
            mediaSession.getPlayer().release();
            mediaSession.release();
            mediaSession = null;
            unregisterLockScreenReceiver();
            super.onDestroy();
        } catch (Exception e) {
            MbLog.e2(TAG, "onDestroy", e);
        }
    }

    /**
     * Screen-on and screen-off broadcasts are delivered only to receivers registered at runtime,
     * so this receiver is registered in code for the service's lifetime.
     */
    private void registerLockScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        lockScreenReceiver = new LockScreenReceiver();
        registerReceiver(lockScreenReceiver, intentFilter);
    }

    private void unregisterLockScreenReceiver() {
        // Guards against a second unregister, or one after a failed registration, since
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        if (lockScreenReceiver == null) {
            return;
        }
        unregisterReceiver(lockScreenReceiver);
        lockScreenReceiver = null;
    }
}
