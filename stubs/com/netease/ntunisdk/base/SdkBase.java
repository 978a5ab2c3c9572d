package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): the base class of its plug-ins. SdkMgr creates
 * each plug-in with the game's context, calls init on ntInit, its sdkOn* hooks from handleOn*, extendFunc for the
 * JSON of its channel and share for the share channel it claims. A plug-in keeps its own props; setFeature sets
 * the same flag as setPropInt. Its loginDone and extendFuncCall go to the game's listeners set on SdkMgr.
 */
public abstract class SdkBase {
    protected Context myCtx;
    private final Map<String, String> props = new HashMap<>();

    public SdkBase(Context context) {
        myCtx = context;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void openManager();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract String getChannel();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    public abstract void upLoadUserInfo();

    public abstract void extendFunc(String json);

    public void extendFunc(String json, Object... args) {
        extendFunc(json);
    }

    /** The channel name of this plug-in when it shares shareInfo itself, else "". */
    protected String specialShareChannel(ShareInfo shareInfo) {
        return "";
    }

    public void share(ShareInfo shareInfo) {
    }

    protected void doSepcialConfigVal(JSONObject products) {
    }

    public void exit() {
    }

    public boolean openExitView() {
        return false;
    }

    public void sdkOnResume() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public int getPropInt(String key, int defaultValue) {
        String value = props.get(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public void setFeature(String feature, boolean on) {
        setPropInt(feature, on ? 1 : 0);
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public void loginDone(int retCode) {
        if (SdkMgr.inst != null && SdkMgr.inst.loginListener != null) {
            SdkMgr.inst.loginListener.loginDone(retCode);
        }
    }

    public void extendFuncCall(String json) {
        if (SdkMgr.inst != null && SdkMgr.inst.extendFuncListener != null) {
            SdkMgr.inst.extendFuncListener.onExtendFuncCall(json);
        }
    }
}
