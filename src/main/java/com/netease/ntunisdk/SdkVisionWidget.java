/*
 * Bridges JSON extension requests to the WidgetApi desktop-widget library for a channel that has
 * no login or payment flow of its own. At init it replays a cached DRPF key once, then bans or
 * allows the widget provider classes listed in an asset, depending on the API level. extendFunc
 * parses each request, drops it if it names another channel, and sends it by methodId to a
 * handler. Each handler checks its required keys and myCtx, calls WidgetApi, and replies through
 * onCallback. onCallback writes the result into the request object itself and sends it either to
 * the web view or through extendFuncCall.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.visionwidget.OnVisionWidgetClick;
import com.netease.ntunisdk.visionwidget.VWConstant.VWExtendCode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.belnofen.widget.api.WidgetApi;
import org.belnofen.widget.callback.AddWidgetCallback;
import org.belnofen.widget.provider.Provider;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkVisionWidget extends SdkBase {

	private static final String TAG = "UniSDK SdkVisionWidget";

	public SdkVisionWidget(Context ctx) {
		super(ctx);
		// Both properties are set in the constructor, so they already hold before init or any
		// extendFunc call.
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
		setPropInt("INNER_MODE_NO_PAY", 1);
	}

	@Override
	public void init(OnFinishInitListener listener) {
        try {
            if (null != myCtx && null != SdkMgr.getInst()) {
                // The cached key is handled at most once: it is passed to DRPF only when
                // non-empty, but it is removed whenever it is present, even when its value is
                // empty.
                SharedPreferences preferences = myCtx.getSharedPreferences("visionwidget_drpf_cache", Context.MODE_PRIVATE);
                if (preferences.contains("drpf_cache_key")) {
                    String drpfKey = preferences.getString("drpf_cache_key", null);
                    if (!TextUtils.isEmpty(drpfKey)) {
                        SdkMgr.getInst().DRPF(drpfKey);
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("drpf_cache_key");
                    editor.apply();
                }
            }
            // widgets are banned below API 31 and allowed from API 31 on
            disableWidgets(null, Build.VERSION.SDK_INT < Build.VERSION_CODES.S);
        } catch (Exception e) {
            // A failure here is only logged, and init still reports completion below.
            e.printStackTrace();
        }
		// finishInit runs right after the widget thread is started, so init completes before any
		// widget is banned or allowed.
		if (null != listener) {
			UniSdkUtils.d(TAG, "SdkVisionWidget.init: OK");
			listener.finishInit(2);
		}
	}

    /**
     * Passing a null obj, as init does, means failures are only logged and no reply is sent. With
     * a request object there is exactly one reply: success, the last per-entry failure, or the
     * read failure. The asset is read on a new thread and the WidgetApi calls run on the UI
     * thread, so myCtx must be an Activity. Otherwise the cast throws, the outer catch handles it,
     * and no entry is changed.
     */
    private void disableWidgets(JSONObject obj, boolean ban) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = new ArrayList<>();
                try {
                    AssetManager am = myCtx.getAssets();
                    // The asset holds one class name per line. Lines that are empty or only
                    // whitespace are dropped here or by the check on the UI thread, and each name is
                    // trimmed before it is used.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(am.open("visionwidget_classname"), "utf-8"));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        if (!TextUtils.isEmpty(line)) {
                            list.add(line.trim());
                        }
                    }
                    bufferedReader.close();

                    ((Activity) myCtx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If Class.forName or WidgetApi throws for an entry, that entry is
                            // left as it was, the later ones are still done, and the reply below
                            // carries the last failure.
                            Exception failure = null;
                            for (String clazz : list) {
                                try {
                                    if (!TextUtils.isEmpty(clazz)) {
                                        if (ban) {
                                            // asSubclass throws ClassCastException when the named
                                            // class is not a Provider, and the catch below records
                                            // it like a missing class.
                                            WidgetApi.banWidget(myCtx, Class.forName(clazz).asSubclass(Provider.class));
                                        } else {
                                            WidgetApi.allowWidget(myCtx, Class.forName(clazz).asSubclass(Provider.class));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    failure = e;
                                }
                            }
                            // Example: with three names where only the second fails, the reply is
                            // UNKNOWN_ERROR with errorCode 1 and the second entry's message, even
                            // though the first and third were applied.
                            if (null != obj && null != failure) {
                                onCallback(obj, VWExtendCode.UNKNOWN_ERROR, 1, failure.getMessage());
                            } else if (null != obj) {
                                onCallback(obj, VWExtendCode.SUCCESS, 0, "success");
                            }
                        }
                    });
                } catch (Exception e) {
                    // Reached when the asset cannot be opened or read, or when the Activity cast
                    // fails. No entry has been changed in any of these cases.
                    e.printStackTrace();
                    if (null != obj) {
                        onCallback(obj, VWExtendCode.UNKNOWN_ERROR, 1, e.getMessage());
                    }
                }
            }
        }).start();
    }

    @Override
	public void login() {

	}

    @Override
	public void logout() {

	}

	@Override
	protected void doSepcialConfigVal(JSONObject products) {
	}

	@Override
	public void checkOrder(OrderInfo orderInfo) {

	}

	@Override
	public void openManager() {

	}

	@Override
	public void upLoadUserInfo() {

	}

	@Override
	public void exit() {

	}

	@Override
	public String getChannel() {
		// extendFunc compares a request's channel against this value, ignoring case.
		return "visionwidget";
	}

	@Override
	public String getSDKVersion() {
		return "1.1.6";
	}

	@Override
	public String getLoginSession() {
		// When not logged in, the session falls back to "not_login", while getLoginUid below falls
		// back to an empty string.
		if (hasLogin()) {
		    return getPropStr("SESSION");
        }
        return "not_login";
	}

	@Override
	public String getLoginUid() {
		return hasLogin() ? getPropStr("UIN") : "";
	}

	@Override
	public boolean openExitView() {
		// Returns true without showing anything.
		return true;
	}

	@Override
	public void sdkOnResume() {

	}

	@Override
	public void sdkOnStop() {

	}

	@Override
	public String getUniSDKVersion() {
		return getSDKVersion();
	}

	/**
	 * formatResult is applied first. With callback_id present, the reply's methodId and channel
	 * are overwritten so SdkMgr sends it back to the web view, and the method returns. If that
	 * path throws after the puts, the changed object still goes to extendFuncCall. The request
	 * object is mutated and becomes the reply.
	 */
	public void onCallback(JSONObject objParam, VWExtendCode code) {
		VWExtendCode.formatResult(objParam, code);
        try {
            if (objParam.has("callback_id")) {
                objParam.put("methodId", "NGWebViewCallbackToWeb");
                objParam.put("channel", "ngwebview");
                SdkMgr.getInst().ntExtendFunc(objParam.toString());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(objParam.toString());
	}

	/**
	 * args are read as key/value pairs. ("result", true) adds result=true; with three args only
	 * the first pair is used, because i stops below length - 1. A single arg is skipped. A
	 * non-String key throws, which is logged, and the remaining pairs are skipped, but errorCode
	 * and errorMsg are already set and the reply is still sent.
	 */
	public void onCallback(JSONObject objParam, VWExtendCode code, int errorCode, String errorMsg, Object... args) {
	    try {
            objParam.put("errorCode", errorCode);
            objParam.put("errorMsg", errorMsg);
            if (null != args && 1 < args.length) {
                for (int i = 0; i < args.length - 1; i += 2) {
                    objParam.put((String) args[i], args[i + 1]);
                }
            }
        } catch (Throwable t) {
            UniSdkUtils.w(TAG, t.getMessage());
        }
        onCallback(objParam, code);
    }

    @Override
    public void extendFunc(String strParam) {
		UniSdkUtils.d(TAG, "extendFunc : " + strParam);

        // channel is declared outside the try so the catch can decide whether a reply is owed.
        String channel = "";
        try {
            JSONObject objParam = new JSONObject(strParam);
            String methodId = objParam.optString("methodId");

            channel = objParam.optString("channel");
            // An empty or absent channel is accepted. A different channel returns without any
            // reply.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }

            // methodId is matched ignoring case, so "SETUP" also reaches setUp.
            if ("setUp".equalsIgnoreCase(methodId)) {
                setUp(objParam);
            } else if ("setLogin".equalsIgnoreCase(methodId)) {
                setLogin(objParam);
            } else if ("setEnv".equalsIgnoreCase(methodId)) {
                setEnv(objParam);
            } else if ("refresh".equalsIgnoreCase(methodId)) {
                refresh(objParam);
            } else if ("isAdded".equalsIgnoreCase(methodId)) {
                isAdded(objParam);
            } else if ("isAddedWithAppId".equalsIgnoreCase(methodId)) {
                isAddedWithAppId(objParam);
            } else if ("banWidget".equalsIgnoreCase(methodId)) {
                disableWidgets(objParam, true);
            } else if ("allowWidget".equalsIgnoreCase(methodId)) {
                disableWidgets(objParam, false);
            } else if ("addWidget2Desktop".equalsIgnoreCase(methodId)) {
                addWidget2Desktop(objParam);
            } else if ("addWidget2DesktopWithRes".equalsIgnoreCase(methodId)) {
                addWidget2DesktopWithRes(objParam);
            } else if ("isShortcutPermissionGranted".equalsIgnoreCase(methodId)) {
                isShortcutPermissionGranted(objParam);
            } else if ("gotoMiuiShortcutPermissionPage".equalsIgnoreCase(methodId)) {
                gotoMiuiShortcutPermissionPage(objParam);
            } else if (!TextUtils.isEmpty(channel)) {
                onCallback(objParam, VWExtendCode.NO_EXIST_METHOD, 1, "方法不存在 (channel下methodId不存在)");
            }
        } catch (Exception e) {
			e.printStackTrace();
			UniSdkUtils.d(TAG, "extendFunc exception:" + e.getMessage());
			// Invalid JSON leaves channel empty, so a parse failure gets no reply.
			if (!TextUtils.isEmpty(channel)) {
                try {
                    // The reply is built from a fresh parse of strParam, so keys a handler had
                    // already added to objParam before throwing are not in it.
                    onCallback(new JSONObject(strParam), VWExtendCode.UNKNOWN_ERROR, 1, e.getMessage());
                } catch (JSONException ignored) {

                }
            }
		}
	}

    /**
     * Success is reported right after the call returns, not after the user acts on the page. In
     * this and the other handlers, a null myCtx is reported with VWExtendCode.SUCCESS and
     * errorCode 1, so callers must check errorCode.
     */
    private void gotoMiuiShortcutPermissionPage(JSONObject objParam) {
        if (null != myCtx) {
            WidgetApi.gotoMiuiShortcutPermissionPage(myCtx);
            onCallback(objParam, VWExtendCode.SUCCESS, 0, "success");
        } else {
            onCallback(objParam, VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    private void isShortcutPermissionGranted(JSONObject objParam) {
        if (null != myCtx) {
            // Whatever WidgetApi returns is put under "result" through the key/value varargs.
            onCallback(objParam, VWExtendCode.SUCCESS, 0, "success", "result", WidgetApi.isShortcutPermissionGranted(myCtx));
        } else {
            onCallback(objParam, VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    /**
     * Unlike the other handlers, this one replies asynchronously, from AddWidgetCallback, and
     * sends nothing if the library never calls back. timeout defaults to 3000 when absent.
     */
    private void addWidget2DesktopWithRes(final JSONObject objParam) {
        if (objParam.has("appId") && objParam.has("size")) {
            if (null != myCtx) {
                WidgetApi.addWidget2DesktopWithRes(myCtx, objParam.optString("appId"), objParam.optString("size"),
                    objParam.optLong("timeout", 3000), new AddWidgetCallback() {
                        @Override
                        public void onSuccess(Context context, String appId, String size, int code, String msg) {
                            UniSdkUtils.d(TAG, "AddWidget Success - appId: " + appId + ", size: " + size + ", code: " + code + ", msg: " + msg);
                            try {
                                // appId and size in the reply are replaced with the values the
                                // library reports back.
                                objParam.put("appId", appId);
                                objParam.put("size", size);
                                onCallback(objParam, VWExtendCode.SUCCESS, code, msg);
                            } catch (Exception e) {
                                UniSdkUtils.e(TAG, "Exception in onSuccess: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(Context context, String appId, String size, int code, String msg) {
                            UniSdkUtils.e(TAG, "AddWidget Failed - appId: " + appId + ", size: " + size + ", code: " + code + ", msg: " + msg);
                            try {
                                objParam.put("appId", appId);
                                objParam.put("size", size);
                                // Failure also uses VWExtendCode.SUCCESS. The library's code and
                                // msg become errorCode and errorMsg, so the outcome is told apart
                                // only by them.
                                onCallback(objParam, VWExtendCode.SUCCESS, code, msg);
                            } catch (Exception e) {
                                UniSdkUtils.e(TAG, "Exception in onFail: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
            } else {
                onCallback(objParam, VWExtendCode.SUCCESS, 1, "myCtx is null");
            }
        } else {
            onCallback(objParam, VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
        }
    }

    /**
     * Only appId is required. A missing size is passed as the empty string from optString. The
     * reply is sent as soon as the call returns and does not say whether the widget was added.
     */
    private void addWidget2Desktop(JSONObject objParam) {
        if (objParam.has("appId")) {
            if (null != myCtx) {
                WidgetApi.addWidget2Desktop(myCtx, objParam.optString("appId"), objParam.optString("size"));
                onCallback(objParam, VWExtendCode.SUCCESS, 0, "success");
            } else {
                onCallback(objParam, VWExtendCode.SUCCESS, 1, "myCtx is null");
            }
        } else {
            onCallback(objParam, VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
        }
    }

    private void setEnv(JSONObject objParam) {
        // Keys are checked with has, so a present but wrongly typed value still passes and is
        // converted by optString.
        if (objParam.has("env")) {
            if (null != myCtx) {
                WidgetApi.setEnv(myCtx, objParam.optString("env"));
                onCallback(objParam, VWExtendCode.SUCCESS, 0, "success");
            } else {
                onCallback(objParam, VWExtendCode.SUCCESS, 1, "myCtx is null");
            }
        } else {
            onCallback(objParam, VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
        }
    }

    private void setLogin(JSONObject objParam) {
        // All three keys must be present. Note that WidgetApi.setLogin takes server before roleId.
        if (objParam.has("roleId") && objParam.has("server") && objParam.has("extra")) {
            if (null != myCtx) {
                WidgetApi.setLogin(myCtx, objParam.optString("server"), objParam.optString("roleId"), objParam.optString("extra"));
                onCallback(objParam, VWExtendCode.SUCCESS, 0, "success");

                // setConfig runs after the success reply, and any exception in it is swallowed, so
                // a config failure never changes what the caller was told.
                try {
                    JSONObject extraData = new JSONObject();
                    extraData.put("role_id", objParam.optString("roleId"));
                    extraData.put("server", objParam.optString("server"));
                    extraData.put("udid", SdkMgr.getInst().getUdid());
                    extraData.put("source", "netease_p1");
                    // The XM_GAMEID value is passed as the fallback used when UNISDK_DRPF_PROJECT
                    // is not set.
                    extraData.put("project", SdkMgr.getInst().getPropStr("UNISDK_DRPF_PROJECT", SdkMgr.getInst().getPropStr("XM_GAMEID")));
                    extraData.put("type", "widget");

                    JSONObject config = new JSONObject();
                    config.put("extraData", extraData);

                    WidgetApi.setConfig(myCtx, config.toString());
                } catch (Exception ignored) {

                }
            } else {
                onCallback(objParam, VWExtendCode.SUCCESS, 1, "myCtx is null");
            }
        } else {
            onCallback(objParam, VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
        }
    }

    private void setUp(JSONObject objParam) {
        if (objParam.has("domain") && objParam.has("gameId")) {
            if (null != myCtx) {
                WidgetApi.setUp(myCtx, objParam.optString("domain"), objParam.optString("gameId"));
                onCallback(objParam, VWExtendCode.SUCCESS, 0, "success");
                // The click callback class is registered only on this path, after the success
                // reply is sent.
                WidgetApi.setOnWidgetClickCallback(myCtx, OnVisionWidgetClick.class);
            } else {
                onCallback(objParam, VWExtendCode.SUCCESS, 1, "myCtx is null");

            }
        } else {
            onCallback(objParam, VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
        }
    }

    private void isAdded(JSONObject objParam) {
        if (objParam.has("roleId") && objParam.has("server")) {
            if (null != myCtx) {
                // The lookup runs synchronously, and its value is returned under "result".
                onCallback(objParam, VWExtendCode.SUCCESS, 0, "success", "result", WidgetApi.isAdded(myCtx, objParam.optString("server"), objParam.optString("roleId")));
            } else {
                onCallback(objParam, VWExtendCode.SUCCESS, 1, "myCtx is null");
            }
        } else {
            onCallback(objParam, VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
        }
    }

    private void isAddedWithAppId(JSONObject objParam) {
        // Same as isAdded, but appId is also required and is passed last.
        if (objParam.has("roleId") && objParam.has("server") && objParam.has("appId")) {
            if (null != myCtx) {
                onCallback(objParam, VWExtendCode.SUCCESS, 0, "success", "result", WidgetApi.isAddedWithAppId(myCtx, objParam.optString("server"), objParam.optString("roleId"), objParam.optString("appId")));
            } else {
                onCallback(objParam, VWExtendCode.SUCCESS, 1, "myCtx is null");
            }
        } else {
            onCallback(objParam, VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
        }
    }

    /**
     * No keys are required. It replies success after asking WidgetApi to update every widget.
     */
    private void refresh(JSONObject objParam) {
        if (null != myCtx) {
            WidgetApi.updateAllWidget(myCtx);
            onCallback(objParam, VWExtendCode.SUCCESS, 0, "success");
        } else {
            onCallback(objParam, VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

}
