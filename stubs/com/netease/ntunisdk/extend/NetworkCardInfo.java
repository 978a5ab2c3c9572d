package com.netease.ntunisdk.extend;

import com.netease.ntunisdk.base.SdkBase;

/** Stand-in for the extend SDK's network card info (outside code that can't be had): it keeps the SDK it reports to. */
public class NetworkCardInfo {
    private static final NetworkCardInfo instance = new NetworkCardInfo();
    public SdkBase sdkExtend;

    public static NetworkCardInfo getInstance() {
        return instance;
    }

    public void setSdkExtend(SdkBase sdk) {
        sdkExtend = sdk;
    }
}
