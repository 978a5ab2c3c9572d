/*
 * Serves as the "extend" channel, which has no real account or payment. init registers a
 * HotspotInfo receiver on the context and hands this instance to NetworkCardInfo before reporting
 * success, and login stores a fixed uid and session. Both extendFunc overloads parse the JSON
 * request and pass its methodId to the ExtendFuncManager singleton. That manager also receives
 * resume and activity-result callbacks, and resume and restart update ExtendStartupRecord.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.extend.ExtendFuncManager;
import com.netease.ntunisdk.extend.HotspotInfo;
import com.netease.ntunisdk.extend.NetworkCardInfo;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkExtend extends SdkBase {

    private static final String TAG = "SdkExtend";
    private static final String CHANNEL = "extend";
    private static final String SDK_VERSION = "1.1.1";

    /**
     * Both inner-mode flags are stored as integer props with value 1, not through setFeature.
     */
    public SdkExtend(Context context) {
        super(context);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    /**
     * The listener is called last, with result code 0, after the receiver registration and the
     * NetworkCardInfo hookup.
     */
    @Override
    public void init(OnFinishInitListener listener) {
        setFeature("FEATURE_HAS_SHARE", true);
        UniSdkUtils.d(TAG, "init...");
        HotspotInfo.getInstance().registerReceiver(myCtx);
        NetworkCardInfo.getInstance().setSdkExtend(this);
        listener.finishInit(0);
    }

    /**
     * Every login yields uid "SdkExtendUid" and session "SdkExtendSession"; LOGIN_STAT is set to 1
     * before loginDone(0) reports success.
     */
    @Override
    public void login() {

        setPropStr("UIN", "SdkExtendUid");
        setPropStr("SESSION", "SdkExtendSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    /**
     * Returns the stored SESSION prop only while hasLogin() is true; otherwise it returns the
     * literal "not_login".
     */
    @Override
    public String getLoginSession() {

        String session;
        if (hasLogin()) {
            session = getPropStr("SESSION");
        } else {
            // no user login
            session = "not_login";
        }

        return session;
    }

    /**
     * Follows the same pattern as the session: the stored UIN when logged in, an empty string
     * otherwise.
     */
    @Override
    public String getLoginUid() {

        String uid;
        if (hasLogin()) {
            uid = getPropStr("UIN");
        } else {
            // no user login
            uid = "";
        }

        return uid;
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    /*Note: The Channel Identification
     */
    @Override
    public String getChannel() {

        return CHANNEL;
    }

    /*Note: The version number of the SDK.
     */
    @Override
    public String getSDKVersion() {

        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void sdkOnResume() {
        // ExtendStartupRecord is rewritten before the manager's onResume runs.
        ExtendStartupRecord.rewrite();
        ExtendFuncManager.getInstance().onResume(this, myCtx);
    }

    @Override
    public void sdkOnRestart() {
        ExtendStartupRecord.onRestart();
    }

    /* Custom extension functions
     */
    @Override
    public void extendFunc(String pJson) {
        // A request without methodId forwards an empty string to the manager; on a JSONException
        // the error is printed and the manager is not called.
        UniSdkUtils.i(TAG, "extendFunc: " + pJson);
        try {
            JSONObject oDataJson = new JSONObject(pJson);
            String methodId = oDataJson.optString("methodId");

            ExtendFuncManager.getInstance().extendFunc(methodId, oDataJson, this, myCtx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void extendFunc(String pJson, Object... args) {
        // Routes the same way as the single-argument form, with the extra args logged through
        // Arrays.toString and passed on to the manager.
        UniSdkUtils.i(TAG, "extendFunc: " + pJson + ", " + Arrays.toString(args));
        try {
            JSONObject oDataJson = new JSONObject(pJson);
            String methodId = oDataJson.optString("methodId");

            ExtendFuncManager.getInstance().extendFunc(methodId, oDataJson, this, myCtx, args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Claims a share only when its channel code is 308, answering with "extend"; any other code
     * yields an empty string.
     */
    @Override
    protected String specialShareChannel(ShareInfo shareInfo) {
        // 308 is the extend share channel
        if (shareInfo.getShareChannel() == 308) {
            return getChannel();
        } else {
            return "";
        }
    }

    @Override
    public void share(ShareInfo shareInfo) {
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent intent) {
        ExtendFuncManager.getInstance().onActivityResult(requestCode, resultCode, intent, this, myCtx);
    }
}
