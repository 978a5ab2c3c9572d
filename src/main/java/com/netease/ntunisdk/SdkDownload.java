/*
 * Acts as the "download" channel adapter. It turns on two inner-mode features at construction,
 * reports init success at once and then passes the context to DownFileReader.copy. Login, logout,
 * order, manager and user-info calls do nothing, and session and uid are null. extendFunc acts on
 * a single methodId only.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.dev.fileread.DownFileReader;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

public class SdkDownload extends SdkBase {

    public SdkDownload(Context context) {
        super(context);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    /**
     * The listener gets success (code 0) before the copy runs, so init completes whatever copy
     * does; a null listener or null context just skips that step.
     */
    @Override
    public void init(OnFinishInitListener listener) {

        if(null!=listener){
            listener.finishInit(0);
        }

        if (null != myCtx) {
            DownFileReader.copy(myCtx);
        }
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getChannel() {
        return "download";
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
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public String getSDKVersion() {
        return "3.10.7";
    }

    /**
     * A missing methodId becomes an empty string and matches nothing; malformed JSON is printed
     * and swallowed, so the caller gets no error back.
     */
    @Override
    public void extendFunc(String pJson) {
        try {
            JSONObject oDataJson = new JSONObject(pJson);
            String methodId = oDataJson.optString("methodId");
            if (TextUtils.equals("testOrbitV3", methodId)) {
                DownFileReader.show(myCtx, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
