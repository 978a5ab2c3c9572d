/*
 * Each test launches a Client through its whole start-up and then checks what the extend and
 * download plug-ins did. The checks use the list ExtendFuncManager keeps, static counters and
 * fields, and the engine calls in NativeInterface.calls. The extend test clears the shared records
 * first, then goes through start-up, login, extend functions, a lifecycle restart and sharing in
 * that order, with later checks indexing into the same record. The download test seeds a file
 * before launch and checks the copy and the reader dialog afterwards.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.netease.harrypotter.tw.Channel;
import com.netease.harrypotter.tw.Client;
import com.netease.neox.NativeInterface;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.extend.ExtendFuncManager;
import com.netease.ntunisdk.extend.HotspotInfo;
import com.netease.ntunisdk.extend.NetworkCardInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The SdkExtend and SdkDownload plug-ins as the UniSDK host drives them from Client's start and Channel's calls. */
@RunWith(RobolectricTestRunner.class)
public class SdkExtendDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sdkExtendInitLoginExtendFunctionsHooksAndShare() {
        // This is the list of what the extend function manager was handed; it lives across tests,
        // so it is cleared before launch.
        List<String> handed = ExtendFuncManager.getInstance().calls;
        handed.clear();
        NativeInterface.calls.clear();
        // setup runs the whole start-up, which records the first "onResume".
        ActivityController<Client> controller = Robolectric.buildActivity(Client.class).setup();
        Channel channel = Channel.getInstance();
        SdkBase extend = SdkMgr.getInst().getPlugin("extend");
        assertEquals(1, extend.getPropInt("FEATURE_HAS_SHARE", 0));
        assertTrue(channel.hasFeature("FEATURE_HAS_SHARE"));
        assertSame(extend, NetworkCardInfo.getInstance().sdkExtend);
        // The hotspot state arrives by broadcast, and the main looper is idled so the receiver
        // runs before the state is read.
        app.sendBroadcast(new Intent(HotspotInfo.ACTION).putExtra("wifi_state", 13));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, HotspotInfo.getInstance().state);

        // Before login, the plug-in answers "not_login" and an empty uid.
        assertEquals("not_login", extend.getLoginSession());
        assertEquals("", extend.getLoginUid());
        channel.login();
        assertEquals("SdkExtendSession", extend.getLoginSession());
        assertEquals("SdkExtendUid", extend.getLoginUid());

        channel.NtExtendFunc("{\"channel\":\"extend\",\"methodId\":\"m\"}");
        // The voice bytes are not put into the JSON, which carries only methodId and size; they
        // are recorded after it as an array.
        channel.PushGameVoiceData(new byte[] {1, 2}, 2);
        assertEquals(Arrays.asList("onResume", "extendFunc m {\"channel\":\"extend\",\"methodId\":\"m\"}",
                "extendFunc pushGameVoiceData {\"methodId\":\"pushGameVoiceData\",\"size\":2} [[1, 2]]"), handed);

        int restarts = ExtendStartupRecord.restarts;
        // A stop and restart adds one to the startup restart count and appends "onResume" and then
        // the activity result, at positions 3 and 4 after the three earlier records.
        controller.pause().stop().restart().resume();
        controller.get().onActivityResult(7, -1, null);
        assertEquals(restarts + 1, ExtendStartupRecord.restarts);
        assertEquals(Arrays.asList("onResume", "onActivityResult 7 -1"), handed.subList(3, 5));

        // Of the two share calls, only one finished callback reaches the engine, and it carries
        // false.
        channel.ngShare(308, "t", "text", "d", "", "", "", false);
        channel.ngShare(1, "t", "text", "d", "", "", "", false);
        assertEquals(List.of("NativeOnShareFinished[false]"),
                NativeInterface.calls.stream().filter(c -> c.startsWith("NativeOnShareFinished")).toList());
    }

    @Test
    public void sdkDownloadCopiesFilesAndShowsTheReaderOnTestOrbitV3() throws Exception {
        // The file is written before launch, so the copy into cacheDir/fileread happens during
        // start-up.
        Files.write(new File(app.getFilesDir(), "orbit.log").toPath(), "fetched".getBytes());
        Robolectric.buildActivity(Client.class).setup();
        assertEquals("fetched", new String(Files.readAllBytes(new File(app.getCacheDir(), "fileread/orbit.log").toPath())));

        // Only methodId testOrbitV3 opens the reader; another method shows no dialog.
        Channel.getInstance().NtExtendFunc("{\"channel\":\"download\",\"methodId\":\"other\"}");
        assertNull(ShadowAlertDialog.getLatestDialog());
        Channel.getInstance().NtExtendFunc("{\"channel\":\"download\",\"methodId\":\"testOrbitV3\"}");
        AlertDialog reader = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(reader.isShowing());
        // The dialog lists file names, and its first entry is the copied orbit.log.
        assertEquals("orbit.log", reader.getListView().getAdapter().getItem(0));
    }
}
