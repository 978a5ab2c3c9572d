/*
 * Sets up each Robolectric test with an application, an AppWidgetManager whose shadow accepts pin
 * requests and lists every manifest receiver of the widget-update action as an installed provider,
 * a running WidgetServer and the launched Client activity, and stops the server and drops the
 * SdkMgr instance afterwards. Tests drive the game side through call, which hands JSON to
 * Channel's NtExtendFunc and uses waitFor to pump the main looper until a new OnExtendFuncCallback
 * entry shows up in NativeInterface.calls; replies parses those entries in order. Because call
 * finds its reply by the count taken before it, the call log must only grow during a test, so
 * startHost clears it once the activity is up. The other helpers build request and answer JSON,
 * PNG and GIF bytes, and flatten view trees for assertions.
 */
package org.belnofen.widget;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.harrypotter.tw.Channel;
import com.netease.harrypotter.tw.Client;
import com.netease.neox.NativeInterface;
import com.netease.ntunisdk.base.SdkMgr;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import widgetserver.WidgetServer;

/**
 * The host of the vision widget tests: the game (Client launched; its Channel hands the engine's JSON to the
 * UniSDK stand-in, which hosts SdkVisionWidget, and the replies back to the engine), a launcher that lists the
 * app's widget providers from the manifest, and the widget server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGifMovie.class)
public abstract class VisionTestBase {
    protected Application app;
    /**
     * The tests read pinned widget ids and rendered views from this manager's shadow, as a
     * launcher would.
     */
    protected AppWidgetManager launcher;
    /**
     * Started fresh for each test in startHost and stopped in stopHost; its url() is what
     * setUpAndLogin gives the game as the domain.
     */
    protected WidgetServer server;
    protected Activity game;

    @Before
    public void startHost() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots per process; each test's app has a new data directory
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        server = new WidgetServer();
        launcher = AppWidgetManager.getInstance(app);
        // Lets requestPinAppWidget succeed under the shadow, which every test that pins a widget
        // relies on.
        shadowOf(launcher).setRequestPinAppWidgetSupported(true);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Each manifest receiver of ACTION_APPWIDGET_UPDATE is registered twice, for the plain and
        // the null-profile provider lookups, so code that looks its providers up by component
        // finds them either way.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.providerInfo = receiver.activityInfo;
            info.provider = new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name);
            shadowOf(launcher).addInstalledProvider(info);
            shadowOf(launcher).addInstalledProvidersForProfile(null, info);
        }
        // setup() takes Client through create, start and resume before any test reaches Channel.
        game = Robolectric.buildActivity(Client.class).setup().get();
        // Drops the engine calls made while the activity started, so replies() only sees this
        // test's answers.
        NativeInterface.calls.clear();
    }

    @After
    public void stopHost() {
        server.stop();
        // Dropping the instance keeps the next test from reusing this test's SDK state.
        SdkMgr.destroyInst();
    }

    /** Runs the main looper, its clock going as fast as real time, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is 15 seconds of wall-clock time, not looper time; once it passes, the test
        // fails instead of looping forever.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each turn moves the paused main looper's clock 10 ms and then sleeps 10 ms of real
            // time, so posted and delayed main-thread work runs while other threads also progress;
            // a condition that needs 500 ms takes about 50 turns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the test as an error rather than quietly cutting the wait
                // short.
                throw new AssertionError(e);
            }
        }
    }

    /** The extend-function replies that reached the engine, in order. */
    protected static List<JSONObject> replies() {
        List<JSONObject> list = new ArrayList<>();
        for (String c : NativeInterface.calls) {
            // Only entries of the form OnExtendFuncCallback[...] count: the prefix and the closing
            // bracket are cut off and the rest is parsed, so OnExtendFuncCallback[{"a":1}] yields
            // {"a":1}.
            if (c.startsWith("OnExtendFuncCallback[")) {
                list.add(JSON.parseObject(c.substring("OnExtendFuncCallback[".length(), c.length() - 1)));
            }
        }
        return list;
    }

    /** The engine's extend function into Channel, and the reply that reaches the engine. */
    protected JSONObject call(String json) {
        // The reply's index is the count taken before the call: with two earlier replies, this
        // call's reply is replies().get(2).
        int n = replies().size();
        Channel.getInstance().NtExtendFunc(json);
        waitFor(() -> replies().size() > n);
        return replies().get(n);
    }

    /** The game's usual set-up: the widget server's domain, a game id and a role. */
    protected void setUpAndLogin() {
        // Each call waits for its reply, so setLogin goes out only after setUp has answered; the
        // role r1 given here is what later /widget/view requests are checked for.
        call("{\"channel\":\"visionwidget\",\"methodId\":\"setUp\",\"domain\":\"" + server.url() + "\",\"gameId\":\"g1\"}");
        call("{\"channel\":\"visionwidget\",\"methodId\":\"setLogin\",\"roleId\":\"r1\",\"server\":\"s1\",\"extra\":\"{}\"}");
    }

    /** The server's answer to /widget/view. */
    protected static String viewAnswer(long designId, String view) {
        // designId and view are pasted in verbatim, so view must already be JSON text:
        // viewAnswer(7, "{}") gives
        // {"statusCode":200,"data":{"online":true,"designId":7,"view":{}}}.
        return "{\"statusCode\":200,\"data\":{\"online\":true,\"designId\":" + designId + ",\"view\":" + view + "}}";
    }

    protected static byte[] png(int color, int w, int h) {
        // A w by h bitmap of one ARGB colour, PNG-encoded; PNG is lossless, so the quality
        // argument has no effect.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    protected static String base64Png(int color) {
        // NO_WRAP keeps the base64 on one line, so the data URI can sit inside a JSON string.
        return "data:image/png;base64," + Base64.encodeToString(png(color, 8, 8), Base64.NO_WRAP);
    }

    /** An 8x8 GIF of the given frames, each shown delayCs hundredths of a second. */
    protected static byte[] gif(int frames, int delayCs) throws IOException {
        // Uses the JDK's Image I/O GIF writer, because Android's Bitmap.compress has no GIF
        // format.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames; i++) {
                BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics graphics = image.getGraphics();
                // Frames alternate red and blue, starting with red, so frame 0 is solid opaque
                // red, as the first widget test checks.
                graphics.setColor(i % 2 == 0 ? java.awt.Color.RED : java.awt.Color.BLUE);
                graphics.fillRect(0, 0, 8, 8);
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode tree = (IIOMetadataNode) metadata.getAsTree(format);
                // The delay is set on each frame's GraphicControlExtension node and written back
                // into the metadata before the frame is written; gif(3, 10) gives three frames of
                // 100 ms each.
                IIOMetadataNode control = (IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0);
                control.setAttribute("delayTime", String.valueOf(delayCs));
                metadata.setFromTree(format, tree);
                writer.writeToSequence(new IIOImage(image, null, metadata), null);
            }
            // Writes the GIF trailer; this has to happen before the stream closes and the bytes
            // are read out.
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    /** The views of the tree, depth first. */
    protected static List<View> views(View root) {
        List<View> list = new ArrayList<>();
        // Pre-order, so a node comes before its children and views(root).get(0) is root itself,
        // which the tests measure and lay out as the whole tree.
        list.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                list.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return list;
    }
}
