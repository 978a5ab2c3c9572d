/*
 * Holds one process-wide host object in the static inst field: init builds it and replaces any
 * earlier one, and getInst gives null before init and after destroyInst, so plug-in replies routed
 * through SdkBase reach the game only while a host is set. Every plug-in class named in PLUGINS is
 * loaded by reflection in the constructor, and one that fails to load is logged and left out, so
 * getPlugin, hasFeature and the lifecycle fan-outs see only the plug-ins that loaded. Sign-in
 * state lives in the same string props map as the other properties, under LOGIN_STAT, UIN and
 * SESSION, while authType indexes AUTH_NAMES, where 0 means signed out, 1 guest and 2 bound. The
 * device id that getUdid returns is a random UUID stored in shared preferences on first use, so
 * the guest UIN stays the same across launches. ntExtendFunc reads "channel" first and drops any
 * JSON that fails to parse after logging it.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.netease.download.Downloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the UniSDK host (a sign-in and billing SDK, not rebuilt). It keeps props and features (one flag
 * store; hasFeature also answers for a flag that a hosted plug-in set), answers each call through the listener the
 * game set, and hosts the UniSDK plug-ins of this project.
 * Plainly: init fails while the device is offline; login signs in a local guest (uid from the device id, a new
 * session each time); every order comes back unpaid; there is no share target, web view, scanner, friend, account
 * manager, pause or exit view, so those answer at once as closed or empty (the exit view as failed to open).
 * Plug-ins: those of PLUGINS are created with the game's context, get init on ntInit, login on ntLogin, their sdkOn*
 * hooks from handleOn*, ntExtendFunc JSON whose "channel" is theirs (JSON naming no channel goes to all), and a
 * share whose channel they claim; their loginDone and extendFuncCall replies go to the game's listeners. JSON for a
 * channel of no plug-in (the host's own, such as its web view) comes back to the OnExtendFuncListener unchanged.
 */
public class SdkMgr implements GamerInterface {
    private static final String TAG = "UniSDK";
    /** The UniSDK plug-ins in the build, each created through its (Context) constructor. */
    private static final String[] PLUGINS = {
            "com.netease.ntunisdk.SdkMusicBox",
            "com.netease.ntunisdk.SdkVisionWidget",
            "com.netease.ntunisdk.SdkExtend",
            "com.netease.ntunisdk.SdkDownload",
    };
    private static final String CHANNEL = "guest";
    private static final String VERSION = "1.0";
    private static final String[] AUTH_NAMES = {"", "guest", "bound"};

    static SdkMgr inst;
    private static Downloader dlInst;

    private final Context ctx;
    private final Map<String, String> props = new HashMap<>();
    private final List<SdkBase> plugins = new ArrayList<>();
    private int authType;
    OnLoginDoneListener loginListener;
    OnExtendFuncListener extendFuncListener;
    private OnLogoutDoneListener logoutListener;
    private OnLeaveSdkListener leaveSdkListener;
    private OnOrderCheckListener orderListener;
    private OnContinueListener continueListener;
    private OnExitListener exitListener;
    private OnWebViewListener webViewListener;
    private OnShareListener shareListener;
    private OnCodeScannerListener codeScannerListener;
    private QueryFriendListener queryFriendListener;

    private SdkMgr(Context context) {
        ctx = context;
        setPropInt("FEATURE_HAS_LOGOUT", 1);
        setPropInt("FEATURE_HAS_SWITCH_ACCOUNT", 1);
        setPropInt("FEATURE_EXIT_VIEW", 1);
        for (String name : PLUGINS) {
            try {
                plugins.add((SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(context));
            } catch (ReflectiveOperationException e) {
                UniSdkUtils.e(TAG, "plug-in " + name + ": " + e);
            }
        }
    }

    public static void init(Context context) {
        inst = new SdkMgr(context);
    }

    public static SdkMgr getInst() {
        return inst;
    }

    public static void destroyInst() {
        inst = null;
    }

    public static Downloader getDLInst() {
        if (dlInst == null) {
            dlInst = new Downloader();
        }
        return dlInst;
    }

    /** The plug-in whose getChannel() is channel, or null. */
    public SdkBase getPlugin(String channel) {
        for (SdkBase plugin : plugins) {
            if (plugin.getChannel().equals(channel)) {
                return plugin;
            }
        }
        return null;
    }

    private void note(String call, Object... args) {
        UniSdkUtils.i(TAG, call + Arrays.toString(args));
    }

    // props and features

    public String getPropStr(String key) {
        return props.get(key);
    }

    public String getPropStr(String key, String defaultValue) {
        String value = props.get(key);
        return value == null ? defaultValue : value;
    }

    public void setPropStr(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    public int getPropInt(String key, int defaultValue) {
        String value = props.get(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public boolean hasFeature(String feature) {
        for (SdkBase plugin : plugins) {
            if (plugin.getPropInt(feature, 0) != 0) {
                return true;
            }
        }
        return getPropInt(feature, 0) != 0;
    }

    public void setUserInfo(String key, String value) {
        setPropStr(key, value);
    }

    public String getChannel() {
        return CHANNEL;
    }

    public String getAppChannel() {
        return CHANNEL;
    }

    public String getSDKVersion(String channel) {
        SdkBase plugin = getPlugin(channel);
        return plugin != null ? plugin.getSDKVersion() : VERSION;
    }

    public String getUdid() {
        SharedPreferences prefs = ctx.getSharedPreferences("unisdk_standin", Context.MODE_PRIVATE);
        if (!prefs.contains("udid")) {
            prefs.edit().putString("udid", UUID.randomUUID().toString()).apply();
        }
        return prefs.getString("udid", "");
    }

    public String getPlatform() {
        return "android";
    }

    public boolean ntHasPlatform(String platform) {
        return false;
    }

    // listeners

    public void setLoginListener(OnLoginDoneListener l, int thread) { loginListener = l; }
    public void setLogoutListener(OnLogoutDoneListener l, int thread) { logoutListener = l; }
    public void setLeaveSdkListener(OnLeaveSdkListener l, int thread) { leaveSdkListener = l; }
    public void setOrderListener(OnOrderCheckListener l, int thread) { orderListener = l; }
    public void setContinueListener(OnContinueListener l, int thread) { continueListener = l; }
    public void setExitListener(OnExitListener l, int thread) { exitListener = l; }
    public void setWebViewListener(OnWebViewListener l, int thread) { webViewListener = l; }
    public void setShareListener(OnShareListener l, int thread) { shareListener = l; }
    public void setCodeScannerListener(OnCodeScannerListener l, int thread) { codeScannerListener = l; }
    public void setQueryFriendListener(QueryFriendListener l, int thread) { queryFriendListener = l; }
    public void setExtendFuncListener(OnExtendFuncListener l, int thread) { extendFuncListener = l; }

    // init and account

    public void ntInit(OnFinishInitListener listener) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listener.finishInit(1);
            return;
        }
        for (final SdkBase plugin : plugins) {
            plugin.init(code -> note("init " + plugin.getChannel(), code));
        }
        listener.finishInit(0);
    }

    public void ntLogin() {
        setPropStr("UIN", "guest_" + getUdid());
        setPropStr("SESSION", UUID.randomUUID().toString());
        setPropInt("LOGIN_STAT", 1);
        authType = 1;
        if (loginListener != null) {
            loginListener.loginDone(0);
        }
        for (SdkBase plugin : plugins) {
            plugin.login();
        }
    }

    public void ntLogout() {
        setPropStr("UIN", null);
        setPropStr("SESSION", null);
        setPropInt("LOGIN_STAT", 0);
        authType = 0;
        if (logoutListener != null) {
            logoutListener.logoutDone(0);
        }
    }

    public void ntSwitchAccount() {
        ntLogout();
        ntLogin();
    }

    public void ntGuestBind() {
        if (hasLogin() && loginListener != null) {
            authType = 2;
            loginListener.loginDone(0);
        }
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public int getAuthType() {
        return authType;
    }

    public String getAuthTypeName() {
        return AUTH_NAMES[authType];
    }

    public void ntOpenManager() {
        if (leaveSdkListener != null) {
            leaveSdkListener.leaveSdk(0);
        }
    }

    public void ntGameLoginSuccess() {
        note("ntGameLoginSuccess", getPropStr("UIN"));
    }

    public void ntUpLoadUserInfo() {
        note("ntUpLoadUserInfo", getPropStr("USERINFO_UID"));
    }

    // payment

    public void ntCheckOrder(OrderInfo order) {
        if (order.orderId == null || order.orderId.isEmpty()) {
            order.orderId = UUID.randomUUID().toString();
        }
        order.orderStatus = OrderInfo.ORDER_STATUS_UNPAID;
        order.orderErrReason = "unpaid";
        if (orderListener != null) {
            orderListener.orderCheckDone(order);
        }
    }

    public void ntConsume(OrderInfo order) {
        if (orderListener != null) {
            orderListener.orderConsumeDone(order);
        }
    }

    public String getPayChannel() {
        return "";
    }

    public String getPayChannelByPid(String pid) {
        return "";
    }

    // share, friends, views

    public void ntShare(ShareInfo shareInfo) {
        for (SdkBase plugin : plugins) {
            if (plugin.getChannel().equals(plugin.specialShareChannel(shareInfo))) {
                plugin.share(shareInfo);
                return;
            }
        }
        if (shareListener != null) {
            shareListener.onShareFinished(false);
        }
    }

    public void ntQueryFriendList() {
        if (queryFriendListener != null) {
            queryFriendListener.onQueryFriendListFinished(new ArrayList<AccountInfo>());
        }
    }

    public void ntQueryFriendListInGame() {
        if (queryFriendListener != null) {
            queryFriendListener.onQueryFriendListInGameFinished(new ArrayList<AccountInfo>());
        }
    }

    public void ntQueryMyAccount() {
        if (queryFriendListener != null) {
            queryFriendListener.onQueryMyAccountFinished(new AccountInfo(getPropStr("UIN", ""), AUTH_NAMES[authType]));
        }
    }

    public void ntShowDaren() {
        note("ntShowDaren");
    }

    public void ntIsDarenUpdated() {
        if (queryFriendListener != null) {
            queryFriendListener.onIsDarenUpdated(false);
        }
    }

    public void ntOpenWebView(String type) {
        if (webViewListener != null) {
            webViewListener.OnWebViewNativeCall(type, "");
        }
    }

    public void ntPresentQRCodeScanner(String title, int scanRegionType) {
        if (codeScannerListener != null) {
            codeScannerListener.codeScannerFinish(scanRegionType, "");
        }
    }

    public void ntOpenPauseView() {
        if (continueListener != null) {
            continueListener.continueGame();
        }
    }

    public void ntOpenExitView() {
        if (exitListener != null) {
            exitListener.onOpenExitViewFailed();
        }
    }

    public void exit() {
        for (SdkBase plugin : plugins) {
            plugin.exit();
        }
    }

    public void ntSetFloatBtnVisible(boolean visible) { note("ntSetFloatBtnVisible", visible); }
    public void ntShowCompactView(boolean show) { note("ntShowCompactView", show); }
    public void ntGetAnnouncementInfo() { note("ntGetAnnouncementInfo"); }
    public void ntTrackCustomEvent(String event, String json) { note("ntTrackCustomEvent", event, json); }
    public void ntAntiAddiction(String json) { note("ntAntiAddiction", json); }
    public void ntUpdateRank(String type, double value) { note("ntUpdateRank", type, value); }

    public int DRPF(String json) {
        note("DRPF", json);
        return 0;
    }

    // extend functions

    public void ntExtendFunc(String json) {
        ntExtendFunc(json, (Object[]) null);
    }

    public void ntExtendFunc(String json, Object... args) {
        String channel;
        try {
            channel = new JSONObject(json).optString("channel");
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "ntExtendFunc: " + e);
            return;
        }
        for (SdkBase plugin : plugins) {
            if (channel.isEmpty() || plugin.getChannel().equals(channel)) {
                if (args == null) {
                    plugin.extendFunc(json);
                } else {
                    plugin.extendFunc(json, args);
                }
            }
        }
        if (!channel.isEmpty() && getPlugin(channel) == null && extendFuncListener != null) {
            extendFuncListener.onExtendFuncCall(json);
        }
    }

    // lifecycle

    public void handleOnResume() {
        for (SdkBase plugin : plugins) plugin.sdkOnResume();
    }

    public void handleOnRestart() {
        for (SdkBase plugin : plugins) plugin.sdkOnRestart();
    }

    public void handleOnStop() {
        for (SdkBase plugin : plugins) plugin.sdkOnStop();
    }

    public void handleOnNewIntent(Intent intent) {
        for (SdkBase plugin : plugins) plugin.sdkOnNewIntent(intent);
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase plugin : plugins) plugin.sdkOnActivityResult(requestCode, resultCode, data);
    }

    public void handleOnPause() { }
    public void handleOnStart() { }
    public void handleOnSaveInstanceState(Bundle state) { }
    public void handleOnBackPressed() { }
    public void handleOnConfigurationChanged(Configuration configuration) { }
}
