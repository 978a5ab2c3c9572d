/*
 * Checks the engine plug-ins that a freshly launched Client hands out through getPlugin. Each test
 * gets a new activity built through Robolectric, fetches a plug-in by name and casts it. It then
 * drives the plug-in through its own calls, while the kept controller moves the activity's
 * lifecycle so plug-in objects can be seen following it. PrePostCallback.getCorrectBaseDir is
 * checked against log.txt files and a preference that the test lays down step by step.
 */
package com.netease.harrypotter.tw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.neox.CCPlayer;
import com.netease.neox.HWCamera;
import com.netease.neox.PluginCCLive;
import com.netease.neox.PluginCCMini;
import com.netease.neox.PluginCamcapture;
import com.netease.neox.PrePostCallback;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EnginePluginsTest {
    /**
     * The controller is kept, not only the activity, so a test can pause and resume the same
     * Client and watch its plug-ins react.
     */
    private ActivityController<Client> controller;
    private Client client;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(Client.class).create().start().resume();
        client = controller.get();
    }

    @Test
    public void ccminiStartsIsControlledAndCloses() {
        PluginCCMini mini = (PluginCCMini) client.getPlugin("ccmini");
        assertEquals(0, mini.start());
        // control answers with a string: "0" while the plug-in is started, and "-1" once it has
        // been closed, as the last line shows.
        assertEquals("0", mini.control("volume", 5));
        // The JSON goes in as the failure message, so a mismatch prints the whole state.
        assertTrue(mini.getJsonData(), mini.getJsonData().matches(".*\"volume\":5.*") && mini.getJsonData().contains("\"started\":true"));
        mini.close();
        assertEquals("-1", mini.control("volume", 6));
    }

    @Test
    public void camcapturePreviewsIntoTheEngineTextureUntilDestroyed() throws Exception {
        // on a device Camera.open throws without the manifest's camera permission
        assertTrue(java.util.Arrays.asList(client.getPackageManager().getPackageInfo(client.getPackageName(),
            android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains(android.Manifest.permission.CAMERA));
        PluginCamcapture cams = (PluginCamcapture) client.getPlugin("camcapture");
        HWCamera cam = cams.openCamera(0, 7);
        // The camera is private to HWCamera, so it is read by reflection from m_camera and checked
        // through its Robolectric shadow.
        Camera camera = ReflectionHelpers.getField(cam, "m_camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // Destroying the camera must release it, which isReleased tells apart from a camera whose
        // preview only stopped.
        cams.destroyCamera(cam);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void ccliveDrivesItsPlayersAndChat() {
        PluginCCLive live = (PluginCCLive) client.getPlugin("cclive");
        // The player is created after launch, yet pausing the activity reaches it, so the plug-in
        // passes lifecycle calls on to each live player.
        CCPlayer player = live.createCCPlayer();
        controller.pause();
        assertTrue(player.paused);
        controller.resume();
        assertFalse(player.paused);
        live.destroyCCPlayer(player);
        assertTrue(player.destroyed);
        controller.pause();
        assertFalse(player.paused); // a destroyed player gets no more lifecycle calls

        // The two answers differ by the mute state set before each call: 0 on the first call, 1
        // after mute was set to 1.
        assertEquals(0, live.controlMsg("mute", 1));
        assertEquals(1, live.controlMsg("mute", 0));
        // With no chat message received, fetchMsg gives null rather than an empty array; a message
        // received by the CCMsgSdk singleton then comes back as a one-element array.
        assertNull(live.fetchMsg());
        CCMsgSdk.shareInstance().receive("hello");
        assertArrayEquals(new String[] {"hello"}, live.fetchMsg());

        // With no codec registered the check is false; after a 1280x720 AVC decoder with a
        // flexible YUV420 colour format is added, it turns true.
        assertFalse(live.supportHardwareDecoder());
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        ShadowMediaCodecList.reset(); // the codec list is read once; a codec added after is read anew
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.hw.avc.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
            .build());
        assertTrue(live.supportHardwareDecoder());
    }

    @Test
    public void correctBaseDirIsTheFolderHoldingLogTxt() throws Exception {
        // With no log.txt anywhere, the answer is the empty string.
        assertEquals("", PrePostCallback.getCorrectBaseDir(client));
        File external = new File(client.getExternalDataDirectory());
        external.mkdirs();
        new File(external, "log.txt").createNewFile();
        // A log.txt in the external data directory makes that directory the answer.
        assertEquals(client.getExternalDataDirectory(), PrePostCallback.getCorrectBaseDir(client));
        File root = new File(client.getDataDirectory());
        root.mkdirs();
        new File(root, "log.txt").createNewFile();
        // The NeoXRoot preference in neox_config, pointing at a folder that also holds log.txt,
        // wins over the external directory; commit writes at once, so the next call sees it.
        client.getSharedPreferences("neox_config", 0).edit().putString("NeoXRoot", root.getPath()).commit();
        assertEquals(root.getPath(), PrePostCallback.getCorrectBaseDir(client));
    }
}
