/*
 * Tests the UX widgets of the parse package under Robolectric. Providers are installed from the
 * manifest and placed through the shadow AppWidgetManager, and WidgetHolder gets the
 * WidgetServer's url with a game, token and order id, plus a role. AsyncTask work runs inline
 * through the overridden executor, so after placing or redrawing, one idle of the main looper
 * brings the drawn view, which the tests read as flattened TextView texts or bitmap pixels. Server
 * posts are read from server.received in arrival order, so indexes depend on how many fetches each
 * earlier step caused. The cases cover unbound and bound drawing, caching and fallback, the
 * parsers, click routing through UXWidgetReceiveActivity, the log, pinning, banning and saving
 * config.
 */
package org.belnofen.widget.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.belnofen.widget.parse.api.ApiUtil;
import org.belnofen.widget.parse.config.WidgetApiConfig;
import org.belnofen.widget.parse.handler.WidgetHolder;
import org.belnofen.widget.parse.handler.WidgetUtil;
import org.belnofen.widget.parse.model.WidgetRoleInfo;
import org.belnofen.widget.parse.model.log.WidgetLog;
import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.WidgetLargeProvider;
import org.belnofen.widget.parse.provider.WidgetMediumProvider;
import org.belnofen.widget.parse.provider.WidgetSmallProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import widgetserver.WidgetServer;

@RunWith(RobolectricTestRunner.class)
public class UXWidgetTest {
    /**
     * One successful get_data answer whose first res entry gives role, level and the signin state
     * on; one test makes a failing variant by replacing "on".
     */
    static final String DATA = "{\"success\":true,\"res\":[{\"data\":{\"role\":{\"content\":\"Robin\"},"
            + "\"level\":{\"content\":\"30\"},\"signin\":{\"selected\":\"on\"}},\"config\":{}}]}";

    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    WidgetServer server;

    @Before
    public void setUp() throws Exception {
        // the provider's fetch runs at once; its result still comes back through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new WidgetServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The launcher: the provider is installed from the manifest, then a widget of it is placed. */
    int place(Class<? extends AppWidgetProvider> cls) throws Exception {
        install(new ComponentName(app, cls));
        // cls.newInstance() is only used to read its empty layout; createWidget inflates that
        // layout and runs the provider's update, and the idle then delivers the fetch result
        // posted back to the main looper.
        int id = shadowOf(manager).createWidget(cls, ((UXProvider) cls.newInstance()).getEmptyLayout());
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    static WidgetRoleInfo role(String server, String roleId) {
        WidgetRoleInfo role = new WidgetRoleInfo();
        role.setUdid("udid1");
        role.setServer(server);
        role.setRoleId(roleId);
        return role;
    }

    void install(ComponentName name) throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = name;
        info.providerInfo = app.getPackageManager().getReceiverInfo(name, PackageManager.GET_META_DATA);
        shadowOf(manager).addInstalledProvidersForProfile(null, info); // null: the current user, as the code asks
    }

    void login(String server, String roleId) {
        // Sets the server url, game1, token1 and order1, then logs the role in; the bound test
        // finds these values in the post body.
        WidgetHolder.setApiConfig(app, this.server.url(), "game1", "token1", "order1");
        WidgetHolder.login(app, role(server, roleId));
    }

    /**
     * Depth-first like VisionTestBase.views but filtered by type; a matching view comes before its
     * matching descendants.
     */
    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : views(view, TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    int logoPixel(View view) {
        // The first ImageView in depth-first order is taken as the logo; its pixel at 1,1 tells
        // which image was drawn.
        Bitmap logo = ((BitmapDrawable) views(view, ImageView.class).get(0).getDrawable()).getBitmap();
        return logo.getPixel(1, 1);
    }

    @Test
    @Config(qualifiers = "b+zh+Hant+TW")
    public void unboundWidgetShowsTheUnbindItemsTranslated() throws Exception {
        View view = shadowOf(manager).getViewFor(place(WidgetSmallProvider.class));

        assertEquals(List.of("登入遊戲後顯示角色資訊"), texts(view));
        assertEquals(Color.rgb(40, 120, 200), logoPixel(view));
        // An unbound widget posts nothing.
        assertTrue(server.received.isEmpty());
    }

    void redraw() {
        // Redraws every small widget; the idle delivers the fetch result.
        WidgetHolder.updateWidget(app, WidgetSmallProvider.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boundWidgetMergesTheServerDataCachesItAndFallsBack() throws Exception {
        server.answer("get_data", DATA);
        login("s1", "r9");
        int id = place(WidgetSmallProvider.class);

        // The bound layout's five texts in drawing order: role, level, its tail, the selected
        // signin state's text and the rich child.
        List<String> bound = List.of("Robin", "30", " Lv", "Signed in today", "S");
        assertEquals(bound, texts(shadowOf(manager).getViewFor(id)));
        JSONObject post = server.received.get(0).json();
        assertEquals("get_data", post.getString("request"));
        // The body fields are compared as one list so a mismatch shows all of them.
        assertEquals(List.of("game1", "token1", "order1", "s1", "r9", "default_small_widget", "small", "android"),
                List.of(post.getString("gameId"), post.getString("token"), post.getString("orderId"),
                        post.getString("server"), post.getString("roleId"), post.getString("widgetId"),
                        post.getString("widgetSize"), post.getString("platform")));

        // the server fails: the role's cached answer is drawn
        server.answer("get_data", "{\"success\":false}");
        redraw();
        assertEquals(bound, texts(shadowOf(manager).getViewFor(id)));

        // another role with nothing cached: the asset's empty section, then the empty layout
        login("s1", "r10");
        redraw();
        assertEquals(List.of("No data yet, open the game"), texts(shadowOf(manager).getViewFor(id)));
        // Three posts in all, from the first draw, the failing redraw and r10's redraw, so the
        // fallbacks came after a request, not instead of one.
        assertEquals(3, server.received.size());
    }

    TextView text(View view, String content) {
        for (TextView text : views(view, TextView.class)) {
            if (text.getText().toString().equals(content)) {
                return text;
            }
        }
        // Fails naming the missing content instead of returning null.
        throw new AssertionError(content + " not shown");
    }

    @Test
    public void parsersDrawTextRichFrameImageAndState() throws Exception {
        server.answer("get_data", DATA);
        login("s1", "r9");
        View view = shadowOf(manager).getViewFor(place(WidgetSmallProvider.class));

        // text: bold, one line, placed at x, y - 2 with the design width and the font's height + 5
        TextView role = text(view, "Robin");
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) role.getLayoutParams();
        assertEquals(List.of(12, 62, 131, 21), List.of(params.leftMargin, params.topMargin, params.width, params.height));
        assertEquals(Typeface.BOLD, role.getTypeface().getStyle());
        assertEquals(1, role.getMaxLines());
        // the tail sits beside its text
        assertEquals(text(view, "30").getParent(), text(view, " Lv").getParent());
        // rich: its right-aligned, kerned child
        TextView server = text(view, "S");
        // Only the relative horizontal bits are kept, so END matches whatever vertical gravity is
        // also set.
        assertEquals(Gravity.END, server.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(0.1f, server.getLetterSpacing(), 0.001f);
        assertEquals(Color.parseColor("#B3FFFFFF"), server.getCurrentTextColor());
        // frame: full size, "RRGGBBAA" background, clickable
        View frame = view.findViewById(R.id.one_layout_frame);
        assertEquals(0xFF2B2D42, ((ColorDrawable) frame.getBackground()).getColor());
        assertEquals(155, frame.getLayoutParams().width);
        assertTrue(frame.hasOnClickListeners());
        // image: the design's logo
        assertEquals(Color.rgb(200, 160, 40), logoPixel(view));
        // state: only the selected state's items
        assertEquals(0, texts(view).indexOf("Not signed in today") + 1);
    }

    @Test
    public void clickOpensTheAppRunsTheCallbackAndLogsIt() throws Exception {
        WidgetHolder.setOnWidgetClickCallback(app, RecordingClickCallback.class);
        // The list is static, so clicks from earlier tests are cleared.
        RecordingClickCallback.clicks.clear();
        View view = shadowOf(manager).getViewFor(place(WidgetSmallProvider.class));
        // Reading the log empties it (see the holder test), so this read drops the placing entry
        // and the later read holds only the click.
        WidgetHolder.getWidgetLog(app);

        view.findViewById(R.id.one_layout_frame).performClick();
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(UXWidgetReceiveActivity.class.getName(), click.getComponent().getClassName());
        // setup() runs the activity, which opens the launcher activity, calls the callback and
        // logs the click.
        UXWidgetReceiveActivity activity = Robolectric.buildActivity(UXWidgetReceiveActivity.class, click).setup().get();

        // the app's launcher activity
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(List.of("default_small_widget small login {}"), RecordingClickCallback.clicks);
        assertTrue(activity.isFinishing());
        WidgetLog log = WidgetHolder.getWidgetLog(app).get(0);
        // The log's widget id joins design id and size with an underscore; is_success is 1.
        assertEquals(List.of("default_small_widget_small", "onClick", "login", "1"),
                List.of(log.getWidget_id(), log.getState(), log.getLink(), log.getIs_success()));
    }

    @Test
    public void clickWithoutALinkDoesNothingAndAnUnloadableCallbackFallsBackToTheDefault() {
        // A class name that cannot be loaded.
        WidgetUtil.setOnWidgetClickCallback(app, "no.such.Callback");
        Intent click = new Intent(app, UXWidgetReceiveActivity.class)
                .putExtra("widgetId", "default_small_widget").putExtra("widgetSize", "small");

        // Without a link extra nothing is logged.
        Robolectric.buildActivity(UXWidgetReceiveActivity.class, click).setup();
        assertTrue(WidgetHolder.getWidgetLog(app).isEmpty());

        // putExtra changes the same intent, so the second run has the link.
        Robolectric.buildActivity(UXWidgetReceiveActivity.class, click.putExtra("link", "open_home")).setup();
        assertEquals("open_home", WidgetHolder.getWidgetLog(app).get(0).getLink());
    }

    /** A host app's click callback declared inside another class. */
    public static class NestedClickCallback extends RecordingClickCallback {
    }

    @Test
    public void aNestedCallbackClassGetsTheClick() {
        WidgetHolder.setOnWidgetClickCallback(app, NestedClickCallback.class);
        RecordingClickCallback.clicks.clear();
        Intent click = new Intent(app, UXWidgetReceiveActivity.class).putExtra("widgetId", "default_small_widget")
                .putExtra("widgetSize", "small").putExtra("link", "open_home");

        Robolectric.buildActivity(UXWidgetReceiveActivity.class, click).setup();
        // The nested class inherits the static list, so one recorded click shows it was loaded and
        // called.
        assertEquals(1, RecordingClickCallback.clicks.size());
    }

    @Test
    public void settingActivityShowsItsLayout() {
        UXWidgetSettingActivity activity = Robolectric.buildActivity(UXWidgetSettingActivity.class).setup().get();

        TextView text = activity.findViewById(R.id.ux_widget_setting_text);
        assertEquals(app.getString(R.string.ux_widget_setting), text.getText().toString());
    }

    @Test
    public void holderConfiguresRefreshesAndReportsThePlacedWidgets() throws Exception {
        server.answer("get_data", DATA);
        // initConfig sets the api config and the click callback in one call.
        WidgetHolder.initConfig(app, new WidgetApiConfig(server.url(), "game1", "token1", "order1"),
                RecordingClickCallback.class);
        WidgetHolder.login(app, role("s1", "r9"));
        int small = place(WidgetSmallProvider.class);
        place(WidgetMediumProvider.class);
        assertEquals(2, WidgetHolder.getWidgetLog(app).size());
        // The first read returns the two placement entries and empties the log, so the second read
        // is empty.
        assertTrue(WidgetHolder.getWidgetLog(app).isEmpty());

        // After the token change every placed UX widget fetches again; the idle delivers their
        // results.
        WidgetHolder.refreshToken(app, "token2");
        WidgetHolder.updateAllWidget(app);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> posts = new ArrayList<>();
        // Posts 0 and 1 came from placing and 2 and 3 from the refresh; sorting keeps the check
        // independent of their order.
        for (WidgetServer.Post post : server.received.subList(2, 4)) {
            posts.add(post.json().getString("widgetId") + " " + post.json().getString("token"));
        }
        posts.sort(null);
        assertEquals(List.of("default_medium_widget token2", "default_small_widget token2"), posts);
        // Widget info maps each design id to JSON naming its provider class and its placed ids.
        Map<String, String> info = WidgetHolder.getWidgetInfo(app);
        assertEquals(Set.of("default_small_widget", "default_medium_widget"), info.keySet());
        JSONObject smallInfo = JSON.parseObject(info.get("default_small_widget"));
        assertEquals(WidgetSmallProvider.class.getName(), smallInfo.getString("uxProvider"));
        assertEquals(List.of(small), smallInfo.getJSONArray("widgetIds").toJavaList(Integer.class));
        // Two more log entries, from the refresh.
        assertEquals(2, WidgetHolder.getWidgetLog(app).size());
        assertEquals(RecordingClickCallback.class.getName(), WidgetUtil.getOnWidgetClickCallback(app));
    }

    @Test
    public void holderPinsBansAllowsAndSavesConfig() {
        server.answer("put_data", "{\"success\":true}");
        WidgetHolder.setApiConfig(app, server.url(), "game1", "token1", "order1");
        // Pin support lets addWidget2Desktop place the large widget at once; put_data is answered
        // for saveConfig below.
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        ComponentName large = new ComponentName(app, WidgetLargeProvider.class);
        PackageManager pm = app.getPackageManager();

        WidgetHolder.addWidget2Desktop(app, WidgetLargeProvider.class);
        assertEquals(1, manager.getAppWidgetIds(large).length);
        // Pinning logs under the design id and size joined by an underscore.
        assertEquals("default_large_widget_large", WidgetHolder.getWidgetLog(app).get(0).getWidget_id());

        WidgetHolder.banWidget(app, WidgetLargeProvider.class);
        // Banning disables the provider component and allowing enables it again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(large));
        WidgetHolder.allowWidget(app, WidgetLargeProvider.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(large));

        JSONObject config = JSON.parseObject("{\"theme\":\"dark\"}");
        JSONObject answer = ApiUtil.saveConfig(app, role("s1", "r9"), "default_large_widget", "large", config);
        assertTrue(answer.getBooleanValue("success"));
        JSONObject post = server.received.get(0).json();
        assertEquals(List.of("put_data", "r9", "default_large_widget", "token1"), List.of(post.getString("request"),
                post.getString("roleId"), post.getString("widgetId"), post.getString("token")));
        // The config is sent unchanged as widgetInfo.
        assertEquals(config, post.getJSONObject("widgetInfo"));
    }

    /** A provider whose design asset is missing. */
    public static class NoDesignProvider extends WidgetSmallProvider {
        @Override
        public String getFigmaFilePath() {
            return "missing.json";
        }
    }

    @Test
    public void withoutADesignTheEmptyLayoutShows() throws Exception {
        // Created without place(), so nothing is installed, and with one_layout_relative as its
        // layout.
        int id = shadowOf(manager).createWidget(NoDesignProvider.class, R.layout.one_layout_relative);
        View view = shadowOf(manager).getViewFor(id);

        assertEquals(List.of(app.getString(R.string.ux_widget_empty)), texts(view));
    }

    @Test
    public void withoutARoleOrAnApiDomainNothingIsPosted() throws Exception {
        server.answer("get_data", DATA);
        // A role without any api config: the widget shows the no-data text and posts nothing.
        WidgetHolder.login(app, role("s1", "r9"));
        int id = place(WidgetSmallProvider.class);
        assertEquals(List.of("No data yet, open the game"), texts(shadowOf(manager).getViewFor(id)));

        login("s1", "r9");
        // Logging out after a full login clears the role; the redraw shows the login prompt and
        // still posts nothing.
        WidgetHolder.logout(app);
        redraw();
        assertEquals(List.of("Log in to the game to show your role"), texts(shadowOf(manager).getViewFor(id)));
        assertNull(WidgetHolder.getRoleInfo(app));
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void anItemThatFailsIsLeftOutAndTheRestDrawn() throws Exception {
        // With "unknown" the signin state matches no case; that item is dropped and the others are
        // drawn.
        server.answer("get_data", DATA.replace("\"on\"", "\"unknown\""));
        login("s1", "r9");
        View view = shadowOf(manager).getViewFor(place(WidgetSmallProvider.class));

        assertEquals(List.of("Robin", "30", " Lv", "S"), texts(view));
    }

    @Test
    public void updateAllPassesOverTheVisionWidgetsOfThePackage() throws Exception {
        server.answer("get_data", DATA);
        login("s1", "r9");
        place(WidgetSmallProvider.class);
        // A vision-package small provider of the same app is installed and bound as id 100, and
        // updateAllWidget has to pass over it.
        ComponentName vision = new ComponentName(app, org.belnofen.widget.provider.WidgetSmallProvider.class);
        install(vision);
        shadowOf(manager).bindAppWidgetId(100, vision);

        WidgetHolder.updateAllWidget(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Set.of("default_small_widget"), WidgetHolder.getWidgetInfo(app).keySet());
        // Two posts: one from placing and one from the update, none for the vision widget.
        assertEquals(2, server.received.size());
    }
}
