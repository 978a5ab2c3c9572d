/*
 * Drives the vision widget plug-in the way the game does, with requests built as JSON on the VW
 * prefix. Each request goes through call from VisionTestBase, whose returned JSONObject is the
 * plug-in's answer; app, server, launcher, game, replies and waitFor come from the same base
 * class. Widget state is then checked in two places: the library's stored config and flags read
 * through WidgetApiUtil, and the enabled setting of the three provider components. The first test
 * prepares state before launching a Client so that start-up init can be observed; the others act
 * on what the base class has set up.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.netease.harrypotter.tw.Client;
import com.netease.neox.NativeInterface;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.ArrayList;
import java.util.List;

import org.belnofen.widget.VisionTestBase;
import org.belnofen.widget.provider.WidgetLargeProvider;
import org.belnofen.widget.provider.WidgetMediumProvider;
import org.belnofen.widget.provider.WidgetSmallProvider;
import org.belnofen.widget.util.WidgetApiUtil;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The plug-in as the game drives it: init at the start, the engine's extend functions through Channel and the UniSDK stand-in. */
public class SdkVisionWidgetTest extends VisionTestBase {
    /**
     * This is the opening of every request up to the methodId value. Callers append the quoted
     * method name, any further fields and the closing brace, so VW + "\"refresh\"}" gives
     * {"channel":"visionwidget","methodId":"refresh"}.
     */
    private static final String VW = "{\"channel\":\"visionwidget\",\"methodId\":";

    private List<Integer> providerStates() {
        List<Integer> states = new ArrayList<>();
        // The order small, medium, large matches the order of the expected lists below.
        for (Class<?> c : new Class<?>[]{WidgetSmallProvider.class, WidgetMediumProvider.class, WidgetLargeProvider.class}) {
            states.add(app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, c)));
        }
        return states;
    }

    @Test
    public void initAtTheGamesStartReplaysTheCachedDrpfKeyAllowsTheProvidersAndFinishes() {
        // Banning before launch leaves the providers disabled, so the wait at the end shows that
        // start-up enables them again.
        call(VW + "\"banWidget\"}");
        SharedPreferences drpf = app.getSharedPreferences("visionwidget_drpf_cache", Context.MODE_PRIVATE);
        // A DRPF entry committed before launch must be logged under the UniSDK tag as DRPF[...]
        // and then removed by init.
        drpf.edit().putString("drpf_cache_key", "{\"type\":\"widget_click\"}").commit();
        Robolectric.buildActivity(Client.class).setup();

        assertTrue(NativeInterface.calls.contains("NativeOnInitSdk[0]"));
        assertTrue(ShadowLog.getLogsForTag("UniSDK").stream().anyMatch(l -> l.msg.equals("DRPF[{\"type\":\"widget_click\"}]")));
        assertFalse(drpf.contains("drpf_cache_key"));
        int enabled = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        // At start-up the providers are enabled after init returns, so their state is polled with
        // waitFor rather than asserted once.
        waitFor(() -> providerStates().equals(List.of(enabled, enabled, enabled)));
    }

    @Test
    public void extendFunctionsConfigureTheLibraryAndReply() {
        // setUp with both domain and gameId answers code 0 and "success".
        JSONObject reply = call(VW + "\"setUp\",\"domain\":\"" + server.url() + "\",\"gameId\":\"g1\"}");
        assertEquals(0, reply.getIntValue("code"));
        assertEquals("success", reply.getString("errorMsg"));
        call(VW + "\"setLogin\",\"roleId\":\"r1\",\"server\":\"s1\",\"extra\":\"x\"}");
        call(VW + "\"setEnv\",\"env\":\"test\"}");
        JSONObject config = WidgetApiUtil.getConfig(app);
        assertEquals(server.url(), config.getString("domain"));
        assertEquals("r1", config.getString("roleId"));
        assertEquals("test", config.getString("env"));
        // The stored extra data names the role role_id, not roleId.
        assertTrue(config.getString("extraData").contains("\"role_id\":\"r1\""));
        assertEquals("com.netease.ntunisdk.visionwidget.OnVisionWidgetClick", WidgetApiUtil.getOnWidgetClickCallback(app));

        assertEquals(Boolean.FALSE, call(VW + "\"isAdded\",\"roleId\":\"r1\",\"server\":\"s1\"}").getBoolean("result"));
        // Marks a widget as added for server s1, role r1 and app id app1 directly in the library.
        // After that, isAdded turns true, while a lookup with another appId stays false.
        WidgetApiUtil.updateWidgetAdded(app, "s1", "r1", "app1");
        assertEquals(Boolean.TRUE, call(VW + "\"isAdded\",\"roleId\":\"r1\",\"server\":\"s1\"}").getBoolean("result"));
        assertEquals(Boolean.FALSE, call(VW + "\"isAddedWithAppId\",\"roleId\":\"r1\",\"server\":\"s1\",\"appId\":\"x\"}").getBoolean("result"));
        assertEquals(Boolean.TRUE, call(VW + "\"isShortcutPermissionGranted\"}").getBoolean("result"));
        assertEquals(0, call(VW + "\"refresh\"}").getIntValue("errorCode"));
        // The request answers errorCode 0, and the game activity starts the app-details settings
        // screen.
        assertEquals(0, call(VW + "\"gotoMiuiShortcutPermissionPage\"}").getIntValue("errorCode"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

        // Ban and allow take effect before call returns here, unlike at start-up, so the states
        // are asserted directly.
        call(VW + "\"banWidget\"}");
        int disabled = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        assertEquals(List.of(disabled, disabled, disabled), providerStates());
        call(VW + "\"allowWidget\"}");
        int enabled = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        assertEquals(List.of(enabled, enabled, enabled), providerStates());
    }

    @Test
    public void addWidget2DesktopWithResRepliesWhenTheLauncherPlacesTheWidgetOrOnTimeout() {
        // For the small size the launcher places the widget: the answer is 200 with the appId
        // echoed, and the small provider holds one widget id.
        JSONObject placed = call(VW + "\"addWidget2DesktopWithRes\",\"appId\":\"app1\",\"size\":\"small\",\"timeout\":5000}");
        assertEquals(200, placed.getIntValue("errorCode"));
        assertEquals("app1", placed.getString("appId"));
        assertEquals(1, launcher.getAppWidgetIds(new ComponentName(app, WidgetSmallProvider.class)).length);

        // the launcher answers only after the main thread has run the 0 ms timeout
        JSONObject late = call(VW + "\"addWidget2DesktopWithRes\",\"appId\":\"app1\",\"size\":\"medium\",\"timeout\":0}");
        // A 0 ms timeout fires before the launcher answers, so the reply is 202 with "timeout".
        assertEquals(202, late.getIntValue("errorCode"));
        assertEquals("timeout", late.getString("errorMsg"));
    }

    @Test
    public void badRequestsGetTheirErrorCodesAndWebViewRequestsGoBackToTheWebView() {
        // Missing fields get code 1 (no gameId for setUp, no appId for addWidget2Desktop), and an
        // unknown method gets 2.
        assertEquals(1, call(VW + "\"setUp\",\"domain\":\"d\"}").getIntValue("code"));
        assertEquals(1, call(VW + "\"addWidget2Desktop\",\"size\":\"small\"}").getIntValue("code"));
        assertEquals(2, call(VW + "\"noSuchMethod\"}").getIntValue("code"));

        // A callback_id marks a web view request. The reply is readdressed to the ngwebview
        // channel's NGWebViewCallbackToWeb, keeping the same callback_id and the result.
        JSONObject web = call(VW + "\"isShortcutPermissionGranted\",\"callback_id\":\"cb7\"}");
        assertEquals("ngwebview", web.getString("channel"));
        assertEquals("NGWebViewCallbackToWeb", web.getString("methodId"));
        assertEquals("cb7", web.getString("callback_id"));
        assertEquals(Boolean.TRUE, web.getBoolean("result"));

        int before = replies().size();
        // Calling the plug-in directly with another channel, or with no channel, adds no reply.
        SdkMgr.getInst().getPlugin("visionwidget").extendFunc("{\"channel\":\"other\",\"methodId\":\"setUp\"}");
        SdkMgr.getInst().getPlugin("visionwidget").extendFunc("{\"methodId\":\"nothing\"}");
        assertEquals(before, replies().size());
    }
}
