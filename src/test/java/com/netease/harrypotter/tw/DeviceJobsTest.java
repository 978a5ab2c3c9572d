/*
 * Checks Client's device-facing jobs under Robolectric: notices scheduled through AlarmManager,
 * volume and ringer reports to the engine, and BLEPacket framing. Each test starts from a resumed
 * Client with the call log emptied, so only calls the test itself causes are recorded.
 */
package com.netease.harrypotter.tw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.netease.neox.NativeInterface;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Client client;

    @Before
    public void launch() {
        client = Robolectric.buildActivity(Client.class).create().start().resume().get();
        NativeInterface.calls.clear();
    }

    @Test
    public void scheduledNoticeIsPostedUnlessAllWereCancelledAfter() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notice 7 with a delay of 60 has to set an alarm 60_000 ms ahead, checked within one
        // second; firing it and idling the looper posts a notification titled "Event".
        client.scheduleNotice(7, "Event", "Event begins", 60);
        ShadowAlarmManager.ScheduledAlarm due = alarms.peekNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 60_000, due.triggerAtTime, 1_000);
        alarms.fireAlarm(due);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Event", notices.getNotification(7).extras.getString("android.title"));

        client.scheduleNotice(8, "Match", "At noon", 60);
        // Gives the cancel a later timestamp than the schedule of notice 8.
        Thread.sleep(5);
        client.cancelAllNotices();
        // The cancel also removes notice 7, which was already posted, so none are left.
        assertEquals(0, notices.size());
        // The alarm for notice 8 still fires, but since the cancel came after it was scheduled, no
        // notification 8 appears.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notices.getNotification(8));
    }

    @Test
    public void volumeAndRingerChangesReachTheEngine() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // Signals a change on the music-volume setting so the Client's observer reads the stream
        // and reports it; the looper is idled so that report has run.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        shadowOf(Looper.getMainLooper()).idle();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Each change gives a volume call and then a ringer call: maximum volume with a normal
        // ringer gives -1 and 1.0, and volume 0 with a silent ringer gives 1 and 0.0.
        assertEquals(List.of("NativeOnVolumeSilent[-1, 1.0]", "NativeOnRingerMode[" + AudioManager.RINGER_MODE_NORMAL + "]",
            "NativeOnVolumeSilent[1, 0.0]", "NativeOnRingerMode[" + AudioManager.RINGER_MODE_SILENT + "]"),
            NativeInterface.calls.stream().filter(c -> c.startsWith("NativeOnVolume") || c.startsWith("NativeOnRinger")).toList());
    }

    @Test
    public void blePacketsFrameDataAndCommands() {
        // A data packet is its type byte followed by the payload; the command byte of 0 is not
        // written.
        byte[] data = BLEPacket.encodeSendBuffData(new SendBuffData(BLEPacket.PACKET_DATA, (byte) 0, new byte[] {5, 6}));
        assertArrayEquals(new byte[] {BLEPacket.PACKET_DATA, 5, 6}, data);
        assertArrayEquals(new byte[] {5, 6}, BLEPacket.decode(data).data);
        // A command packet is its type byte followed by the command byte, and a null payload is
        // allowed.
        byte[] cmd = BLEPacket.encodeSendBuffData(new SendBuffData(BLEPacket.PACKET_CMD, BLEPacket.BLECMD_END, null));
        assertArrayEquals(new byte[] {BLEPacket.PACKET_CMD, BLEPacket.BLECMD_END}, cmd);
        assertEquals(BLEPacket.BLECMD_END, BLEPacket.decode(cmd).command);
        // An empty payload encodes to no bytes at all, not even the type byte.
        assertArrayEquals(new byte[0], BLEPacket.encodeSendBuffData(new SendBuffData(BLEPacket.PACKET_DATA, (byte) 0, new byte[0])));
        // A lone type byte, or a first byte of 9, doesn't decode and gives null.
        assertNull(BLEPacket.decode(new byte[] {BLEPacket.PACKET_DATA}));
        assertNull(BLEPacket.decode(new byte[] {9, 1}));
    }
}
