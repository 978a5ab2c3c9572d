/*
 * Runs the "musicbox" channel as a thin shell around one ExtendFuncHandler, which is built with
 * this instance when the object is created. init switches MbLog debug output from the DEBUG_MODE
 * prop and then initialises the handler with the context. extendFunc goes straight to the handler.
 * The new-intent, resume, stop, exit and activity-result callbacks each call the base class first
 * and then forward to the handler. Login, session and order methods are empty or return null.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.musicbox.ExtendFuncHandler;
import com.netease.ntunisdk.musicbox.utils.MbLog;

public class SdkMusicBox extends SdkBase {
    private static final String TAG = "SdkMusicBox";

    public static final String CHANNEL = "musicbox";
    private static final String VERSION = "2.0.1";

    /**
     * Field initialisers run before the constructor body, so the handler is created before the
     * features below are set.
     */
    private final ExtendFuncHandler extendFuncHandler = new ExtendFuncHandler(this);

    public SdkMusicBox(Context context) {
        super(context);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    /**
     * Any nonzero DEBUG_MODE, such as 1 or -1, turns debug logging on, while 0 or an absent prop
     * (default 0) turns it off. If myCtx is not an Activity, the cast throws and the exception is
     * logged. finishInit(0) is still sent whenever a listener is given.
     */
    @Override
    public void init(OnFinishInitListener listener) {
        MbLog.setIsDebug(getPropInt("DEBUG_MODE", 0) != 0);
        try {
            extendFuncHandler.init((Activity) myCtx);
        } catch (Exception ex) {
            MbLog.e2(TAG, "init", ex);
        }

        if (listener != null) listener.finishInit(0);
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    /*
     * Note: 渠道标识
     */
    @Override
    public String getChannel() {
        return CHANNEL;
    }

    /*
     * Note: 当前版本号
     */
    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void extendFunc(String param) {
        if (extendFuncHandler != null) {
            extendFuncHandler.extendFunc(param);
        }
    }

    /**
     * Here and in the lifecycle overrides below, super runs before the handler, so base-class
     * handling always comes first.
     */
    @Override
    public void sdkOnNewIntent(Intent intent) {
        super.sdkOnNewIntent(intent);
        if (extendFuncHandler != null) {
            extendFuncHandler.sdkOnNewIntent(intent);
        }
    }

    @Override
    public void sdkOnResume() {
        super.sdkOnResume();
        if (extendFuncHandler != null) extendFuncHandler.onResume();
    }

    @Override
    public void sdkOnStop() {
        super.sdkOnStop();
        if (extendFuncHandler != null) {
            extendFuncHandler.onStop();
        }
    }

    @Override
    public void exit() {
        super.exit();
        if (extendFuncHandler != null) {
            extendFuncHandler.exit();
        }
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.sdkOnActivityResult(requestCode, resultCode, data);
        if (extendFuncHandler != null) {
            extendFuncHandler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
