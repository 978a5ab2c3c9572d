/*
 * Drives the vision widgets end to end on top of VisionTestBase. A typical test logs in through
 * call, makes the server answer /widget/view, pins a small widget through the game's
 * addWidget2Desktop call, delivers the update broadcast to the small provider, and waits until the
 * shadow launcher's view for that id shows an expected text. Assertions then read both sides: the
 * rendered view tree, flattened by views and texts, and the JSON bodies the server recorded for
 * each path. Other tests call WidgetApi, DownloadUtil and BitMapUtil directly, covering the cached
 * and asset fallbacks, click routing, media playback, conditional and resumable downloads, and
 * text scaling by display density.
 */
package org.belnofen.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.ntunisdk.musicbox.utils.Md5Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.netease.ntunisdk.base.SdkMgr;

import org.belnofen.widget.api.WidgetApi;
import org.belnofen.widget.provider.WidgetMediumProvider;
import org.belnofen.widget.provider.WidgetSmallProvider;
import org.belnofen.widget.util.BitMapUtil;
import org.belnofen.widget.util.DownloadUtil;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLog;

/** The widgets as the launcher places, updates and clicks them. */
public class VisionWidgetTest extends VisionTestBase {
    /**
     * One 155 by 155 design that has each element type the first test checks: a full-frame image
     * background, an inline logo with a url click, gradient and solid rectangles, plain and clock
     * text, a GIF, three animated elements, and a visible and a hidden group that both reuse the
     * eId label. The tokens SERVER and LOGO are replaced in view().
     */
    private static final String VIEW = "{\"frame\":{\"width\":155,\"height\":155},"
            + "\"layout\":[{\"eId\":\"bg\",\"children\":[{\"eId\":\"logo\"},{\"eId\":\"bar\"},{\"eId\":\"box\"},{\"eId\":\"title\"},"
            + "{\"eId\":\"clock\"},{\"eId\":\"anim\"},{\"eId\":\"star\"},{\"eId\":\"pulse\"},{\"eId\":\"wave\"},"
            + "{\"eId\":\"grp\",\"children\":[{\"eId\":\"label\"}]},{\"eId\":\"ghost\",\"children\":[{\"eId\":\"label\"}]}]}],"
            + "\"elements\":{"
            + "\"bg\":{\"type\":\"fullFrame\",\"backgroundType\":\"image\",\"backgroundImage\":\"SERVER/bg.png\"},"
            + "\"logo\":{\"type\":\"image\",\"hide\":false,\"src\":\"LOGO\",\"x\":10,\"y\":10,\"width\":40,\"height\":40,\"cornerRadius\":8,"
            + "\"click\":\"url\",\"url\":\"https://example.org/news#visionwidget_1\",\"dataKey\":\"news\"},"
            + "\"bar\":{\"type\":\"rectangle\",\"hide\":false,\"fill\":\"linearGradient\",\"linearStartPoint\":[0,0],\"linearEndPoint\":[1,0],"
            + "\"linearStops\":[{\"color\":\"#FF0000FF\",\"location\":0},{\"color\":\"#FFFFFFFF\",\"location\":1}],\"x\":0,\"y\":120,\"width\":155,\"height\":35},"
            + "\"box\":{\"type\":\"rectangle\",\"hide\":false,\"fill\":\"color\",\"fillColor\":\"#FF00FF00\",\"x\":100,\"y\":60,\"width\":40,\"height\":40,"
            + "\"click\":\"request\",\"dataKey\":\"feed\"},"
            + "\"title\":{\"type\":\"text\",\"hide\":false,\"content\":\"Title\",\"fontColor\":\"#FFFFFFFF\",\"fontSize\":14,\"fontWeight\":\"bold\","
            + "\"x\":60,\"y\":10,\"width\":90,\"height\":20,\"textAlignHorizontal\":\"center\",\"lineLimit\":1,\"letterSpacing\":1},"
            + "\"clock\":{\"type\":\"text\",\"hide\":false,\"dataType\":\"time-clock-digital\",\"dataFormat\":{\"time-clock-digital\":{\"format\":\"HH:mm\"}},"
            + "\"x\":60,\"y\":35,\"width\":90,\"height\":20},"
            + "\"anim\":{\"type\":\"gif\",\"hide\":false,\"src\":\"SERVER/anim.gif\",\"x\":10,\"y\":60,\"width\":40,\"height\":40},"
            + "\"star\":{\"type\":\"image\",\"hide\":false,\"src\":\"LOGO\",\"x\":60,\"y\":60,\"width\":20,\"height\":20,\"animations\":[{\"type\":\"rotate\"}]},"
            + "\"pulse\":{\"type\":\"rectangle\",\"hide\":false,\"fillColor\":\"#FFFF0000\",\"x\":80,\"y\":60,\"width\":10,\"height\":10,"
            + "\"animations\":[{\"type\":\"scale\"}]},"
            + "\"wave\":{\"type\":\"text\",\"hide\":false,\"content\":\"Wave\",\"x\":60,\"y\":85,\"width\":80,\"height\":20,\"animations\":[{\"type\":\"fade\"}]},"
            + "\"grp\":{\"type\":\"group\",\"hide\":false,\"x\":0,\"y\":100,\"width\":60,\"height\":20},"
            + "\"label\":{\"type\":\"text\",\"hide\":false,\"content\":\"In group\",\"x\":0,\"y\":100},"
            + "\"ghost\":{\"type\":\"group\",\"hide\":true}}}";

    private String view() {
        // SERVER becomes the server's base url, so bg and anim point at files the test registers;
        // LOGO becomes an inline 8x8 PNG data URI of a single colour.
        return VIEW.replace("SERVER", server.url()).replace("LOGO", base64Png(0xFFFFCC00));
    }

    /** Pins a small widget for the app id as the game asks, and returns its id. */
    private int placeSmallWidget(String appId) {
        call("{\"channel\":\"visionwidget\",\"methodId\":\"addWidget2Desktop\",\"appId\":\"" + appId + "\",\"size\":\"small\"}");
        // The last id listed for the small provider is taken to be the widget just pinned.
        int[] ids = launcher.getAppWidgetIds(new ComponentName(app, WidgetSmallProvider.class));
        return ids[ids.length - 1];
    }

    /**
     * The launcher's update broadcast, delivered to the small provider as Android does (Robolectric would hand an
     * explicit broadcast to every receiver of the action, the UX widget's providers too).
     */
    private void launcherUpdates(int id) {
        // The extra names only this id, so only that widget is asked to update.
        new WidgetSmallProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
    }

    private List<String> texts(int id) {
        View root = shadowOf(launcher).getViewFor(id);
        // A widget with no view yet gives an empty list, so waitFor can poll it before the first
        // render without a null check.
        return root == null ? List.of() : views(root).stream().filter(v -> v instanceof TextView)
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void theLauncherShowsTheViewThatTheServerGives() throws Exception {
        setUpAndLogin();
        // bg.png is 31 by 31 and anim.gif has three frames of 100 ms; the view's SERVER urls point
        // at these two paths.
        server.file("/bg.png", png(0xFF3366CC, 31, 31)).file("/anim.gif", gif(3, 10)).answer("/widget/view", viewAnswer(7, view()));
        int id = placeSmallWidget("app1");
        launcherUpdates(id);
        waitFor(() -> texts(id).contains("Title"));

        // The first view request carries the app id and size given when pinning and the role r1
        // from setUpAndLogin.
        JSONObject request = server.posts("/widget/view").get(0).json();
        assertEquals("app1", request.getString("appId"));
        assertEquals("small", request.getString("size"));
        assertEquals("r1", request.getString("roleId"));
        List<View> views = views(shadowOf(launcher).getViewFor(id));
        assertTrue(texts(id).containsAll(List.of("Wave", "In group")));
        // The element with the digital clock data type is drawn as exactly one TextClock.
        assertEquals(1, views.stream().filter(v -> v instanceof TextClock).count());
        // Counts only ImageViews that hold a drawable; with three GIF frames, the total expected
        // below is 6 + 3 = 9.
        long images = views.stream().filter(v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null).count();
        // The GIF is drawn as a ViewFlipper with one ImageView per frame, three here.
        ViewFlipper gif = (ViewFlipper) views.stream().filter(v -> v instanceof ViewFlipper).findFirst().get();
        assertEquals(3, gif.getChildCount());
        Bitmap frame = ((BitmapDrawable) ((ImageView) gif.getChildAt(0)).getDrawable()).getBitmap();
        // Frame 0 was painted red by gif(), so its centre pixel is opaque red.
        assertEquals(0xFFFF0000, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        // background, logo, bar, box, star, pulse (a rectangle without fill) and the gif's frames
        assertEquals(6 + gif.getChildCount(), images);
        // animated elements (star, pulse, wave) fill their wrappers
        int exactly = View.MeasureSpec.makeMeasureSpec(155, View.MeasureSpec.EXACTLY);
        // Sizes only mean something after a layout pass, so the root is measured and laid out at
        // the design's 155 by 155 before widths are read.
        views.get(0).measure(exactly, exactly);
        views.get(0).layout(0, 0, 155, 155);
        // Animated elements are found as children of views with the id vision_anim: star, pulse
        // and wave make three.
        List<View> animated = views.stream().filter(v -> v.getParent() instanceof View
                && ((View) v.getParent()).getId() == R.id.vision_anim).collect(Collectors.toList());
        assertEquals(3, animated.size());
        // Width and height are compared as a pair, so a failure shows both.
        animated.forEach(v -> assertEquals(List.of(((View) v.getParent()).getWidth(), ((View) v.getParent()).getHeight()),
                List.of(v.getWidth(), v.getHeight())));
        // a hidden group hides its children
        assertEquals(1, texts(id).stream().filter("In group"::equals).count());

        // the next update takes the images from the cache
        int requests = server.posts("/widget/view").size();
        launcherUpdates(id);
        waitFor(() -> server.posts("/widget/view").size() > requests);
        long scanned = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > scanned);
        // Each image path was requested once over both updates.
        assertEquals(1, server.posts("/bg.png").size());
        assertEquals(1, server.posts("/anim.gif").size());
    }

    @Test
    public void clicksReportToTheServerAndReachTheGame() {
        setUpAndLogin();
        // Two clickable elements: box reports a request click with dataKey feed, and the News text
        // opens a url whose #visionwidget_1 fragment the checks below expect to be gone.
        String view = "{\"frame\":{\"width\":155,\"height\":155},\"layout\":[{\"eId\":\"box\"},{\"eId\":\"logo\"}],\"elements\":{"
                + "\"box\":{\"type\":\"rectangle\",\"hide\":false,\"fill\":\"color\",\"fillColor\":\"#FF00FF00\",\"x\":0,\"y\":0,"
                + "\"width\":40,\"height\":40,\"click\":\"request\",\"dataKey\":\"feed\"},"
                + "\"logo\":{\"type\":\"text\",\"hide\":false,\"content\":\"News\",\"x\":50,\"y\":0,"
                + "\"click\":\"url\",\"url\":\"https://example.org/news#visionwidget_1\",\"dataKey\":\"news\"}}}";
        server.answer("/widget/view", viewAnswer(7, view));
        int id = placeSmallWidget("app1");
        launcherUpdates(id);
        waitFor(() -> texts(id).contains("News"));
        List<View> clickable = views(shadowOf(launcher).getViewFor(id)).stream()
                .filter(View::hasOnClickListeners).collect(Collectors.toList());
        // The checks take index 0 as box and 1 as the News text, in layout order.
        assertEquals(2, clickable.size());

        clickable.get(0).performClick();
        // reported, then the widget is updated
        waitFor(() -> {
            List<String> paths = server.received.stream().map(p -> p.path).collect(Collectors.toList());
            // Holds only once a /widget/view post comes after the first /widget/click, showing the
            // refresh followed the report.
            return paths.contains("/widget/click") && paths.lastIndexOf("/widget/view") > paths.indexOf("/widget/click");
        });
        JSONObject click = server.posts("/widget/click").get(0).json();
        assertEquals("feed", click.getString("dataKey"));
        assertEquals("app1", click.getString("appId"));
        // designId 7 comes from viewAnswer, so the click names the design the widget is showing.
        assertEquals(7, click.getIntValue("designId"));

        clickable.get(1).performClick();
        // A url click starts WidgetJumpActivity rather than the url itself; creating it with that
        // intent makes it finish, start a view intent for the url without its fragment, and post
        // /widget/jump.
        Intent jump = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetJumpActivity.class.getName(), jump.getComponent().getClassName());
        WidgetJumpActivity activity = Robolectric.buildActivity(WidgetJumpActivity.class, jump).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("https://example.org/news", shadowOf(app).getNextStartedActivity().getDataString());
        waitFor(() -> server.posts("/widget/jump").size() == 1);
        assertEquals("https://example.org/news", server.posts("/widget/jump").get(0).json().getString("url"));

        // the plug-in's click callback keeps the last click for the next start of the SDK
        SdkMgr.getInst().ntInit(code -> { });
        // The kept click shows up under the SDK's log tag as a DRPF[ entry with the news click's
        // dataKey and app id.
        assertTrue(ShadowLog.getLogsForTag("UniSDK").stream().anyMatch(l -> l.msg.startsWith("DRPF[")
                && l.msg.contains("\"dataKey\":\"news\"") && l.msg.contains("\"appId\":\"app1\"")));
    }

    @Test
    public void manyClickableElementsEachKeepTheirOwnClick() {
        setUpAndLogin();
        List<String> layout = new ArrayList<>();
        List<String> elements = new ArrayList<>();
        // 400 text elements at the same place, each with its own url, so each click has to carry
        // its own url and none may overwrite another's.
        for (int i = 0; i < 400; i++) {
            layout.add("{\"eId\":\"t" + i + "\"}");
            elements.add("\"t" + i + "\":{\"type\":\"text\",\"hide\":false,\"content\":\"" + i + "\",\"x\":0,\"y\":0,"
                    + "\"click\":\"url\",\"url\":\"https://example.org/" + i + "\"}");
        }
        server.answer("/widget/view", viewAnswer(7, "{\"frame\":{\"width\":155,\"height\":155},\"layout\":["
                + String.join(",", layout) + "],\"elements\":{" + String.join(",", elements) + "}}"));
        int id = placeSmallWidget("app1");
        launcherUpdates(id);
        // 399 is the last text, so the wait ends once the whole list has been drawn.
        waitFor(() -> texts(id).contains("399"));

        List<View> clickable = views(shadowOf(launcher).getViewFor(id)).stream()
                .filter(View::hasOnClickListeners).collect(Collectors.toList());
        assertEquals(400, clickable.size());
        for (View view : clickable) {
            TextView text = (TextView) views(view).stream().filter(v -> v instanceof TextView).findFirst().get();
            view.performClick();
            JSONObject extra = JSON.parseObject(shadowOf(app).getNextStartedActivity().getStringExtra("widgetExtra"));
            assertEquals("https://example.org/" + text.getText(), extra.getString("url"));
        }
    }

    private static String textView(String text) {
        // A minimal design with one text element t; the text is pasted in without escaping, so it
        // must not contain quotes.
        return "{\"frame\":{\"width\":155,\"height\":155},\"layout\":[{\"eId\":\"t\"}],\"elements\":{"
                + "\"t\":{\"type\":\"text\",\"hide\":false,\"content\":\"" + text + "\",\"x\":0,\"y\":0}}}";
    }

    @Test
    public void withoutTheServersViewAWidgetShowsItsCachedViewElseTheAssetOfItsSize() {
        // Locale zh-TW, so the request's language and the asset's language fallback can be
        // checked.
        RuntimeEnvironment.setQualifiers("zh-rTW");
        setUpAndLogin();
        server.answer("/widget/view", viewAnswer(7, textView("Title")));
        int id = placeSmallWidget("app1");
        launcherUpdates(id);
        waitFor(() -> texts(id).contains("Title"));

        // A 500 answer makes the next update fall back to the view cached from the first one.
        server.answer("/widget/view", "{\"statusCode\":500}");
        int views = server.posts("/widget/view").size();
        launcherUpdates(id);
        waitFor(() -> server.posts("/widget/view").size() > views);
        // The retried request still sends designId 7 from the cached design, and the language zh.
        assertEquals(7, server.posts("/widget/view").get(views).json().getIntValue("designId"));
        assertEquals("zh", server.posts("/widget/view").get(views).json().getString("language"));
        waitFor(() -> texts(id).contains("Title"));

        // nothing cached: the asset, in its default language as it has no "zh"
        String asset = app.getString(R.string.vision_widget_loading);
        // A second small widget with the app id match, for which nothing has been cached.
        int second = placeSmallWidget("match");
        launcherUpdates(second);
        waitFor(() -> texts(second).contains(asset));

        // online false counts as no view: even the widget that has a cache now shows the loading
        // asset.
        server.answer("/widget/view", "{\"statusCode\":200,\"data\":{\"online\":false}}");
        launcherUpdates(id);
        waitFor(() -> texts(id).contains(asset));
    }

    @Test
    public void widgetApiListsAppsUpdatesWidgetsByAppIdAndPlaysSounds() {
        setUpAndLogin();
        server.answer("/widget/list", "{\"statusCode\":200,\"data\":[{\"appId\":\"match\"}]}");
        assertEquals("match", WidgetApi.getAppList(app, "medium").getJSONObject(0).getString("appId"));
        // With the server at 503, medium returns the list from the earlier success, while large,
        // never fetched successfully, comes back empty.
        server.answer("/widget/list", "{\"statusCode\":503}");
        assertEquals("match", WidgetApi.getAppList(app, "medium").getJSONObject(0).getString("appId"));
        assertEquals(0, WidgetApi.getAppList(app, "large").size());

        // The medium widget has no app id until setAppWidgetConfig, so isAppIdOnDesktop is false
        // before it and true after it.
        assertTrue(WidgetApi.addWidget2Desktop(app, WidgetMediumProvider.class));
        int id = launcher.getAppWidgetIds(new ComponentName(app, WidgetMediumProvider.class))[0];
        assertFalse(WidgetApi.isAppIdOnDesktop(app, "match"));
        JSONObject config = new JSONObject();
        config.put("appId", "match");
        // extra is a JSON string whose keys go into the view request; team red shows up at the top
        // level of the body.
        config.put("extra", "{\"team\":\"red\"}");
        WidgetApi.setAppWidgetConfig(app, id, config);
        assertTrue(WidgetApi.isAppIdOnDesktop(app, "match"));

        server.answer("/widget/view", viewAnswer(3, textView("Match")));
        int views = server.posts("/widget/view").size();
        WidgetApi.updateWidget(app, "match");
        waitFor(() -> server.posts("/widget/view").size() > views);
        JSONObject request = server.posts("/widget/view").get(views).json();
        assertEquals("match", request.getString("appId"));
        assertEquals("medium", request.getString("size"));
        assertEquals("red", request.getString("team"));
        assertTrue(WidgetApi.getWidgetInfo(app).containsKey(WidgetMediumProvider.class.getName()));
        // an app id whose text is the widget's id
        config.put("appId", String.valueOf(id));
        WidgetApi.setAppWidgetConfig(app, id, config);
        int more = server.posts("/widget/view").size();
        // updateWidget finds the widget by its app id, here one equal to the widget id's text, and
        // still sends it as appId.
        WidgetApi.updateWidget(app, String.valueOf(id));
        waitFor(() -> server.posts("/widget/view").size() > more);
        assertEquals(String.valueOf(id), server.posts("/widget/view").get(more).json().getString("appId"));

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener captures each player's shadow; media info for the path (1000 ms
        // long, no preparation delay) lets the shadow player prepare and start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/tone.ogg"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        WidgetApi.playMedia(app, "/sdcard/tone.ogg");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        WidgetApi.stopMedia(app);
        // stopMedia leaves the player in END, the state after release.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void aFullFramesDownloadConfigFetchesTheFileAndReportsItsProgressThenItsEnd() throws Exception {
        setUpAndLogin();
        // The package is just bytes; only their length and md5 matter.
        byte[] pack = png(0xFF112233, 64, 64);
        server.file("/pack.bin", pack);
        String view = "{\"frame\":{\"width\":155,\"height\":155},\"layout\":[{\"eId\":\"bg\"}],\"elements\":{"
                + "\"bg\":{\"type\":\"fullFrame\",\"backgroundType\":\"color\",\"backgroundColor\":\"#FF000000\",\"downloadConfig\":"
                + "[{\"file_url\":\"" + server.url() + "/pack.bin\",\"local_filename\":\"pack.bin\",\"wifi\":false,"
                + "\"md5\":\"" + Md5Util.md5File(write(new File(app.getCacheDir(), "x"), pack), null) + "\"}]}}}";
        server.answer("/widget/view", viewAnswer(7, view));
        // The download target: the app's external Downloads files dir, then vision_widget/ and
        // local_filename.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "vision_widget/pack.bin");
        int id = placeSmallWidget("app1");
        launcherUpdates(id);
        waitFor(() -> server.posts("/widget/download").size() == 1);
        // the "downloading" report goes out on its own thread, before the file is written
        waitFor(() -> file.length() == pack.length);
        assertArrayEquals(pack, Files.readAllBytes(file.toPath()));
        JSONObject status = JSON.parseObject(server.posts("/widget/download").get(0).json().getString("downloadStatus"));
        assertEquals("downloading", status.getString("status"));
        // The first report gives the full size as totalLength.
        assertEquals(pack.length, status.getIntValue("totalLength"));

        // A second update finds the file complete and reports finish with curLength equal to its
        // size.
        launcherUpdates(id);
        waitFor(() -> server.posts("/widget/download").size() == 2);
        status = JSON.parseObject(server.posts("/widget/download").get(1).json().getString("downloadStatus"));
        assertEquals("finish", status.getString("status"));
        assertEquals(pack.length, status.getIntValue("curLength"));
    }

    private static File write(File file, byte[] bytes) throws IOException {
        // Returns the file so it can be used inline, as for the md5 above.
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void aServerThatIgnoresTheRangeHasItsWholeFileWrittenFromTheStart() throws Exception {
        byte[] pack = png(0xFF445566, 64, 64);
        // ignoreRanges makes the server send the whole file even when a range is asked for; with
        // 40 bytes already on disk, the download has to write from byte 0 to end up with exactly
        // pack.length bytes.
        server.file("/pack.bin", pack).ignoreRanges = true;
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "vision_widget/pack.bin");
        file.getParentFile().mkdirs();
        write(file, Arrays.copyOf(pack, 40));
        DownloadUtil.download(app, 1, "app1", "[{\"file_url\":\"" + server.url() + "/pack.bin\",\"local_filename\":\"pack.bin\",\"wifi\":false}]");
        waitFor(() -> file.length() >= pack.length);
        // The pause lets any bytes written after the full length was reached show up in the
        // comparison.
        Thread.sleep(200);
        assertArrayEquals(pack, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anImageThatDoesNotDecodeIsFetchedAgainNextTime() {
        // Bytes that do not decode as an image; the second fetch of the same url only sees the new
        // PNG if the failed result was not kept.
        server.file("/pic.png", "no image".getBytes());
        BitMapUtil first = new BitMapUtil();
        first.downloadFromUrl(app, server.url() + "/pic.png");
        waitFor(first::isFinish);
        server.file("/pic.png", png(0xFF00FF00, 4, 4));
        BitMapUtil second = new BitMapUtil();
        second.downloadFromUrl(app, server.url() + "/pic.png");
        waitFor(second::isFinish);
        // The green pixel shows the second bitmap came from the new PNG.
        assertEquals(0xFF00FF00, second.getBitMap().getPixel(1, 1));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void textIsSizedForTheDisplaysDensity() {
        setUpAndLogin();
        server.answer("/widget/view", viewAnswer(7, textView("Title")));
        int id = placeSmallWidget("app1");
        launcherUpdates(id);
        waitFor(() -> texts(id).contains("Title"));
        // The only TextView is the title; 12 × 0.9 × 3 gives 32.4 px.
        TextView title = (TextView) views(shadowOf(launcher).getViewFor(id)).stream().filter(v -> v instanceof TextView).findFirst().get();
        // the default font size 12 at the scale of a widget without size options (0.9), in pixels of a 3x display
        assertEquals(12 * 0.9f * 3, title.getTextSize(), 0.01f);
    }

    @Test
    public void downloadsWaitForWifiAndTheirTimeStopAtTheirTtlAndResumeWhereTheyStopped() throws Exception {
        setUpAndLogin();
        byte[] pack = png(0xFF445566, 64, 64);
        server.file("/pack.bin", pack);
        File dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "vision_widget");
        String entry = "{\"file_url\":\"" + server.url() + "/pack.bin\",\"local_filename\":\"pack.bin\"";
        // None of these three may start: the first relies on the default Wi-Fi setting while no
        // Wi-Fi is up, the second has ttl 1000, and the third's only time period runs from 23:59
        // to 00:00; half a second later nothing has been requested.
        DownloadUtil.download(app, 1, "app1", "[" + entry + "}]");
        DownloadUtil.download(app, 1, "app1", "[" + entry + ",\"wifi\":false,\"ttl\":1000}]");
        DownloadUtil.download(app, 1, "app1", "[" + entry + ",\"wifi\":false,\"time_period\":[[\"23:59\",\"00:00\"]]}]");
        Thread.sleep(500);
        assertTrue(server.posts("/pack.bin").isEmpty());

        dir.mkdirs();
        // A partial 40-byte file stays on disk, and the active network then gets the Wi-Fi
        // transport, so a download with the default setting may run.
        write(new File(dir, "pack.bin"), Arrays.copyOf(pack, 40));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        DownloadUtil.download(app, 1, "app1", "[" + entry + "}]");
        // The recorded /pack.bin request has bytes=40- as its body, showing the download resumed
        // from the partial file's length.
        waitFor(() -> server.posts("/pack.bin").stream().anyMatch(p -> p.body.equals("bytes=40-")));
        waitFor(() -> new File(dir, "pack.bin").length() == pack.length);
        assertArrayEquals(pack, Files.readAllBytes(new File(dir, "pack.bin").toPath()));
    }
}
