/*
 * Bridges the game's native layer and the SdkMgr SDK. Native code calls the public methods here to
 * set properties, log in, place orders, share and pass on activity lifecycle events, and SDK
 * results come back through listener callbacks, most of them implemented by this object, that
 * forward to NativeInterface. The constructor must run first because it calls SdkMgr.init and
 * publishes the instance that getInstance() returns. initialize() then sets properties, starts
 * ntInit and registers the result listeners only once init succeeds. The state kept between calls
 * is two init flags and two login timestamps, which gate login() and filter duplicate loginDone()
 * results.
 */
package com.netease.harrypotter.tw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.download.listener.DownloadListener;
import com.netease.neox.NativeInterface;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnCodeScannerListener;
import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLeaveSdkListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.QueryFriendListener;
import com.netease.ntunisdk.base.SDKPharos;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.StartupActivity;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel implements OnLoginDoneListener, OnOrderCheckListener, OnLogoutDoneListener,
        OnLeaveSdkListener, OnContinueListener, OnWebViewListener, OnExitListener, OnShareListener, OnCodeScannerListener, QueryFriendListener {

    /**
     * Used for string resources, dialogs and starting activities. exitApp casts it to
     * NativeActivity and tryExit casts it to Activity, so it must be an activity for those paths.
     */
    private Context m_context;
    /**
     * Held in a field so the listener object stays referenced after it is handed to the download
     * instance in initialize().
     */
    private DownloadListener mDownloadListener;
    /**
     * Becomes true only when finishInit reports retCode 0. login() does nothing while it is false.
     */
    private boolean m_is_init = false;
    /**
     * True from the moment ntInit is called until finishInit answers. Together with m_is_init, it
     * makes a second initialize() call a no-op.
     */
    private boolean m_is_initializing = false;
    /**
     * Time in milliseconds of the last login request that was passed to ntLogin. It throttles
     * login() to at most one request per second.
     */
    private long m_pre_login_time = 0;
    /**
     * Time in milliseconds of the last successful loginDone that was forwarded. It drops repeat
     * successes that arrive within one second.
     */
    private long m_pre_login_suc_time = 0;
    /**
     * Set to the most recently constructed Channel. getInstance() returns null until a Channel has
     * been constructed.
     */
    private static Channel s_instance;

    /**
     * SdkMgr.init runs here, before initialize() or any other method in this class reaches
     * SdkMgr.getInst().
     */
    public Channel(Context context) {
        m_context = context;
        SdkMgr.init(context);
        s_instance = this;
    }

    public static synchronized Channel getInstance() {
        return s_instance;
    }

    public boolean isInitialized() {
        return m_is_init;
    }

    public boolean isInitializing() {
        return m_is_initializing;
    }

    public void initialize() {
        // Returns early if init already succeeded or is in progress. After a failed init, both
        // flags are false again, so initialize() may be called again.
        if (m_is_init || m_is_initializing) {
            return;
        }
        // These properties are set before ntInit so they are already in place when initialization
        // starts.
        SdkMgr.getInst().setPropStr("SDK_NAME", SdkMgr.getInst().getChannel());
        SdkMgr.getInst().setPropStr("APP_NAME", m_context.getString(R.string.app_name));
        SdkMgr.getInst().setPropInt("ENABLE_EXLOGIN_GUEST", 0);
        SdkMgr.getInst().setPropInt("UNISDK_JF_GAS3", 1);
        SdkMgr.getInst().setPropStr("UNISDK_DRPF_URL", "https://drpf.example/");
        // Set before ntInit, as the SDK may answer finishInit at once.
        m_is_initializing = true;
        SdkMgr.getInst().ntInit(new OnFinishInitListener() {
            @Override
            public void finishInit(int retCode) {
                // finishInit(int retCode) 方法的 retCode 在游戏中应该判断：等于0，说明初始化成功，执行下面的内容；否则为初始化失败，可以进行退出处理

                if (isChannel("baidu")) {
                    // For one named channel, the startup screen is shown as soon as init answers,
                    // whether it succeeded or failed.
                    StartupActivity.popStartup(m_context, null);
                }
                // Native code learns the raw retCode before the flags change. m_is_init is then
                // true only for retCode 0.
                NativeInterface.NativeOnInitSdk(retCode);
                m_is_init = retCode == 0;
                m_is_initializing = false;
                if (retCode == 0) {
                    // The result listeners are registered only after a successful init. After a
                    // failure, no login, order, share or exit callbacks reach this object.
                    SdkMgr.getInst().setLoginListener(Channel.this, 1);
                    SdkMgr.getInst().setLogoutListener(Channel.this, 1);
                    SdkMgr.getInst().setLeaveSdkListener(Channel.this, 1);
                    SdkMgr.getInst().setOrderListener(Channel.this, 1);
                    SdkMgr.getInst().setContinueListener(Channel.this, 1);
                    SdkMgr.getInst().setExitListener(Channel.this, 1);
                    SdkMgr.getInst().setWebViewListener(Channel.this, 1);
                    SdkMgr.getInst().setShareListener(Channel.this, 1);
                    SdkMgr.getInst().setCodeScannerListener(Channel.this, 1);
                    SdkMgr.getInst().ntSetFloatBtnVisible(true);
                    SdkMgr.getInst().setQueryFriendListener(Channel.this, 1);
                } else {
                    // On failure, a dialog that cannot be cancelled is shown. Its only button
                    // tells native code to exit, shuts down the SDK and finishes the activity, so
                    // the player cannot continue.
                    TextView title = new TextView(m_context);
                    title.setText("游戏初始化失败");
                    title.setGravity(Gravity.CENTER);
                    title.setTextSize(23);

                    AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                    builder.setCustomTitle(title);
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            NativeInterface.NativeOnExitApp();
                            SdkMgr.getInst().exit();
                            ((NativeActivity) m_context).finish();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // This is registered right after ntInit is called, without waiting for its result, so
        // extend-function callbacks are routed even while init is pending or after it fails.
        SdkMgr.getInst().setExtendFuncListener(new OnExtendFuncListener() {
            @Override
            public void onExtendFuncCall(String jsonInfo) {
                try {
                    // Native code always receives the raw JSON first. Its own failure is caught so
                    // that the parsing below still runs.
                    NativeInterface.OnExtendFuncCallback(jsonInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // GM Bridge Start
                try {
                    // A payload that is not valid JSON throws here and is only logged. Native code
                    // has already received it above.
                    JSONObject jsonObject = new JSONObject(jsonInfo);
                    String methodName = jsonObject.optString("methodId");
                    // A genToken callback is turned into a separate native notification that the
                    // token has expired.
                    if("genToken".equals(methodName)) {
                        Log.d("GMBridge", "[openGMWebView-TL] overdue");
                        NativeInterface.NativeOnGMBridgeTokenOverdue();
                    }

                    if("onWebClose".equals(methodName)) {
                        Log.d("GMBridge", "[openGMWebView-TL] close");
                    }

                    // The url is stored only when ColdLaunchSFMCHandleURL is null or empty, so the
                    // first url received wins. For example, if "u1" arrives and then "u2", the
                    // property stays "u1".
                    if("sfmcHandleURL".equals(methodName)) {
                        String sfmcHandleURL = SdkMgr.getInst().getPropStr("ColdLaunchSFMCHandleURL");
                        if(sfmcHandleURL == null || sfmcHandleURL.isEmpty()) {
                            String url = jsonObject.optString("url");
                            SdkMgr.getInst().setPropStr("ColdLaunchSFMCHandleURL", url);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // GM Bridge End
            }
        }, 1);

        // Both callbacks forward the SDK's JSON as a string to native download handlers. A failure
        // in the native call is logged and does not reach the download instance.
        mDownloadListener = new DownloadListener() {
            @Override
            public void onProgress(JSONObject data) {
                try{
                    NativeInterface.OnOrbitDownloadingAndroid(data.toString());

                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish(JSONObject data) {
                try{
                    NativeInterface.OnOrbitDownloadedAndroid(data.toString());

                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // The download instance and SDKPharos receive the context here, at the end of
        // initialize(), even if ntInit has not answered yet.
        SdkMgr.getDLInst().setContext(m_context);
        SdkMgr.getDLInst().setDownloadCallback(mDownloadListener);
        SDKPharos.getInstance().setContext(m_context);
    }

    private static void popStartup(final Context c) {
        final Dialog dialog = new Dialog(c, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        //创建一个背景图片，做动画效果
        final ImageView img = new ImageView(c.getApplicationContext());
        img.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        img.setBackgroundColor(Color.WHITE);
        int identifier = c.getResources().getIdentifier("sdk_startup_logo", "drawable", c.getPackageName());
        if (identifier > 0) {
            img.setImageResource(identifier);
        }

        dialog.setContentView(img);
        dialog.show();

        final AlphaAnimation fadeOut = getAnimation(1.0f, 0.0f, 3000);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }
        });
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                img.startAnimation(fadeOut);
            }
        };
        new Handler().postDelayed(runnable, 2000);
    }

    private static AlphaAnimation getAnimation(float fromAlpha, float toAlpha, long dur) {
        AlphaAnimation an = new AlphaAnimation(fromAlpha, toAlpha);
        an.setDuration(dur);
        return an;
    }

    public void on_configChanged(Configuration configuration) {
        SdkMgr.getInst().handleOnConfigurationChanged(configuration);
    }

    public void regProduct(String pid, String pname, float pr, int p_count) {
        OrderInfo.regProduct(pid, pname, pr, p_count);
    }

    public void regProduct(String pid, String pname, float pr, int p_count, String[] kv) {
        // An empty kv array uses the plain overload. Any other array is read as key, value pairs.
        if(kv.length == 0){
            OrderInfo.regProduct(pid, pname, pr, p_count);
       }else{
            HashMap<String, String> vMap = new HashMap<String, String>();
            // Pairs are taken two at a time. For example, {"a","1","b","2"} gives {a=1, b=2}. With
            // an odd length such as 3, the last element has no partner and is dropped, and a
            // repeated key keeps its last value.
            for(int i = 0; i < kv.length/2; i++){
                vMap.put(kv[i*2], kv[i*2+1]);
            }
            OrderInfo.regProduct(pid, pname, pr, p_count, vMap);
        }
    }

    public boolean hasProduct(String pid) {
        return OrderInfo.hasProduct(pid);
    }

    public void login() {
        // Requests are ignored before a successful init and within 1000 ms of the previous
        // request. For example, calls at 5000 ms and 5800 ms send only the first (800 is not above
        // 1000), while a call at 6001 ms is sent.
        if (m_is_init && System.currentTimeMillis() - m_pre_login_time > 1000) {
            m_pre_login_time = System.currentTimeMillis();
            SdkMgr.getInst().ntLogin();
        }
    }

    private boolean isChannel(String cid){
        // Returns false for a null cid instead of throwing. Otherwise it compares cid exactly with
        // the SDK's current channel name.
        return cid != null && cid.equals(SdkMgr.getInst().getChannel());
    }

    public void logout() {
        // Does nothing when no account is logged in.
        if (!hasLogin()){
            return;
        }
        //如果未定义登出时，会弹出切换账号
        if (SdkMgr.getInst().hasFeature("FEATURE_HAS_LOGOUT")) {
            SdkMgr.getInst().ntLogout();
            return;
        }

        // If the channel has no logout feature, switching account is used in its place. With
        // neither feature, the call does nothing.
        if (SdkMgr.getInst().hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
            SdkMgr.getInst().ntSwitchAccount();
            return;
        }
    }

    public boolean hasLogin() {
        return SdkMgr.getInst().hasLogin();
    }

    public String getName() {
        String channelName = SdkMgr.getInst().getChannel();
        // Returns a separate name only when both the channel name and the APPID property match the
        // literals shown. Every other case returns the SDK channel name unchanged.
        if(channelName.equals("lenovo_open")&& SdkMgr.getInst().getPropStr("APPID").equals("LENOVO_APP_ID")) {
            return "lenovo_preinstall";
        }
        else
            return channelName;
    }

    public boolean orderProduct(String pid, String orderChannel, int count, String orderDesc, String jfExtInfo)
    {
        OrderInfo od = new OrderInfo(pid);
        od.setCount(count);
        od.setOrderDesc(orderDesc);
        // An empty orderChannel leaves the order channel unset. The user, server, uid and aid
        // fields are copied from SDK properties set earlier, so they should be set before
        // ordering.
        if (!orderChannel.isEmpty()) {
            od.setOrderChannel(orderChannel);
        }
        od.setUserName(SdkMgr.getInst().getPropStr("USERINFO_UID"));
        od.setServerId(SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
        od.setUid(SdkMgr.getInst().getPropStr("UIN"));
        od.setAid(SdkMgr.getInst().getPropStr("USERINFO_AID"));
        od.setJfExtInfo(jfExtInfo);
        // Always returns true. The outcome arrives later through orderCheckDone.
        SdkMgr.getInst().ntCheckOrder(od);
        return true;
    }

    public boolean orderProductEx(String pid, String orderId, String orderEtc, int count, String orderDesc)
    {
        OrderInfo od = null;
        // Returns false only when the OrderInfo constructor throws for this pid. After that, it
        // returns true and the result arrives through orderCheckDone.
        try {
            od = new OrderInfo(pid);
        } catch (Exception ex) {
            return false;
        }
        od.setOrderId(orderId);
        od.setOrderEtc(orderEtc);
        od.setOrderDesc(orderDesc);
        od.setCount(count);
        SdkMgr.getInst().ntCheckOrder(od);
        return true;
    }

    public boolean consume(String jsonStr) {
        OrderInfo oi = null;
        try {
            // Returns false if the JSON cannot be turned into an OrderInfo or if ntConsume throws.
            // Otherwise it returns true.
            oi = OrderInfo.jsonStr2Obj(jsonStr);
            SdkMgr.getInst().ntConsume(oi);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public int getPropInt(String key, int default_value) {
        return SdkMgr.getInst().getPropInt(key, default_value);
    }

    public void setPropInt(String key, int val) {
        SdkMgr.getInst().setPropInt(key, val);
    }

    public String getPropStr(String key) {
        String value;
        // The key "UID" is read from the SDK property "UIN", and setPropStr applies the same
        // mapping. A missing value comes back as "" rather than null.
        if (key.equals("UID")) {
            value = SdkMgr.getInst().getPropStr("UIN");
        } else {
            value = SdkMgr.getInst().getPropStr(key);
        }
        return (value == null) ? "" : value;
    }

    public void setPropStr(String key, String val) {
        if (key.equals("UID")) {
            SdkMgr.getInst().setPropStr("UIN", val);
        } else {
            SdkMgr.getInst().setPropStr(key, val);
        }
    }
    
    private void showProtocol(boolean b) {
        SdkMgr.getInst().ntShowCompactView(b);
    }
    
    private void setCompactUrl(String url) {
        if (url == null || url.equals("")) {
            SdkMgr.getInst().setPropStr("COMPACT_URL", null);
        } else {
            SdkMgr.getInst().setPropStr("COMPACT_URL", url);
        }
    }

    public void setUserInfo(String info, String extra){
        // A null or empty info uploads the user info already stored in the SDK. Any other value
        // sets that one key to extra.
        if (info == null || info.equals("")){
            Log.d("setUserInfo ntUpLoadUserInfo", "prop:" + info + "; val:" + extra);
            SdkMgr.getInst().ntUpLoadUserInfo();
        } else {
            Log.d("setUserInfo ntUpLoadUserInfo", "prop:" + info + "; val:" + extra);
            SdkMgr.getInst().setUserInfo(info, extra);
        }
    }

    public void openManager() {
        SdkMgr.getInst().ntOpenManager();
    }

    public void guestBind() {
        SdkMgr.getInst().ntGuestBind();
    }

    public void getAnnouncementInfo() {
        SdkMgr.getInst().ntGetAnnouncementInfo();
    }

    public void openWebView(String type) {
        SdkMgr.getInst().ntOpenWebView(type);
    }

    public void switchAccount() {
        // Does nothing on channels without the switch-account feature.
        if(SdkMgr.getInst().hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
            SdkMgr.getInst().ntSwitchAccount();
        }
    }

    @Override
    public void OnWebViewNativeCall(String id, String content) {
        NativeInterface.NativeOnWebViewCallback(id, content);
    }

    @Override
    public void leaveSdk(int leaveCode) {
        NativeInterface.NativeOnLeaveSdk(leaveCode);
    }

    @Override
    public void logoutDone(int retCode) {
        NativeInterface.NativeOnLogout(retCode);
    }

    @Override
    public void orderCheckDone(OrderInfo oi) {
        // Passes only the id, status and error reason to native code. The rest of the OrderInfo
        // stays on the Java side.
        NativeInterface.NativeOnOrderCheckDone(oi.getOrderId(), oi.getOrderStatus(), oi.getOrderErrReason());
    }

    @Override
    public void orderConsumeDone(OrderInfo oi) {
    }

    @Override
    public void loginDone(int retCode) {
        // A success within 1000 ms of the last forwarded success is dropped. For example,
        // successes at 10000 and 10400 forward once. Failures are always forwarded and do not
        // reset the timestamp.
        if (retCode == 0 && System.currentTimeMillis() - m_pre_login_suc_time <= 1000) {
            return;
        }
        if (retCode == 0) {
            m_pre_login_suc_time = System.currentTimeMillis();
        }
        NativeInterface.NativeOnLogin(retCode);
        // The floating button is shown again after every forwarded login result, success or
        // failure.
        SdkMgr.getInst().ntSetFloatBtnVisible(true);
    }

    @Override
    public void continueGame() {
    }

    @Override
    public void exitApp() {
        NativeInterface.NativeOnExitApp();
        // For one named channel, SdkMgr.exit() is skipped here. In onOpenExitViewFailed, that same
        // channel calls exit() directly instead of calling this method.
        if(!isChannel("quicksdk")){
            SdkMgr.getInst().exit();
        }
        ((NativeActivity) m_context).finish();
    }

    @Override
    public void onOpenExitViewFailed() {
        // A fallback confirmation dialog that cannot be cancelled. The icon and button labels are
        // resource ids looked up by name at runtime.
        new AlertDialog.Builder(m_context)
                .setTitle("Exit Game")
                .setMessage("Confirm to exit?")
                .setIcon(m_context.getResources().getIdentifier("ic_launcher", "drawable", m_context.getPackageName()))
                .setCancelable(false)
                .setPositiveButton(
                        m_context.getResources().getIdentifier("neox_confirm", "string", m_context.getPackageName()),
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int i) {
                                // For the named channel, confirming only calls SdkMgr.exit().
                                // Every other channel goes through exitApp, which notifies native
                                // code and finishes the activity.
                                if(isChannel("quicksdk")){
                                    SdkMgr.getInst().exit();
                                }else {
                                    exitApp();
                                }
                            }})
                .setNegativeButton(
                        m_context.getResources().getIdentifier("neox_cancel", "string", m_context.getPackageName()),
                        null
                )
                .create().show();
    }

    public boolean tryExit() {
        // Returns false, so the caller handles the exit itself, when the SDK has no exit view and
        // the channel is not the named one.
        if (!SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW") && !isChannel("quicksdk")) {
            return false;
        }

        // Opens the SDK's exit view if there is one. Otherwise it shows this class's own dialog,
        // posted to the UI thread because dialogs must be built there.
        if (SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW")) {
            SdkMgr.getInst().ntOpenExitView();
        } else {
            ((Activity)m_context).runOnUiThread(new Runnable(){
                public void run() {
                    onOpenExitViewFailed();
                }
            });
        }
        return true;
    }

    public void ntExtendFuncDL(String json){
        SdkMgr.getDLInst().extendFunc(json);
    }

    public void NtExtendFunc(String jsonStr) {
        Log.d("NtExtendFunc", "jsonStr:" + jsonStr);
        SdkMgr.getInst().ntExtendFunc(jsonStr);
    }

    public int getAuthType() {
        return SdkMgr.getInst().getAuthType();
    }

    public String getAuthTypeName() {
        return SdkMgr.getInst().getAuthTypeName();
    }

    public String GetAppPackageName() {
        return UniSdkUtils.getAppPackageName(m_context);
    }

    public void on_pause() {
        SdkMgr.getInst().handleOnPause();
        // Every pause also asks the SDK to open its pause view, after the SDK has handled the
        // pause itself.
        SdkMgr.getInst().ntOpenPauseView();
    }

    public void on_resume() {
        SdkMgr.getInst().handleOnResume();
    }

    public void on_destroy() {
        // One named channel calls SdkMgr.exit() before the instance is destroyed.
        if("huawei".equals(SdkMgr.getInst().getChannel())) {
            SdkMgr.getInst().exit();
        }
        SdkMgr.destroyInst();
        // Ends the whole process, so no code after on_destroy runs.
        System.exit(0);
    }

    public void on_activityResult(int requestCode, int resultCode, Intent data) {
        SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
    }

    public void on_newIntent(Intent intent) {
        SdkMgr.getInst().handleOnNewIntent(intent);
    }

    public void on_saveInstanceState(Bundle saveInstanceState) {
        SdkMgr.getInst().handleOnSaveInstanceState(saveInstanceState);
    }

    public void on_backPressed() {
        SdkMgr.getInst().handleOnBackPressed();
    }

    public void on_restart() {
        SdkMgr.getInst().handleOnRestart();
    }

    public void on_start() {
        SdkMgr.getInst().handleOnStart();
    }

    public void on_stop() {
        SdkMgr.getInst().handleOnStop();
    }

    public void antiAddiction(String jsonStr) {
        SdkMgr.getInst().ntAntiAddiction(jsonStr);
    }

    public void updateRank(String typ, double val) {
        try {
            // 使用反射，保证没有的话不crash
            Method ntUpdateRank = GamerInterface.class.getMethod("ntUpdateRank", String.class, double.class);
            if (ntUpdateRank == null) {
                return;
            }
            ntUpdateRank.invoke(SdkMgr.getInst(), typ, val);
        } catch (Exception ex) {
            // 无所谓
        }
    }

    public void openPauseView() {
        SdkMgr.getInst().ntOpenPauseView();
    }

    public void showFloatButton(boolean visible) {
        SdkMgr.getInst().ntSetFloatBtnVisible(visible);
    }

    public boolean hasFeature(String feature) {
        return SdkMgr.getInst().hasFeature(feature);
    }

    public int DRPF(String jsonStr) {
        return SdkMgr.getInst().DRPF(jsonStr);
    }

    public String getAvailablePayChannels() {
        String ret = SdkMgr.getInst().getPayChannel();
        // Falls back to getName() when the SDK reports no pay channel or an empty one.
        if (ret == null || ret.isEmpty()) {
            ret = getName();
        }
        return ret;
    }

    public String getDistributionChannel() {
        return SdkMgr.getInst().getAppChannel();
    }

    public String getPayChannelByPid(String pid) {
        return SdkMgr.getInst().getPayChannelByPid(pid);
    }

    public void queryFriendList(boolean isQueryInGameFriend) {
        // true queries friends who are in the game, and false queries the full friend list. Each
        // answer arrives through its own listener callback.
        if(isQueryInGameFriend) {
            SdkMgr.getInst().ntQueryFriendListInGame();
        }
        else {
            SdkMgr.getInst().ntQueryFriendList();
        }
    }

    public void queryMyAccount() {
        SdkMgr.getInst().ntQueryMyAccount();
    }

    public void gameLoginSuccess() {
        SdkMgr.getInst().ntGameLoginSuccess();
    }

    public String getSDKVersion() {
        // The version is looked up for the current channel name.
        String channelName = SdkMgr.getInst().getChannel();
        return SdkMgr.getInst().getSDKVersion(channelName);
    }

    public String getUdid() {
        return SdkMgr.getInst().getUdid();
    }

    public String getPlatform() {
        return SdkMgr.getInst().getPlatform();
    }

    public void presentQRCodeScanner(String title, int scanRegionType) {
        SdkMgr.getInst().ntPresentQRCodeScanner(title, scanRegionType);
    }

    public void showCompactView(boolean show) {
        SdkMgr.getInst().ntShowCompactView(show);
    }

    public void trackEvent(String eventName, String accdata) {
        Log.d("AdTrackEvent","eventName:"+eventName+"; json:"+accdata);
        SdkMgr.getInst().ntTrackCustomEvent(eventName,accdata);
    }

    public boolean hasPlatform(String platform) {
        Log.d("hasPlatform","platform:"+platform);
        return SdkMgr.getInst().ntHasPlatform(platform);
    }

    public boolean openApplication(String packageName) {

        String className = "";
        // Only the six package names below have a known launcher activity. Any other package
        // returns false without trying to start anything.
        if (packageName.equals("com.tencent.mm")) {
            className = "com.tencent.mm.ui.LauncherUI";
        } else if (packageName.equals("com.tencent.mobileqq")) {
            className = "com.tencent.mobileqq.activity.SplashActivity";
        } else if (packageName.equals("com.sina.weibo")) {
            className = "com.sina.weibo.SplashActivity";
        } else if (packageName.equals("com.netease.gl")) {
            className = "com.netease.gl.ui.activity.WelcomeActivity";
        } else if (packageName.equals("com.ss.android.ugc.aweme")) {
            className = "com.ss.android.ugc.aweme.splash.SplashActivity";
        } else if (packageName.equals("com.twitter.android")) {
            className = "com.twitter.android.StartActivity";
        } else {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName componentName = new ComponentName(packageName, className);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK starts the target app in its own task. True means the intent was handed to
        // startActivity; false when the app is not installed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentName);
        try {
            m_context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }

        return true;
    }

    public Bitmap compressImage(Bitmap image,int size) {

        // A file that could not be decoded gives no bitmap, and the share goes without one.
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Repeats the compression until the JPEG is no larger than size KB, using integer
        // division. For size 100, it stops once the output is under 103424 bytes. The quality is
        // decremented after each pass, so the first pass repeats 100 and the passes after it use
        // 90, 80 and so on.
        while ( baos.toByteArray().length / 1024> size) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Returns a new bitmap decoded from the compressed JPEG bytes, not the input bitmap.
        return BitmapFactory.decodeStream(isBm, null, null);

    }

    public boolean ngShareMiniProgram(String title, String text, String desc, String link, String thumbImagePath) {
        Log.i("ngShareMiniProgram_start", "title:" + title + "; text:" + text + "; desc:" + desc + "; link:" + link + "; thumbImagePath:" + thumbImagePath);
        ShareInfo shareInfo = new ShareInfo();
        // The share goes out with channel 101 and the mini-program type. The thumbnail is decoded
        // and shrunk to at most 100 KB. Always returns true.
        shareInfo.setShareChannel(101);
        shareInfo.setType("TYPE_MINI_PROGRAM");
        shareInfo.setTitle(title);
        shareInfo.setText(text);
        shareInfo.setDesc(desc);
        shareInfo.setLink(link);
        // An empty path means no thumbnail. The path must not be null.
        if (!thumbImagePath.equals("")) {
            Bitmap image = BitmapFactory.decodeFile(thumbImagePath);
            Bitmap shareThumb = compressImage(image,100);
            shareInfo.setShareThumb(shareThumb);
        }
        SdkMgr.getInst().ntShare(shareInfo);
        Log.i("ngShareMiniProgram", "title:" + title + "; text:" + text + "; desc:" + desc + "; link:" + link + "; thumbImagePath:" + thumbImagePath);

        return true;
    }

    public boolean ngShareGotoQQ(String program_id, String program_type, String path) {
        Log.i("ngShareGotoQQ_start", "channel:105; Type:TYPE_MINI_PROGRAM; program_id:" + program_id + "; program_type:" + program_type + "; path:" + path);
        ShareInfo shareInfo = new ShareInfo();
        // Channel 105 carries program_id as the user name, plus path and program_type. The result
        // arrives later through onShareFinished, and the method always returns true.
        shareInfo.setShareChannel(105);
        shareInfo.setType("TYPE_MINI_PROGRAM");
        shareInfo.setUserName(program_id);
        shareInfo.setPath(path);
        shareInfo.setMiniProgramType(program_type);
        SdkMgr.getInst().ntShare(shareInfo);
        Log.i("ngShareGotoQQ_start", "channel:105; Type:TYPE_MINI_PROGRAM; program_id:" + program_id + "; program_type:" + program_type + "; path:" + path);

        return true;
    }


    public boolean ngShare(int channel, String title, String text, String desc, String link, String imagePath, String thumbImagePath, boolean isCompress) {
        Log.i("Channel_NgShare_start", "channel:" + channel + "; title:" + title + "; text:" + text + "; desc:" + desc + "; link:" + link + "; imagePath:" + imagePath + "; thumbImagePath:" + thumbImagePath + "; isCompress:" + String.valueOf(isCompress));
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(channel);
        // For channel 302, title, text and desc are not set.
        if (channel != 302) {
            shareInfo.setTitle(title);
            shareInfo.setText(text);
            shareInfo.setDesc(desc);
        }

        // The type is overwritten as fields are checked: text-only, then link if link is
        // non-empty, then image or video from imagePath. For example, a non-empty link with an
        // imagePath starting with "http" ends as TYPE_IMAGE, with the link still set.
        shareInfo.setType("TYPE_TEXT_ONLY");
        if (!link.equals("")) {
            shareInfo.setLink(link);
            shareInfo.setType("TYPE_LINK");
        }

        // Any imagePath starting with "http" is passed on as an image address without decoding.
        // Other non-empty paths are treated as local files.
        if (imagePath.startsWith("http")) {
            shareInfo.setImage(imagePath);
            shareInfo.setType("TYPE_IMAGE");
        } else if (!imagePath.equals("")) {
            // A local path ending in ".mp4" becomes a video share, and isCompress is ignored for
            // it.
            if (imagePath.endsWith(".mp4")) {
                shareInfo.setVideoUrl(imagePath);
                shareInfo.setType("TYPE_VIDEO");

            } else {
                // With isCompress set, the file is decoded and shrunk to at most 100 KB and sent
                // as a bitmap. Without it, only the path is passed.
                if (isCompress) {
                    Bitmap image = BitmapFactory.decodeFile(imagePath);
                    Bitmap shareBitmap = compressImage(image,100);
                    shareInfo.setShareBitmap(shareBitmap);
                } else {
                    shareInfo.setImage(imagePath);
                }
                shareInfo.setType("TYPE_IMAGE");
            }
        }

        if (channel == 301) {
            // text, desc and link carry the mini program id, type and path here
            shareInfo.setUserName(text);
            shareInfo.setPath(link);
            shareInfo.setMiniProgramType(desc);
        }

        // A non-empty thumbImagePath is decoded and shrunk to at most 100 KB for any channel or
        // type.
        if (!thumbImagePath.equals("")) {
                Bitmap image = BitmapFactory.decodeFile(thumbImagePath);
                Bitmap shareThumb = compressImage(image,100);
                shareInfo.setShareThumb(shareThumb);
        }

        // Always returns true. The actual result comes back later through onShareFinished.
        SdkMgr.getInst().ntShare(shareInfo);
        Log.i("Channel_NgShare", "channel:" + channel + "; title:" + title + "; text:" + text + "; desc:" + desc + "; link:" + link + "; imagePath:" + imagePath + "; thumbImagePath:" + thumbImagePath);

        return true;
    }

    public boolean ngShareLineGame(String templateId, String to, String textMsg, String subTextMsg, String altTextMsg, String linkTextMsg, String aLinkParams, String iLinkParams, String title, String extJson) {
        try {
            ShareInfo shareInfo = new ShareInfo();
            // Channel 300 carries a template id and up to six JSON objects, each flattened to a
            // map of strings. Null or empty arguments are skipped.
            shareInfo.setShareChannel(300);
            shareInfo.setTemplateId(templateId);
            shareInfo.setTitle(title);
            if (!(to == null || to.equals(""))) {
                // "to" must be a JSON array. Each element is taken as its string form, and a value
                // that is not a string is converted by optString.
                JSONArray jsonArray = new JSONArray(to);
                List<String> listRet = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    listRet.add(jsonArray.optString(i));
                }
                shareInfo.setToUserList(listRet);
            }

            if (!(textMsg == null || textMsg.equals(""))) {
                // The same flattening is used for each object argument: every top-level key maps
                // to optString of its value, so nested objects or arrays become their JSON text.
                JSONObject json = new JSONObject(textMsg);
                Map<String, String> mapJson = new HashMap<>();
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    mapJson.put(key, json.optString(key));
                }
                shareInfo.setTextMsg(mapJson);
            }

            if (!(subTextMsg == null || subTextMsg.equals(""))) {
                JSONObject json = new JSONObject(subTextMsg);
                Map<String, String> mapJson = new HashMap<>();
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    mapJson.put(key, json.optString(key));
                }
                shareInfo.setSubTextMsg(mapJson);
            }

            if (!(altTextMsg == null || altTextMsg.equals(""))) {
                JSONObject json = new JSONObject(altTextMsg);
                Map<String, String> mapJson = new HashMap<>();
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    mapJson.put(key, json.optString(key));
                }
                shareInfo.setAltTextMsg(mapJson);
            }

            if (!(linkTextMsg == null || linkTextMsg.equals(""))) {
                JSONObject json = new JSONObject(linkTextMsg);
                Map<String, String> mapJson = new HashMap<>();
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    mapJson.put(key, json.optString(key));
                }
                shareInfo.setLinkTextMsg(mapJson);
            }

            if (!(aLinkParams == null || aLinkParams.equals(""))) {
                JSONObject json = new JSONObject(aLinkParams);
                Map<String, String> mapJson = new HashMap<>();
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    mapJson.put(key, json.optString(key));
                }
                shareInfo.setALinkParams(mapJson);
            }

            if (!(iLinkParams == null || iLinkParams.equals(""))) {
                JSONObject json = new JSONObject(iLinkParams);
                Map<String, String> mapJson = new HashMap<>();
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    mapJson.put(key, json.optString(key));
                }
                shareInfo.setILinkParams(mapJson);
            }

            if (!(extJson == null || extJson.equals(""))){
                shareInfo.setExtJson(extJson);
            }

            SdkMgr.getInst().ntShare(shareInfo);

        } catch (Exception ex) {
            // A parse error in any field lands here, aborts the whole share and returns false.
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public void PushGameVoiceData(byte[] voiceData, int size) {
        // size is put into the JSON as a number, and the bytes travel as the extra argument. For
        // example, size 320 gives {"methodId": "pushGameVoiceData", "size": 320}.
        String json = "{\"methodId\": \"pushGameVoiceData\", \"size\": " + size + "}";
        SdkMgr.getInst().ntExtendFunc(json, new Object[]{voiceData});
        Log.i("PushGameVoiceData", "size" + size);
    }

    @Override
    public void onShareFinished(boolean result) {
        NativeInterface.NativeOnShareFinished(result);
    }

    @Override
    public void codeScannerFinish(final int type, final String result) {
        NativeInterface.NativeOnCodeScannerFinish(type, result);
    }

    //json转map
    public static Map<String, String> jsonToMap(String json) {
        try {
            // Returns null when the input cannot be parsed as a JSON object.
            JSONObject jsonObject = new JSONObject(json);
            Map<String, String> valueMap = new HashMap<>();
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                String value = "";
                try {
                    // A key whose value getString rejects is kept with an empty string instead of
                    // being dropped.
                    value = jsonObject.getString(key);
                } catch (JSONException e) {

                }
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (Exception e) {
            return null;
        }
    }

    public void showDaren() {
        SdkMgr.getInst().ntShowDaren();
    }

    public void isDarenUpdated() {
        SdkMgr.getInst().ntIsDarenUpdated();
    }

    @Override
    public void onIsDarenUpdated(boolean updated) {
        NativeInterface.NativeOnIsDarenUpdated(updated);
    }

    @Override
    public void onQueryFriendListFinished(List<AccountInfo> friendList) {
        try {
            // Friends are packed as {"methodId":"queryFriendList","friends":[...]} and sent
            // through the same native extend-function callback that SDK extend calls use. A
            // conversion failure is logged and nothing is sent.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "queryFriendList");

            JSONArray friendArray = new JSONArray();
            for (AccountInfo accountInfo : friendList) {
                friendArray.put(AccountInfo.obj2Json(accountInfo));
            }
            jsonObject.put("friends", friendArray);
            NativeInterface.OnExtendFuncCallback(jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onQueryFriendListInGameFinished(List<AccountInfo> friendList) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The in-game friend list is reported with the same methodId and layout as the full
            // list.
            jsonObject.put("methodId", "queryFriendList");

            JSONArray friendArray = new JSONArray();
            for (AccountInfo accountInfo : friendList) {
                friendArray.put(AccountInfo.obj2Json(accountInfo));
            }
            jsonObject.put("friends", friendArray);
            NativeInterface.OnExtendFuncCallback(jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onQueryMyAccountFinished(AccountInfo myAccount) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The account is nested under "account", and methodId is "queryMyAccount".
            jsonObject.put("methodId", "queryMyAccount");
            jsonObject.put("account", AccountInfo.obj2Json(myAccount));
            NativeInterface.OnExtendFuncCallback(jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onApplyFriendFinished(boolean result) {

    }

    @Override
    public void onInviteFriendListFinished(List<String> failedIdList) {

    }

    @Override
    public void onInviterListFinished(List<AccountInfo> inviterList) {

    }

    @Override
    public void onQueryAvailablesInviteesFinished(List<AccountInfo> availablesInvitees) {

    }

    public void onEnterGame(String serverId, String roleId) {
    }
}
