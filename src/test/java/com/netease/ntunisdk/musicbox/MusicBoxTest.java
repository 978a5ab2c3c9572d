/*
 * Each test starts MusicBoxService, hands its binder over by hand and launches a Client, then
 * talks to the music box only as the engine does. send builds the JSON for Channel.NtExtendFunc,
 * and replies() reads back what reached NativeInterface. call tags each request with a growing seq
 * so await can pick out its answer; pushes are the answers that carry no seq. Background threads
 * and the main looper both take part, so waiting is done by pump inside eventually and await.
 * Audio comes from WAV files written to the cache, or from media info registered with
 * ShadowMediaPlayer for the foreground player.
 */
package com.netease.ntunisdk.musicbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.session.MediaSessionService;

import com.netease.harrypotter.tw.Channel;
import com.netease.harrypotter.tw.Client;
import com.netease.neox.NativeInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.musicbox.utils.BitmapCache;
import com.netease.ntunisdk.musicbox.utils.LocalCacheUtil;
import com.netease.ntunisdk.musicbox.utils.LyricUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

/**
 * The music box as the game reaches it: the engine's JSON into Channel.NtExtendFunc of the started Client, the
 * UniSDK stand-in hosting SdkMusicBox; replies and pushes back to the engine (NativeInterface.OnExtendFuncCallback).
 * Android (Robolectric) runs MusicBoxService; audio is WAV made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicBoxTest {
    Application app;
    ActivityController<Client> game;
    Client activity;
    ServiceController<MusicBoxService> service;
    /**
     * This is the last request number call used. JUnit builds a new instance per test, so each
     * test's first call carries seq 1.
     */
    int seq;

    @Before
    public void setUp() {
        NativeInterface.calls.clear();
        app = RuntimeEnvironment.getApplication();
        // The service is started before the activity, so a bind from the game's start-up finds it.
        startService();
        game = Robolectric.buildActivity(Client.class).setup();
        activity = game.get();
    }

    /** Android creates the service on the first bind; Robolectric needs it built and handed over. */
    void startService() {
        // Robolectric does not create a service on bind, so the service is built here and its
        // binder for the media session interface is registered for bindService to hand out.
        service = Robolectric.buildService(MusicBoxService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicBoxService.class),
                service.get().onBind(new Intent(MediaSessionService.SERVICE_INTERFACE)));
    }

    @After
    public void tearDown() {
        // The static lock-screen flag and target activity are reset so one test's settings do not
        // reach the next.
        service.destroy();
        LockScreenControl.showLockScreen = false;
        MusicBoxService.targetActivity = null;
    }

    Player player() {
        // Returns the player behind the session the service hands out; a null controller is enough
        // to fetch it.
        return service.get().onGetSession(null).getPlayer();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void pump() {
        // Runs the main-looper tasks due in the next 20 ms of simulated time, then sleeps 5 ms of
        // real time so worker threads can progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        sleep(5);
    }

    static void eventually(java.util.function.BooleanSupplier c) {
        // It allows up to 600 pumps, that is at least 3 s of real sleep and 12 s of simulated
        // time, before the final assert fails.
        for (int n = 0; n < 600 && !c.getAsBoolean(); n++) pump();
        assertTrue(c.getAsBoolean());
    }

    /** What the music box answered the engine, in order. */
    static List<String> replies() {
        List<String> r = new ArrayList<>();
        for (String c : NativeInterface.calls) {
            // 21 is the length of "OnExtendFuncCallback[", so the substring is the JSON argument
            // without the trailing bracket.
            if (c.startsWith("OnExtendFuncCallback[")) r.add(c.substring(21, c.length() - 1));
        }
        return r;
    }

    static JSONObject await(int from, Predicate<JSONObject> p) throws Exception {
        for (int n = 0; n < 600; n++) {
            List<String> r = replies();
            // Each round scans only from index from on, so a reply recorded before from is never
            // matched; on failure, the error lists the replies seen after from.
            for (int i = from; i < r.size(); i++) {
                JSONObject o = new JSONObject(r.get(i));
                if (p.test(o)) return o;
            }
            pump();
        }
        throw new AssertionError("no such reply in " + replies().subList(from, replies().size()));
    }

    static void send(String methodId, String more) {
        Channel.getInstance().NtExtendFunc("{\"channel\":\"musicbox\",\"methodId\":\"" + methodId + "\"" + more + "}");
    }

    /** Sends a request and waits for its own reply (it carries the request's fields, so "seq" tells it). */
    JSONObject call(String methodId, String more) throws Exception {
        // For example, the third call of a test sends "seq":3 and waits for the reply with seq 3
        // anywhere in the record.
        int s = ++seq;
        send(methodId, ",\"seq\":" + s + more);
        return await(0, o -> o.optInt("seq") == s);
    }

    JSONObject control(String control, String more) throws Exception {
        // A control is a musicBoxControl request that names the control in its own field.
        return call("musicBoxControl", ",\"control\":\"" + control + "\"" + more);
    }

    /** The first unasked musicBoxCurrentInfo push from index from on with this status. */
    static JSONObject push(int from, String status) throws Exception {
        // Pushes are told apart from answers by having no seq.
        return await(from, o -> !o.has("seq") && status.equals(o.optString("status")));
    }

    static void assertCode(int code, JSONObject reply) {
        // A missing code reads as -1, so it fails against any real code; every reply must also
        // name the android platform.
        assertEquals(reply.toString(), code, reply.optInt("code", -1));
        assertEquals("android", reply.optString("platform"));
    }

    /** A mono 16-bit 8 kHz WAV of ms milliseconds. */
    File wav(String name, int ms) throws Exception {
        // At 8000 Hz there are 8 samples per millisecond, 2 bytes each. So 60000 ms gives 480000
        // samples, 960000 data bytes and a 960044-byte file.
        int n = 8 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        // Writes the 44-byte RIFF header: a chunk size of 36 plus the data, a 16-byte fmt chunk
        // for PCM (1), one channel, 8000 Hz, 16000 bytes per second, block align 2 and 16 bits,
        // then the data chunk's size.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        // A sine of amplitude 8000 stays inside the 16-bit range, and the little-endian order set
        // above is the one WAV uses.
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(i * 0.3)));
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(b.array());
        }
        return f;
    }

    static String item(Object path, String title, String more) {
        // A File argument is written through its toString, which is its path.
        return "{\"path\":\"" + path + "\",\"title\":\"" + title + "\"" + more + "}";
    }

    String items3() throws Exception {
        // Three one-minute tracks: A carries its own duration of 215.5 s, B an artist, and C
        // nothing extra.
        return ",\"items\":[" + item(wav("a.wav", 60000), "A", ",\"duration\":215.5") + ","
                + item(wav("b.wav", 60000), "B", ",\"artist\":\"Bea\"") + "," + item(wav("c.wav", 60000), "C", "") + "]";
    }

    @Test
    public void initRepeatAndDeinitInBothModes() throws Exception {
        // Before init, both controls and deinit answer code 3.
        assertCode(3, control("pause", ""));
        assertCode(3, call("deinitMusicBox", ""));
        assertCode(0, call("initMusicBox", items3()));
        // The session player fills up after the reply, so its item count is polled.
        eventually(() -> player().getMediaItemCount() == 3);
        JSONObject again = call("initMusicBox", items3());
        // A second init while one is live answers 7 with "repeat init".
        assertCode(7, again);
        assertEquals("repeat init", again.getString("error"));
        assertCode(0, call("deinitMusicBox", ""));
        eventually(() -> player().getMediaItemCount() == 0);
        // After deinit, the current info is refused with 3 again.
        assertCode(3, call("musicBoxCurrentInfo", ""));

        // With disableBackgroundAudio, a repeat init still answers 7 even with no items. After
        // deinit, an init with no items answers 0.
        assertCode(0, call("initMusicBox", ",\"disableBackgroundAudio\":true" + items3()));
        assertCode(7, call("initMusicBox", ""));
        assertCode(0, call("deinitMusicBox", ""));
        assertCode(0, call("initMusicBox", ""));
    }

    @Test
    public void controlsInBackgroundDrivePlayerAndPushStatus() throws Exception {
        call("initMusicBox", items3());
        control("setMode", ",\"mode\":\"singleloop\"");
        // from marks where new replies begin, so pushes from earlier steps are skipped.
        int from = replies().size();
        assertCode(0, control("play", ",\"index\":1"));
        // The push for play names the track at index 1, which is B.
        JSONObject playing = push(from, "playing");
        assertEquals("B", playing.getString("title"));
        eventually(() -> player().isPlaying());

        from = replies().size();
        assertCode(0, control("pause", ""));
        push(from, "paused");
        eventually(() -> !player().getPlayWhenReady());
        from = replies().size();
        // A seek while paused pushes paused again, and the next info reports exactly 1.25 s.
        assertCode(0, control("seek", ",\"time\":1.25"));
        push(from, "paused");
        JSONObject info = call("musicBoxCurrentInfo", "");
        assertEquals("paused", info.getString("status"));
        assertEquals(1.25, info.getDouble("time"), 0);

        from = replies().size();
        assertCode(0, control("resume", ""));
        push(from, "playing");
        control("pause", "");

        control("setMode", ",\"mode\":\"shuffle\"");
        // shuffle maps to shuffle on with REPEAT_MODE_ALL, list to shuffle off with
        // REPEAT_MODE_OFF, and singleloop to REPEAT_MODE_ONE.
        eventually(() -> player().getShuffleModeEnabled() && player().getRepeatMode() == Player.REPEAT_MODE_ALL);
        control("setMode", ",\"mode\":\"list\"");
        eventually(() -> !player().getShuffleModeEnabled() && player().getRepeatMode() == Player.REPEAT_MODE_OFF);
        control("setMode", ",\"mode\":\"singleloop\"");
        eventually(() -> player().getRepeatMode() == Player.REPEAT_MODE_ONE);

        control("setMode", ",\"mode\":\"loop\"");
        // In loop mode, starting from index 1, next goes to 2, and two previous steps go back to
        // 0.
        assertCode(0, control("next", ""));
        eventually(() -> player().getCurrentMediaItemIndex() == 2);
        assertCode(0, control("previous", ""));
        assertCode(0, control("previous", ""));
        eventually(() -> player().getCurrentMediaItemIndex() == 0);
        assertCode(0, control("previous", ""));
        eventually(() -> player().getCurrentMediaItemIndex() == 2); // the first steps back to the last

        from = replies().size();
        assertCode(0, control("stop", ""));
        push(from, "stopped");
        eventually(() -> player().getPlaybackState() == Player.STATE_IDLE);
        // After stop the player is idle, and resume is refused with 6.
        assertCode(6, control("resume", ""));
    }

    @Test
    public void controlRulesAndErrors() throws Exception {
        // An unknown method answers 2, even before init.
        assertCode(2, call("noSuchMethod", ""));
        call("initMusicBox", items3());
        int from = replies().size();
        // An index past the three items is accepted with 0 but only pushes stopped; after that,
        // resume and seek are refused with 6.
        assertCode(0, control("play", ",\"index\":9"));
        push(from, "stopped");
        assertCode(6, control("resume", ""));
        assertCode(6, control("seek", ",\"time\":1"));
        // An unknown control name or an unknown mode answers 2.
        assertCode(2, control("rewind", ""));
        assertCode(2, control("setMode", ",\"mode\":\"random\""));
        control("setMode", ",\"mode\":\"singleloop\"");
        from = replies().size();
        control("play", ",\"index\":0");
        push(from, "playing");
        control("pause", "");
        control("setMode", ",\"mode\":\"list\"");
        // In list mode, previous from index 0 has nowhere to go and answers 6.
        assertCode(6, control("previous", ""));

        // the last item of a list plays to its end: stopped, and nothing is next
        from = replies().size();
        // play can replace the list; here it is one half-second track, which soon reaches
        // STATE_ENDED.
        control("play", ",\"index\":0,\"items\":[" + item(wav("d.wav", 500), "D", "") + "]");
        eventually(() -> player().getPlaybackState() == Player.STATE_ENDED);
        push(from, "stopped");
        assertCode(6, control("next", ""));

        // a request of another channel gets no answer from the music box
        SdkMgr.getInst().getPlugin("musicbox").extendFunc("{\"channel\":\"other\",\"methodId\":\"initMusicBox\"}");
        // The current info still answers 0, so the stray request did not deinit anything.
        assertCode(0, call("musicBoxCurrentInfo", ""));
        assertFalse(replies().toString().contains("\"other\""));
    }

    @Test
    public void controlsInForeground() throws Exception {
        MediaPlayer[] created = new MediaPlayer[1];
        // Keeps the MediaPlayer the foreground player creates, so its state can be checked at the
        // end.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> created[0] = p);
        for (String p : new String[]{"/music/a.ogg", "/music/b.ogg"}) {
            // Each source is registered with ShadowMediaPlayer as 125000 ms long with a 100 ms
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(125000, 100));
        }
        call("initMusicBox", ",\"disableBackgroundAudio\":true,\"items\":[" + item("/music/a.ogg", "A", "") + ","
                + item("/music/b.ogg", "B", "") + "]");
        // The foreground player has nothing loaded before play, so pause answers 6.
        assertCode(6, control("pause", ""));
        int from = replies().size();
        assertCode(0, control("play", ",\"index\":0"));
        // A buffering push comes before playing; both are searched from the same index.
        push(from, "buffering");
        JSONObject playing = push(from, "playing");
        assertEquals("A", playing.getString("title"));
        // 125000 ms is 125 s, or 2 min 5 s, which formats as "02:05".
        assertEquals("02:05", playing.getString("durationFormat"));
        // In this mode the session player stays empty.
        assertEquals(0, player().getMediaItemCount());

        from = replies().size();
        assertCode(0, control("pause", ""));
        push(from, "paused");
        assertCode(0, control("seek", ",\"time\":61.5"));
        JSONObject info = call("musicBoxCurrentInfo", "");
        assertEquals(61.5, info.getDouble("time"), 0);
        assertEquals("paused", info.getString("status"));
        // 61.5 s formats from whole seconds as "01:01".
        assertEquals("01:01", info.getString("timeFormat"));

        from = replies().size();
        assertCode(0, control("next", ""));
        await(from, o -> "B".equals(o.optString("title")) && "playing".equals(o.optString("status")));
        // the game leaving the screen holds the foreground player, coming back lets it go on
        game.pause().stop();
        // The time read before and after 20 pumps must be the same while the game is stopped.
        double held = call("musicBoxCurrentInfo", "").getDouble("time");
        for (int n = 0; n < 20; n++) pump();
        assertEquals(held, call("musicBoxCurrentInfo", "").getDouble("time"), 0);
        game.restart().start().resume();
        for (int n = 0; n < 20; n++) pump();
        assertTrue(call("musicBoxCurrentInfo", "").getDouble("time") > held);
        control("setMode", ",\"mode\":\"list\"");
        // In list mode at the last item, next answers 6.
        assertCode(6, control("next", ""));
        from = replies().size();
        assertCode(0, control("stop", ""));
        push(from, "stopped");
        // the game's exit lets the foreground player go
        Channel.getInstance().exitApp();
        // After exitApp, the captured MediaPlayer is in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());
        // deinit still answers 0 after the exit.
        assertCode(0, call("deinitMusicBox", ""));
    }

    @Test
    public void foregroundPreviousAfterAShorterList() throws Exception {
        // Only c.ogg is registered, the one track this test plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/c.ogg"), new ShadowMediaPlayer.MediaInfo(125000, 100));
        ForegroundAudioPlayer player = new ForegroundAudioPlayer();
        player.init(new JSONArray("[" + item("/music/a.ogg", "A", "") + "," + item("/music/b.ogg", "B", "") + ","
                + item("/music/c.ogg", "C", "") + "]"), null);
        // The current index is 2, the last item, before the list shrinks to one.
        player.play(2);
        // After the list shrinks, index 2 lies past its end.
        player.transformPaths(new JSONArray("[" + item("/music/a.ogg", "A", "") + "]"));
        for (String mode : new String[]{"list", "loop"}) {
            player.setMode(mode);
            assertEquals(mode, -1, player.getPreviousIndex()); // as getNextIndex: no index past the new list
        }
        // Frees the MediaPlayer this test created.
        player.release();
    }

    @Test
    public void currentInfoCarriesItemAndTimes() throws Exception {
        call("initMusicBox", items3());
        control("setMode", ",\"mode\":\"singleloop\"");
        // Before any play, the info says stopped and carries no item fields.
        JSONObject stopped = call("musicBoxCurrentInfo", "");
        assertEquals("stopped", stopped.getString("status"));
        assertFalse(stopped.has("title"));

        int from = replies().size();
        control("play", ",\"index\":1");
        push(from, "playing");
        eventually(() -> player().isPlaying()); // the push may come before the player leaves buffering
        JSONObject info = call("musicBoxCurrentInfo", "");
        assertCode(0, info);
        assertEquals("playing", info.getString("status"));
        assertEquals("Bea", info.getString("artist"));
        assertTrue(info.getString("path").endsWith("b.wav"));
        // B has no duration of its own, so 60.0 comes from the 60000 ms WAV.
        assertEquals(60.0, info.getDouble("duration"), 0);
        assertEquals("01:00", info.getString("durationFormat"));
        int time = (int) info.getDouble("time");
        // timeFormat is the mm:ss of the whole seconds of time, so 75.4 s gives "01:15".
        assertEquals(String.format("%02d:%02d", time / 60, time % 60), info.getString("timeFormat"));

        from = replies().size();
        control("play", ",\"index\":0");
        push(from, "playing");
        info = call("musicBoxCurrentInfo", "");
        // A's 215.5 s given at init overrides the file's 60 s; 215 s formats as "03:35".
        assertEquals("the item's own duration wins", 215.5, info.getDouble("duration"), 0);
        assertEquals("03:35", info.getString("durationFormat"));
    }

    @Test
    public void permissionsOfNotificationsAndOverlays() throws Exception {
        String post = "android.permission.POST_NOTIFICATIONS";
        // The app starts without POST_NOTIFICATIONS granted.
        assertFalse(call("checkNotificationPermission", "").getBoolean("hasNotificationPermission"));
        // the runtime request goes to Android; the user grants it
        int from = replies().size();
        // A fixed seq is used because the reply comes only after the user answers, so call could
        // not wait for it.
        send("setNotificationPermission", ",\"seq\":99");
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(activity).getNextStartedActivityForResult()) == null) pump();
        // The request reaches Android as the permission activity started for result, naming the
        // permission.
        assertEquals(post, asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        shadowOf(app).grantPermissions(post);
        // The result carries the permission names and grant codes, as the permission activity
        // returns them.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{post})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        JSONObject set = await(from, o -> o.optInt("seq") == 99);
        assertEquals("setNotificationPermission", set.getString("methodId"));
        assertCode(0, set);
        assertTrue(set.getBoolean("hasNotificationPermission"));
        // requestPermission now reports the permission as held.
        assertTrue(call("requestPermission", "").getBoolean("hasNotificationPermission"));

        // an app that targets Android 12 sends the user to its notification settings, answered on coming back
        activity.getApplicationInfo().targetSdkVersion = 32;
        // Clears earlier starts, so the loop below sees only the settings intent.
        shadowOf(activity).clearNextStartedActivities();
        from = replies().size();
        send("setNotificationPermission", ",\"seq\":98");
        Intent settings;
        while ((settings = shadowOf(activity).getNextStartedActivity()) == null) pump();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // Nothing is answered while the user is in the settings screen.
        assertEquals(from, replies().size());
        // With importance set to default, coming back through pause and resume answers true.
        shadowOf(app.getSystemService(NotificationManager.class)).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        game.pause().resume();
        assertTrue(await(from, o -> "setNotificationPermission".equals(o.optString("methodId"))).getBoolean("hasNotificationPermission"));
        // Sets target 34 for the overlay part that follows.
        activity.getApplicationInfo().targetSdkVersion = 34;
        shadowOf(activity).clearNextStartedActivities();

        assertFalse(call("checkDrawOverlaysPermission", "").getBoolean("hasCanDrawOverlaysPermission"));
        from = replies().size();
        send("setDrawOverlaysPermission", "");
        while ((asked = shadowOf(activity).getNextStartedActivityForResult()) == null) pump();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // The overlay settings page is opened for this package through a package: URI, with
        // request code 64638.
        assertEquals("package:" + app.getPackageName(), asked.intent.getDataString());
        assertEquals(64638, asked.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        // A result with request code 1 must not be answered; only the result for the started
        // request is, as the final count of one reply shows.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        JSONObject overlay = await(from, o -> "setDrawOverlaysPermission".equals(o.optString("methodId")));
        assertTrue(overlay.getBoolean("hasCanDrawOverlaysPermission"));
        assertEquals(1, replies().size() - from);
    }

    @Test
    public void notificationOpensTargetActivity() throws Exception {
        // An unknown class or a missing targetActivity answers 2; an existing activity class
        // answers 0.
        assertCode(2, call("notificationTargetActivity", ",\"targetActivity\":\"no.such.Activity\""));
        assertCode(2, call("notificationTargetActivity", ""));
        assertCode(0, call("notificationTargetActivity", ",\"targetActivity\":\"android.app.Activity\""));
        // The target chosen before is kept across a new service instance, since the notification
        // below still opens it.
        service.destroy();
        startService(); // Android creates the service when the game's init binds to it

        call("initMusicBox", items3());
        control("setMode", ",\"mode\":\"singleloop\"");
        int from = replies().size();
        control("play", ",\"index\":1");
        push(from, "playing");
        // The foreground notification shows up after the play reply, so it is polled.
        eventually(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // The test pins notification id 58066 and the channel named "Music Box".
        assertEquals(58066, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("Music Box", n.getChannelId());
        assertEquals("Music Box", app.getSystemService(NotificationManager.class).getNotificationChannel("Music Box").getName());
        // The title may still show the earlier item for a while, so it is polled until B.
        eventually(() -> "B".equals(String.valueOf(shadowOf(service.get()).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE))));
        // The content intent opens the chosen activity and carries the flag marking a start from
        // the music box notification.
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("android.app.Activity", target.getComponent().getClassName());
        assertTrue(target.getBooleanExtra(MusicBoxService.FROM_MUSIC_BOX_NOTIFICATION, false));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    File file(String name, byte[] bytes) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(bytes);
        }
        return f;
    }

    static byte[] png(int color) {
        // Builds a 40x40 solid-colour PNG, whose colour can be traced into the lock screen's cover
        // and tint.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }

    /** Screen off with the lock screen on and overlays allowed: the lock screen comes up. */
    ScreenLockActivity screenOff() {
        // Overlays are allowed first, since without them screen off starts no lock screen.
        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        pump();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the activity is built from the recorded intent.
        return Robolectric.buildActivity(ScreenLockActivity.class, started).setup().get();
    }

    static int background(View v) {
        // The backgrounds checked here are plain colour drawables.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void lockScreenShowsTrackAndDrivesSession() throws Exception {
        // Lyric lines start at 0 s and 4 s, so a seek to 1 s shows the first line and a seek to 4
        // s the second.
        File lrc = file("a.lrc", "[00:00.00]first line\n[00:04.00]second line\n".getBytes());
        File cover = file("a.png", png(Color.rgb(200, 30, 30)));
        call("initMusicBox", ",\"items\":[" + item(wav("a.wav", 10000), "A", ",\"artist\":\"Ann\",\"cover\":\"" + cover
                + "\",\"lyric\":\"" + lrc + "\"") + "," + item(wav("b.wav", 10000), "B", "") + "]");
        assertCode(0, call("setShowLockScreen", ",\"enable\":true,\"lightBg\":false"));
        control("setMode", ",\"mode\":\"singleloop\"");
        int from = replies().size();
        control("play", ",\"index\":0");
        push(from, "playing");
        control("pause", "");
        control("seek", ",\"time\":1");

        // With overlays forbidden, screen off starts nothing; below, with overlays allowed but the
        // lock screen disabled, it starts nothing either.
        ShadowSettings.setCanDrawOverlays(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        pump();
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(true);
        call("setShowLockScreen", ",\"enable\":false");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        pump();
        assertNull(shadowOf(app).getNextStartedActivity());
        call("setShowLockScreen", ",\"enable\":true");

        ScreenLockActivity lock = screenOff();
        // The lyric text appears on the lock screen after a delay, hence the polling.
        eventually(() -> text(lock, R.id.rl_uni_music_box_lyrics).equals("first line"));
        assertEquals("A", text(lock, R.id.iv_uni_music_box_media_title));
        assertEquals("Ann", text(lock, R.id.iv_uni_music_box_media_artist));
        assertTrue(text(lock, R.id.iv_uni_music_box_time).matches("\\d\\d:\\d\\d"));
        assertTrue(text(lock, R.id.iv_uni_music_box_date).matches("\\d{4}/\\d\\d/\\d\\d"));
        eventually(() -> ((ImageView) lock.findViewById(R.id.iv_uni_music_box_screen_cover)).getDrawable() != null);
        View controls = lock.findViewById(R.id.rl_uni_music_box_func_container);
        // The cover rgb(200,30,30) tints the control bar: red above 150, green below 60.
        eventually(() -> Color.red(background(controls)) > 150 && Color.green(background(controls)) < 60);
        View root = (View) controls.getParent();
        // Draws the root view into a bitmap and samples it 2 px below the top centre; red over
        // three times green shows the cover is drawn there.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int top = shot.getPixel(root.getWidth() / 2, 2);
        assertTrue("the cover shows at the top", Color.red(top) > 3 * Color.green(top));

        control("seek", ",\"time\":4"); // paused where the first line ends
        eventually(() -> text(lock, R.id.rl_uni_music_box_lyrics).equals("second line"));
        control("seek", ",\"time\":1");
        eventually(() -> text(lock, R.id.rl_uni_music_box_lyrics).equals("first line"));
        eventually(() -> player().getPlaybackState() == Player.STATE_READY); // buffering counts as playing there

        from = replies().size();
        // From the paused state, the lock screen's button resumes play, which the engine sees as a
        // playing push.
        lock.findViewById(R.id.iv_uni_music_box_play_or_pause).performClick();
        push(from, "playing");
        lock.findViewById(R.id.iv_uni_music_box_next).performClick();
        eventually(() -> text(lock, R.id.iv_uni_music_box_media_title).equals("B"));
        eventually(() -> player().getCurrentMediaItemIndex() == 1);
        // B has no lyric, so the line empties.
        eventually(() -> text(lock, R.id.rl_uni_music_box_lyrics).isEmpty());
        control("play", ",\"index\":1,\"items\":[" + item(wav("x.wav", 10000), "X", "") + ","
                + item(wav("y.wav", 10000), "Y", ",\"artist\":\"Yan\"") + "]"); // a new list, same index
        eventually(() -> text(lock, R.id.iv_uni_music_box_media_title).equals("Y"));
        assertEquals("Yan", text(lock, R.id.iv_uni_music_box_media_artist));

        View page = lock.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // A 90 px swipe to the right (10 to 100) leaves the activity open; the 290 px swipe below
        // (10 to 300) finishes it.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        assertFalse("a short swipe springs back", lock.isFinishing());
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 10, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 200, 0));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockScreenLoadsLyricsAndCoverOverHttp() throws Exception {
        // Binding loopback with port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] lrc = "[00:00.00]only line".getBytes(), cover = png(Color.rgb(20, 40, 160));
        server.createContext("/", x -> {
            // Any path ending in .lrc gets the lyric; every other path gets the blue cover.
            byte[] body = x.getRequestURI().getPath().endsWith(".lrc") ? lrc : cover;
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            call("initMusicBox", ",\"items\":[" + item(wav("a.wav", 10000), "A", ",\"lyric\":\"" + url + "/a.lrc\","
                    + "\"lockScreenCover\":\"" + url + "/big.png\",\"cover\":\"" + url + "/small.png\"") + "]");
            call("setShowLockScreen", ",\"enable\":true");
            control("play", ",\"index\":0");
            ScreenLockActivity lock = screenOff();
            eventually(() -> text(lock, R.id.rl_uni_music_box_lyrics).equals("only line"));
            View controls = lock.findViewById(R.id.rl_uni_music_box_func_container);
            // The blue cover rgb(20,40,160) turns the bar blue.
            eventually(() -> Color.blue(background(controls)) > 120 && Color.red(background(controls)) < 60);
            // lockScreenCover is fetched and cached, while cover is never requested.
            assertNotNull(BitmapCache.getCache(url + "/big.png"));
            assertNull("only the first source is fetched", BitmapCache.getCache(url + "/small.png"));

            // the local cache of online audio, on a fresh install: the file and its index
            LocalCacheUtil.init(app);
            // The lrc URL is downloaded as if it were audio, to check that the file is stored byte
            // for byte.
            String local = LocalCacheUtil.downloadRemoteAudio(url + "/a.lrc");
            assertArrayEquals(lrc, java.nio.file.Files.readAllBytes(new File(local).toPath()));
            JSONObject index = new JSONObject().put(url + "/a.lrc", new JSONObject().put("localPath", local));
            LocalCacheUtil.writeLocalCacheInfo(index);
            // The index written is read back unchanged.
            assertEquals(index.toString(), String.valueOf(LocalCacheUtil.readLocalCacheInfo()));
        } finally {
            // The server is stopped even if an assert fails, freeing the port.
            server.stop(0);
        }
    }

    @Test
    public void lockScreenOutlastsAStalledCoverServer() throws Exception {
        CountDownLatch stall = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> { // accepts, then sends nothing
            try {
                // The handler thread blocks on the latch until finally releases it.
                stall.await();
            } catch (InterruptedException ignored) {
            }
            x.close();
        });
        server.start();
        try {
            String cover = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
            File lrc = file("b.lrc", "[00:00.00]b line\n".getBytes());
            call("initMusicBox", ",\"items\":[" + item(wav("a.wav", 10000), "A", ",\"cover\":\"" + cover + "\"") + ","
                    + item(wav("b.wav", 10000), "B", ",\"lyric\":\"" + lrc + "\"") + "]");
            call("setShowLockScreen", ",\"enable\":true");
            control("setMode", ",\"mode\":\"singleloop\"");
            control("play", ",\"index\":0");
            ScreenLockActivity lock = screenOff();
            eventually(() -> text(lock, R.id.iv_uni_music_box_media_title).equals("A"));
            lock.findViewById(R.id.iv_uni_music_box_next).performClick();
            eventually(() -> text(lock, R.id.iv_uni_music_box_media_title).equals("B"));
            // Pumps for up to 30 s of real time, so the test passes only if B's lyric does not
            // wait on A's cover for longer than that.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                    && !text(lock, R.id.rl_uni_music_box_lyrics).equals("b line"); ) pump();
            assertEquals("B's lyrics wait only for A's cover to time out", "b line", text(lock, R.id.rl_uni_music_box_lyrics));
        } finally {
            // Releasing the latch first lets the blocked handler close before the server stops.
            stall.countDown();
            server.stop(0);
        }
    }

    @Test
    public void lrcLinesCoverTheirTimes() {
        // Lines start at 1000, 2500 and 60000 ms, and the untagged line adds none.
        LyricInfo info = LyricUtil.parseLRC("[00:01.00]one\n[00:02.50]two\nno tag\n[01:00.00]last\n");
        assertNull("before the first line", info.getLyric(500));
        assertEquals("one", info.getLyric(1500).lyric);
        // A line ends where the next one starts, here 2500.
        assertEquals(2500, info.getLyric(1500).end);
        assertEquals("two", info.getLyric(59999).lyric);
        assertEquals("last", info.getLyric(61000).lyric);
        // The last line runs on past a day.
        assertTrue(info.getLyric(61000).end > 24L * 3600 * 1000);
        // A lookup earlier than the one before still finds its line.
        assertEquals("back to one", "one", info.getLyric(1000).lyric);
        // Empty input gives null rather than an empty info.
        assertNull(LyricUtil.parseLRC(""));
    }

    @Test
    public void localItemsGoOutThroughTheFileProvider() throws Exception {
        File a = wav("a.wav", 10000);
        // One local file and one http URL; only the local one is rewritten.
        call("initMusicBox", ",\"items\":[" + item(a, "A", "") + "," + item("http://127.0.0.1:9/b.wav", "B", "") + "]");
        eventually(() -> player().getMediaItemCount() == 2);
        Uri uri = player().getMediaItemAt(0).localConfiguration.uri;
        assertEquals("content", uri.getScheme());
        // Local files become content URIs of the package's musicbox provider, readable in full
        // through the content resolver.
        assertEquals(app.getPackageName() + ".musicbox.MbFileProvider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(a.length(), in.readAllBytes().length);
        }
        assertEquals("http://127.0.0.1:9/b.wav", player().getMediaItemAt(1).localConfiguration.uri.toString());
        ProviderInfo provider = app.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        // The provider is not exported and lets others in only through URI grants.
        assertFalse(provider.exported);
        assertTrue(provider.grantUriPermissions);

        int from = replies().size();
        // A new list with the same file maps to the same content URI.
        control("play", ",\"index\":0,\"items\":[" + item(a, "A2", "") + "]");
        assertEquals("A2", push(from, "playing").getString("title"));
        assertEquals(uri, player().getCurrentMediaItem().localConfiguration.uri);
    }
}
