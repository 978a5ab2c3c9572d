/*
 * Drives Channel through an activity that Robolectric starts and judges each operation by the
 * calls it sends to the engine. NativeInterface.calls records those calls as strings of the form
 * "Name[args]". Each test calls start() to build a fresh Client and to set the shared channel
 * field. The @Before step empties the call log so that counts begin at zero. The helpers count or
 * fetch recorded calls, switch the shadow network on or off, and press a button of the latest
 * dialog.
 */
package com.netease.harrypotter.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.netease.neox.NativeInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.pushclient.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Channel's jobs, each through the Channel that Client creates, called as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Robolectric's connectivity service; its active network at construction is kept in network so
     * online(true) can put it back after online(false) removed it.
     */
    private final ConnectivityManager connectivity =
            RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();
    private Client client;
    private Channel channel;

    @Before
    public void clear() {
        NativeInterface.calls.clear();
    }

    /**
     * Builds a Client through create, start and resume, then takes the Channel singleton, which
     * the tests treat as the one this Client made.
     */
    private Channel start() {
        client = Robolectric.buildActivity(Client.class).setup().get();
        return channel = Channel.getInstance();
    }

    private void online(boolean on) {
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    /**
     * Counts exact matches only, so a call with different arguments, such as "NativeOnLogin[1]",
     * is not counted.
     */
    private long count(String call) {
        return NativeInterface.calls.stream().filter(call::equals).count();
    }

    private String last() {
        return NativeInterface.calls.get(NativeInterface.calls.size() - 1);
    }

    /**
     * Idles the main looper after the click so that anything the click queued on the main thread
     * has run before the next assertion.
     */
    private void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * While offline, the start reports init result 1 and leaves the channel neither initialized
     * nor initializing, and a login then reports nothing. Back online, initialize reports 0 and
     * login goes through.
     */
    @Test
    public void initFailsOfflineWithAnExitDialogAndIsRetried() {
        online(false);
        start();
        assertEquals(1, count("NativeOnInitSdk[1]"));
        assertFalse(channel.isInitialized() || channel.isInitializing());
        channel.login();
        assertEquals(0, count("NativeOnLogin[0]"));

        online(true);
        channel.initialize();
        assertEquals(1, count("NativeOnInitSdk[0]"));
        assertTrue(channel.isInitialized() && !channel.isInitializing());
        channel.login();
        assertEquals(1, count("NativeOnLogin[0]"));

        // The latest dialog here is the exit dialog from the offline start; pressing its positive
        // button sends NativeOnExitApp[] and finishes the activity.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("NativeOnExitApp[]", last());
        assertTrue(client.isFinishing());
    }

    @Test
    public void accountSignsInAGuestAndOut() {
        start().login();
        // A second login while already logged in adds no second NativeOnLogin[0], so the count
        // stays at 1.
        channel.login();
        assertEquals(1, count("NativeOnLogin[0]"));
        assertTrue(channel.hasLogin());
        assertEquals("guest", channel.getAuthTypeName());
        assertTrue(channel.getPropStr("UID").startsWith("guest_"));
        channel.guestBind();
        // After guestBind the auth type reads 2, no longer the guest login's type.
        assertEquals(2, channel.getAuthType());
        channel.gameLoginSuccess();
        channel.openManager();
        assertEquals("NativeOnLeaveSdk[0]", last());

        channel.logout();
        // The repeated logout adds nothing: only one NativeOnLogout[0] is counted and the channel
        // reports no login.
        channel.logout();
        assertEquals(1, count("NativeOnLogout[0]"));
        assertFalse(channel.hasLogin());
        // switchAccount sends a logout of its own (the count becomes 2) and still leaves the
        // channel logged in.
        channel.switchAccount();
        assertEquals(2, count("NativeOnLogout[0]"));
        assertTrue(channel.hasLogin());
    }

    @Test
    public void ordersComeBackUnpaid() {
        // Products can be registered with or without an extra String[] of parameters, and
        // hasProduct answers only for registered ids.
        start().regProduct("gem", "Gems", 0.99f, 1, new String[] {"tier", "1"});
        channel.regProduct("coin", "Coins", 1f, 10);
        assertTrue(channel.hasProduct("gem") && channel.hasProduct("coin"));
        assertFalse(channel.hasProduct("none"));

        assertTrue(channel.orderProduct("gem", "", 1, "Gems", "{}"));
        // With an empty order id, the reply carries a 36-character id of hex digits and hyphens
        // (the length of a textual UUID), status 2 and "unpaid".
        assertTrue(last().matches("NativeOnOrderCheckDone\\[[-0-9a-f]{36}, 2, unpaid]"));
        // orderProductEx keeps the caller's order id in the reply.
        assertTrue(channel.orderProductEx("coin", "order-1", "etc", 2, "Coins"));
        assertEquals("NativeOnOrderCheckDone[order-1, 2, unpaid]", last());
        // consume accepts a JSON object with pid and orderId and returns false for text that isn't
        // JSON.
        assertTrue(channel.consume("{\"pid\":\"coin\",\"orderId\":\"order-1\"}"));
        assertFalse(channel.consume("not json"));

        // Available pay channels and the distribution channel both answer with the channel's own
        // name, while a per-product pay channel is "".
        assertEquals(channel.getName(), channel.getAvailablePayChannels());
        assertEquals("", channel.getPayChannelByPid("gem"));
        assertEquals(channel.getName(), channel.getDistributionChannel());
    }

    @Test
    public void propsAndInfo() {
        // Setting UID is also seen by SdkMgr under the key UIN.
        start().setPropStr("UID", "u1");
        assertEquals("u1", channel.getPropStr("UID"));
        assertEquals("u1", SdkMgr.getInst().getPropStr("UIN"));
        // A string property that was never set reads as "", not null.
        assertEquals("", channel.getPropStr("MISSING"));
        channel.setPropInt("LEVEL", 3);
        assertEquals(3, channel.getPropInt("LEVEL", 0));
        // setUserInfo stores its value as a property under the same key.
        channel.setUserInfo("USERINFO_HOSTID", "s1");
        assertEquals("s1", channel.getPropStr("USERINFO_HOSTID"));
        // Only has to return without throwing for an empty key and value.
        channel.setUserInfo("", "");

        // The channel's name, SdkMgr's channel, its SDK_NAME property and the SDK version all
        // agree.
        assertEquals(SdkMgr.getInst().getChannel(), channel.getName());
        assertEquals(channel.getName(), SdkMgr.getInst().getPropStr("SDK_NAME"));
        assertEquals(SdkMgr.getInst().getSDKVersion(channel.getName()), channel.getSDKVersion());
        assertFalse(channel.getUdid().isEmpty() || channel.getPlatform().isEmpty());
        assertEquals(Client.class.getPackage().getName(), channel.GetAppPackageName());
        assertTrue(channel.hasFeature("FEATURE_HAS_LOGOUT"));
        assertFalse(channel.hasPlatform("weixin"));
    }

    @Test
    public void sharesOfEveryFormFinish() throws Exception {
        // A real 64x64 PNG is written to the cache directory so the image and thumbnail paths
        // decode like files on a device.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String path = image.getPath();
        // Each share form returns true. The seven calls here and the two below make 9, and each
        // one has to report NativeOnShareFinished[false].
        assertTrue(start().ngShare(1, "t", "text", "d", "", "", "", false));
        assertTrue(channel.ngShare(1, "t", "text", "d", "https://a.example/", "", path, false));
        assertTrue(channel.ngShare(1, "t", "text", "d", "", path, path, true));
        assertTrue(channel.ngShare(302, "t", "text", "d", "", "/sdcard/clip.mp4", "", false));
        assertTrue(channel.ngShareMiniProgram("t", "text", "d", "https://a.example/", path));
        assertTrue(channel.ngShareGotoQQ("id", "0", "/page"));
        assertTrue(channel.ngShareLineGame("tpl", "[\"a\"]", "{\"k\":\"v\"}", "", "", "", "", "", "t", "{}"));
        // an image and a thumbnail that are no picture: the share goes without them
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodeFile gives null, as on a device
        String missing = path + ".missing";
        // A path with no file behind it is passed as both image and thumbnail, and the share must
        // still report finishing.
        assertTrue(channel.ngShare(1, "t", "text", "d", "", missing, missing, true));
        assertTrue(channel.ngShareMiniProgram("t", "text", "d", "https://a.example/", missing));
        assertEquals(9, count("NativeOnShareFinished[false]"));
    }

    @Test
    public void friendQueriesAnswerAsJson() {
        start().login();
        // Both forms of queryFriendList answer through OnExtendFuncCallback with an empty friends
        // array, which makes the count 2.
        channel.queryFriendList(false);
        assertEquals("OnExtendFuncCallback[{\"methodId\":\"queryFriendList\",\"friends\":[]}]", last());
        channel.queryFriendList(true);
        assertEquals(2, count("OnExtendFuncCallback[{\"methodId\":\"queryFriendList\",\"friends\":[]}]"));
        channel.queryMyAccount();
        // The account reply carries the same id as the UID property set by the login.
        assertTrue(last().contains("\"accountId\":\"" + channel.getPropStr("UID") + "\""));
        channel.showDaren();
        channel.isDarenUpdated();
        // showDaren sends nothing that comes last; isDarenUpdated answers false.
        assertEquals("NativeOnIsDarenUpdated[false]", last());
    }

    @Test
    public void webViewAndScannerAnswer() {
        start().openWebView("notice");
        // The web view and the QR scanner both answer at once with an empty result, echoing the
        // tag or the number they were given.
        assertEquals("NativeOnWebViewCallback[notice, ]", last());
        channel.presentQRCodeScanner("Scan", 1);
        assertEquals("NativeOnCodeScannerFinish[1, ]", last());
    }

    @Test
    public void exitFallsBackToTheDialog() {
        assertTrue(start().tryExit());
        // The looper is idled first so that a dialog shown through the main thread exists before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Confirm", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The negative button dismisses the dialog without finishing the activity.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(client.isFinishing());

        channel.tryExit();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("NativeOnExitApp[]", last());
        assertTrue(client.isFinishing());
        // With FEATURE_EXIT_VIEW set to 0, tryExit returns false instead of showing the dialog.
        channel.setPropInt("FEATURE_EXIT_VIEW", 0);
        assertFalse(channel.tryExit());
    }

    @Test
    public void extendFunctionsGmBridgeAndDownload() throws Exception {
        // An unknown methodId is still answered through OnExtendFuncCallback, echoing that
        // methodId.
        start().NtExtendFunc("{\"channel\":\"visionwidget\",\"methodId\":\"none\"}");
        assertTrue(last().startsWith("OnExtendFuncCallback[") && last().contains("\"methodId\":\"none\""));
        // PushGameVoiceData only has to return without throwing.
        channel.PushGameVoiceData(new byte[] {1, 2}, 2);
        // Calls to the "extend" plug-in registered in SdkMgr reach the engine; genToken answers
        // NativeOnGMBridgeTokenOverdue[].
        SdkMgr.getInst().getPlugin("extend").extendFuncCall("{\"methodId\":\"genToken\"}");
        assertEquals("NativeOnGMBridgeTokenOverdue[]", last());
        SdkMgr.getInst().getPlugin("extend").extendFuncCall("{\"methodId\":\"sfmcHandleURL\",\"url\":\"a://1\"}");
        SdkMgr.getInst().getPlugin("extend").extendFuncCall("{\"methodId\":\"sfmcHandleURL\",\"url\":\"a://2\"}");
        // Only the first sfmcHandleURL is kept under ColdLaunchSFMCHandleURL, so the second URL
        // doesn't replace it.
        assertEquals("a://1", channel.getPropStr("ColdLaunchSFMCHandleURL"));

        File source = File.createTempFile("pack", ".bin");
        Files.write(source.toPath(), new byte[20000]);
        // A 20000-byte temporary file is fetched through its file: URI into a path relative to the
        // files directory.
        channel.ntExtendFuncDL("{\"url\":\"" + source.toURI() + "\",\"path\":\"dl/pack.bin\"}");
        // The 20000-byte download gives exactly three progress calls, then a final call with size
        // 20000 and code 0.
        assertEquals(3, NativeInterface.calls.stream().filter(c -> c.startsWith("OnOrbitDownloadingAndroid[")).count());
        assertTrue(last().startsWith("OnOrbitDownloadedAndroid[") && last().contains("\"size\":20000,\"code\":0"));
        assertEquals(20000, new File(client.getFilesDir(), "dl/pack.bin").length());
    }

    @Test
    public void otherSdkCalls() {
        start().openPauseView();
        channel.showFloatButton(false);
        channel.showCompactView(true);
        channel.trackEvent("level_up", "{}");
        // DRPF returns 0 for this event; the other calls around it only have to return without
        // throwing.
        assertEquals(0, channel.DRPF("{\"type\":\"login\"}"));
        channel.antiAddiction("{}");
        channel.updateRank("level", 3);
        channel.getAnnouncementInfo();

        assertTrue(channel.openApplication("com.tencent.mm"));
        // A package the channel knows is opened through a fixed launcher activity, checked here by
        // class name.
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(client).getNextStartedActivity().getComponent().getClassName());
        assertFalse(channel.openApplication("com.example.unknown"));
        // checkActivities(true) makes Robolectric's startActivity fail for intents that resolve to
        // no activity, so this known package without an installed app gives false.
        shadowOf(client.getApplication()).checkActivities(true); // as on a device without the app
        assertFalse(channel.openApplication("com.twitter.android"));

        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // With a limit of 100, the 400x300 bitmap comes back still 400 pixels wide.
        Bitmap small = channel.compressImage(photo, 100);
        assertEquals(400, small.getWidth());
        // jsonToMap turns every value into a string (1 becomes "1") and returns null for JSON that
        // isn't an object.
        assertEquals(Map.of("a", "1", "b", "x"), Channel.jsonToMap("{\"a\":1,\"b\":\"x\"}"));
        assertNull(Channel.jsonToMap("[]"));
    }

    @Test
    public void pushRegistrationSetsTheTokenAndFailureClearsIt() {
        start();
        String token = PushManager.getToken();
        // Starting the Client registers for push; the token comes back through
        // NativeOnRegisterPushService and is stored as the NGPUSH_DEVICE_TOKEN_G92 property.
        assertTrue(NativeInterface.calls.contains("NativeOnRegisterPushService[" + token + "]"));
        assertEquals(token, channel.getPropStr("NGPUSH_DEVICE_TOKEN_G92"));
        assertTrue(client.m_is_push_manager_init);

        online(false);
        // Registering again while offline leads the callback to clear the Client's push-init flag.
        PushManager.registerWithParam(client, new PushRegistrationCallback(client));
        assertFalse(client.m_is_push_manager_init);
    }
}
